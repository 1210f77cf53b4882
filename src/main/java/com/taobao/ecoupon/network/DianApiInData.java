/*
 * Describes one MTOP call: the API name, the version, the NEED_ECODE and NEED_SESSION flags, an
 * optional custom domain, an optional mock project id, a wua flag and a set of string parameters.
 * Public fields and their getters and setters expose the same values, so callers may use either
 * route.
 */
package com.taobao.ecoupon.network;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class DianApiInData implements IMTOPDataObject, Serializable {
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    public String API_NAME = "";
    public String VERSION_2 = "1.0";
    public String DATA_TYPE = "";
    public String RAP_MOCK_PROJECT_ID;
    public boolean _useWua = false;
    private String _customDomain = null;
    /**
     * A ConcurrentHashMap rejects null keys and values, which is why addDataParam drops any pair
     * with a null side.
     */
    public ConcurrentHashMap<String, String> _dataParams = new ConcurrentHashMap<String, String>();

    public void addDataParam(String key, String value) {
        if (key != null && value != null) {
            _dataParams.put(key, value);
        }
    }

    public void clearDataParams() {
        _dataParams.clear();
    }

    public String getAPI_NAME() {
        return this.API_NAME;
    }

    public String getCustomDomain() {
        return this._customDomain;
    }

    public String getRapMockProjectId() {
        return RAP_MOCK_PROJECT_ID;
    }

    public String getVERSION() {
        return this.VERSION_2;
    }

    public boolean isNEED_ECODE() {
        return this.NEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return this.NEED_SESSION;
    }

    public boolean isRapMock() {
        // Mock mode is on whenever the project id is non-null and non-empty; openRapMock(null) or
        // openRapMock("") turns it off.
        return !TextUtils.isEmpty(RAP_MOCK_PROJECT_ID);
    }

    public void openRapMock(String mockProjctId) {
        this.RAP_MOCK_PROJECT_ID = mockProjctId;
    }

    public void setAPI_NAME(String apiName) {
        this.API_NAME = apiName;
    }

    public void setCustomDomain(String customDomain) {
        // Null is ignored, so once a domain is set this setter cannot clear it back to null.
        if (customDomain != null) {
            this._customDomain = customDomain;
        }
    }

    public void setNEED_ECODE(boolean eCode) {
        this.NEED_ECODE = eCode;
    }

    public void setNEED_SESSION(boolean session) {
        this.NEED_SESSION = session;
    }

    public void setVERSION(String vERSION) {
        this.VERSION_2 = vERSION;
    }

    public void useWua() {
        // Only sets the flag; DianRemoteBusinessExt reads it through isNeedUseWua when it builds a
        // request.
        _useWua = true;
    }
}
