// Stand-in for barteksc android-pdf-viewer's PDFView (a pdfium-backed renderer, not served here): a plain
// container that shows no pages; it keeps the scroll position offset that a scroll handle sets.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PDFView extends RelativeLayout {
    private float positionOffset;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    /** No document is rendered, so there are no pages. */
    public int getPageCount() {
        return 0;
    }

    public boolean documentFitsView() {
        return getPageCount() == 0;
    }

    public void stopFling() {
    }

    /** The scroll position, 0 (top) to 1 (bottom). */
    public void setPositionOffset(float progress, boolean moveHandle) {
        positionOffset = Math.max(0f, Math.min(1f, progress));
    }

    public float getPositionOffset() {
        return positionOffset;
    }
}
