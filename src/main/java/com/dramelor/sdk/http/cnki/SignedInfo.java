/*
 * Holds a signed-in session: SID and UID strings, an integer Expire value, and the account Info
 * with its base, contact and control parts.
 */
package com.dramelor.sdk.http.cnki;

import java.io.Serializable;

public class SignedInfo implements Serializable {

    public int Expire;
    public Info Info;
    public String SID;
    public String UID;

    public int getExpire() {
        return Expire;
    }

    public Info getInfo() {
        return Info;
    }

    public String getSID() {
        return SID;
    }

    public String getUID() {
        return UID;
    }

    public void setExpire(int expire) {
        Expire = expire;
    }

    public void setInfo(Info info) {
        Info = info;
    }

    /**
     * The parameter names match the fields here, so this. is required, unlike in setExpire and
     * setInfo.
     */
    public void setSID(String SID) {
        this.SID = SID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }
}
