/*
 * Returns display texts for the multi-event screens by reading a string resource through the held
 * Context on each call. Nothing is cached, so every getter performs a fresh lookup with its
 * matching StringRes id, and the result follows whatever resources that context currently
 * resolves.
 */
package app.multievent;

import android.content.Context;

import app.res.StringRes;

/**
 * 통합 카탈로그에서 사용하는 문자열.
 */
public class MultiEventStrings {
    /**
     * 문자열을 읽어들이기 위한 컨텍스트
     */
    private final Context context;


    //--------------------------------------------------------------------------------------------------------------------------
    // 생성
    //--------------------------------------------------------------------------------------------------------------------------

    public MultiEventStrings(Context context) {
        // Must not be null, because every getter dereferences it without a check.
        this.context = context;
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 텍스트
    //--------------------------------------------------------------------------------------------------------------------------

    public String getTitleText() {
        // Context.getString throws Resources.NotFoundException when the id has no resource, and
        // every getter in this class passes that exception straight to its caller.
        return context.getString(StringRes.titleText);
    }

    public String getSubtitleText() {
        return context.getString(StringRes.subtitleText);
    }

    public String getHeaderText() {
        return context.getString(StringRes.headerText);
    }

    public String getFooterText() {
        return context.getString(StringRes.footerText);
    }

    public String getEmptyText() {
        return context.getString(StringRes.emptyText);
    }

    public String getSearchHint() {
        // Same single lookup as the other getters; the hint text is not formatted or trimmed here.
        return context.getString(StringRes.searchHint);
    }

    public String getErrorText() {
        return context.getString(StringRes.errorText);
    }

    public String getRetryText() {
        return context.getString(StringRes.retryText);
    }

    public String getLoadingText() {
        // Because nothing is stored, calling this repeatedly while a load is shown costs one
        // resource lookup per call.
        return context.getString(StringRes.loadingText);
    }

    public String getDateText() {
        return context.getString(StringRes.dateText);
    }

    public String getTimeText() {
        return context.getString(StringRes.timeText);
    }

    public String getLocationText() {
        return context.getString(StringRes.locationText);
    }

    public String getCategoryText() {
        return context.getString(StringRes.categoryText);
    }

    public String getPriceText() {
        return context.getString(StringRes.priceText);
    }

    public String getCapacityText() {
        // Returns the raw resource text only; any number shown beside it must be combined by the
        // caller.
        return context.getString(StringRes.capacityText);
    }

    public String getSaveText() {
        return context.getString(StringRes.saveText);
    }

    public String getShareText() {
        return context.getString(StringRes.shareText);
    }

    public String getCancelText() {
        return context.getString(StringRes.cancelText);
    }

    public String getConfirmText() {
        return context.getString(StringRes.confirmText);
    }

    public String getDetailsText() {
        return context.getString(StringRes.detailsText);
    }

    public String getFilterText() {
        return context.getString(StringRes.filterText);
    }

    public String getSortText() {
        return context.getString(StringRes.sortText);
    }

    public String getMoreText() {
        // The last getter; a new text follows the same one-line pattern with its own StringRes id.
        return context.getString(StringRes.moreText);
    }
}
