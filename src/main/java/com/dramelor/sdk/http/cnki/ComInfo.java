/*
 * Holds an account's contact details (email, real name and unit name) as public strings with
 * matching getters and setters. Any field never set stays null.
 */
package com.dramelor.sdk.http.cnki;

import java.io.Serializable;

public class ComInfo implements Serializable {

    public String Email;
    public String RealName;
    public String UnitName;

    public String getEmail() {
        return Email;
    }

    public String getRealName() {
        return RealName;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }
}
