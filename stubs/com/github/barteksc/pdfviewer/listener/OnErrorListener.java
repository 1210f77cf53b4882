// Stand-in for barteksc android-pdf-viewer's OnErrorListener (a PDFView callback).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
