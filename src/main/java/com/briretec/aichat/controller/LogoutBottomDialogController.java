/*
 * Wraps a BottomDialog as the logout confirmation: the constructor sets its texts and lets a touch
 * outside the dialog close it, and showDialog displays it. On confirm it calls setWeedOut on the
 * login helper with null and then dismisses the dialog; cancel only dismisses. onDestroy passes
 * the release on to the dialog.
 */
package com.briretec.aichat.controller;

import android.content.Context;

import com.briretec.aichat.dialog.BottomDialog;
import com.briretec.llm.assistant.main.R;
import com.taobao.mobile.dipei.login.LoginUtil;

public class LogoutBottomDialogController implements BottomDialog.OnConfirmListener {
    private BottomDialog mDialog;
    private LoginUtil login;
    public LogoutBottomDialogController(Context context) {
        login = new LoginUtil();
        mDialog = new BottomDialog(context, R.layout.ah_aih_logout_dialog_bottom);
        mDialog.setOnConfirmListener(this);
        mDialog.setHintStr("退出后不会删除任何历史数据，下次登录仍然可以使用本账号");
        mDialog.setLeftBtnStr("取消");
        mDialog.setRightBtnStr("继续退出");
        mDialog.setTitleStr("退出登录");
        // Runs after the BottomDialog constructor has set this to false, so true is what takes
        // effect.
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void showDialog() {
        if(mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    public void onCancel() {
        if(mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onConfirm() {
        // Runs before the dismiss; BottomDialog's click handler calls dismiss again after this
        // returns.
        login.setWeedOut(null);
        if(mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void onDestroy(){
        if(mDialog != null) {
            mDialog.onDestroy();
        }
    }
}
