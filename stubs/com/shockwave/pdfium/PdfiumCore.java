// Stand-in for pdfium-android's PdfiumCore (native pdfium, not served): opens a PDF file by reading its
// objects in plain Java (page objects, the first page box, outline titles with their target pages); it renders nothing.
package com.shockwave.pdfium;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\s*<<[^>]*?/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern TITLE = Pattern.compile("/Title\\s*\\(([^)]*)\\)[^>]*?/Dest\\s*\\[\\s*(\\d+)\\s+\\d+\\s+R");

    /** Reads the file; one that is no PDF or has no pages fails as pdfium does. */
    public PdfDocument newDocument(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("File not in PDF format or corrupted");
        PdfDocument document = new PdfDocument();
        Matcher box = MEDIA_BOX.matcher(text);
        float[] size = box.find()
                ? new float[]{Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)),
                Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))}
                : new float[]{595f, 842f};
        java.util.List<String> pageObjects = new java.util.ArrayList<>();
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            pageObjects.add(page.group(1));
            document.pageSizes.add(size);
        }
        if (document.pageSizes.isEmpty()) throw new IOException("No pages in the document");
        Matcher title = TITLE.matcher(text);
        while (title.find()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.title = title.group(1);
            bookmark.pageIdx = Math.max(0, pageObjects.indexOf(title.group(2)));
            document.bookmarks.add(bookmark);
        }
        return document;
    }

    public int getPageCount(PdfDocument document) {
        return document.pageSizes.size();
    }

    public int getPageWidthPoint(PdfDocument document, int index) {
        return (int) document.pageSizes.get(index)[0];
    }

    public int getPageHeightPoint(PdfDocument document, int index) {
        return (int) document.pageSizes.get(index)[1];
    }

    public java.util.List<PdfDocument.Bookmark> getTableOfContents(PdfDocument document) {
        return document.bookmarks;
    }
}
