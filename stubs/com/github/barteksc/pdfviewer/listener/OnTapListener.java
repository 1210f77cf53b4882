// Stand-in for barteksc android-pdf-viewer's OnTapListener (a PDFView callback).
package com.github.barteksc.pdfviewer.listener;

public interface OnTapListener {
    boolean onTap(android.view.MotionEvent e);
}
