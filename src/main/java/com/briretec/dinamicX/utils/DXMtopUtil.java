/*
 * Sends network requests to a replaceable IMtop. Until setMtopImpl installs one, the default
 * implementation ignores every request and never calls mtopCallback.
 */
package com.briretec.dinamicX.utils;

import android.app.Application;

import com.briretec.dinamicX.api.mtop.IMtop;
import com.briretec.dinamicX.api.mtop.IMtopCallback;

public class DXMtopUtil {

    private static IMtop sMtop = new DefaultMtop();
    private static Application sApplication;


    /**
     * A null argument leaves the current implementation in place.
     */
    public static void setMtopImpl(IMtop mtopImpl){
        if(mtopImpl!=null){
            sMtop = mtopImpl;
        }
    }


    public static void startRequest(IMtop.RequestData data,IMtopCallback mtopCallback){
        sMtop.startRequest(data,mtopCallback);
    }



    public static class DefaultMtop implements IMtop{

        @Override
        public void startRequest(IMtop.RequestData data, IMtopCallback mtopCallback) {

        }

        private DefaultMtop(){
        }

    }


    private DXMtopUtil(){

    }
}
