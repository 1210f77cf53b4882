/*
 * Data holder for a template response: each result ties a scene type and an app version range to
 * its template items, each with id, version and URL.
 */
package com.briretec.dinamicX.template;

import java.util.List;

public class DXTemplateResponse {
    public List<Result> result;

    public static class Result {
        public String sceneType;      //场景类型
        public String minAppVersion;  //客户端最小版本
        public String maxAppVersion;  //客户端最大版本
        public String publishVersion;
        public List<TemplateItem> templateList;  // 模板列表

        public static class TemplateItem {
            public String cardType;
            public String tid;
            public String name;
            public String version;
            public String url;
            public String desc;
            public String extension;
        }
    }
}
