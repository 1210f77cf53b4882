// Stand-in for pdfium-android's PdfDocument (native pdfium, not served): an opened document with its page
// count, page sizes in points and outline.
package com.shockwave.pdfium;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    final List<float[]> pageSizes = new ArrayList<>();
    final List<Bookmark> bookmarks = new ArrayList<>();

    public static class Bookmark {
        final List<Bookmark> children = new ArrayList<>();
        String title;
        long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }
}
