/*
 * Keeps the registered push listeners and notification listeners in two static lists and fans
 * events out to them through a lazily created shared instance. Registering and removing listeners
 * are synchronized on the instance, but the dispatch methods read the lists without locking. Each
 * dispatch walks its list from the last registered listener to the first.
 */
package com.briretec.client.handler;

import android.content.Context;
import android.content.Intent;

import com.briretec.client.PushListener;
import com.briretec.client.callback.INotificationListener;
import com.briretec.client.model.PushBaseModel;

import java.util.ArrayList;
import java.util.List;

public class AHPushListenerMgr{
    /**
     * These lists are static, so every caller shares them. They are also public and can be changed
     * without going through the synchronized methods.
     */
    public static  List<PushListener> ahPushListeners = new ArrayList<PushListener>();
    public static  List<INotificationListener> ahINotificationListener = new ArrayList<INotificationListener>();

    private static AHPushListenerMgr mInstance = null;

    public static AHPushListenerMgr getInstance() {
        if (mInstance == null) {
            synchronized (AHPushListenerMgr.class){
                if (mInstance == null){
                    mInstance = new AHPushListenerMgr();
                }
            }
        }
        return mInstance;
    }

    public void onMessage(PushBaseModel pushBaseModel){
        // Walking by index from the end lets a listener unregister itself inside its callback
        // without skipping the listeners registered before it.
        for (int i = ahPushListeners.size() - 1; i >= 0; i--){
            ahPushListeners.get(i).onMessage(pushBaseModel);
        }
    }

    public void onNoticationClicked(Context context, Intent intent){
        for (int i = ahINotificationListener.size() - 1; i >= 0; i--){
            ahINotificationListener.get(i).onNoticationClicked(context, intent);
        }
    }

    public void onNoticationDismiss(String content){
        for (int i = ahINotificationListener.size() - 1; i >= 0; i--){
            ahINotificationListener.get(i).onNoticationDismiss(content);
        }
    }

    public PushBaseModel preHandlerModel(PushBaseModel baseModel){
        try {
            // only the most recently registered listener pre-handles the model
            int i = ahPushListeners.size() - 1;
            if (i >= 0){
                baseModel =  ahPushListeners.get(i).preHandlerModel(baseModel);
            }
        }catch (Exception e){}

        return baseModel;
    }

    public synchronized void registerListener(PushListener listener){
        if (listener != null && ahPushListeners != null){
            // There is no duplicate check, so a listener added twice is called twice per event.
            // One unregisterListener call removes only one of its entries.
            ahPushListeners.add(listener);
        }
    }

    public synchronized void unregisterAllListener(){
        if (ahINotificationListener != null && ahINotificationListener.size() != 0){
            ahINotificationListener.clear();
        }
        if (ahPushListeners != null && ahPushListeners.size() != 0){
            ahPushListeners.clear();
        }
    }

    public synchronized void unregisterListener(PushListener listener){
        if (listener != null && ahPushListeners != null){
            ahPushListeners.remove(listener);
        }
    }
    public synchronized void registerListener(INotificationListener listener){
        if (listener != null && ahINotificationListener != null){
            ahINotificationListener.add(listener);
        }
    }

    public synchronized void unregisterListener(INotificationListener listener){
        if (listener != null && ahINotificationListener != null){
            ahINotificationListener.remove(listener);
        }
    }
}
