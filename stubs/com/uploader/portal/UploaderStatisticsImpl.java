// Stand-in for the ARUP uploader's statistics (outside SDK): counts the uploads it is told of.
package com.uploader.portal;

public class UploaderStatisticsImpl {
    private int count;

    public void onUpload() {
        count++;
    }

    public int getCount() {
        return count;
    }
}
