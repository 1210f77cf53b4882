/*
 * Scans for iBeacon advertisements for a set number of seconds and reports them through the
 * ability callback. onExecuteWithData starts collectBLE and returns an empty result at once, so
 * the data arrives later. The scan callback runs parseScanData on each record and files any beacon
 * in collectedBeaconMap. A main-thread timer then sorts those beacons by signal strength, sends
 * them as "content" and calls stopBeaconScan, which clears the map and releases the handler,
 * adapter and scan callback.
 */
package com.taobao.android.tbabilitykit.ibeacon

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.taobao.android.abilitykit.AKAbilityExecuteResult
import com.taobao.android.abilitykit.AKAbilityFinishedResult
import com.taobao.android.abilitykit.AKBaseAbility
import com.taobao.android.abilitykit.AKBaseAbilityData
import com.taobao.android.abilitykit.AKIAbilityCallback
import com.taobao.android.abilitykit.AKIBuilderAbility
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext

import java.util.Collections
import java.util.Locale

import kotlin.text.Charsets

class TAKAbilityReceiveriBeacon : AKBaseAbility<AKUIAbilityRuntimeContext>() {



    override fun onExecuteWithData(abilityData: AKBaseAbilityData, abilityRuntimeContext: AKUIAbilityRuntimeContext, callback: AKIAbilityCallback): AKAbilityExecuteResult<*> {
        jsonArray.clear()

        abilityData.getString("uuid")
        val countDown = abilityData.getInt("countDown")

        val context = abilityRuntimeContext.context

        collectBLE(context, countDown, callback)
        return AKAbilityFinishedResult()
    }

    private var bm: BluetoothManager? = null
    /**
     * 本地蓝牙适配器
     */
    private var mBleAdapter: BluetoothAdapter? = null

    private val jsonArray = JSONArray()

    /**
     * [Beacon]的容器，以 uuid-major-minor 为键
     */
    private val collectedBeaconMap = HashMap<String, Beacon>()

    /**
     * 声明Handler主要是用于结束当前蓝牙采集工作的。
     */
    private var mHandler: Handler? = Handler(Looper.getMainLooper())

    @TargetApi(18)
    private var leScanCallback: BluetoothAdapter.LeScanCallback? = BluetoothAdapter.LeScanCallback { bluetoothDevice, rssi, scanRecord ->
        // 解析scanRecord
        val beacon = parseScanData(scanRecord, rssi)
        if (beacon != null) {
            // Keying on uuid-major-minor makes repeated packets from one beacon overwrite a single
            // entry, so only its latest reading is kept; packets at -60 then -72 leave -72.
            val key = String.format(Locale.CHINA, "%s-%d-%d", beacon.uuid, beacon.major, beacon.minor)
            collectedBeaconMap.put(key, beacon)
        }
    }

    /**
     * 存放10进制转16进制的byte字典
     */
    private val hex = "0123456789ABCDEF".toByteArray(Charsets.UTF_8)

    /**
     * [ScanRecord]中getByte()获取的byte转十六进制
     *
     * @param b 待转化的byte
     * @return 返回转化后的String
     */
    private fun bytesToHexString(b: ByteArray): String {
        // 使用String(byte[], Charset)的构造方法来实例化String
        val buffer = ByteArray(b.size * 2)

        for (i in b.indices) {
            // Each byte becomes two uppercase hex characters, high nibble first. The 0x0F mask
            // after the shift keeps negative bytes in range: 0xA3 (-93 as Byte) shifts to -6, and
            // masking gives 10, so "A" then "3".
            buffer[i * 2] = hex[b[i].toInt().shr(4) and 0x0F]
            buffer[i * 2 + 1] = hex[b[i].toInt() and 0x0F]
        }
        return String(buffer, Charsets.UTF_8)
    }

    /**
     * 合并两个Byte成uint16
     *
     * @param hi 高位的byte
     * @param lo 低位的byte
     * @return 转换后的整数
     */
    private fun buildUint16(hi: Byte, lo: Byte): Int {
        // Masking lo with 0xFF undoes its sign extension, and the final 0xFFFF mask keeps the
        // result in 0..65535. For example, hi 0x01 and lo 0xFF give 256 + 255 = 511, while hi 0xFF
        // and lo 0x00 give -256, which masks to 65280.
        return ((hi.toInt() shl 8) + (lo.toInt() and 0xFF)) and 0xFFFF
    }

    /**
     * 开始进行蓝牙采集,采集完毕后通过callback返回结果
     *
     * @param countDown (传入结束的时间，以秒为单位)
     * @param callback  (启动动作回调)
     */
    private fun collectBLE(context: Context, countDown: Int, callback: AKIAbilityCallback) {

        // 如果 BluetoothManager 为空 尝试通过 Context 获取
        if(bm == null) bm = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        // 如果 BluetoothAdapter 为空 尝试通过本机蓝牙获取
        if (mBleAdapter == null) mBleAdapter = bm?.adapter

        // Manager and adapter are cached on first use; with no adapter no scan starts, but the
        // timer below still fires and reports an empty list.
        mBleAdapter?.let { com.alibaba.wireless.security.aopsdk.replace.android.bluetooth.BluetoothAdapter.startLeScan(it, leScanCallback) }

        if (countDown > 0) {
            // The delay is countDown seconds in milliseconds, so 5 gives 5000; this main-looper
            // runnable is where the success result is sent.
            mHandler?.postDelayed(object : Runnable {
                override fun run() {

                    val beaconList = ArrayList(collectedBeaconMap.values)

                    if (!beaconList.isEmpty()) {
                        // The comparator subtracts in reverse, so stronger signals come first: -45
                        // and -80 end up as [-45, -80].
                        Collections.sort(beaconList) { obj, o1 -> o1.rssi - obj.rssi }
                    }
                    val dataJson = JSONObject()
                    dataJson["content"] = beaconList
                    callback.callback("success", AKAbilityFinishedResult(dataJson))
                    stopBeaconScan()
                }
            }, (countDown * 1000).toLong())
        } else {
            // A non-positive countDown reports failure at once with errorInfo and stops the scan
            // that was just started, without posting the timer.
            val dataJson = JSONObject()
            dataJson["errorInfo"] = "countDown <=0  "
            callback.callback("failure", AKAbilityFinishedResult(dataJson))
            stopBeaconScan()
        }
    }

    /**
     * 解析scanRecord
     *
     * @param scanData 从scan中拿到的scanRecord(类型为byte[])
     * @param rssi     从scan中拿到的rssi
     * @return 解析出的[Beacon]，不是iBeacon数据时返回null
     */
    fun parseScanData(scanData: ByteArray, rssi: Int): Beacon? {
        // Expects a raw advertising record whose bytes 5 to 8 are 0x4C 0x00 0x02 0x15: the Apple
        // company ID, low byte first, then the prefix that TAKAbilitySendiBeacon writes. Any other
        // record returns null, and a record too short for the offsets below throws, which is
        // caught and also gives null.
        try {
            if (scanData[5].toInt() != 0x4c || scanData[6].toInt() != 0x00 || scanData[7].toInt() != 0x02 || scanData[8].toInt() != 0x15) {
                return null
            }

            val uuidBytes = ByteArray(16)
            System.arraycopy(scanData, 9, uuidBytes, 0, 16)
            val uuidSrc = bytesToHexString(uuidBytes)
            val uuid = StringBuilder().apply {
                append(uuidSrc.substring(0, 8))
                append("-")
                append(uuidSrc.substring(8, 12))
                append("-")
                append(uuidSrc.substring(12, 16))
                append("-")
                append(uuidSrc.substring(16, 20))
                append("-")
                append(uuidSrc.substring(20, 32))
            }.toString()

            // After the 16 UUID bytes at offsets 9 to 24 come major at 25–26 and minor at 27–28,
            // both big-endian, then the signed power byte at 29.
            val major = buildUint16(scanData[25], scanData[26])
            val minor = buildUint16(scanData[27], scanData[28])

            return Beacon(uuid, major, minor, scanData[29].toInt(), rssi)
        } catch (t: Throwable) {
        }
        return null
    }

    @TargetApi(18)
    fun stopBeaconScan() {
        collectedBeaconMap.clear()
        mHandler?.let { mHandler = null }
        leScanCallback?.let {
            mBleAdapter?.stopLeScan(it)
            mBleAdapter = null
            leScanCallback = null
        }
    }


    class Builder : AKIBuilderAbility<Any> {
        override fun build(data: Any?) = TAKAbilityReceiveriBeacon()
    }

    companion object {
        const val RECEIVERIBEACON = "-7403735168927518475"
    }

}
