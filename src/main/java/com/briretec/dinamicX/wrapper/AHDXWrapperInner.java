/*
 * Sets up the DinamicX dependencies: init gives AlihDinamicXManager a new MtopImpl through
 * setMtopImpl, and gives DXFragmentUtil a new DefaultFragmentRouterImpl as its router.
 */
package com.briretec.dinamicX.wrapper;

import android.app.Application;

import com.briretec.ahdxcontainer.utils.DXFragmentUtil;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.wrapper.impl.DefaultFragmentRouterImpl;
import com.briretec.dinamicX.wrapper.impl.MtopImpl;

public class AHDXWrapperInner {
    /**
     * Holder idiom: instance is built when getInstance first touches this class, and class
     * initialization makes that thread-safe.
     */
    public static class InnerSingletonInstance {
        static final AHDXWrapperInner instance = new AHDXWrapperInner();

        private InnerSingletonInstance() {
        }
    }

    public static AHDXWrapperInner getInstance() {
        return AHDXWrapperInner.InnerSingletonInstance.instance;
    }

    /**
     * Each call builds new MtopImpl and DefaultFragmentRouterImpl objects.
     */
    public void init(Application application) {
        AlihDinamicXManager.getInstance().setMtopImpl(new MtopImpl());
        DXFragmentUtil.setRouterImpl(new DefaultFragmentRouterImpl());
    }

}
