/*
 * Pharmacist identity details, holding only the pharmacist's title as a string.
 */
package com.taobao.selvodor.business.out;

/**
 * 药剂师身份
 */
public class Pharmacist {
    public String pharmacistTitle;
}
