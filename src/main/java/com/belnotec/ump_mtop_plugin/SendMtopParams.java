/*
 * Mutable holder for one MTOP request's settings, filled from the Dart arguments by UmpMtopPlugin;
 * the three maps start empty and are final, so entries are added rather than the maps replaced.
 */
package com.belnotec.ump_mtop_plugin;

import java.util.HashMap;

public final class SendMtopParams {
    public String instanceName;
    public String api;
    public String v;
    public boolean needEcode;
    public boolean needSession;
    public String sessionOption;
    public int wuaFlag = -1;
    public String dataType;
    public String userAgent;
    public String method;
    public final HashMap<String, Object> data = new HashMap();
    public final HashMap<String, Object> extHeaders = new HashMap();
    public final HashMap<String, Object> extQueries = new HashMap();
}
