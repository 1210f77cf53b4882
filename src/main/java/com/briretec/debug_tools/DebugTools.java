/*
 * Acts as a lazily created singleton facade over a debug tools implementation that is loaded by
 * class name at construction. Every IDebugTools call except register is forwarded to that
 * implementation. If loading failed, or setDebugTools cleared it, these calls do nothing, and
 * isFloatWindowSwitch returns false. initConfig stores the configuration, updates the static
 * isDebug flag and then runs init. getConfig supplies a default configuration until then.
 */
package com.briretec.debug_tools;

import com.briretec.client.config.AHProviderContainer;
import com.briretec.debug_tools.tools.DeveloperManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mtopsdk.mtop.intf.Mtop;

public class DebugTools implements IDebugTools {

    /**
     * Loaded by name, so the build still works when this implementation class is absent.
     */
    private static final String CLASS_REAL_DEBUG_TOOLS = "com.briretec.debug_tools.imp.RealDebugTools";
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile DebugTools sInstance;
    private DebugConfig config;
    private IDebugTools iDebugTools;
    /**
     * Set in initConfig from the config's secure-setting flag, not from DebugConfig.isDebug.
     */
    public static boolean isDebug = false;
    private DebugTools() {
        try {
            Class<?> clazz = Class.forName(CLASS_REAL_DEBUG_TOOLS);
            // getMethod finds only public methods, and invoke(null) needs getInstance to be
            // static.
            Method getInstanceMethod = clazz.getMethod("getInstance");
            getInstanceMethod.setAccessible(true);
            // Each caught failure is only printed and leaves iDebugTools null. A result that is
            // not an IDebugTools would throw ClassCastException, which is not caught here.
            iDebugTools = (IDebugTools) getInstanceMethod.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call takes the lock, and the second null check stops two threads from both
     * constructing an instance.
     */
    public static DebugTools getInstance() {
        if (sInstance == null) {
            synchronized (DebugTools.class) {
                if (sInstance == null) {
                    sInstance = new DebugTools();
                }
            }
        }
        return sInstance;
    }

    public DebugConfig getConfig() {
        // Before initConfig this builds a default config: no providers, an empty environment list
        // and all flags false. It is kept until initConfig replaces it.
        if (config == null) {
            config = new DebugConfig.Builder().build();
        }
        return config;
    }

    public DeveloperManager getDeveloperManager() {
        return DeveloperManager.getInstance();
    }

    @Override
    public void hookMtop(Mtop mtop) {
        if (iDebugTools != null) {
            iDebugTools.hookMtop(mtop);
        }
    }

    @Override
    public void init() {
        if (iDebugTools != null) {
            iDebugTools.init();
        }
    }

    public void initConfig(DebugConfig config) {
        // Storing the config before init lets anything init reads through getConfig see it rather
        // than the default. A null config throws at isShowSecureSet after the field is already
        // set.
        this.config = config;
        isDebug = config.isShowSecureSet();
        init();
    }

    @Override
    public boolean isFloatWindowSwitch() {
        if (iDebugTools != null) {
            return iDebugTools.isFloatWindowSwitch();
        }
        return false;
    }

    /**
     * Replaces the loaded implementation; passing null makes every forwarded call a no-op.
     */
    public void setDebugTools(IDebugTools debugTools) {
        this.iDebugTools = debugTools;
    }

    @Override
    public void showNotifyEnter() {
        if (iDebugTools != null) {
            iDebugTools.showNotifyEnter();
        }
    }

    @Override
    public DebugTools initFloatWindow(int appCode) {
        if (iDebugTools != null) {
            iDebugTools.initFloatWindow(appCode);
        }
        // Returns this facade, not the implementation's result, so chained calls stay on
        // DebugTools.
        return this;
    }

    @Override
    public <T> DebugTools register(Class<? super T> key, T provider) {
        // Bypasses iDebugTools, so registration works even when the implementation failed to load.
        AHProviderContainer.getInstance().register(key, provider);
        return this;
    }

}
