/*
 * PDF page list. loadFile opens the unpacked PDF for the content and renders each page to a bitmap
 * as wide as the screen. The bitmaps are stacked as image views in a vertical layout inside this
 * scroll view. Each page image sends its clicks to the PDF click listener, and the load listener
 * hears once whether rendering finished or failed.
 */
package com.dramelor.sdk.admin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.util.ContentUtils;

import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.inter.ILoadHtmlFileInterface;
import com.dramelor.sdk.inter.ILoadPdfFileInterface;

import java.io.File;

/**
 * The PDF reader's page view: renders each page of the article's unpacked PDF, one under the
 * other; a touch on a page is reported to the reader.
 */
public class ZhPdfView extends ScrollView implements ILoadPdfFileInterface {

    private final LinearLayout pages;
    private ILoadHtmlFileInterface.OnLoadFinishedListener loadFinishedListener;
    private OnPdfClickListener clickListener;

    public ZhPdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        // The scroll view holds this one vertical layout, and pages are added to the layout, not
        // to the scroll view.
        addView(pages);
    }

    public void loadFile(Content content, int type) {
        File pdf = new File(ContentUtils.createLoader(content).getPassedFile());
        // Both the renderer and the file descriptor are closed on leaving the block, the renderer
        // first.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            // Pages are drawn at the display width in pixels, never less than 1.
            int width = Math.max(getResources().getDisplayMetrics().widthPixels, 1);
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The height keeps the page's aspect ratio, with both the divisor and the result
                // kept at 1 or more. For example, width 1080 and a 612x792 page give 1080*792/612
                // = 1397.
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(width * page.getHeight() / Math.max(page.getWidth(), 1), 1), Bitmap.Config.ARGB_8888);
                // Page content is drawn over a white fill, so parts the page leaves unpainted show
                // white rather than transparent.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // Each page must be closed before the next one is opened.
                page.close();
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClickPdfView();
                        }
                    }
                });
                pages.addView(image);
            }
            if (loadFinishedListener != null) {
                loadFinishedListener.onLoadFinished();
            }
        } catch (Exception | LinkageError e) {
            if (loadFinishedListener != null) {
                loadFinishedListener.onLoadFailed();
            }
        }
    }

    @Override
    public void setOnLoadFinishedListener(ILoadHtmlFileInterface.OnLoadFinishedListener listener) {
        loadFinishedListener = listener;
    }

    @Override
    public void setPdfClickListener(OnPdfClickListener listener) {
        clickListener = listener;
    }
}
