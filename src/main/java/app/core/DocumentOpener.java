/*
 * Turns document JSON into DocumentInfo objects with readable sizes, and opens documents through
 * FileCacher, refreshing the sync token first when needed. openDocumentWithAuth decides the path.
 * When the live_authenticate endpoint is enabled and caching is on, it requires a stored token and
 * refreshes it through SyncRefreshTokenRequest if its stored expiry has passed and the network is
 * up; otherwise it opens the document at once. The refresh result comes back through postResult,
 * which switches to the main thread, and handleResult then opens the document or reports failure.
 * URL building, cache use and cache key prefix are protected hooks that subclasses can override.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import app.config.AppConfig;
import app.events2.Nav;
import app.res.StringRes;
import app.util.ApiSupport;
import app.util.AndroidUtils;
import app.util.FileCache.FileCallback;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.ReplaceInfoUtil;

import com.selbero.azimov.model.DocumentInfo;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.services.SyncRefreshTokenRequest;

import common.ProgressListener;

import api.ApiEndpoint;

import org.json.JSONException;
import org.json.JSONObject;


public class DocumentOpener
{
    /**
     * Returns "" for empty, literal "null" or unparseable input; otherwise integer division picks
     * the unit, so "1023" gives "1023 B", "1536" gives "1 KB" and "5242880" gives "5 MB".
     */
    private String formatFileSize(String fileSize)
    {
        if (TextUtils.isEmpty(fileSize) || fileSize.equals("null"))
        {
            return "";
        }
        else
        {
            Long size = MathUtil.parseLong(fileSize, null);
            if (size == null)
            {
                return "";
            }
            if (size < 1024)
            {
                return size + " B";
            }
            if (size < 1024 * 1024)
            {
                return size / 1024 + " KB";
            }

            return size / 1024 / 1024 + " MB";

        }
    }

    /**
     * On failure, a 401 posts navigation to /login only when authorization is mandatory. Every
     * failure then calls onFileLoaded with nulls, an empty string and false.
     */
    private void handleResult(boolean refreshed, Activity activity, String eventId, String documentId, DocumentInfo document, FileCallback callback, ProgressListener progressListener, int httpStatus)
    {
        if (refreshed)
        {
            openDocument(activity, eventId, documentId, document, callback, progressListener);
        }
        else
        {
            if ((httpStatus == 401) && AppConfig.isAuthorizeMandatory())
            {
                ReplaceInfoUtil.postInfo(new Nav("/login"));
            }

            callback.onFileLoaded(null, null, "", false);
        }
    }

    private void postResult(Activity activity, String eventId, String documentId, DocumentInfo document, FileCallback callback, ProgressListener progressListener, boolean refreshed, int httpStatus)
    {
        // When the activity is null or finishing, the result is dropped and the callback gets no
        // call at all.
        if ((activity != null) && !activity.isFinishing())
        {
            AndroidUtils.runOnMainThread(() ->
                handleResult(refreshed, activity, eventId, documentId, document, callback, progressListener, httpStatus));
        }
    }

    /**
     * Opens nothing; it only asks FileCacher whether the document's URL is already cached under
     * the current cache setting and the document id.
     */
    public boolean openPdf(Context context, String eventId, String ebId, DocumentInfo documentInfo)
    {
        String url = getDocumentUrl(eventId, ebId, documentInfo);

        return (new FileCacher(context, url, shouldUseCache(), "pdf", documentInfo.getId())).isCached();
    }

    public DocumentInfo parseDocument(String jsonString)
    {
        DocumentInfo document = null;
        // Returns null for empty input and for malformed JSON; the parse error is only logged.
        if (!TextUtils.isEmpty(jsonString))
        {
            try
            {
                JSONObject json = new JSONObject(jsonString);
                // Each field tries a lowercase key and falls back to a capitalised one, so
                // {"FileName":"a.pdf","Id":"7","Size":"2048"} yields name a.pdf, id 7 and size "2
                // KB". optString yields "" for missing keys, and the URL is read only from
                // lowercase url.
                String name = json.optString("name");
                if (TextUtils.isEmpty(name))
                {
                    name = json.optString("FileName");
                }
                String id = json.optString("id");
                if (TextUtils.isEmpty(id))
                {
                    id = json.optString("Id");
                }
                String size = json.optString("size");
                if (TextUtils.isEmpty(size))
                {
                    size = json.optString("Size");
                }
                document = new DocumentInfo(name, id, formatFileSize(size));
                document.setUrl(json.optString("url"));
            }
            catch (JSONException e)
            {
                LogUtil.logWarningOrError("GetDocumentsRequest", "getDoc", e);
            }
        }
        return document;
    }

    /**
     * Overridable; the base version ignores both ids and uses the document's own URL, a path taken from the
     * event's server address as the API's paths are.
     */
    protected String getDocumentUrl(String eventId, String ebId, DocumentInfo documentInfo)
    {
        String url = documentInfo.getUrl();
        // A path beginning with "/" is joined to the base URL after removing one trailing slash
        // from the base, so the join never produces a double slash; absolute URLs pass through
        // unchanged.
        return url.startsWith("/") ? ApiEndpoint.getBaseUrl().replaceFirst("/$", "") + url : url;
    }

    protected void openDocument(Context context, String eventId, String ebId, DocumentInfo documentInfo, FileCallback callback, ProgressListener progressListener)
    {
        String url = getDocumentUrl(eventId, ebId, documentInfo);

        // FileCacher does the fetch or cache lookup and reports through the callback and progress
        // listener; the document id and cache key prefix go along with the URL.
        FileCacher.showWithQuery(context, url, shouldUseCache(), documentInfo.getId(), callback, progressListener, getCacheKeyPrefix());
    }

    protected Boolean shouldUseCache()
    {
        return AppConfig.isDocumentCacheEnabled();
    }

    public void showNotice(Activity activity, String bodyMessage)
    {
        showDialog(activity, bodyMessage);
    }

    /**
     * The dialog appears only when ApiSupport.requireNetwork() is true, and its title, text and
     * button come from fixed string resources.
     */
    public void showDialog(Activity activity, String bodyMessage)
    {
        if (ApiSupport.requireNetwork())
        {
            new AlertDialog.Builder(activity)
                .setTitle(StringRes.document_notice_title)
                .setMessage(StringRes.document_notice_message)
                .setPositiveButton(StringRes.document_notice_button, null)
                .create()
                .show();
        }
    }

    public void openDocumentWithAuth(Activity activity, String eventId, String ebId, DocumentInfo documentInfo, FileCallback callback, ProgressListener progressListener)
    {
        // Without the live_authenticate endpoint or with caching off, no token is checked and the
        // document opens directly at the end.
        if (ApiEndpoint.live_authenticate.isEnabled() && shouldUseCache())
        {
            if (!TextUtils.isEmpty(SyncPrefs.getToken()))
            {
                if (ApiSupport.isNetworkAvailable())
                {
                    // Compares the current time with the stored expiry in milliseconds. A missing
                    // expiry reads as 0, so it counts as expired and triggers a refresh before
                    // opening.
                    if (System.currentTimeMillis() > SyncPrefs.getUserPrefs().getLong("Sync_token_expires", 0))
                    {
                        SyncRefreshTokenRequest.startRefresh((refreshed, httpStatus) ->
                            postResult(activity, eventId, ebId, documentInfo, callback, progressListener, refreshed, httpStatus));
                    }
                    else
                    {
                        openDocument(activity, eventId, ebId, documentInfo, callback, progressListener);
                    }
                }
                else
                {
                    // Offline, no refresh is attempted and the document is opened with the token
                    // as it stands.
                    openDocument(activity, eventId, ebId, documentInfo, callback, progressListener);
                }
            }
            else
            {
                // With no stored token, the app navigates to /login only when authorization is
                // mandatory and requireNetwork holds; the callback is told of failure in either
                // case.
                if (AppConfig.isAuthorizeMandatory() && ApiSupport.requireNetwork())
                {
                    ReplaceInfoUtil.postInfo(new Nav("/login"));
                }

                callback.onFileLoaded(null, null, "", false);
            }
        }
        else
        {
            openDocument(activity, eventId, ebId, documentInfo, callback, progressListener);
        }
    }

    /**
     * The base version adds no prefix to cache keys; subclasses can override it.
     */
    protected String getCacheKeyPrefix()
    {
        return "";
    }
}
