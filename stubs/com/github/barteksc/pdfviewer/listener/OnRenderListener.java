// Stand-in for barteksc android-pdf-viewer's OnRenderListener (a PDFView callback).
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
