// Stand-in for barteksc android-pdf-viewer's PDFView (a pdfium-backed renderer, not served here): a plain
// container that opens the document through the pdfium stand-in (page count, sizes, outline), reports
// load, page and error events to the listeners the app sets, keeps the current page and the scroll
// offset a handle sets; it draws no page content.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PDFView extends RelativeLayout {
    private float positionOffset;
    private final PdfiumCore pdfiumCore = new PdfiumCore();
    private PdfDocument pdfDocument;
    private int spacingPx;
    private int currentPage;
    private float currentYOffset;
    private float zoom = 1f;
    private boolean swipeEnabled = true;
    private boolean doubletapEnabled = true;
    private Configurator config;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setWillNotDraw(false);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pdfDocument == null ? 0 : pdfiumCore.getPageCount(pdfDocument);
    }

    /**
     * True only for a document with no pages, whereas the library compares the document's length
     * with the view's size.
     */
    public boolean documentFitsView() {
        return getPageCount() == 0;
    }

    /**
     * Does nothing here; the library's version stops the running scroll animation.
     */
    public void stopFling() {
    }

    /** The scroll position, 0 (top) to 1 (bottom). */
    public void setPositionOffset(float progress, boolean moveHandle) {
        positionOffset = Math.max(0f, Math.min(1f, progress));
        if (config != null && config.onPageScroll != null) config.onPageScroll.onPageScrolled(currentPage, positionOffset);
    }

    public float getPositionOffset() {
        return positionOffset;
    }

    public void enableSwipe(boolean enable) {
        swipeEnabled = enable;
    }

    public void enableDoubletap(boolean enable) {
        doubletapEnabled = enable;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** The pages' top edge relative to the view: 0 at the first page, negative further down. */
    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public float getOptimalPageHeight() {
        if (pdfDocument == null || getWidth() == 0) return 0f;
        return getWidth() * (float) pdfiumCore.getPageHeightPoint(pdfDocument, 0) / pdfiumCore.getPageWidthPoint(pdfDocument, 0);
    }

    public float toCurrentScale(float size) {
        return size * zoom;
    }

    public float getZoom() {
        return zoom;
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return pdfDocument == null ? Collections.<PdfDocument.Bookmark>emptyList() : pdfiumCore.getTableOfContents(pdfDocument);
    }

    /**
     * withAnimation is ignored and the page is set at once, whereas the library can animate the
     * move.
     */
    public void jumpTo(int page, boolean withAnimation) {
        int count = getPageCount();
        if (count == 0) return;
        currentPage = Math.max(0, Math.min(count - 1, page));
        currentYOffset = -currentPage * (getOptimalPageHeight() + spacingPx);
        positionOffset = count == 1 ? 0f : currentPage / (float) (count - 1);
        if (config != null && config.scrollHandle != null) config.scrollHandle.setPageNum(currentPage + 1);
        if (config != null && config.onPageChange != null) config.onPageChange.onPageChanged(currentPage, count);
        invalidate();
    }

    public void jumpTo(int page) {
        jumpTo(page, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && config != null && config.onTap != null
                && config.onTap.onTap(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pdfDocument != null && config != null && config.onDrawAll != null) {
            config.onDrawAll.onLayerDrawn(canvas, toCurrentScale(getWidth()), toCurrentScale(getOptimalPageHeight()), currentPage);
        }
    }

    public class Configurator {
        private final File file;
        OnPageChangeListener onPageChange;
        OnRenderListener onRender;
        OnLoadCompleteListener onLoad;
        OnPageScrollListener onPageScroll;
        OnTapListener onTap;
        OnErrorListener onError;
        OnDrawListener onDrawAll;
        ScrollHandle scrollHandle;
        private boolean swipe = true;
        private int spacing;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            onRender = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            onPageScroll = listener;
            return this;
        }

        public Configurator onTap(OnTapListener listener) {
            onTap = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onDrawAll(OnDrawListener listener) {
            onDrawAll = listener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            scrollHandle = handle;
            return this;
        }

        public Configurator spacing(int spacingDp) {
            spacing = spacingDp;
            return this;
        }

        /** Opens the file: listeners hear load, first render and page 0, or the error. */
        public void load() {
            config = this;
            swipeEnabled = swipe;
            spacingPx = Math.round(spacing * getResources().getDisplayMetrics().density);
            currentPage = 0;
            currentYOffset = 0f;
            try {
                // Opening happens on the calling thread here, whereas the library decodes the
                // document in a background task and calls the listeners later.
                pdfDocument = pdfiumCore.newDocument(file);
            } catch (Exception e) {
                pdfDocument = null;
                if (onError != null) onError.onError(e);
                return;
            }
            if (scrollHandle != null) scrollHandle.setupLayout(PDFView.this);
            int count = getPageCount();
            if (onLoad != null) onLoad.loadComplete(count);
            if (onRender != null) onRender.onInitiallyRendered(count, getWidth(), getOptimalPageHeight());
            if (onPageChange != null) onPageChange.onPageChanged(0, count);
            invalidate();
        }
    }
}
