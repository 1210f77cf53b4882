/*
 * Holds the settings for one mtop call: the API name, the version (default "1.0"), the signature,
 * session and _useWua flags, a mock project id and an optional custom domain. It also carries the
 * business parameters in _dataParams. RemoteBusiness hands an instance to the SDK request builder
 * and, in its constructor, copies _dataParams into the request data once. Parameters must
 * therefore be added before the RemoteBusiness is built.
 */
package com.uc.mtop.business;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ApiInData implements IMTOPDataObject, Serializable {


    public String API_NAME;

    /** 协议的版本号 */
    public String VERSION;

    /** 是否需要带签名 */
    public boolean NEED_ECODE;
    /** 是否需要带有登录态 */
    public boolean NEED_SESSION;
    /** rap 模拟数据的 projectId，为空时不打开模拟数据 */
    public String RAP_MOCK_PROJECT_ID;
    /** 是否带上参数 _useWua */
    public boolean _useWua;

    /**
     * _customDomain参数可以设置请求的服务器地址
     */
    private String _customDomain;

    /**
     * ConcurrentHashMap rejects null keys and values, which is why addDataParam drops any pair
     * with a null side instead of letting put throw.
     */
    public ConcurrentHashMap<String, String> _dataParams;

    public ApiInData() {
        NEED_ECODE = false;
        NEED_SESSION = false;
        API_NAME = "";
        VERSION = "1.0";

        _useWua = false;
        _customDomain = null;
        _dataParams = new ConcurrentHashMap<String, String>();
    }

    public void useWua() {
        this._useWua = true;
    }


    public void addDataParam(String key, String value) {
        if (key != null && value != null) {
            _dataParams.put(key, value);
        }
    }

    public void clearDataParams() {
        this._dataParams.clear();
    }

    public String getAPI_NAME() {
        return API_NAME;
    }

    public void setAPI_NAME(String api_name) {
        this.API_NAME = api_name;
    }

    public String getCustomDomain() {
        return _customDomain;
    }

    /**
     * A null argument is ignored, so once a domain is set it cannot be reset to null through this
     * setter.
     */
    public void setCustomDomain(String _customDomain) {
        if (_customDomain != null) {
            this._customDomain = _customDomain;
        }
    }

    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String version) {
        this.VERSION = version;
    }

    /**
     * @return projectId
     * projectId==null  没有打开rapMock 模拟数据调用
     */
    public String getRapMockProjectId() {
        return RAP_MOCK_PROJECT_ID;
    }

    /**
     * @param projectId
     *            打开rap mock 模拟 数据调用
     */
    public void openRapMock(String projectId) {
        this.RAP_MOCK_PROJECT_ID = projectId;
    }

    /**
     * @return rapMock
     * true 打开rapMock 模拟数据 ， 否则 没有打开rapMock
     */
    public boolean isRapMock() {
        // TextUtils.isEmpty treats both null and the empty string as off, so calling
        // openRapMock("") leaves mocking disabled, the same as never calling it.
        boolean contains = false;
        if (TextUtils.isEmpty(RAP_MOCK_PROJECT_ID)) {
            contains = false;
        } else {
            contains = true;
        }

        return contains;
    }
}
