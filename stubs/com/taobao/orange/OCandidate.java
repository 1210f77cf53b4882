// Stand-in for Orange's config candidate (outside remote config): a key, the client's value and how to compare it.
package com.taobao.orange;

import com.taobao.orange.candidate.StringCompare;

public class OCandidate {
    private final String key;
    private final String clientVal;
    private final StringCompare compare;

    public OCandidate(String key, String clientVal, StringCompare compare) {
        this.key = key;
        this.clientVal = clientVal;
        this.compare = compare;
    }

    public String getKey() {
        return key;
    }

    public String getClientVal() {
        return clientVal;
    }

    public boolean matches(String serverVal) {
        return compare.equals(clientVal, serverVal);
    }
}
