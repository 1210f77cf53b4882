/*
 * Restores reader state after the status-bar popup is dismissed. It resets the status bar to the
 * selected background colour from arrColor, clears find highlights and leaves edit state.
 */
package app.reader.callbacks;

public class StatebarResetTask implements Runnable {
    public final StatebarDismissListener dismissListener;

    public StatebarResetTask(StatebarDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void run() {
        dismissListener.activity.setStatebarColor(dismissListener.activity.arrColor[dismissListener.activity.bgColorSelectIndex]);
        // The web view may be null, so find results are cleared only when it exists.
        if (dismissListener.activity.webView != null) {
            dismissListener.activity.webView.clearFind();
        }
        dismissListener.activity.isEditState = false;
    }
}
