// Stand-in for the network SDK's quality monitor (outside SDK): no traffic is measured here, so the speed is never graded slow.
package anetwork.channel.monitor;

import anetwork.channel.monitor.speed.NetworkSpeed;

public class Monitor {
    public static NetworkSpeed getNetworkSpeed() {
        return NetworkSpeed.Fast;
    }
}
