/*
 * Loads the intros for a start page, keeps the full list and the visible subset, and tracks which
 * visible page is current. loadIntros reads and filters on the disk thread pool, then hands the
 * result to the view on the main thread. Moving on is triggered by the view's buttons or by
 * NextIntroPageEvent on the bus. Both paths end in updateIntros, which marks the current intro as
 * shown and then picks the next page by sort order or finishes.
 */
package app.intro;

import android.os.Bundle;

import com.squareup.otto.Subscribe;
import bus.EventBus;
import app.core.ThreadPools;
import app.presenter.BasePresenter;
import app.util.AndroidUtils;

import com.selbero.azimov.model.Intro;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the presenter part of the intro.
 */
class IntroPresenter extends BasePresenter<IntroView> {

    private static final String ARG_POSITION = "ARG_POSITION";
    /**
     * intros holds the full loaded list; visibleIntros holds the filtered list the pager shows.
     */
    private List<Intro> intros = new ArrayList<>();
    private List<Intro> visibleIntros = new ArrayList<>();
    private int currentPage = 0;
    private final Intro.IntroPage startPage;

    IntroPresenter(Intro.IntroPage page) {
        this.startPage = page;
    }

    /**
     * Keeps enabled intros in order and stops after the first enabled mandatory one, so a
     * mandatory intro can only be last. Example: A, B disabled, C mandatory, D gives A, C.
     */
    private List<Intro> filterEnabled(List<Intro> intros) {
        final List<Intro> result = new ArrayList<>();
        for (int i = 0; i < intros.size(); i++) {
            Intro intro = intros.get(i);
            if (intro.getType2().isEnabled()) {
                result.add(intro);
                if (intro.isMandatory()) {
                    break;
                }
            }
        }
        return result;
    }

    private void onIntrosLoaded(final List<Intro> intros, final List<Intro> visibleIntros) {
        IntroView introView = getView();
        // If the view has detached, the result is dropped and both lists stay unchanged.
        if (introView != null) {
            this.intros = intros;
            this.visibleIntros = visibleIntros;
            introView.showIntros(visibleIntros);
        }
    }

    private void fetchIntros() {
        // Runs on the disk pool, so listForPage and the filtering happen off the main thread.
        final List<Intro> intros = Intro.listForPage(startPage);
        final List<Intro> visibleIntros = filterEnabled(intros);
        AndroidUtils.runOnMainThread(() -> onIntrosLoaded(intros, visibleIntros));
    }

    @Override
    public void detachView() {
        super.detachView();
        EventBus.unregister(this);
    }

    @Override
    public void attachView(IntroView introView) {
        super.attachView(introView);
        EventBus.register(this);
    }

    int getCurrentPage() {
        // An index at or above the size becomes the last index. Example: 5 with 3 intros gives 2.
        if (currentPage >= visibleIntros.size()) {
            currentPage = Math.max(0, visibleIntros.size() - 1);
        }
        return currentPage;
    }

    int getLastIndex() {
        // Gives -1 for an empty visible list.
        return visibleIntros != null ? visibleIntros.size() - 1 : 0;
    }

    boolean isOnLastPage() {
        if (visibleIntros.isEmpty()) {
            return false;
        } else {
            // filterEnabled ends the list at a mandatory intro, so a mandatory current intro means
            // the last page.
            return visibleIntros.get(getCurrentPage()).isMandatory();
        }
    }

    void loadIntros() {
        // A null start page loads nothing, and the view then never receives intros.
        if (startPage != null) {
            ThreadPools.getDiskPool().executeRunnable(this::fetchIntros);
        }
    }

    @Subscribe
    public void onNextIntroPage(NextIntroPageEvent event) {
        IntroView introView = getView();
        if (introView != null) {
            // A skip moves on within the current visible list. An advance first filters the full
            // list again and shows it, then steps past the current page in the new list.
            if (event.skip) {
                refreshIntros();
            } else {
                final List<Intro> newIntros = filterEnabled(intros);
                introView.showIntros(newIntros);
                updateIntros(newIntros);
            }
        }
    }

    public void saveState(Bundle state) {
        if (state != null) {
            state.putSerializable(ARG_POSITION, currentPage);
        }
    }

    void restoreState(Bundle state) {
        if (state != null) {
            // The restored index is clamped by getCurrentPage once intros are known.
            currentPage = state.getInt(ARG_POSITION, 0);
        }
    }

    void setCurrentPage(int pos) {
        this.currentPage = pos;
    }

    void skipToEnd() {
        final IntroView introView = getView();
        if (introView == null) {
            return;
        }
        if (visibleIntros != null) {
            // Sends the view to the last visible index without changing currentPage here.
            introView.setPage(getLastIndex());
        }
    }

    void refreshIntros() {
        updateIntros(visibleIntros);
    }

    /**
     * Finds the page after the current intro in newIntros by sort order. Example: a current sort
     * order of 20 with new orders 10, 20, 30 gives index 2; if 20 was dropped, orders 10, 30 give
     * index 1. A target past the new last index marks every intro as shown and finishes.
     */
    private void updateIntros(List<Intro> newIntros) {
        IntroView introView = getView();
        if (introView == null) {
            return;
        }
        int target = 0;
        if (visibleIntros != null && newIntros != null) {
            final Intro currentIntro = visibleIntros.get(getCurrentPage());
            currentIntro.markAsShown();
            int sortOrder = currentIntro.getSortOrder();
            for (int i = 0; i < newIntros.size(); i++) {
                Intro t = newIntros.get(i);
                int tSortOrder = t.getSortOrder();
                if (sortOrder == tSortOrder) {
                    // move to the plus 1
                    target = i + 1;
                    break;
                } else if (tSortOrder > sortOrder) {
                    target = i;
                    break;
                }
            }
        }
        // The list is swapped before getLastIndex, so the end check uses the new list.
        visibleIntros = newIntros;
        if (target > getLastIndex()) {
            // finish
            for (Intro intro : visibleIntros) {
                intro.markAsShown();
            }
            introView.finishIntro();
        } else {
            currentPage = target;
            introView.setPage(target);
        }
    }
}
