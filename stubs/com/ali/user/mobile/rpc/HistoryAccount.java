// Stand-in for the login SDK's remembered account (outside).
package com.ali.user.mobile.rpc;

public class HistoryAccount {
    public String userInputName;
}
