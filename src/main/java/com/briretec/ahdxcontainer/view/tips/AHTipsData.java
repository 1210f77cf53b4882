package com.briretec.ahdxcontainer.view.tips;

/**
 * sceneType and data.tipsId together form the key for the persisted "shown" flag. A tip with an
 * empty data.tipsTitle is never displayed.
 */
public class AHTipsData {

    private static final String TAG = "AHTipsData";

    public String sceneType;
    public Data data;
    public TipUt tipUt;
    public TipStyle tipStyle;

    public static class TipStyle {

        //bottom,top | top default
        public String tipsArrowLocation;
        //0 start, 1 center, otherwise end
        public int tipsArrowGravity;

        //dp, default 0
        public float tipYOffset;
        public float tipXOffset;

        //dp, 0 or less uses the default max width
        public float tipMaxWidth;

    }

    public static class TipUt {
        public String spmExposure;
        public String spmClick;
        public String evct;
    }

    public static class Data {
        public String tipsTitle;
        public String tipsId;

    }
}
