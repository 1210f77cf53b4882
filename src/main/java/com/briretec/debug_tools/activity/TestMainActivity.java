/*
 * Shows the debug menu as a three-column grid of clickable entries. onCreate builds the adapter
 * and span rule first. It then asks AHProviderContainer for an IDebugOnlineKitProvider. If one is
 * registered, its items replace the list. Otherwise initData builds the built-in list: app info,
 * environment settings and, when a log provider is configured, log upload. Items of view type 0
 * fill a whole row, and all others take one column.
 */
package com.briretec.debug_tools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretec.client.base.AHBaseActivity;
import com.briretec.client.config.AHProviderContainer;
import com.briretec.debug_tools.DebugTools;
import com.briretec.debug_tools.R;
import com.briretec.debug_tools.adapter.DebugAdapter;
import com.briretec.debug_tools.bean.DebugItemBean;
import com.briretec.debug_tools.kit.dev.DevSimpleSettingActivity;
import com.briretec.debug_tools.kit.devinfo.DeviceInfoActivity;
import com.briretec.debug_tools.provider.ILogProvider;
import com.briretec.debug_tools.provider.real.IDebugOnlineKitProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestMainActivity extends AHBaseActivity {

    private RecyclerView rvTest;
    private DebugAdapter debugAdapter;

    /**
     * Must run after onCreate has created debugAdapter, since it finishes with
     * debugAdapter.setData.
     */
    private void initData() {
        List<DebugItemBean> items = new ArrayList<>();
        items.add(new DebugItemBean(0, "应用信息", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TestMainActivity.this, DeviceInfoActivity.class));
            }
        }));

        items.add(new DebugItemBean(0, "环境设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TestMainActivity.this, DevSimpleSettingActivity.class));
            }
        }));

        // getConfig never returns null, so only the provider is checked. Without initConfig it is
        // null and the upload entry is left out.
        ILogProvider logProvider = DebugTools.getInstance().getConfig().getLogProvider();
        if (logProvider != null) {
            items.add(new DebugItemBean(0, "上报日志", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (logProvider != null) {
                        logProvider.uploadLog(v);
                    }
                }
            }));
        }

        debugAdapter.setData(items);
    }

    @Override
    public String getEvct() {
        return "debugtools";
    }

    @Override
    public Map<String, String> getPageUTParams() {
        // A new map is built on each call and holds a single entry.
        Map<String, String> params = new HashMap<>();
        params.put("logkey", "testmain");
        return params;
    }

    @Override
    public String getspm() {
        return "alihospital_app.testmain.0.0";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah_debug_tools_activity_test_main);
        findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rvTest = findViewById(R.id.rv_test);
        // The adapter has to exist before the span lookup and initData read it.
        debugAdapter = new DebugAdapter();
        // Three spans per row; getSpanSize below divides them between items.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rvTest.setLayoutManager(manager);
        rvTest.setAdapter(debugAdapter);
        // Example: a view type 0 item returns 3 and fills the row by itself, while any other type
        // returns 1, so three such items share a row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = debugAdapter.getItemViewType(position);
                if (type == 0) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });

        // A registered provider replaces the built-in list entirely. If its getConfigKit returns
        // null, setData is never called and the grid stays empty.
        IDebugOnlineKitProvider iDebugOnlineKitProvider = AHProviderContainer.getInstance().get(IDebugOnlineKitProvider.class);
        if (iDebugOnlineKitProvider == null) {
            initData();
        } else {
            List<DebugItemBean> debugItemBeans = iDebugOnlineKitProvider.getConfigKit();
            if (debugItemBeans != null) {
                debugAdapter.setData(debugItemBeans);
            }
        }
    }

}
