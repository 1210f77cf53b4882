/*
 * Computes a navigation bar height as the status bar height plus a fixed title bar height,
 * ignoring every argument.
 */
package com.briretec.dinamicX.dataparser;

import com.briretec.dinamicX.utils.ScreenUtils;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

public class DXDataParserAh_getNavBarHeight extends DXAbsDinamicDataParser {
    public static final long DX_PARSER_AH_GETNAVBARHEIGHT = 1734861900334635533L;

    /**
     * Added to the status bar height with no unit conversion, so the sum is consistent only if
     * both values use the same unit.
     */
    public static final int DEFAULT_TITLE_BAR_HEIGHT_DP = 50;

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        int statsHeight = ScreenUtils.getStatusBarHeightNp();
        return statsHeight + DEFAULT_TITLE_BAR_HEIGHT_DP;
    }
}
