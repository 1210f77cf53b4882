/*
 * Nurse identity details, holding only the nurse's title as a string.
 */
package com.taobao.selvodor.business.out;

/**
 * 护士身份
 */
public class Nurse {
    public String nurseTitle;
}
