/*
 * Keeps a static stack of intent-service classes: addService pushes to the front and getService
 * returns the latest one, or null when none was added.
 */
package com.briretec.client.agoo;

import com.taobao.agoo.TaobaoBaseIntentService;

import java.util.LinkedList;

public class AHPushAgooService {
    private static LinkedList<Class<? extends TaobaoBaseIntentService>> SERVICES = new LinkedList<>();

    public static void addService(Class<? extends TaobaoBaseIntentService> cls) {
        SERVICES.addFirst(cls);
    }

    public static Class<? extends TaobaoBaseIntentService> getService() {
        return SERVICES.peek();
    }
}
