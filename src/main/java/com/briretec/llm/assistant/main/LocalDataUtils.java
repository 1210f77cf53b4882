package com.briretec.llm.assistant.main;

/**
 * Holds a link that should open once the home page is up (from a splash promo, a push or another
 * app) and where it came from ("push" or a third party). MainActivity opens and clears it.
 */
public class LocalDataUtils {
    private static String outerChainUrl = "";
    private static String outerFrom = "";

    public static String getOuterChainUrl() {
        return outerChainUrl;
    }

    public static void setOuterChainUrl(String url) {
        outerChainUrl = url == null ? "" : url;
    }

    public static String getOuterFrom() {
        return outerFrom;
    }

    public static void setOuterFrom(String from) {
        outerFrom = from == null ? "" : from;
    }
}
