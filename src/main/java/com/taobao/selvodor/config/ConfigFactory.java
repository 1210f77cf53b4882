/*
 * Process-wide holder for the action bar factory and style. Code registers implementations on the
 * single instance and other code reads them back; each getter returns null until its register
 * method has been called.
 */
package com.taobao.selvodor.config;

public class ConfigFactory {
    private static ConfigFactory sInstance;

    private IActionBarFactory actionBarFactory;

    private IActionBarStyle actionBarStyle;

    public static ConfigFactory getInstance() {
        // Creates the instance lazily; the second check inside the lock keeps two threads that
        // both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (ConfigFactory.class) {
                if (sInstance == null) {
                    sInstance = new ConfigFactory();
                }
            }
        }
        return sInstance;
    }

    public IActionBarFactory getActionBarFactory() {
        return actionBarFactory;
    }

    public IActionBarStyle getActionBarStyle() {
        return actionBarStyle;
    }

    /**
     * Registering again replaces the earlier object.
     */
    public void registerActionBarFactory(IActionBarFactory actionBarFactory) {
        this.actionBarFactory = actionBarFactory;
    }

    public void registerActionBarStyle(IActionBarStyle actionBarStyle) {
        this.actionBarStyle = actionBarStyle;
    }
}
