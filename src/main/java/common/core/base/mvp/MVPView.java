package common.core.base.mvp;

/**
 * The view side of a screen built as model, view and presenter.
 */
public interface MVPView {
}
