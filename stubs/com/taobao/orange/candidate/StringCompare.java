// Stand-in for Orange's string comparison of candidates (outside remote config).
package com.taobao.orange.candidate;

public class StringCompare {
    public boolean equals(String clientVal, String serverVal) {
        return clientVal != null && clientVal.equals(serverVal);
    }
}
