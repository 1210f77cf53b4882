// Stand-in for DinamicX's template descriptor (outside SDK): name, version and download URL of a card template.
package com.taobao.android.dinamicx.template.download;

import android.text.TextUtils;

import java.util.Objects;

public class DXTemplateItem {
    public String name;
    public long version = -1;
    public String templateUrl;

    public boolean checkValid() {
        return !TextUtils.isEmpty(name) && version > 0;
    }

    public String getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DXTemplateItem)) {
            return false;
        }
        DXTemplateItem other = (DXTemplateItem) o;
        return version == other.version && TextUtils.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version);
    }

    @Override
    public String toString() {
        return "DXTemplateItem{name=" + name + ", version=" + version + ", url=" + templateUrl + "}";
    }
}
