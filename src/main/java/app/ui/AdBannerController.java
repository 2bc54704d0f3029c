/*
 * Rotates advertising banners inside an ImageSwitcher. Construction loads the banner list for a
 * page from the database on an I/O thread, then stores it and builds the switcher's views on the
 * main thread. startRotation then runs a timer; each tick that is not paused picks the next ad,
 * downloads its bitmap off the main thread and shows it with a slide animation, logging a view for
 * each ad shown. pauseSubject carries the paused state into that timer, rotating records whether
 * the timer and animations are set up, and each ImageView's tag holds the ad it shows so a tap can
 * open its link.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import app.R;
import analytics.AnalyticsEvent;
import app.analytics.AnalyticsTracker;
import app.config.AppConfig;
import app.contract.BannerHeightListener;
import metrics.MetricsComponent;
import app.util.AndroidUtils;
import app.util.DbUtils;
import app.util.LogUtil;
import app.util.SqlQuery;
import app.util.SqliteDb;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.AdBanner;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.Downloadable;
import com.selbero.azimov.view.ResizableImageView;

import game.ActionType;
import game.GameManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import androidx.core.util.Pair;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import net.sqlcipher.SQLException;

public class AdBannerController {

    private static final String TAG = "AdController";

    protected final Context context;
    protected final ImageSwitcher switcher;
    private final AnalyticsTracker adSource;

    /**
     * Held weakly so the controller does not keep the height listener alive; the layout callback
     * skips it once it has been cleared.
     */
    protected WeakReference<BannerHeightListener> listener = new WeakReference<>(null);

    /**
     * Replaced as a whole by setAds; index is the position of the ad last taken, and nextAd
     * advances it before reading.
     */
    public ArrayList<Downloadable> ads = new ArrayList<>();
    private int index = 0;
    private Disposable rotationTimer = null;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts unpaused, so withLatestFrom in scheduleRotation always has a state to pair each tick
     * with; true drops ticks without stopping the timer.
     */
    private BehaviorSubject<Boolean> pauseSubject = BehaviorSubject.createDefault(false);

    /**
     * True between startRotation and stopRotation; pauseRotation and resumeRotation act only while
     * it is set.
     */
    private boolean rotating = false;

    public AdBannerController(String page, ImageSwitcher switcher, BannerHeightListener listener) {
        this.context = Controller.getAppContext();
        this.switcher = switcher;
        this.listener = new WeakReference<>(listener);
        this.adSource = Product.getInstance().getComponent(MetricsComponent.class).getAnalyticsTracker();

        // The query runs asynchronously, so ads is still empty when the constructor returns; timer
        // ticks before the list arrives are dropped by hasAds.
        loadAds(page);
        hideAfterSlideOut();
    }

    protected final void onAdClicked(Downloadable ad) {
        // open the browser
        String link = ad.getTitle();
        if (AndroidUtils.hasText(link)) {
            // open the link in the browser
            AndroidUtils.openUrl(context, link);
            GameManager.getInstance().track(ActionType.BANNER_CLICK);
        }

        trackImpression(ad);
    }

    public void pauseRotation() {
        // Pausing only pushes a state; the timer keeps ticking and its ticks are filtered out
        // until resumeRotation pushes false.
        if (rotating) pauseSubject.onNext(true);
    }

    public void resumeRotation() {
        if (rotating) pauseSubject.onNext(false);
    }

    public void startRotation() {
        // Pushed before the rotating check so that a start also lifts a pause left by
        // pauseRotation or stopRotation.
        pauseSubject.onNext(false);
        if (!rotating) {
            rotating = true;

            final long animMS = TimeUnit.SECONDS.toMillis(AppConfig.whatsonBannerAnimationSec());
            if (switcher != null) {
                // Skips the animation for the first image, so the first ad appears in place
                // instead of sliding in.
                switcher.setAnimateFirstView(false);
                switcher.setInAnimation(createInAnimation(animMS));
                switcher.setOutAnimation(createOutAnimation(animMS));
            }

            // Each tick allows time for the slide plus the display time; for example, a 1 second
            // animation and a 4 second duration give 5000 ms. The cast drops fractional
            // milliseconds.
            final long nexAdDelayMS = animMS + (long) (AppConfig.whatsonBannerDurationSec() * 1000);

            scheduleRotation(nexAdDelayMS);
        }
    }

    public void stopRotation() {
        // Always marks the state paused, so a stale tick cannot show an ad even before the timer
        // is disposed.
        pauseSubject.onNext(true);
        if (rotating) {
            rotating = false;
            if (switcher != null) {
                switcher.setInAnimation(null);
                switcher.setOutAnimation(null);
            }
            // Disposing the timer also stops any in-flight download from emitting, because
            // loadBitmap checks isDisposed before emitting.
            if (rotationTimer != null)
                rotationTimer.dispose();
        }
    }

    private Observable<Pair<Downloadable, Bitmap>> loadAdBitmap(final Downloadable ad) {
        return Observable.create(emitter -> loadBitmap(ad, emitter));
    }

    /**
     * Reads the orientation and the tablet flag at call time, so each download picks the variant
     * for the current screen. The callback emits only a non-null bitmap and only while the
     * subscriber is live, but it always completes, so concatMap moves on to the next load even
     * when a download yields nothing.
     */
    private void loadBitmap(final Downloadable ad, final ObservableEmitter<Pair<Downloadable, Bitmap>> emitter) throws Exception {
        final boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final boolean tablet = context.getResources().getBoolean(R.bool.is_tablet);
        ad.download(context, landscape, tablet, (s, bitmap, b) -> {
            if (!emitter.isDisposed() && bitmap != null) {
                emitter.onNext(new Pair<>(ad, bitmap));
            }
            emitter.onComplete();
        });
    }

    private void scheduleRotation(long delay) {
        // Only one timer runs at a time; any previous one is disposed first.
        if (rotationTimer != null) rotationTimer.dispose();

        // The first tick fires at once (initial delay 0), then one follows every delay ms.
        // concatMap loads bitmaps one at a time in tick order, so a slow download holds back later
        // ads instead of letting them overtake it. Loading runs on the I/O scheduler and display
        // on the main thread.
        rotationTimer = Observable.interval(0, delay, TimeUnit.MILLISECONDS)
                .withLatestFrom(pauseSubject, (uint, pause) -> pairTickWithState(uint, pause))
                .filter(pause -> isNotPaused(pause))
                .filter(pause -> hasAds(pause))
                .map(pause -> takeNextAd(pause))
                .observeOn(Schedulers.io())
                .concatMap(ad -> loadAdBitmap(ad))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAd, AdBannerController::logRotationError);
    }

    private static boolean isNotPaused(Boolean pause) throws Exception {
        return !pause;
    }

    private boolean hasAds(Boolean b) throws Exception {
        return ads.size() > 0;
    }

    private Downloadable takeNextAd(Boolean b) throws Exception {
        return nextAd();
    }

    private void showAd(Pair<Downloadable, Bitmap> adBitmap) throws Exception {
        // With fewer than two ads there is nothing to rotate to, so the single ad is shown once
        // and rotation stops.
        if (ads.size() < 2) stopRotation();
        // ImageSwitcher.setImageDrawable fills the next view and then switches to it, so the tag
        // must go on that same next view first for its click handler to find the ad.
        switcher.getNextView().setTag(adBitmap.first);
        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), adBitmap.second);
        switcher.setImageDrawable(drawable);
        trackView(adBitmap.first);
    }

    private static void logRotationError(Throwable throwable) throws Exception {
        LogUtil.logDebug(TAG, throwable.getMessage());
    }

    private Animation createInAnimation(long durationMillis) {
        // Slides horizontally only, from one parent width to the right into its resting place.
        final TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inAnim.setDuration(durationMillis);
        inAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        return inAnim;
    }

    private Animation createOutAnimation(long durationMillis) {
        // Moves the outgoing image one parent width to the left.
        final Animation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outAnim.setDuration(durationMillis);
        outAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // recycle the previous image
                final View nextView = switcher.getNextView();
                if (nextView instanceof ImageView) {
                    ((ImageView) nextView).setImageDrawable(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return outAnim;
    }

    private void trackImpression(final Downloadable ad) {
        // track that the ad was clicked
        final ImpressionEvent event = new ImpressionEvent(ad);
        // The pass-through mapper hands the event to the tracker unchanged.
        adSource.track(event, AdBannerController::passThroughImpression);
    }

    private static AnalyticsEvent passThroughImpression(AnalyticsEvent event) {
        return event;
    }

    private void trackView(final Downloadable ad) {
        final ViewEvent event = new ViewEvent(ad);
        adSource.track(event, AdBannerController::passThroughClick);
    }

    private static AnalyticsEvent passThroughClick(AnalyticsEvent event){
        return event;
    }

    /**
     * Builds one AdBanner per row from the integer serial in the first column. A missing database
     * gives an empty list, and an SQLException is logged and returns the ads read so far; the
     * cursor is closed in every case.
     */
    private ArrayList<Downloadable> queryAds(String sql, String[] args) {
        ArrayList<Downloadable> ads = new ArrayList<>();
        Cursor cursor = null;
        try {
            final SqliteDb db = DatabaseHelper.getDatabase();
            if (db != null) {
                cursor = db.rawQuery(sql, args);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ads.add(new AdBanner(cursor.getInt(0)));
                }
            }
        } catch (SQLException e) {
            LogUtil.logTrace(TAG, e.toString());
        } finally {
            DbUtils.closeCursor(cursor);
        }

        return ads;
    }

    private ArrayList<Downloadable> queryBannerAds() {
        SqlQuery.Builder builder = new SqlQuery.Builder();
        // Selects every banner-type ad regardless of page; LIKE without wildcards matches the word
        // itself, ignoring ASCII case in SQLite.
        builder.table("advertising_banners")
                .whereWithArgs("ad_type LIKE ?1", "banner");
        // Orders by sort_order where the schema has that column, otherwise by serial.
        if (SqliteDb.fieldExists(DatabaseHelper.getDatabase(), "advertising_banners", "sort_order")) {
            builder.orderBy("sort_order");
        } else {
            builder.orderBy("serial");
        }
        SqlQuery sq = builder.build();
        return queryAds(sq.getSql(), sq.getArgs());
    }

    private ArrayList<Downloadable> queryLinkedAds(String page) {
        // Only the events page falls back to the unlinked banner list, and only when the link
        // table is missing or empty; other pages always use the join and may get an empty list.
        if ("events".equalsIgnoreCase(page)) {
            if (!SqliteDb.tableExists(DatabaseHelper.getDatabase(), "advertising_links") ||
                    DataObject.isTableEmpty("advertising_links")) {
                return queryBannerAds();
            }
        }

        final String sql;
        if (SqliteDb.fieldExists(DatabaseHelper.getDatabase(), "advertising_links", "sort_order")) {
            sql = "SELECT serial FROM advertising_banners " +
                    " JOIN advertising_links ON serial = serial_ref AND page = ? " +
                    "WHERE ad_type LIKE ? " +
                    "ORDER BY advertising_links.sort_order";
        } else {
            sql = "SELECT serial FROM advertising_banners " +
                    " JOIN advertising_links ON serial = serial_ref AND page = ? " +
                    "WHERE ad_type LIKE ? " +
                    "ORDER BY serial";
        }
        // The arguments fill the placeholders in order: first the page for the join condition,
        // then the ad type.
        return queryAds(sql, new String[]{page, "banner"});
    }

    private Downloadable nextAd() {
        // Advances before reading and wraps to 0 at the end. With 3 ads and index 0 the sequence
        // is 1, 2, 0, and a randomized start of 2 shows ad 0 first. The hasAds filter ensures the
        // list is non-empty here.
        index++;
        if (index >= ads.size()) index = 0;
        Downloadable ad = ads.get(index);
        return ad;
    }

    private ViewSwitcher.ViewFactory factory;

    /**
     * Builds the view factory and layout listener once; later setAds calls reuse them.
     */
    private void ensureFactory() {
        if (factory == null) {
            // generate a 2 frame animation between images
            factory = new ViewSwitcher.ViewFactory() {
                // Caps each banner at 100 dp, converted to pixels for the current density.
                private int maxHeight = AndroidUtils.dipToPixels(100);

                @Override
                public View makeView() {
                    ImageView i = new ResizableImageView(context, null);

                    i.setMaxHeight(maxHeight);
                    i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    i.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag is the ad set by showAd; a view that never received a tag
                            // ignores taps.
                            Object tag = view.getTag();
                            if (tag instanceof Downloadable)
                                onAdClicked((Downloadable) tag);
                        }
                    });
                    return i;
                }
            };
            switcher.setFactory(factory);
            switcher.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Reports only real height changes of a laid-out switcher, such as 0 to 180
                    // px, and not repeated layouts at the same size.
                    if (bottom > 0) {
                        int newHeight = bottom - top;
                        int oldHeight = oldBottom - oldTop;
                        if (newHeight != oldHeight) {
                            BannerHeightListener l = listener.get();
                            if (l != null)
                                l.onHeightChanged(newHeight);
                        }
                    }
                }
            });
        }
    }

    public static String normalizeOrEmpty(String str) {
        return normalizeOr(str, "empty");
    }

    /**
     * Returns str lowercased if it has text, else or lowercased, else an empty string. For
     * example, normalizeOrEmpty(null) gives "empty".
     */
    public static String normalizeOr(String str, String or) {
        if (!TextUtils.isEmpty(str)) {
            return str.toLowerCase();
        }

        if (!TextUtils.isEmpty(or)) {
            return or.toLowerCase();
        }

        return "";
    }

    private boolean isValidLink(final String link) {
        // Treats the literal "empty", in any case, as no page, matching the value normalizeOrEmpty
        // returns for a blank input.
        return AndroidUtils.hasText(link) && !"empty".equalsIgnoreCase(link);
    }

    public void loadAds(final String page) {
        // A blank or "empty" page is filtered out, so setAds never runs, ads stays empty and no
        // view factory is built. The query runs on an I/O thread and the list is applied on the
        // main thread.
        disposables.add(
                Maybe.just(page)
                        .filter(s -> isValidLink(s))
                        .map(s -> queryLinkedAds(s))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(links -> setAds(links), AdBannerController::logSetupError));
    }

    private void setAds(final ArrayList<Downloadable> links) throws Exception {
        ads = links;
        int size = links.size();
        // A random start applies only to a non-empty list; because nextAd advances first, the
        // first ad shown is the one after the random position.
        if (size > 0 && AppConfig.isRandomizeAdBannerStartingPosition()) {
            index = new Random().nextInt(size);
        }

        ensureFactory();
    }

    private static Boolean pairTickWithState(final Long aLong, final Boolean b) throws Exception {
        // Drops the tick count and keeps only the paused flag for the filters downstream.
        return b;
    }

    private static void logSetupError(Throwable throwable) throws Exception {
        LogUtil.logDebug(TAG, throwable.getMessage());
    }

    private void hideAfterSlideOut() {
        final Animation outAnim = AnimationUtils.loadAnimation(Controller.getAppContext(), R.anim.slide_out_left);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switcher.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
