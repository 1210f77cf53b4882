// Stand-in for pdfium-android's open document handle (a native PDF renderer, not served here).
package com.shockwave.pdfium;

public class PdfDocument {
}
