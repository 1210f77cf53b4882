/*
 * Marker type for presenters, parameterised by the view type they drive.
 */
package app.mvp;

public interface IPresenter<V extends IView> {
}
