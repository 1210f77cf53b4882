/*
 * Contract for a PDF viewer that reports load results and taps on the PDF view.
 */
package com.dramelor.sdk.inter;

public interface ILoadPdfFileInterface {
    /**
     * Takes the HTML interface's listener type, not the OnLoadFinishedListener nested below,
     * though both declare the same two methods.
     */
    void setOnLoadFinishedListener(ILoadHtmlFileInterface.OnLoadFinishedListener pdfLoadFinishedListener);

    void setPdfClickListener(OnPdfClickListener onPdfClickListener);

    interface OnLoadFinishedListener{
        void onLoadFinished();
        void onLoadFailed();
    }

    interface OnPdfClickListener{
        void onClickPdfView();
    }
}
