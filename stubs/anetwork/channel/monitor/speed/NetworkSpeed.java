// Stand-in for the network SDK's speed grades (outside SDK).
package anetwork.channel.monitor.speed;

public enum NetworkSpeed {
    Slow, Fast
}
