/*
 * Shows one DX container inside a dialog fragment. onCreate picks its data from the arguments by
 * one of four routes: a prefetched mtop response, a live mtop request, a DX JSON object with
 * templateInfo, or a bare template name, version and URL. onCreate fills either dxContainerData or
 * the mtop fields, and createView then hands whichever is set to an AHDXCFrameLayout, as a data
 * provider or as an mtop info provider. The loading indicator shown in createView is hidden when
 * the container ends layout, and a failed layout dismisses the dialog. Close notifications
 * registered in onCreate and removed in onDestroy let DX content dismiss the dialog.
 */
package com.briretec.dinamicX.common.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.AHDXCDataChangeParser;
import com.briretec.ahdxcontainer.api.DXCEventListener;
import com.briretec.ahdxcontainer.bean.AHDXContainerModule;
import com.briretec.ahdxcontainer.utils.Constants;
import com.briretec.ahdxcontainer.view.AHDXCFrameLayout;
import com.briretec.client.view.dialog.AHBaseDialogFragment;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.api.mtop.IMtopCallback;
import com.briretec.dinamicX.common.AHDXConstants;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.notification.IAHDXNotificationListener;
import com.briretec.dinamicX.notification.IAHDXNotificationListenerV2;
import com.briretec.dinamicX.utils.AHDxLoadingDialogUtil;
import com.briretec.dinamicX.utils.AHDxToastUtil;
import com.briretec.dinamicX.wrapper.R;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;

import java.io.Serializable;

/**
 * DX 显示在 Dialog 中
 */
public class AHDXDialogFragment extends AHBaseDialogFragment {
    final private static String TAG = "AHDXDialogFragment";

    /**
     * Set in onCreate for the prefetched and local-data routes; when it stays null, createView
     * uses the mtop fields instead.
     */
    private JSONObject dxContainerData;
    private JSONObject mtopExtensions;
    private String mtopSceneName;
    private String mtopApi;
    private String mtopVersion;

    /**
     * Boxed so that null means the argument was absent and the container keeps its own scroll
     * default.
     */
    private Boolean canScrollVertically;

    /**
     * Container ID used to match V2 close notifications; it is assigned only at the end of
     * createView.
     */
    private String currDialogId;

    private final static String NOTIFICATION_CLOSE = "dxDialogViewCloseNotification";
    private final static String NOTIFICATION_CLOSE_V2 = "dxDialogViewCloseNotificationV2";

    /**
     * Every notification on this name dismisses the dialog, whichever dialog it was meant for.
     */
    private final IAHDXNotificationListener dxNotificationListener = new IAHDXNotificationListener() {
        @Override
        public void onNotification(JSONObject paramsJSONObject) {
            dismiss();
        }
    };

    private final IAHDXNotificationListenerV2 dxNotificationListenerV2 = new IAHDXNotificationListenerV2() {
        @Override
        public void onNotification(@Nullable AhEventContext ahEventContext, JSONObject paramsJSONObject) {
            // For example, params {"dialogId": X} dismiss only the dialog whose container ID
            // equals X.
            if(paramsJSONObject != null){
                String dialogId = paramsJSONObject.getString("dialogId");
                if(TextUtils.equals(dialogId, currDialogId)){
                    dismiss();
                }
            }
        }
    };

    /**
     * Wraps the single DX item as {"result":{"dataList":[item]}}, the envelope passed to the data
     * provider callback.
     */
    private JSONObject createDXContainerData(@NonNull JSONObject dxJSONData) {
        JSONArray dataList = new JSONArray();
        dataList.add(dxJSONData);

        JSONObject result = new JSONObject();
        result.put("dataList", dataList);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("result", result);
        return jsonObject;
    }

    /**
     * Builds the same envelope around one item that carries only templateInfo {name, version, url}
     * and no other fields.
     */
    private JSONObject createDXContainerDataWithTemplateInfo(@NonNull String name,
                                                             @NonNull String version,
                                                             @NonNull String url
                                                             ) {
        JSONObject templateInfo = new JSONObject();
        templateInfo.put("name", name);
        templateInfo.put("version", version);
        templateInfo.put("url", url);

        JSONObject data = new JSONObject();
        data.put("templateInfo", templateInfo);

        JSONArray dataList = new JSONArray();
        dataList.add(data);

        JSONObject result = new JSONObject();
        result.put("dataList", dataList);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("result", result);
        return jsonObject;
    }

    /**
     * The args are consumed in onCreate, so they must carry one of the data routes handled there.
     */
    public static AHDXDialogFragment newInstance(@NonNull Bundle args) {
        AHDXDialogFragment fragment = new AHDXDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the exact strings "true" and "false" set the flag; anything else, such as "1" or
     * "TRUE", leaves it null.
     */
    private void parseCanScrollVertical(Bundle bundle){
        if (bundle == null) {
            return;
        }
        String s = bundle.getString(AHDXConstants.RouteKey.KEY_CAN_SCRLL_VER);
        if (TextUtils.isEmpty(s)) {
            return;
        }
        if ("true".equals(s)) {
            canScrollVertically = true;
        } else if ("false".equals(s)) {
            canScrollVertically = false;
        }
    }

    /**
     * Returns null instead of throwing when the text is not a JSON object.
     */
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
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain a FrameLayout with id rootLayout to host the container.
        View rootView = inflater.inflate(R.layout.ahdxw_dialog_fragment_dx, container, false);

        FrameLayout rootLayout = rootView.findViewById(R.id.rootLayout);

        // 容器
        final AHDXCFrameLayout frameLayout = new AHDXCFrameLayout(getContext());
        // Dialog 中的 DX 高度 -> 自适应
        frameLayout.setContainerBodyHeightParam(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Step：show loading。
        AHDxLoadingDialogUtil.show(getContext());
        // Step：Add event listener. DX Container Layout
        frameLayout.setDxcEventListener(new DXCEventListener() {

            @Override
            public void ahDXCEndLayout(String containerId, int result) {
                super.ahDXCEndLayout(containerId, result);
                // Step：hide loading.
                AHDxLoadingDialogUtil.dismiss();
                // Step：根据渲染结果判断是否真的需要弹窗展示
                if (result != Constants.LayoutResultCode.RESULT_SUCCESS) {
                    if (GlobalConfig.isDebug()) {
                        AHDxToastUtil.show("DX容器加载失败！", Toast.LENGTH_LONG);
                    }
                    dismiss();
                }
            }
        });

        // Local data route: the provider ignores status and returns the same object on every call.
        if (dxContainerData != null){
            frameLayout.setDataProvider(new AHDXCFrameLayout.IDataProvider() {
                @Override
                public void getData(String status, IMtopCallback callback) {
                    callback.onSuccess(dxContainerData);
                }
            });
        }else {
            // Remote route: the container builds its mtop request from these fields.
            frameLayout.setMtopInfoProvider(new AHDXCFrameLayout.AbsMtopInfoProvider() {
                @Override
                public JSONObject getExtensions(String containerId) {
                    return mtopExtensions;
                }

                @Override
                public String getMtopApi() {
                    return mtopApi;
                }

                @Override
                public String getMtopVersion() {
                    // Falls back to "1.0" when no version argument was given.
                    return !TextUtils.isEmpty(mtopVersion)? mtopVersion: "1.0";
                }

                @Override
                public String getSenceName() {
                    return mtopSceneName;
                }
            });
        }

        // The container is added as a lifecycle observer, so it receives this fragment's lifecycle
        // events.
        getLifecycle().addObserver(frameLayout);

        rootLayout.addView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Step：容器首次初始化！
        frameLayout.initView(mtopSceneName);
        // 处理是否可以上下滚动
        if(canScrollVertically!=null){
            frameLayout.setCanScrollVertically(canScrollVertically);
        }
        // Step：加载数据
        frameLayout.initData(false, false);

        // Captured after initialization so that V2 close notifications can target this specific
        // dialog.
        currDialogId = frameLayout.getContainerID();

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The scene type is read on every route and later passed to initView.
            mtopSceneName = bundle.getString(AHDXConstants.RouteKey.KEY_SCENETYPE);

            // 第一种方式：从数据中获得文件信息和数据
            Serializable serializable = bundle.getSerializable(AHDXConstants.DX_MTOP_RESPONSE_DATA);
            mtopApi = bundle.getString(AHDXConstants.RouteKey.KEY_MTOP_NAME);

            // Prefetched route, filled by AHDialogActivity.handleMtop. The response is checked
            // again, and invalid container data or a first item without templateInfo dismisses the
            // dialog.
            if (serializable != null && serializable instanceof JSONObject ) {
                JSONObject responseDataJson = (JSONObject) serializable;
                AHDXContainerModule data = AHDXCDataChangeParser.parser(responseDataJson);
                // Check激活数据格式
                if (!AHDXCDataChangeParser.isValidContainerData(data)) {
                    AHLog.Loge(TAG,  "responseDataJson error");
                    dismiss();
                    return;
                }
                if(data.dataList.get(0).templateInfo == null){
                    // DX数据无效
                    AHLog.Loge(TAG,  "responseDataJson error");
                    dismiss();
                    return;
                }
                // 直接用responseDataJson
                dxContainerData = responseDataJson;
            }else if(!TextUtils.isEmpty(mtopApi)){
                //如果有mtopName，那么直接使用mtop获取数据
                mtopVersion = bundle.getString(AHDXConstants.RouteKey.KEY_MTOP_VERSION);
                mtopExtensions = AHDXDialogUtils.getMtopParams(bundle);
                if(mtopExtensions==null){
                    mtopExtensions = new JSONObject();
                }
            }else{
                // 第二种方式，直接使用DXJSON或者template数据
                Serializable obj = bundle.getSerializable(AHDXConstants.DX_JSON_DATA);
                // A JSONObject here was put by AHDialogActivity.handleDX; it is wrapped only if it
                // has templateInfo.
                if(obj instanceof JSONObject){
                    JSONObject dxJSONObject = (JSONObject) obj;
                    if(dxJSONObject.containsKey("templateInfo")){
                        dxContainerData = createDXContainerData(dxJSONObject);
                    }else {
                        // 参数错误
                        if (GlobalConfig.isDebug()) {
                            AHDxToastUtil.show("参数 dxJSONData 缺少 templateInfo 字段！", Toast.LENGTH_LONG);
                        }
                        dismiss();
                        return;
                    }
                }else{
                    // 直接使用 template 信息
                    String name = bundle.getString(AHDXConstants.DX_TEMPLATE_NAME);
                    String version = bundle.getString(AHDXConstants.DX_TEMPLATE_VERSION);
                    String url = bundle.getString(AHDXConstants.DX_TEMPLATE_URL);
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(url)) {
                        dxContainerData = createDXContainerDataWithTemplateInfo(name, version, url);
                    } else {
                        dismiss();
                    }
                }
            }
            // Reached by every route that does not return early above.
            parseCanScrollVertical(bundle);
        }
        // The early returns above skip this registration; onDestroy removes both listeners either
        // way.
        AlihDinamicXManager.getInstance().addNotifacationListener(NOTIFICATION_CLOSE, dxNotificationListener);
        AlihDinamicXManager.getInstance().addNotificationListenerV2(NOTIFICATION_CLOSE_V2, dxNotificationListenerV2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlihDinamicXManager.getInstance().removeNotificationListener(NOTIFICATION_CLOSE, dxNotificationListener);
        AlihDinamicXManager.getInstance().removeNotificationListenerV2(NOTIFICATION_CLOSE_V2, dxNotificationListenerV2);
    }
}
