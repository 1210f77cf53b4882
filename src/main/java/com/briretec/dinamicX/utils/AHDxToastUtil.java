/*
 * Shows short on-screen messages through a replaceable IAHDxToast. By default this is a platform
 * Toast centred on screen. init stores the Application that the default implementation uses as its
 * context, and it can also install a custom implementation. The show overloads fill in
 * LENGTH_SHORT and Gravity.CENTER before delegating.
 */
package com.briretec.dinamicX.utils;

import android.app.Application;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.briretec.dinamicX.api.IAHDxToast;

public class AHDxToastUtil {
    private static Application sApplication;
    private static IAHDxToast sToastImpl = new DefaultToast();

    /**
     * A null toastImpl keeps the current implementation, but application is stored in every case.
     * DefaultToast reads sApplication, so init must run before it shows anything.
     */
    public static void init(Application application, @Nullable IAHDxToast toastImpl){
        sApplication = application;
        if (toastImpl !=null){
            sToastImpl = toastImpl;
        }
    }

    public static void show(String text){
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(String text, int duration){
        show(text, duration, Gravity.CENTER);
    }

    public static void show(String text, int duration, int gravity){
        if(sToastImpl !=null){
            sToastImpl.show(text,duration,gravity);
        }
    }




    public static class DefaultToast implements IAHDxToast {
        @Override
        public void show(String text, int duration, int gravity) {
            Toast toast = Toast.makeText(sApplication,text,duration);
            // Zero x and y offsets place the toast exactly at the requested gravity.
            toast.setGravity(gravity,0,0);
            toast.show();
        }

        private DefaultToast(){
        }
    }


    private AHDxToastUtil(){

    }



}
