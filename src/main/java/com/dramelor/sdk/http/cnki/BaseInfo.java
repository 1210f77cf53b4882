/*
 * Holds one account's base record as public fields with plain getters and setters: parent, user
 * and user-type ids with their names, a user name, a password and a roam flag. Because the fields
 * are public, code can write them directly and skip the setters.
 */
package com.dramelor.sdk.http.cnki;

import java.io.Serializable;

public class BaseInfo implements Serializable {

    /**
     * No accessor checks or converts anything, so each getter returns whatever was last written. A
     * field never written reads 0 for the ints and null for the strings.
     */
    public int ParentID;
    public String ParentName;
    public String Password;
    public int RoamFlag;
    public int UserID;
    public String UserName;
    public int UserTypeID;
    public String UserTypeName;

    public int getParentID() {
        return ParentID;
    }

    public String getParentName() {
        return ParentName;
    }

    public String getPassword() {
        return Password;
    }

    public int getRoamFlag() {
        return RoamFlag;
    }

    public int getUserID() {
        return UserID;
    }

    public String getUserName() {
        return UserName;
    }

    public int getUserTypeID() {
        return UserTypeID;
    }

    public String getUserTypeName() {
        return UserTypeName;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public void setParentName(String parentName) {
        ParentName = parentName;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setRoamFlag(int roamFlag) {
        RoamFlag = roamFlag;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setUserTypeID(int userTypeID) {
        UserTypeID = userTypeID;
    }

    public void setUserTypeName(String userTypeName) {
        UserTypeName = userTypeName;
    }
}
