// Stand-in for vivo's push listener (a phone maker's push service, not rebuilt).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
