// Stand-in for barteksc android-pdf-viewer's OnPageScrollListener (a PDFView callback).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
