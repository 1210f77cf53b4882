package com.briretec.scan;

import androidx.annotation.StringDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 扫描相关页面的枚举类型(方便管理)
 */
@StringDef({ScanRealPageType.DEF_AC, ScanRealPageType.BUSINESS_AC_ONE, ScanRealPageType.BUSINESS_AC_TWO, ScanRealPageType.BUSINESS_AC_THREE, ScanRealPageType.BUSINESS_AC_FOUR, ScanRealPageType.BUSINESS_AC_FIVE})
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.SOURCE)
public @interface ScanRealPageType {
    /**
     * 默认使用的-扫一扫主页
     */
    String DEF_AC = "def_Activity";
    /**
     * 第一种提供的业务使用方
     */
    String BUSINESS_AC_ONE = "business_AC_one";
    /**
     * 第二种提供的业务使用方
     */
    String BUSINESS_AC_TWO = "business_AC_two";
    /**
     * 第三种提供的业务使用方
     */
    String BUSINESS_AC_THREE = "business_AC_three";
    /**
     * 第四种提供的业务使用方
     */
    String BUSINESS_AC_FOUR = "business_AC_four";
    /**
     * 第五种提供的业务使用方
     */
    String BUSINESS_AC_FIVE = "business_AC_five";
}
