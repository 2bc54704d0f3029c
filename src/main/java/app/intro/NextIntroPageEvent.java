package app.intro;

/**
 * Bus event that asks IntroPresenter to move on; skip chooses between stepping within the current
 * list and filtering the full list again.
 */
class NextIntroPageEvent {
    final boolean skip;

    NextIntroPageEvent(final boolean skip) {
        this.skip = skip;
    }
}
