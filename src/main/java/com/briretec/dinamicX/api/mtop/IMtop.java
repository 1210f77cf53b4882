/*
 * Host network hook: startRequest sends the call described by RequestData and reports the JSON
 * data or an error string through IMtopCallback.
 */
package com.briretec.dinamicX.api.mtop;

import java.util.Map;

public interface IMtop {

    void startRequest(RequestData requestData, IMtopCallback callback);

    /**
     * Plain mutable holder with public fields; needEcode defaults to false and the other fields to
     * null.
     */
    class RequestData {
        public String api;
        public String version;
        public boolean needEcode = false;
        public Map<String, String> inDatas;

        /**
         * Builds a readable dump for logging, rendering inDatas through its own toString.
         */
        @Override
        public String toString() {
            return "RequestData{" +
                    "api='" + api + '\'' +
                    ", version='" + version + '\'' +
                    ", needEcode=" + needEcode +
                    ", inDatas=" + inDatas +
                    '}';
        }
    }
}
