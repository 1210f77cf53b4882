/*
 * Reports whether the device can use Bluetooth LE, as a single status code. onExecuteWithData asks
 * isSupportBLE for the code and stores it under "status" in a JSON object. It passes that result
 * to the callback as "success" and also returns it, so the caller sees the same result both ways.
 * The checks run in a fixed order, and the first one that fails decides the code.
 */
package com.taobao.android.tbabilitykit.ibeacon

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSONObject
import com.taobao.android.abilitykit.AKAbilityExecuteResult
import com.taobao.android.abilitykit.AKAbilityFinishedResult
import com.taobao.android.abilitykit.AKBaseAbility
import com.taobao.android.abilitykit.AKBaseAbilityData
import com.taobao.android.abilitykit.AKIAbilityCallback
import com.taobao.android.abilitykit.AKIBuilderAbility
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext

class TAKAbilityCheckBluetoothService : AKBaseAbility<AKUIAbilityRuntimeContext>() {

    override fun onExecuteWithData(abilityData: AKBaseAbilityData?, abilityRuntimeContext: AKUIAbilityRuntimeContext, callback: AKIAbilityCallback): AKAbilityExecuteResult<*> {

        val data = JSONObject()
        val context = abilityRuntimeContext.context

        data["status"] = isSupportBLE(context)

        val result = AKAbilityFinishedResult(data)

        callback.callback("success", result)

        return result

    }

    /**
     * Codes in check order: 2 without the LE feature, 3 if either Bluetooth permission is denied,
     * 0 when there is no adapter, 4 when the adapter is off, and 5 when every check passes. For
     * example, a device with LE, both permissions and Bluetooth switched off yields 4.
     */
    private fun isSupportBLE(context: Context): Int {
        // 是否支持ble
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return 2
        }

        // 是否支持BluetoothAdapter权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_DENIED) {
            return 3
        }

        val bluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                ?: // 本机没有搭载蓝牙模块
                return 0
        if (!bluetoothAdapter.isEnabled) {
            // 本机蓝牙没有打开
            return 4
        }
        // 本机正常，成功获取认证
        return 5
    }

    class Builder : AKIBuilderAbility<Any> {
        override fun build(data: Any?) = TAKAbilityCheckBluetoothService()
    }

    companion object {

        const val CHECKBLUETOOTHSERVICE = "8309474823798390938"
    }

}
