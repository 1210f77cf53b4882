/*
 * Contract for an HTML content viewer: it moves to an element id, runs a text search that next
 * steps through and clearFind ends, sets text and background styling, and reports load results and
 * clicks through the two nested listeners.
 */
package com.dramelor.sdk.inter;

public interface ILoadHtmlFileInterface {

    void  moveToId(String id);

    void search(String key);

    void next(boolean isNext );

    void clearFind();

    void setTextStyle(String imgUrl, int txtSize, int txtColor);

    void setTextSize(int newVal);

    void setBgColor(String bgColor);

    void setBtText(String text);

    void destory();

    void setOnLoadFinishedListener(OnLoadFinishedListener listener);

    void setHtmlClickListener(OnHtmlClickListener listener);

    interface OnLoadFinishedListener{
        void onLoadFinished();
        void onLoadFailed();
    }

    interface OnHtmlClickListener{
        void onClickReference(String id );
        void onClickButton();
        void onClickContent();
    }
}
