/*
 * Test screen that opens manifest URLs from the "url" extra, from fixed demo buttons or from a
 * text field. Each of these goes through startPHA, which initializes the WindVane SDK with fixed
 * parameters when it is not initialized. startPHA then starts the manifest request and pushes a
 * PHAFragment onto the back stack, so Back returns to the buttons. Unlike PHAActivity, it neither
 * waits for the kernel nor falls back to a plain page.
 */
package com.uc.alijkwebview.pha;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.WVAppParams;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.taobao.pha.core.manifest.ManifestManager;
import com.taobao.pha.core.ui.fragment.AppFragment;
import com.uc.alijkwebview.R;

public class PHAActivityTest extends AppCompatActivity {

    private String mUrl;

    private EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pha_test);

        if (getIntent().getExtras() != null) {
            mUrl = getIntent().getExtras().getString("url");
            if (!TextUtils.isEmpty(mUrl)) {
                startPHA(Uri.parse(mUrl));
                // With a url extra, the return skips wiring every button, so the screen only hosts
                // that page.
                return;
            }
        }
        findViewById(R.id.demo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each demo button builds a fixed URI. Query parameters such as disableNav=YES are
                // later read by the fragment's downgrade handler.
                Uri uri = Uri.parse("https://dev.g.alicdn.com/pha/pha-demos/0.0.8/web/TabBar/manifest.json?disableNav=YES&pha=true");
                startPHA(uri);
            }
        });
        findViewById(R.id.tests).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://web.wapa.taobao.com/app/pha/api-tests/tab01?pha=true&disableNav=YES&status_bar_transparent=true");
                startPHA(uri);
            }
        });
        findViewById(R.id.heybox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.tmall.com/wow/z/heybox/heyboxrax/heybox?pha=true");
                startPHA(uri);
            }
        });

        findViewById(R.id.imports).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://pages.tmall.com/wow/z/import/pha/pha-index?pha=true");
                startPHA(uri);
            }
        });

        findViewById(R.id.splashViewTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://market.m.taobao.com/app/pm/new-main/home?utparam=%7B%22ranger_buckets_native%22%3A%22tsp6443_32421%22%7D&spm=a2141.1.iconsv5.9&scm=1007.home_icon.paim.d&pha=true&disableNav=YES");
                startPHA(uri);
            }
        });

        findViewById(R.id.qrscan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        editText = (EditText) findViewById(R.id.edittext);
        findViewById(R.id.openpha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text is ignored; any other text is parsed as a URI and opened.
                if(!TextUtils.isEmpty(editText.getText())) {
                    Uri uri = Uri.parse(String.valueOf(editText.getText().toString()));
                    startPHA(uri);
                }

            }
        });
    }

    private void initialize() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 未初始化时初始化 WindVane
     */
    private void ensureWVUCPrepared() {
        // Skipped whenever the SDK already reports it is initialized, whichever code initialized
        // it.
        if (!WindVaneSDK.isInitialized()){

            // 打开 windvane 内核日志输出
            WindVaneSDK.openLog(true);
            // 切换内核环境
            WindVaneSDK.setEnvMode(EnvEnum.ONLINE);

                // 多渠道包或者ttid有变更的接入方，可独立设置
                WVAppParams appParams = new WVAppParams();
                // 设置app唯一标识
                appParams.appKey = "YOUR_APP_KEY";
                // 设置渠道唯一标识
                appParams.ttid = "0000000";
                // 设置app账户体系TAG
                appParams.appTag = "TEST";
                // app版本号
                appParams.appVersion = "0.0.0.0";
                appParams.openUCDebug = true;
                // 设置内核的签名信息
                appParams.ucsdkappkeySec = new String[] {"YOUR_UC_SDK_APP_KEY_SECRET"};

                // 注入 windvane 初始化参数
                WindVaneSDK.init(getApplicationContext(), appParams);
        }
    }

    private void startPHA(@NonNull Uri manifestUri) {
        // 初始化工作移交到Fragment内，并传递进去耗时埋点UT
        long startPHAMillis = SystemClock.uptimeMillis();

        // Unlike PHAActivity, this only initializes the SDK and never waits for the kernel, so
        // startPHA always goes on to the fragment.
        ensureWVUCPrepared();

        // The manifest request starts before the fragment exists; its hash reaches the fragment
        // through the arguments bundle.
        int hashCode = ManifestManager.instance().startRequestManifest(manifestUri);

        Bundle bundle = new Bundle();
        bundle.putString("manifestUrl", manifestUri.toString());
        bundle.putLong("pha_timestamp", startPHAMillis);
        bundle.putInt("manifest_uri_hashcode", hashCode);
        Fragment fragment = Fragment.instantiate(PHAActivityTest.this, PHAFragment.class.getName(), bundle);

        // addToBackStack(null) makes Back pop the fragment and return to this screen. Each open
        // adds one more back-stack entry.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pha_app_container, fragment, AppFragment.class.getName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }


}
