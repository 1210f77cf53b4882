/*
 * Immutable, serializable record of one iBeacon sighting: UUID, major, minor, advertised transmit
 * power and received signal strength, with a readable toString for logs.
 */
package com.taobao.android.tbabilitykit.ibeacon

import java.io.Serializable

class Beacon(
        val uuid: String,
        val major: Int,
        val minor: Int,
        val power: Int,
        val rssi: Int
) : Serializable {

    override fun toString(): String {
        return "Beacon{" +
                "uuid='" + uuid + '\''.toString() +
                ", major=" + major +
                ", minor=" + minor +
                ", power=" + power +
                ", rssi=" + rssi +
                '}'.toString()
    }
}
