package com.selbero.azimov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.textfield.TextInputLayout;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.services.AttendeeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import termsofservice.TermsOfServiceProvider;

/**
 * The host's part of a run under Robolectric, as a device would do it: it starts the activities that
 * the app starts, hands results back, runs the main looper until the screen settles, and reads and
 * taps the screen. It holds no app logic; it only puts the app's stores where a first start leaves
 * them (pastTheIntro).
 */
public class Host {

    /** An activity on the back stack, with the request code it was started for (-1: none). */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private Activity lastTop;
    /** What happened on the way (activities started, intents that leave the app), for the report. */
    private final List<String> events = new ArrayList<>();
    /** The launcher shortcuts already noted. */
    private final java.util.Set<String> shortcuts = new java.util.HashSet<>();
    /** The toasts shown so far, and the snackbars (the app's toasts on a view), noted in events. */
    private int toasts;
    private final Set<View> snackbars = Collections.newSetFromMap(new WeakHashMap<>());
    /** The activity whose permission request the system's dialog shows (allow or deny answers it), or null. */
    private Activity asking;

    /** The host of the run before, whose activities an earlier test may have left open. */
    private static Host previous;

    /**
     * Starts the application as a new process (nothing started yet), and waits until the app's info
     * knows its event (the stores of the user's choices are kept per event); a user left signed in
     * by an earlier test is signed out.
     */
    public static void startApp() throws InterruptedException {
        Loader.appStarted = false;
        RuntimeEnvironment.getApplication();
        AppInfoProvider appInfo = Product.getInstance().getComponent(AppInfoProvider.class);
        for (int i = 0; i < 1200 && appInfo.createAppInfo().getEventCode() == null; i++) {
            Thread.sleep(50);
        }
        if (AttendeeService.getInstance().isAuthenticated()) {
            AttendeeService.getInstance().performLogout();
        }
    }

    /** The terms of use accepted and the intro seen, as the first start left them. */
    public static void pastTheIntro() {
        Product.getInstance().getProvider(TermsOfServiceProvider.class).createUseCase().accept(Uri.parse("/terms_of_service"));
        SharedPrefsStore.getDefault().putBoolean("PREF_had_seen_intro_screen", true);
    }

    /** Opens the app from the launcher, as a tap on its icon does, and lets the screen settle. */
    public static Host launch() {
        return new Host().start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Loader.class)).settle();
    }

    /** Signs in as the user (password "secret") through My Profile's login dialog, its fields found by their hints. */
    public Host signInThroughTheDialog(String user) {
        tap("Open menu").settle().tap("My Profile").settle().tap("Retry button").settle();
        tap(app.config.SemanticsStrings.loginHintUsername()).type(user);
        tap(app.config.SemanticsStrings.loginHintPassword()).type("secret");
        return tap("Login button").settle();
    }

    /** Starts an activity of the app, as the launcher icon or a link does. */
    public Host start(Intent intent) {
        // a new run is a new process: what the run before left open is gone, off the app's event bus too
        if (previous != null && previous != this) {
            for (int i = previous.stack.size() - 1; i >= 0; i--) {
                Activity left = previous.stack.get(i).activity();
                try {
                    previous.destroy(previous.stack.get(i));
                } catch (RuntimeException e) {
                    bus.EventBus.unregister(left);
                }
            }
            previous.stack.clear();
        }
        previous = this;
        // the device has no browser that offers custom tabs
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // nor Play services' advertising id service
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // as on a device, unbinding a service tells no disconnection
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // it has a PDF viewer, another app
        ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.ViewerActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        android.content.IntentFilter pdf = android.content.IntentFilter.create(Intent.ACTION_VIEW, "application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        // its graphics do OpenGL ES 3 (a feature without a name)
        if (RuntimeEnvironment.getApplication().getPackageManager().getSystemAvailableFeatures() == null) {
            FeatureInfo openGl = new FeatureInfo();
            openGl.reqGlEsVersion = 0x30000;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(openGl);
        }
        launch(intent, -1);
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Takes the notes gathered since the last call, with the launcher shortcuts that the app published meanwhile. */
    public List<String> takeEvents() {
        for (android.content.pm.ShortcutInfo shortcut : RuntimeEnvironment.getApplication()
                .getSystemService(android.content.pm.ShortcutManager.class).getDynamicShortcuts()) {
            if (shortcuts.add(shortcut.getId() + shortcut.getShortLabel() + shortcut.getIntent().getDataString())) {
                events.add("shortcut published: " + shortcut.getShortLabel() + " " + shortcut.getIntent().getDataString());
            }
        }
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    /**
     * Runs the main looper (and lets the app's background threads work) until the screen stays the
     * same for quietMillis, or timeoutMillis pass.
     */
    public Host settle(long quietMillis, long timeoutMillis) {
        long start = System.currentTimeMillis();
        long lastChange = start;
        String last = null;
        while (System.currentTimeMillis() - start < timeoutMillis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawFrame();
            noteToasts();
            boolean moved = handleActivities();
            String now = screen();
            if (moved || !now.equals(last)) {
                last = now;
                lastChange = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastChange >= quietMillis) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return this;
    }

    public Host settle() {
        return settle(2000, 60000);
    }

    /** Runs the main looper (and lets the app's background threads work) until done, for 60 seconds at most (a loaded machine); whether done. */
    public static boolean idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** Draws the windows, as the display does each frame (views that slide, such as a drawer, move while drawn). */
    private void drawFrame() {
        for (View root : windows()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** Notes the toasts and snackbars shown since. */
    private void noteToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            events.add("toast \"" + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text") + "\"");
        }
        for (View root : windows()) {
            noteSnackbars(root);
        }
    }

    private void noteSnackbars(View view) {
        if (view instanceof SnackbarContentLayout && snackbars.add(view)) {
            events.add("toast \"" + ((SnackbarContentLayout) view).getMessageView().getText() + "\"");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            noteSnackbars(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Starts what the app asked for, finishes what it finished; true when anything moved. */
    private boolean handleActivities() {
        boolean moved = false;
        if (top() != null) {
            lastTop = top();
        }
        if (lastTop != null) {
            // the activities started since (by the top one, or by one that finished meanwhile)
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(lastTop).getNextStartedActivityForResult()) != null) {
                launch(next.intent, next.requestCode);
                lastTop = top();
                moved = true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.activity().isFinishing() || entry.activity().isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                if (wasTop && shadowOf(entry.activity()).peekNextStartedActivityForResult() != null) {
                    // what it started goes on top first (the next pass), as the system starts it before the one below could resume
                    moved = true;
                    continue;
                }
                destroy(entry);
                stack.remove(i);
                events.add("finished " + entry.activity().getClass().getSimpleName());
                if (wasTop && !stack.isEmpty()) {
                    Entry below = stack.get(stack.size() - 1);
                    if (entry.requestCode >= 0) {
                        ShadowActivity finished = shadowOf(entry.activity());
                        events.add("result " + finished.getResultCode() + " to " + below.activity().getClass().getSimpleName());
                        shadowOf(below.activity()).callOnActivityResult(entry.requestCode, finished.getResultCode(), finished.getResultIntent());
                    }
                    resume(below);
                }
                moved = true;
            }
        }
        return moved;
    }

    private void launch(Intent intent, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && lastTop != null) {
            // the system's dialog asks the user
            asking = lastTop;
            events.add("permission request: " + String.join(", ", shadowOf(asking).getLastRequestedPermission().requestedPermissions)
                    + " (allow, deny)");
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null
                    && RuntimeEnvironment.getApplication().getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (component == null) {
            // a chooser hands on its intent to the app chosen; a mail its addresses
            Intent handed = intent.hasExtra(Intent.EXTRA_INTENT) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            String[] to = handed.getStringArrayExtra(Intent.EXTRA_EMAIL);
            events.add("outside the app: " + intent.getAction() + (handed != intent ? " " + handed.getAction() : "") + " "
                    + (to != null ? String.join(", ", to) : handed.getDataString()));
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            events.add("no such activity: " + component.getClassName());
            return;
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        if (top != null && !clearTask && type.isInstance(top.activity())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            top.controller.newIntent(intent);
            events.add("new intent to " + type.getSimpleName());
            return;
        }
        if (top != null && !top.activity().isFinishing()) {
            top.controller.pause();
        }
        if (clearTask) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                destroy(stack.get(i));
            }
            stack.clear();
        }
        Intent started = new Intent(intent).setComponent(new ComponentName(RuntimeEnvironment.getApplication(), type));
        events.add("started " + type.getSimpleName() + (intent.getData() != null ? " " + intent.getData() : ""));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started);
        stack.add(new Entry(controller, started, requestCode));
        controller.setup();
        if (top != null && stack.contains(top) && !top.activity().isFinishing()) {
            top.controller.stop();
            top.stopped = true;
        }
    }

    private void resume(Entry entry) {
        if (entry.stopped) {
            entry.controller.restart();
            entry.stopped = false;
        }
        entry.controller.resume();
    }

    private void destroy(Entry entry) {
        Activity activity = entry.activity();
        if (activity.isDestroyed()) {
            return;
        }
        try {
            entry.controller.pause();
        } catch (RuntimeException ignored) {
            // already paused
        }
        if (!entry.stopped) {
            entry.controller.stop();
        }
        entry.controller.destroy();
    }

    // ---- the screen ----

    /** The windows that show: the top activity's, then its dialogs. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        Activity top = top();
        if (top == null) {
            return roots;
        }
        roots.add(top.getWindow().getDecorView());
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object o : new ArrayList<>((List<?>) views.get(WindowManagerGlobal.getInstance()))) {
                View root = (View) o;
                if (root != top.getWindow().getDecorView() && root.isShown() && !isActivityWindow(root)
                        && unwrap(root.getContext()) == top) {
                    roots.add(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    private boolean isActivityWindow(View root) {
        for (Entry entry : stack) {
            if (entry.activity().getWindow().getDecorView() == root) {
                return true;
            }
        }
        return false;
    }

    private static Object unwrap(android.content.Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** The screen: the activity, then each view that shows a text or has an id of the app. */
    public String screen() {
        Activity top = top();
        if (top == null) {
            return "(no activity)\n";
        }
        StringBuilder out = new StringBuilder("[" + top.getClass().getSimpleName() + "]");
        if (top instanceof AppCompatActivity && ((AppCompatActivity) top).getSupportActionBar() != null
                && ((AppCompatActivity) top).getSupportActionBar().getTitle() != null) {
            out.append(" title \"").append(((AppCompatActivity) top).getSupportActionBar().getTitle()).append('"');
        }
        out.append('\n');
        List<View> roots = windows();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                out.append("  (dialog)\n");
            }
            dump(roots.get(i), 1, out);
        }
        return out.toString();
    }

    private void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            if (view.getParent() instanceof DrawerLayout && ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity != 0) {
                // a closed drawer: what it holds, for the report (a tap reaches nothing in it)
                out.append("  ".repeat(depth)).append("(closed drawer)\n");
                dumpShown(view, depth + 1, out, true);
            }
            return;
        }
        dumpShown(view, depth, out, false);
    }

    /** A view and what it holds; off the screen (a pager's next page) only in a closed drawer. */
    private void dumpShown(View view, int depth, StringBuilder out, boolean closedDrawer) {
        if (!closedDrawer && !onScreen(view)) {
            return;
        }
        String id = idName(view);
        String text = text(view);
        String hint = text == null ? hint(view) : null;
        List<String> pins = PlayServicesShadows.pins(view);
        boolean shown = id != null || text != null || hint != null || pins != null || view instanceof CompoundButton;
        if (shown) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (text != null) {
                out.append(" \"").append(text).append('"');
            }
            if (hint != null) {
                out.append(" hint \"").append(hint).append('"');
            }
            if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
                out.append(" checked");
            }
            out.append('\n');
            for (String pin : pins != null ? pins : List.<String>of()) {
                out.append("  ".repeat(depth + 1)).append("pin \"").append(pin).append("\"\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (closedDrawer) {
                    if (child.getVisibility() == View.VISIBLE) {
                        dumpShown(child, shown ? depth + 1 : depth, out, true);
                    }
                } else {
                    dump(child, shown ? depth + 1 : depth, out);
                }
            }
        }
    }

    /** Whether any of the view lies on the screen (a view of no size counts, where its parent shows). */
    private static boolean onScreen(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return true;
        }
        return view.getGlobalVisibleRect(new Rect());
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() < 0x7f000000) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The text a view shows (its lines joined by " / "), or the description of a view without text (an image button). */
    private static String text(View view) {
        if (view instanceof android.webkit.WebView) {
            // the page it loads (the host renders none)
            return shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                return text.toString().trim().replace("\n", " / ");
            }
        } else if (view.getContentDescription() != null && view.getContentDescription().length() > 0 && !(view instanceof ViewGroup)) {
            return view.getContentDescription().toString().trim();
        } else if (view instanceof ImageView && view.getId() == View.NO_ID && ((ImageView) view).getDrawable() != null) {
            // a picture that has no name of its own (a details row's image, the zoomed image)
            return "(image)";
        }
        return null;
    }

    /** The hint of an empty field, which shows in its place: its own, else its TextInputLayout's. */
    private static String hint(View view) {
        CharSequence hint = view instanceof EditText ? ((EditText) view).getHint() : null;
        for (View v = view; hint == null && view instanceof EditText && v.getParent() instanceof View; v = (View) v.getParent()) {
            hint = v.getParent() instanceof TextInputLayout ? ((TextInputLayout) v.getParent()).getHint() : null;
        }
        return hint != null ? hint.toString().trim() : null;
    }

    // ---- the steps ----

    /**
     * Carries out one step: tap:TEXT (a view that shows TEXT, or an empty field with the hint TEXT),
     * tap:#ID (the view with that id), type:TEXT, back, or allow / deny (the last permission request).
     */
    public Host step(String step) {
        if (step.startsWith("tap:")) {
            tap(step.substring(4));
        } else if (step.startsWith("type:")) {
            type(step.substring(5));
        } else if (step.equals("back")) {
            back();
        } else if (step.startsWith("signin:")) {
            // signin:NAME:PASSWORD, on the sign-in page that a web view shows (WebSignIn)
            events.add(WebSignIn.signIn(windows(), step.substring(7)));
        } else if (step.equals("allow") || step.equals("deny")) {
            answer(step.equals("allow"));
        } else {
            throw new IllegalArgumentException("unknown step: " + step + " (tap:TEXT, tap:#ID, type:TEXT, back, allow, deny)");
        }
        return this;
    }

    /** Answers the last permission request as the system's dialog does: the permissions granted or not, then the activity told. */
    public Host answer(boolean allow) {
        if (asking == null) {
            throw new IllegalStateException("no permission request to answer");
        }
        Activity asker = asking;
        asking = null;
        ShadowActivity.PermissionsRequest request = shadowOf(asker).getLastRequestedPermission();
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        asker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return this;
    }

    public Host tap(String text) {
        if (text.startsWith("#")) {
            return tapAt(text.substring(1));
        }
        View target = find(text);
        if (target == null) {
            throw new IllegalStateException("nothing shows \"" + text + "\"");
        }
        // as a finger does: the innermost view that takes clicks, a list's item click where the row takes none
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() && v.isEnabled()) {
                if (v instanceof EditText) {
                    v.requestFocus();
                }
                v.performClick();
                return this;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return this;
            }
        }
        throw new IllegalStateException("\"" + text + "\" is not clickable");
    }

    /** A tap of a finger on the middle of the view with the id (a picture with no text): what lies on top there takes it. */
    private Host tapAt(String id) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View target = roots.get(i).findViewById(roots.get(i).getResources().getIdentifier(id, "id", roots.get(i).getContext().getPackageName()));
            if (target != null && target.isShown()) {
                int[] at = new int[2];
                target.getLocationInWindow(at);
                float x = at[0] + target.getWidth() / 2f;
                float y = at[1] + target.getHeight() / 2f;
                long now = android.os.SystemClock.uptimeMillis();
                roots.get(i).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                roots.get(i).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                return this;
            }
        }
        throw new IllegalStateException("nothing shows #" + id);
    }

    /** The view that shows the text on the screen (exactly, else in part); else one that a scroll brings up, scrolled to. */
    private View find(String text) {
        List<View> roots = windows();
        for (boolean scroll : new boolean[] {false, true}) {
            for (boolean exact : new boolean[] {true, false}) {
                for (int i = roots.size() - 1; i >= 0; i--) {
                    View found = find(roots.get(i), text, exact, scroll);
                    if (found != null) {
                        if (scroll) {
                            found.requestRectangleOnScreen(new Rect(0, 0, found.getWidth(), found.getHeight()), true);
                        }
                        return found;
                    }
                }
            }
        }
        // a list's rows off the screen are made only when it scrolls: scroll the lists down, then up, a page at a time
        List<View> topFirst = new ArrayList<>(roots);
        java.util.Collections.reverse(topFirst);
        for (int direction : new int[] {1, -1}) {
            for (int page = 0; page < 20 && topFirst.stream().anyMatch(root -> scrollAList(root, direction)); page++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = roots.size() - 1; i >= 0; i--) {
                    View found = find(roots.get(i), text, true, false);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scrolls the topmost list (the last drawn, as an open drawer's) that can go further down (direction 1)
     * or up (-1) by most of its height; false when none can.
     */
    private static boolean scrollAList(View view, int direction) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if ((view instanceof androidx.recyclerview.widget.RecyclerView || view instanceof android.widget.AbsListView)
                && view.canScrollVertically(direction)) {
            if (view instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) view).scrollListBy(direction * view.getHeight() * 3 / 4);
            } else {
                view.scrollBy(0, direction * view.getHeight() * 3 / 4);
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                if (scrollAList(((ViewGroup) view).getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first view that shows the text and takes a tap (a control, not the header above it that shows the same), else the first. */
    private static View find(View view, String text, boolean exact, boolean scroll) {
        List<View> found = new ArrayList<>();
        find(view, text, exact, scroll, found);
        return found.stream().filter(Host::tappable).findFirst().orElse(found.isEmpty() ? null : found.get(0));
    }

    private static void find(View view, String text, boolean exact, boolean scroll, List<View> found) {
        if (view.getVisibility() != View.VISIBLE || (!scroll && !onScreen(view))) {
            return;
        }
        String shown = text(view) != null ? text(view) : hint(view);
        if (shown != null && (exact ? shown.equalsIgnoreCase(text) : shown.toLowerCase().contains(text.toLowerCase()))) {
            found.add(view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), text, exact, scroll, found);
            }
        }
    }

    /** Whether the view or a view around it takes clicks, or is a list's row. */
    private static boolean tappable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if ((v.isClickable() && v.isEnabled()) || v.getParent() instanceof AdapterView) {
                return true;
            }
        }
        return false;
    }

    public Host type(String text) {
        List<View> roots = windows();
        View focused = roots.isEmpty() ? null : roots.get(roots.size() - 1).findFocus();
        if (!(focused instanceof EditText)) {
            focused = null;
            for (int i = roots.size() - 1; i >= 0 && focused == null; i--) {
                focused = firstEditText(roots.get(i));
            }
        }
        if (focused == null) {
            throw new IllegalStateException("no field to type into");
        }
        focused.requestFocus();
        ((EditText) focused).setText(text);
        return this;
    }

    /** The first view, the given one or one within it, that matches. */
    public static View findView(View view, Predicate<View> matches) {
        if (matches.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findView(((ViewGroup) view).getChildAt(i), matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View firstEditText(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Host back() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                dialogs.get(i).onBackPressed();
                return this;
            }
        }
        Activity top = top();
        if (top != null) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        return this;
    }
}
