/*
 * Routed activity that turns intent extras into a dialog. It parses the appearance settings into a
 * Config stored back in the bundle, then picks a handler by dialogType. DX with an mtop name
 * fetches the response first and shows AHDXDialogFragment only if the data is valid. DX without
 * one parses dxJSONData and shows the fragment directly, and IMGS parses imgData into a list for
 * AHImgsDialogFragment. Invalid input finishes the activity, with a toast in debug builds. The
 * same bundle is modified and passed on as fragment arguments, so the keys written here are the
 * ones the fragments read.
 */
package com.briretec.dinamicX.common.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.AHDXCDataChangeParser;
import com.briretec.ahdxcontainer.utils.Constants;
import com.briretec.ahdxcontainer.view.AHDXCFrameLayout;
import com.briretec.client.base.AHBaseDialogActivity;
import com.briretec.client.uitils.AHStringParseUtil;
import com.briretec.client.view.dialog.AHBaseDialogFragment;
import com.briretec.dinamicX.api.mtop.IMtopCallback;
import com.briretec.dinamicX.common.AHDXConstants;
import com.briretec.dinamicX.utils.AHDxToastUtil;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;

import java.io.Serializable;
import java.util.List;

@Route(path = "/dialog/page")
public class AHDialogActivity extends AHBaseDialogActivity {
    final private static String TAG = "AHDialogActivity";

    /**
     * Lets content lay out behind a transparent navigation bar; applied to the activity window and
     * to each started dialog fragment's window.
     */
    private void enableNavigationBarImmersion(@Nullable Window w) {
        if (w == null) {
            return;
        }
        int uiFlags = w.getDecorView().getSystemUiVisibility();
        uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        w.getDecorView().setSystemUiVisibility(uiFlags);
        // setNavigationBarColor only takes effect with translucent navigation cleared and system
        // bar backgrounds enabled.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setNavigationBarColor(Color.TRANSPARENT); // Navigation本身透明，不会预留空间
    }

    private void observeDialogWindow() {
        // A dialog's window exists only once its fragment starts, hence onFragmentStarted; false
        // limits observation to fragments directly in this manager, not nested ones.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {

            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof AHBaseDialogFragment) {
                    Dialog dialog = ((AHBaseDialogFragment) f).getDialog();
                    if (dialog != null) {
                        enableNavigationBarImmersion(dialog.getWindow());
                    }
                }
            }

        }, false);

    }

    /**
     * Fetches before showing anything, so a failed or invalid response never opens an empty
     * dialog.
     */
    private void handleMtop(@NonNull final Bundle bundle) {
        final String mtopName = bundle.getString(AHDXConstants.RouteKey.KEY_MTOP_NAME);
        final String mtopSceneName = bundle.getString(AHDXConstants.RouteKey.KEY_SCENETYPE);
        final String mtopVersion = bundle.getString(AHDXConstants.RouteKey.KEY_MTOP_VERSION);

        JSONObject temp = AHDXDialogUtils.getMtopParams(bundle);
        // Params that are missing or unparsable become an empty object.
        final JSONObject params =  temp!=null? temp: new JSONObject();

        AHDXCFrameLayout.DefaultMtopDataProvider dataProvider = new AHDXCFrameLayout.DefaultMtopDataProvider();
        dataProvider.setMtopInfoProvider(new AHDXCFrameLayout.AbsMtopInfoProvider() {
            @Override
            public JSONObject getExtensions(String containerId) {
                return params;
            }

            @Override
            public String getMtopApi() {
                return mtopName;
            }

            @Override
            public String getMtopVersion() {
                // Unlike the fragment, no "1.0" default is applied here; a missing version is
                // passed as null.
                return mtopVersion;
            }

            @Override
            public String getSenceName() {
                return mtopSceneName;
            }
        });
        // Both outcomes post to the UI thread before finishing the activity or touching the
        // fragment manager.
        dataProvider.getData(Constants.DataProviderStatus.STATUS_INIT, new IMtopCallback() {
            @Override
            public void onError(String errorDescription) {
                AHLog.Loge(TAG, "handleMtop error:" + errorDescription);
                // 跳转activity关闭
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess(JSONObject responseDataJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 检测数据是否有效
                        if (responseDataJson == null || !AHDXCDataChangeParser.isValidContainerData(AHDXCDataChangeParser.parser(responseDataJson))) {
                            AHLog.Loge(TAG, "handleMtop Successed, but data Error");
                            finish();
                            return;
                        }
                        AHLog.Logi(TAG, "handleMtop Successed, go to show dialog");
                        // Putting the response in the bundle sends the fragment down its
                        // prefetched route instead of requesting again.
                        bundle.putSerializable(AHDXConstants.DX_MTOP_RESPONSE_DATA, responseDataJson);
                        AHDXDialogFragment dialog = AHDXDialogFragment.newInstance(bundle);
                        showDialogFragment(dialog);
                    }
                });
            }
        });
    }

    /**
     * 处理 DX
     *
     * @param bundle
     */
    private void handleDX(@NonNull Bundle bundle) {
        // 第一种方式：直接使用 DXJSON 数据
        String dxJSONData = bundle.getString(AHDXConstants.DX_JSON_DATA);
        // When present, the string is replaced under the same key by the parsed JSONObject; when
        // empty, the bundle passes unchanged and the fragment uses the template name, version and
        // URL.
        if (!TextUtils.isEmpty(dxJSONData)) {
            JSONObject jsonObject = safeParseObject(dxJSONData);
            if (jsonObject == null) {
                if (GlobalConfig.isDebug()) {
                    AHDxToastUtil.show("参数 dxJSONData 有问题！", Toast.LENGTH_LONG);
                }
                finish();
                return;
            }
            bundle.putSerializable(AHDXConstants.DX_JSON_DATA, jsonObject);
        }
        AHDXDialogFragment dxDialogFragment = AHDXDialogFragment.newInstance(bundle);
        showDialogFragment(dxDialogFragment);
    }

    /**
     * 处理 IMGS
     *
     * @param bundle
     */
    private void handleIMGS(@NonNull Bundle bundle) {
        String imgData = bundle.getString(AHDXConstants.IMG_DATA);
        // Null, malformed or empty input finishes the activity; for example "[]" parses to an
        // empty list.
        List<AHImgsDialogFragment.ImgData> imgs = safeParseArray(imgData, AHImgsDialogFragment.ImgData.class);
        if (imgs == null || imgs.size() <= 0) {
            if (GlobalConfig.isDebug()) {
                AHDxToastUtil.show("参数 imgData 有问题！", Toast.LENGTH_LONG);
            }
            finish();
            return;
        }
        // Stored as Serializable under the same key so the fragment can read the list from its
        // arguments.
        bundle.putSerializable(AHDXConstants.IMG_DATA, (Serializable) imgs);
        AHImgsDialogFragment imgsDialogFragment = AHImgsDialogFragment.newInstance(bundle);
        showDialogFragment(imgsDialogFragment);
    }

    /**
     * 解析参数
     *
     * @param bundle
     * @return
     */
    private AHBaseDialogFragment.Config parseConfig(@NonNull Bundle bundle) {
        // Each setting is applied only when its key is present, and for most only when non-empty;
        // otherwise Config keeps its own default.
        AHBaseDialogFragment.Config config = new AHBaseDialogFragment.Config();
        if (bundle.containsKey(AHDXConstants.KEY_BG_COLOR)) {
            // The colour text is passed through unparsed, even when empty.
            String bgColor = bundle.getString(AHDXConstants.KEY_BG_COLOR, "");
            config.setContentBgColor(bgColor);
        }
        if (bundle.containsKey(AHDXConstants.KEY_MAX_HEIGHT_PERCENT)) {
            String maxHeightPercent = bundle.getString(AHDXConstants.KEY_MAX_HEIGHT_PERCENT);
            if (!TextUtils.isEmpty(maxHeightPercent)) {
                // Unparsable text gives -1; for example "abc" sets -1.0.
                config.setMaxHeightPercent(AHStringParseUtil.parseFloat(maxHeightPercent, -1.f));
            }
        }
        if (bundle.containsKey(AHDXConstants.KEY_ALPHA)) {
            String bgAlpha = bundle.getString(AHDXConstants.KEY_ALPHA);
            if (!TextUtils.isEmpty(bgAlpha)) {
                config.setBgAlpha(AHStringParseUtil.parseFloat(bgAlpha, -1.f));
            }
        }
        if (bundle.containsKey(AHDXConstants.KEY_GRAVITY)) {
            String gravity = bundle.getString(AHDXConstants.KEY_GRAVITY);
            if (!TextUtils.isEmpty(gravity)) {
                config.setDialogGravity(gravity);
            }
        }
        // Dialog 是否可以消除，默认可以消除
        if (bundle.containsKey(AHDXConstants.KEY_OUT_CANCELABLE)) {
            String outCancelable = bundle.getString(AHDXConstants.KEY_OUT_CANCELABLE);
            if (!TextUtils.isEmpty(outCancelable)) {
                // Only 1 keeps outside-touch cancel enabled, and text that fails to parse also
                // defaults to 1; "0" or "2" disables it.
                int outCancelableInt = AHStringParseUtil.parseInt(outCancelable, 1);
                config.setOutCancelable(outCancelableInt == 1);
            }
        }
        return config;
    }

    @Nullable
    public static <T> List<T> safeParseArray(String string, Class<T> tClass) {
        List<T> result;
        try {
            result = JSON.parseArray(string, tClass);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    @Nullable
    public static JSONObject safeParseObject(String string) {
        JSONObject result;
        try {
            result = JSON.parseObject(string);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is set up and the fragment observer registered before any handler can show a
        // dialog, so its start is caught.
        enableNavigationBarImmersion(getWindow());
        observeDialogWindow();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras there is no type or data to show.
        if (bundle == null) {
            finish();
            return;
        }

        // 第一步：解析配置参数
        AHBaseDialogFragment.Config config = parseConfig(bundle);
        // The Config travels to the fragment inside the bundle; AHDXDialogUtils excludes this key
        // from forwarded mtop params.
        bundle.putSerializable("AHBaseDialogFragment.config", config);
        // 第二步：处理数据
        String dialogType = bundle.getString(AHDXConstants.KEY_TYPE);
        // Matching is exact and case-sensitive, so "dx" falls to the error branch.
        if (TextUtils.equals(dialogType, AHDXConstants.TYPE_DX)) {
            String mtopName = bundle.getString(AHDXConstants.RouteKey.KEY_MTOP_NAME);
            if(!TextUtils.isEmpty(mtopName)){
                // 使用mtop
                handleMtop(bundle);
            }else{
                // DX
                handleDX(bundle);
            }
        } else if (TextUtils.equals(dialogType, AHDXConstants.TYPE_IMGS)) {
            // IMGS
            handleIMGS(bundle);
        } else {
            // A missing or unknown dialogType ends here.
            if (GlobalConfig.isDebug()) {
                AHDxToastUtil.show("参数 type 不合法！", Toast.LENGTH_LONG);
            }
            finish();
        }
    }

}
