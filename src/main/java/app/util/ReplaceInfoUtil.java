package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.events2.FavoriteAction;
import app.events2.Nav;
import app.fragments.AboutFragment;
import app.product.core.ProductModule;
import app.res.StringRes;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeService;
import toast.Analytics;
import toast.ToastBuilder;
import kotlin.Unit;
import push.tags.PushTagService;
import bus.EventBus;
import legacy.LegacyRouter;
import tasks.NavTask;
import tasks.TaskWrapper;
import sync.SyncComponent;
import errors.ErrorInfo;
import errors.ErrorType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for replacing information.
 */
public class ReplaceInfoUtil {

    /**
     * Returns null because the Kotlin sync callback expects a Unit result. Only fatal errors reach
     * the user, as a long toast; all other kinds are ignored.
     */
    private static Unit reportSyncError(ErrorInfo info) {
        if (info.getKind() == ErrorType.Kind.FATAL) {
            Analytics.toast()
                .setMessage(StringRes.errorMessage)
                .setDuration(ToastBuilder.ToastDuration.LONG)
                .show();
        }
        return null;
    }

    /**
     * A nav with a fragment is posted as a task on the bus. Any other nav is handed to sync
     * through its built URL, with no extra properties.
     */
    private static void dispatchAction(Nav nav, boolean clearTop) {
        if (nav.hasFragment()) {
            TaskWrapper task = new TaskWrapper(nav);
            // clearTop makes the task the root of the stack.
            if (clearTop) {
                task.prepareRoot();
            }
            // need to mark interstitials
            if ("/interstitial_image".equals(nav.getPath())
                || "/interstitial_video".equals(nav.getPath())) {
                task.markInterstitial();
            }
            EventBus.post(task);
        } else {
            Map<String, String> properties = new HashMap<>();
            Product.getInstance()
                .getComponent(SyncComponent.class)
                .sync(nav.buildUrl(true), properties, info -> reportSyncError(info));
        }
    }

    /**
     * Refresh the model data.
     *
     * @param object to refresh data on
     */
    public static void refreshModel(DataObject object) {
        object.scheduleLoad();
    }

    /**
     * Shortcut method for {@link ReplaceInfoUtil#postInfoWithFlag(Nav, boolean)}
     * with the clearTop toggle set to false.
     *
     * @param nav to post info for
     */
    public static void postInfo(Nav nav) {
        postInfoWithFlag(nav, false);
    }

    /**
     * Forces the post of information.
     *
     * @param nav      to post information for
     * @param clearTop to clear the stack
     */
    public static void postInfoWithFlag(Nav nav, boolean clearTop) {
        // Tags are applied before the filter below, so a nav that is dropped still updates its
        // push tags.
        LogUtil.logInfo("ReplaceInfoUtil", "Posting " + nav.toString());

        String sTags = nav.getUaTags();
        if (!TextUtils.isEmpty(sTags)) {
            PushTagService helper = Product.getInstance()
                .getComponent(ProductModule.class).getOptionalPresentation();
            if (helper != null) {
                // Tags are comma separated with no trimming. Repeats collapse in the set, so
                // "a,b,a" sets {a, b}.
                String sToken[] = sTags.split(",");
                Set<String> sTokenSet = new HashSet<>(Arrays.asList(sToken));

                if (!sTokenSet.isEmpty()) {
                    helper.setTags(sTokenSet);
                }
            }
        }

        // Initial Filter to catch causes where we don't want to continue
        if ("/tag_urban_airship".equals(nav.getPath())
            || "/tag_urban_airship".equals((nav.getAlertNav() == null) ? "" : nav.getAlertNav().getPath())
            || ("/alert".equals(nav.getPath()) && TextUtils.isEmpty(nav.getAlertMessage()))) {
            return;
        } else if ("/email".equals(nav.getPath())) {
            Context context = Controller.getContext();
            AndroidUtils.sendEmail(context,
                new String[]{nav.getEmailRecipient()},
                nav.getEmailSubject(),
                nav.getEmailBody(),
                null,
                context.getString(StringRes.emailChooserTitle));
        } else if ("/feedback_eventbase".equals(nav.getPath())) {
            // general feedback email
            AboutFragment.sendFeedbackEmail(Controller.getContext());
        } else if ("/favorite".equals(nav.getPath())) {
            // handle the favorite action
            FavoriteAction action = new FavoriteAction();
            action.execute(nav);
        } else if (!TextUtils.isEmpty(nav.getAlertMessage())) {
            NavTask task = new NavTask(nav);
            if (AndroidUtils.getEnabled()) {
                EventBus.post(task);
            } else {
                LegacyRouter router = new LegacyRouter();
                router.open(nav);
            }
        } else if (nav.isForceLogin() && !AttendeeService.getInstance().isAuthenticated()) {
            // before doing anything else - we must login
            Nav loginNav = new Nav("/login");
            loginNav.setRedirect(nav.getRedirectUri());

            TaskWrapper task = new TaskWrapper(loginNav);
            EventBus.post(task);
        } else if ("/tabs".equals(nav.getPath())) {
            TaskWrapper task = new TaskWrapper(nav);
            // A "/tabs" nav is always posted with tabs hidden.
            task.setShowTabs(false);

            if (clearTop) {
                task.prepareRoot();
            }

            EventBus.post(task);
        } else if ("/video".equals(nav.getPath()) &&  !TextUtils.isEmpty(nav.getTargetUrl())) {
            // if this is /video - then we need to check if we are looking for
            // a media file or an actual video - fallback to WEB if necessary
            String targetUrl = nav.getTargetUrl();
            // The target is first looked up as a raw resource of this package. If none is found,
            // the nav is routed to a "/web" nav with the same target below.
            Context context = Controller.getContext();
            int videoResId = context.getResources().getIdentifier(targetUrl, "raw", context.getPackageName());

            if (videoResId == 0) {
                Nav web = new Nav("/web");
                web.setTargetUrl(targetUrl);

                dispatchAction(web, clearTop);
            } else {
                dispatchAction(nav, clearTop);
            }
        } else {
            dispatchAction(nav, clearTop);
        }
    }

    /**
     * Instance-level entry point that does the same as postInfoWithFlag.
     */
    public void postInfoNow(Nav nav, boolean clearTop) {
        postInfoWithFlag(nav, clearTop);
    }
}
