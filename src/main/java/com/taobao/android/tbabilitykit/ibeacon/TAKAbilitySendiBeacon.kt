/*
 * Broadcasts the device as an iBeacon for a given number of seconds. onExecuteWithData reads uuid,
 * major, minor and countDown, takes power from the params with DEFAULT_BLE_POWER as the fallback,
 * and passes them to startAdvertise. It returns an empty finished result either way.
 * startAdvertise builds the settings with makeAdvertiseSetting and the payload with
 * createIBeaconAdvertiseData, starts advertising, and posts a main-thread runnable that stops it
 * after countDown seconds. The shared callback field ties the start and the stop together.
 */
package com.taobao.android.tbabilitykit.ibeacon

import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.annotation.RequiresApi

import com.alibaba.fastjson.JSONObject
import com.taobao.android.abilitykit.AKAbilityExecuteResult
import com.taobao.android.abilitykit.AKAbilityFinishedResult
import com.taobao.android.abilitykit.AKBaseAbility
import com.taobao.android.abilitykit.AKBaseAbilityData
import com.taobao.android.abilitykit.AKIAbilityCallback
import com.taobao.android.abilitykit.AKIBuilderAbility
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext
import com.taobao.android.abilitykit.utils.JsonUtil

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

class TAKAbilitySendiBeacon : AKBaseAbility<AKUIAbilityRuntimeContext>() {

    override fun onExecuteWithData(abilityData: AKBaseAbilityData, abilityRuntimeContext: AKUIAbilityRuntimeContext, callback: AKIAbilityCallback): AKAbilityExecuteResult<*> {

        // Any exception, such as a uuid string that UUID.fromString rejects, is swallowed, and the
        // call still returns an empty finished result.
        try {

            val uuid = abilityData.getString("uuid")
            val major = abilityData.getInt("major")
            val minor = abilityData.getInt("minor")
            val countDown = abilityData.getInt("countDown")

            // A non-positive countDown returns an errorInfo result without touching Bluetooth.
            if (countDown <= 0) {
                val data = JSONObject()
                data["errorInfo"] = " count <= 0"
                return AKAbilityFinishedResult(data)
            }


            val power = JsonUtil.getInt(abilityData.getParams(), "power", DEFAULT_BLE_POWER)

            val context = abilityRuntimeContext.context

            startAdvertise(context, uuid, major, minor, power, countDown)

        } catch (t: Throwable){}

        return AKAbilityFinishedResult()
    }

    private var bm: BluetoothManager? = null
    internal var mHandler: Handler? = Handler(Looper.getMainLooper())

    @RequiresApi(21)
    private fun createIBeaconAdvertiseData(proximityUuid: UUID, major: Int, minor: Int, txPower: Byte): AdvertiseData {

        // The payload is 23 bytes: 2 prefix bytes, 16 UUID bytes, 2 each for major and minor, and
        // 1 for power, so 0x15 (21) is the count of bytes after it. Big-endian order writes the
        // UUID and the numbers in the order parseScanData reads them.
        val manufacturerData = ByteArray(23)
        val manufacturerDataBuffer = ByteBuffer.wrap(manufacturerData)
        manufacturerDataBuffer.order(ByteOrder.BIG_ENDIAN)
        manufacturerDataBuffer.put(0x02.toByte()) // Apple Beacon Layout
        manufacturerDataBuffer.put(0x15.toByte()) // CoreBluetooth 数据长度
        manufacturerDataBuffer.putLong(proximityUuid.mostSignificantBits) // Write UUID
        manufacturerDataBuffer.putLong(proximityUuid.leastSignificantBits) // Write UUID
        // toShort keeps the low 16 bits, so major 70000 is sent as 4464; power.toByte wraps the
        // same way, turning 200 into -56.
        manufacturerDataBuffer.putShort(major.toShort()) // 写入 Major
        manufacturerDataBuffer.putShort(minor.toShort()) // 写入 Minor
        manufacturerDataBuffer.put(txPower) // 写入 发射功率

        val dataBuilder = AdvertiseData.Builder()

        // 76 (0x004C) 为 Apple 的厂商ID
        dataBuilder.addManufacturerData(76, manufacturerData)

        return dataBuilder.build()
    }

    @RequiresApi(21)
    private fun makeAdvertiseSetting(): AdvertiseSettings {
        val dataBuilder = AdvertiseSettings.Builder()
        dataBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
        dataBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
        dataBuilder.setConnectable(true)
        // A timeout of 0 leaves advertising running with no system limit, so stopping relies on
        // the runnable posted in startAdvertise.
        dataBuilder.setTimeout(0)
        return dataBuilder.build()
    }

    internal var callback: AdvertiseCallback? = null

    @RequiresApi(21)
    private fun startAdvertise(context: Context, uuid: String, major: Int, minor: Int, power: Int, countDown: Int) {

        // 如果 BluetoothManager 为空 尝试通过 Context 获取
        if(bm == null) bm = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        // The callback is created once and kept, so stopAdvertising receives the same instance
        // that startAdvertising was given.
        if(callback == null) {
            callback = object : AdvertiseCallback() {
                override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
                    super.onStartSuccess(settingsInEffect)
                    //成功回调
                }
            }
        }
        bm?.adapter?.let {
            val bluetoothLeAdvertiser = it.bluetoothLeAdvertiser

            if (bluetoothLeAdvertiser != null) {
                val scanSetting = makeAdvertiseSetting()
                val uuidObject = UUID.fromString(uuid)
                val data = createIBeaconAdvertiseData(uuidObject, major, minor, power.toByte())
                bluetoothLeAdvertiser.startAdvertising(scanSetting, data, callback)
            }
            // This runnable is posted even when no advertiser was available. It looks the
            // advertiser up again, then clears mHandler; countDown 10 means a 10000 ms delay.
            mHandler?.postDelayed(object : Runnable {
                override fun run() {
                    it.bluetoothLeAdvertiser?.stopAdvertising(callback)
                    mHandler = null
                }
            }, (countDown * 1000).toLong())
        }

    }

    class Builder : AKIBuilderAbility<Any> {
        override fun build(data: Any?) = TAKAbilitySendiBeacon()
    }

    companion object {

        const val SENDIBEACON = "-3962292106007261114"

        /**
         * 默认发射功率
         */
        const val DEFAULT_BLE_POWER = -50
    }
}
