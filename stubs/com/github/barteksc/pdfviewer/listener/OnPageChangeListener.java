// Stand-in for barteksc android-pdf-viewer's OnPageChangeListener (a PDFView callback).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
