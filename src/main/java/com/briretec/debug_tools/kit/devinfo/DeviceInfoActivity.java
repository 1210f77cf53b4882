/*
 * Shows a list of device and system details gathered on a ThreadManager task, and lets the user
 * copy or share an entry's text. getDeviceInfo fills deviceInfoBeans, first with items from the
 * configured IDebugToolsProvider and then with items from a helper class loaded by reflection. A
 * second runnable hands the list to the adapter. A tap looks up the same list by position and
 * opens the copy/share dialog.
 */
package com.briretec.debug_tools.kit.devinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.briretec.client.base.AHBaseActivity;
import com.briretec.client.uitils.MessageUtils;
import com.briretec.debug_tools.DebugTools;
import com.briretec.debug_tools.R;
import com.briretec.debug_tools.bean.DeviceInfoBean;
import com.briretec.debug_tools.provider.IDebugToolsProvider;
import com.briretec.debug_tools.tools.ClipboardHelper;
import com.uc.util.base.thread.ThreadManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @description： 设备/系统信息
 **/
public class DeviceInfoActivity extends AHBaseActivity {
    private ListView lvDevice;
    private DeviceInfoListAdapter deviceInfoListAdapter;

    /**
     * Dialog choices; indices 0 and 1 are the cases handled in openOperatorDialog, so reordering
     * them swaps copy and share.
     */
    private final String[] items = {"复制", "分享"};
    /**
     * Filled by the background task and read by the item click listener. The click uses the
     * adapter position as an index into this list, so the list and the adapter must keep the same
     * order.
     */
    private List<DeviceInfoBean> deviceInfoBeans = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ah_debug_tools_activity_device_info);
        findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvDevice = this.findViewById(R.id.lv_device);
        deviceInfoListAdapter = new DeviceInfoListAdapter(this);
        lvDevice.setAdapter(deviceInfoListAdapter);
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfoBean item = deviceInfoBeans.get(position);
                // Entries without content open no dialog.
                if (item.content != null) {
                    openOperatorDialog(view.getContext(), item.content);
                }
            }
        });

        getDeviceInfo();
    }

    private void getDeviceInfo() {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                IDebugToolsProvider debugToolsProvider = DebugTools.getInstance().getConfig().getDebugToolsProvider();
                List<DeviceInfoBean> providerItems = debugToolsProvider.configDeviceInfoItems();
                if (providerItems != null) {
                    // Provider items are added first, so they appear above the system items; a
                    // null result from either source adds nothing.
                    deviceInfoBeans.addAll(providerItems);
                }
                List<DeviceInfoBean> systemItems = getSystemInfoViaReflection();
                if (systemItems != null) {
                    deviceInfoBeans.addAll(systemItems);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                deviceInfoListAdapter.setData(deviceInfoBeans);
            }
        });
    }

    private List<DeviceInfoBean> getSystemInfoViaReflection() {
        try {
            // The helper is looked up by name, and getItems is called as a static method (null
            // receiver) with the application context. Any exception, such as the class not being
            // present, yields null.
            Class<?> clazz = Class.forName("com.briretec.debug_tools.imp.kit.devinfo.DeviceSystemInfoHelper");
            Method method = clazz.getMethod("getItems", Context.class);
            Object res = method.invoke(null, getApplicationContext());
            return (List<DeviceInfoBean>) res;
        } catch (Exception e) {
        }
        return null;
    }

    private void openOperatorDialog(@NonNull final Context context, final String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("应用信息");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        ClipboardHelper.copyToClipboard(getApplicationContext(), content);
                        MessageUtils.showToast("复制成功");
                        break;
                    case 1:
                        // Sharing sends the content as plain text through the system chooser,
                        // which has the same title as the dialog.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                        startActivity(Intent.createChooser(sendIntent, "应用信息"));
                        break;
                }
            }
        });
        builder.show();
    }
}
