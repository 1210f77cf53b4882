/*
 * Keeps two Object fields whose contents depend on which constructor built the instance; each
 * method casts them back to the type it needs. The IBinder constructor wraps the binder in a
 * Messenger for sendRequest. The String constructor creates a b_2 holding the URL, which putExtra
 * fills and build wraps in an e. addEntry collects entries into a list, and build copies those
 * entries, then the ones held by HttpEnv$SingletonHolder.a, into the new task. Calls must match
 * the constructor used or the casts fail.
 */
package com.selvodor;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.efs.sdk.base.core.sink.e;
import com.efs.sdk.base.core.util.request.b_2;
import com.efs.sdk.base.core.util.f;
import com.efs.sdk.base.http.HttpEnv$SingletonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UIConfigFactory {

    public Object mDefaultIconFontPath;

    public Object mIPullViewLoadingFactory;

    public static UIConfigFactory sInstance;

    /**
     * Lazily creates one shared instance on first call, with both fields null.
     */
    public static UIConfigFactory getInstance(){
        if(sInstance == null){
            synchronized (UIConfigFactory.class){
                if(sInstance == null){
                    sInstance = new UIConfigFactory((Object) null);
                }
            }
        }
        return sInstance;
    }

    /**
     * Leaves both fields null; addEntry creates the list on first use.
     */
    public UIConfigFactory(Object unused) {
    }



    public UIConfigFactory(String url) {
        b_2 data = new b_2();
        mIPullViewLoadingFactory = data;
        // The URL is stored on the new b_2, which putExtra and build later cast this field back
        // to.
        data.a = url;
    }

    public UIConfigFactory(byte[] bytesData) {
        mDefaultIconFontPath = null;
        mIPullViewLoadingFactory = bytesData;
    }

    public UIConfigFactory(IBinder binder, Bundle bundle) {
        mIPullViewLoadingFactory = new Messenger(binder);
        mDefaultIconFontPath = bundle;
    }

    /**
     * Requires an instance built from an IBinder, since the field is cast to Messenger. Send
     * failures surface as RemoteException.
     */
    public final void sendRequest(Messenger replyTo, int what, Bundle bundle) throws RemoteException {
        Message message = Message.obtain();
        message.what = what;
        // arg1 is set to 1, and replyTo gives the receiving side a Messenger to answer on.
        message.arg1 = 1;
        message.setData(bundle);
        message.replyTo = replyTo;
        ((Messenger) mIPullViewLoadingFactory).send(message);
    }



    public final void putExtra(String key, String value) {
        b_2 data = (b_2)mIPullViewLoadingFactory;
        // The map is created on first use with capacity 5, and a repeated key overwrites the
        // earlier value.
        if(data.f_3 == null){
            data.f_3 = new HashMap<>(5);
        }
        ((b_2)mIPullViewLoadingFactory).f_3.put(key, value);
    }




    public final void addEntry(com.efs.sdk.base.core.a.b_2 listener) {
        // Creates the list on first use. Entries keep insertion order and duplicates are allowed.
        if(mDefaultIconFontPath == null){
            mDefaultIconFontPath = new ArrayList<>(5);
        }
        ((List)mDefaultIconFontPath).add(listener);
    }

    public UIConfigFactory(int messege) {
        // Takes the shared f.a_6 value instead of a new b_2, with a one-slot entry list.
        mIPullViewLoadingFactory = f.a_6;
        mDefaultIconFontPath = new ArrayList<>(1);
    }

    public final e build() {
        e task = new e((b_2)mIPullViewLoadingFactory);
        List ownListeners = (List)mDefaultIconFontPath;
        // This instance's entries are added before the global ones, so the task's list holds local
        // entries first.
        Object taskListeners = task.a_5;

        if(ownListeners != null && ownListeners.size() > 0){
            ((List)taskListeners).addAll(ownListeners);
        }

        //追加全局实例中登记的列表
        UIConfigFactory factory = HttpEnv$SingletonHolder.a;

        // Copies the global instance's list before adding, which leaves that list unchanged and
        // requires it to be non-null.
        List holderListeners = new ArrayList<>((List)factory.mDefaultIconFontPath);

        if(holderListeners.size() > 0){
            ((List)taskListeners).addAll(holderListeners);
        }
        return task;
    }

    public UIConfigFactory(String str, HashMap route) {
        // Stores the string and the route map in the two fields as given.
        mDefaultIconFontPath = str;
        mIPullViewLoadingFactory = route;
    }
}
