// Stand-in for pdfium-android's core (a native PDF renderer, not served here): no document can be open,
// so asking a page size fails as pdfium does for a page it does not have.
package com.shockwave.pdfium;

public class PdfiumCore {
    public int getPageWidthPoint(PdfDocument doc, int index) {
        throw new IllegalStateException("no page " + index + ": pdfium is not available");
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        throw new IllegalStateException("no page " + index + ": pdfium is not available");
    }
}
