/*
 * Turns one JSON entry describing a patch package into an object of string fields and two flags,
 * through the static factory create. When a key is absent, create fills in an empty string, or "0"
 * for priority, instead of null. The equals and hashCode methods read all eight string fields. A
 * null input or a rollback entry returns early and leaves those strings null.
 */
package com.uc.tinker.upgrade.model;

import com.alibaba.fastjson.JSONObject;

public class PathInfo {

    public String  patchUrl;          // 增量包的下载地址, 有 httpsUrl 时取 httpsUrl
    public String  httpsUrl;          // 增量包的 HTTPS 下载地址, 若服务端无配置则该字段为空
    public String  size;              // 增量包大小
    public String  priority;          // 增量包优先级
    public String baseVersion;      // 补丁包的基础版本
    public String  type;
    public String  patchVersion;      // 补丁包产出的目标版本
    public String md5;
    public boolean rollback; // 回滚命令
    public boolean beta;

    /**
     * Always returns a new object and never null. For a null argument, every string stays null and
     * both flags stay false.
     */
    public static PathInfo create(JSONObject info) {
        final PathInfo pathInfo = new PathInfo();
        if (info == null) {
            return pathInfo;
        }

        // Only the key's presence counts: {"rollback":false} still sets the flag. The early return
        // leaves the other fields unset and beta false.
        if (info.containsKey("rollback")) {
            pathInfo.rollback = true;
            return pathInfo;
        }

        // Boolean.valueOf is true only for the text "true" in any letter case, so "1" or "yes"
        // leave beta false.
        pathInfo.beta = info.containsKey("beta") && Boolean.valueOf(info.getString("beta"));
        // A non-empty httpsUrl wins and is copied into both URL fields. For example,
        // {"httpsUrl":"h","patchUrl":"p"} gives patchUrl "h". Without it, patchUrl is used as
        // given and httpsUrl becomes "".
        if (info.getString("httpsUrl") != null && !info.getString("httpsUrl").isEmpty()) {
            pathInfo.patchUrl = info.getString("httpsUrl");
            pathInfo.httpsUrl = info.getString("httpsUrl");
        } else if (info.containsKey("patchUrl")) {
            pathInfo.patchUrl = info.getString("patchUrl");
            pathInfo.httpsUrl = "";
        } else {
            pathInfo.patchUrl = "";
            pathInfo.httpsUrl = "";
        }

        pathInfo.size = info.containsKey("size") ? info.getString("size") : "";
        pathInfo.priority = info.containsKey("priority") ? info.getString("priority") : "0";
        pathInfo.baseVersion = info.containsKey("baseVersion") ? info.getString("baseVersion") : "";
        pathInfo.type = info.containsKey("type") ? info.getString("type") : "";
        pathInfo.patchVersion = info.containsKey("patchVersion") ? info.getString("patchVersion") : "";
        pathInfo.md5 = info.containsKey("md5") ? info.getString("md5") : "";

        return pathInfo;
    }

    /**
     * Compares only the eight string fields. Rollback and beta are left out, so objects that
     * differ only in those flags are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }

        PathInfo that = (PathInfo) obj;
        if (!this.patchUrl.equals(that.patchUrl)) {
            return false;
        }
        if (!this.size.equals(that.size)) {
            return false;
        }
        if (!this.priority.equals(that.priority)) {
            return false;
        }
        if (!this.baseVersion.equals(that.baseVersion)) {
            return false;
        }
        if (!this.httpsUrl.equals(that.httpsUrl)) {
            return false;
        }
        if (!this.type.equals(that.type)) {
            return false;
        }
        return this.patchVersion.equals(that.patchVersion) && this.md5.equals(that.md5);
    }

    /**
     * Chains the same eight fields as equals with the multiply-by-31 pattern, so equal objects
     * hash alike.
     */
    @Override
    public int hashCode() {
        int hash = patchUrl.hashCode();
        hash = 31 * hash + size.hashCode();
        hash = 31 * hash + priority.hashCode();
        hash = 31 * hash + baseVersion.hashCode();
        hash = 31 * hash + httpsUrl.hashCode();
        hash = 31 * hash + type.hashCode();
        hash = 31 * hash + patchVersion.hashCode();
        hash = 31 * hash + md5.hashCode();
        return hash;
    }

    /**
     * Leaves out httpsUrl, type and beta.
     */
    @Override
    public String toString() {
        return "PathInfo[" +
                "patchUrl:" + patchUrl +
                "; size:" + size +
                "; priority:" + priority +
                "; baseVersion:" + baseVersion +
                "; patchVersion:" + patchVersion +
                "; md5:" + md5 +
                "; rollback:" + rollback +
                ']';
    }
}
