/*
 * Answers template queries about the device. The first argument names the metric wanted. Screen
 * width and height are read in pixels from ScreenUtils and converted to dp. The one-pixel size and
 * status bar height are returned as ScreenUtils gives them.
 */
package com.briretec.dinamicX.dataparser;

import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

/**
 * 这个Parser主要是提供设备信息的数据格式化计算
 */
public class DXDataParserAh_getDeviceInfo extends DXAbsDinamicDataParser {

    private static final String TAG = "ah_getDeviceInfo";

    public static final long DX_PARSER_AH_GETDEVICEINFO = -3775690534852376748L;

    private static final String OPERATE_ONE_PIXEL = "onePixel";

    private static final String STATUS_BAR_HEIGHT = "statusBarHeight";

    private static final String BOTTOM_SAFE_AREA_HEIGHT = "bottomSafeAreaHeight";

    private static final String OPERATE_WIDTH = "width";
    private static final String OPERATE_HEIGTH = "height";

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        // Null or empty arguments, or a first argument that is not a String, fall through to the
        // empty string at the end, the same result the default branch gives for an unknown name.
        if (args != null && args.length != 0 && args[0] instanceof String) {
            Object object = args[0];
            switch (object.toString()) {
                case OPERATE_WIDTH:
                    try {
                        // Any exception from the screen query or the dp conversion is logged and
                        // swallowed, so the case returns 0 instead of failing the expression.
                        return ScreenUtils.px2dp(ScreenUtils.getScreenWidth());
                    } catch (Exception e) {
                        AHDxLog.e(TAG, "getScreenWidth error: " + e.getMessage());
                    }
                    return 0;
                case OPERATE_HEIGTH:
                    try {
                        return ScreenUtils.px2dp(ScreenUtils.getScreenHeight());
                    } catch (Exception e) {
                        AHDxLog.e(TAG, "getScreenHeight error: " + e.getMessage());
                    }
                    return 0;
                case OPERATE_ONE_PIXEL:
                    // These two cases have no try/catch, so an exception from ScreenUtils here
                    // reaches the caller.
                    return ScreenUtils.onePixel2Dp();
                case STATUS_BAR_HEIGHT:
                    return ScreenUtils.getStatusBarHeightNp();
                case BOTTOM_SAFE_AREA_HEIGHT:
                    return 0;
                default:
                    return "";
            }
        }
        return "";
    }
}
