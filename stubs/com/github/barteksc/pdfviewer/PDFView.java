// Stand-in for barteksc android-pdf-viewer's PDFView (a pdfium-backed renderer, not served here): a plain
// container that shows no pages; it keeps the scroll position offset that a scroll handle sets.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PDFView extends RelativeLayout {
    private float positionOffset;
    /** Pdfium's handles and the gap between pages: none, as no document is opened. */
    private com.shockwave.pdfium.PdfiumCore pdfiumCore;
    private com.shockwave.pdfium.PdfDocument pdfDocument;
    private int spacingPx;
    private float zoom = 1f;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    /** No document is rendered, so there are no pages. */
    public int getPageCount() {
        return 0;
    }

    /** The top of the document relative to the view: 0, as nothing scrolls. */
    public float getCurrentYOffset() {
        return 0f;
    }

    /** The height of a page at zoom 1: 0 without pages. */
    public float getOptimalPageHeight() {
        return 0f;
    }

    public float toCurrentScale(float size) {
        return size * zoom;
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
