/*
 * Process-wide registry that maps an interface class to one implementation object, reached through
 * a lazily created singleton. The helper classes look providers up by interface class on every
 * call and get null when none is registered.
 */
package com.briretec.client.config;

import java.util.HashMap;
import java.util.Map;

public class AHProviderContainer {

   private static volatile AHProviderContainer instance;
   private Map<Class, Object> mAdapters;
   private AHProviderContainer() {
       mAdapters = new HashMap<>();
   }

   public static AHProviderContainer getInstance() {
       if (instance == null) {
           synchronized (AHProviderContainer.class) {
               if (instance == null) {
                   instance = new AHProviderContainer();
               }
           }
       }
       return instance;
   }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> clazz) {
        T adapter = (T) mAdapters.get(clazz);
        if (adapter != null) {
            return adapter;
        }
        return null;
    }
    public <T> void register(Class<? super T> clazz, T adapter) {
        // The first registration wins: a later register call for the same class is ignored while a
        // non-null value is stored.
        if (mAdapters.get(clazz) == null) {
            mAdapters.put(clazz, adapter);
        }
    }

}
