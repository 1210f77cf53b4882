/*
 * The outer type only groups OnImageDownLoadListener, which reports progress as a count out of a
 * total and then either an error message or a success string.
 */
package com.dramelor.sdk.inter;

public interface OnTopChanged {
    public interface OnImageDownLoadListener{
        void onDownLoading(long process,long total);
        void onDownLoadError(String msg);
        void onDownLoadSucceed(String noteRespone);
    }
}
