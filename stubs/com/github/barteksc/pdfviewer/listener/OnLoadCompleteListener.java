// Stand-in for barteksc android-pdf-viewer's OnLoadCompleteListener (a PDFView callback).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
