/*
 * Marker type that every view handled by a presenter must implement.
 */
package app.mvp;

public interface IView {

}
