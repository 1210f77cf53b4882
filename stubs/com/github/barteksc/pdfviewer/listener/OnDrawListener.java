// Stand-in for barteksc android-pdf-viewer's OnDrawListener (a PDFView callback).
package com.github.barteksc.pdfviewer.listener;

public interface OnDrawListener {
    void onLayerDrawn(android.graphics.Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
