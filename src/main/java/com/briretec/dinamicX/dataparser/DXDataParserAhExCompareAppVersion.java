/*
 * Compares two version strings through AHDxUtils.compareAppVersion and reports whether the chosen
 * relation holds. It returns the string "1" or "0".
 */
package com.briretec.dinamicX.dataparser;

import android.text.TextUtils;

import com.briretec.dinamicX.utils.AHDxUtils;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

/**
 * app版本比较
 * 共三个参数：
 * 第一个参数：比较符号：greater：>；
 *                     equal：==；
 *                     greaterEqual：>=;
 * 第二个和第三个参数：要比较的两个版本号
 *
 * 返回结果：0\1
 *
 */

public class DXDataParserAhExCompareAppVersion extends DXAbsDinamicDataParser {


    public static final long DX_PARSER_AHEXCOMPAREAPPVERSION = 2353795884949230185L;

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        // Fewer than three arguments give null rather than "0".
        if (args == null || args.length < 3) return null;
        // All three arguments are cast to String directly, so a non-string argument throws instead
        // of returning.
        String compareStr = (String) args[0];
        if (TextUtils.isEmpty(compareStr)) return null;
        String leftVersion = (String) args[1];
        String rightVersion = (String) args[2];
        // "greater" accepts only a result of exactly 1, while "greaterEqual" accepts any result of
        // 0 or more. An unknown operator leaves valid false, so the result is "0".
        int retCode = AHDxUtils.compareAppVersion(leftVersion, rightVersion);
        boolean valid = false;
        switch (compareStr) {
            case "greaterEqual": {
                if (retCode >= 0) {
                    valid = true;
                }
                break;
            }
            case "equal": {
                if (retCode == 0) {
                    valid = true;
                }
                break;
            }
            case "greater": {
                if (retCode == 1) {
                    valid = true;
                }
                break;
            }
        }
        if (valid) {
            return "1";
        }
        return "0";
    }
}
