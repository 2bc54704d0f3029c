package app.schedule.di;

import com.salesforce.dreamforce.R;

/**
 * Animation ids of the screen transitions, as the generated R holds them.
 */
public final class TransitionAnimations {

    public static final int enter = R.anim.enter;
    public static final int exit = R.anim.exit;

    private TransitionAnimations() {
    }
}
