/*
 * Supplies a page processor whose overridden callbacks, covering page lifecycle, render stages,
 * input, memory, frame rate, sensors and battery, all accept their arguments and do nothing. It
 * can stand wherever a BasePageProcessor is expected, and events routed to it are dropped rather
 * than recorded. It keeps no state, so its methods may be called in any order and any number of
 * times.
 */
package com.taobao.monitor.impl.processor.custom;

import android.app.Activity;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import java.util.Map;

public class EmptyPageProcessor extends BasePageProcessor {

    /**
     * Neither constructor stores the page or the flag. The implicit super() call requires
     * BasePageProcessor to have a no-argument constructor.
     */
    public EmptyPageProcessor(Page page, boolean external) {
    }

    /**
     * The page is discarded here too, so passing null causes no failure in this class.
     */
    public EmptyPageProcessor(Page page) {
    }

    /**
     * Neither setup hook creates anything, so there is nothing for the lifecycle callbacks below
     * to feed or for destruction to release.
     */
    @Override
    public void initDispatcher() {

    }

    @Override
    public void initProcedure() {

    }

    @Override
    public void onChanged(int processId, long time) {

    }

    @Override
    public void watchLifecycle() {

    }

    @Override
    public void processPageCreate(String schema, String url, Map<String, Object> map, long l) {

    }

    @Override
    public void processPageRenderStart(long time) {

    }

    @Override
    public void processPageInteractive(long time) {

    }

    @Override
    public void processPageVisible(long l) {

    }

    @Override
    public void processPageAppear(long l) {

    }

    @Override
    public void processPageDisappear(long time) {

    }

    @Override
    public void processPageDestroy(long l) {

    }

    @Override
    public void addProperty(String name, Object value) {

    }

    @Override
    public void processPageRenderPercent(float percent, long time) {

    }

    @Override
    public void processPageLoadError(int errorCode) {

    }

    @Override
    public void processTriggeredPageVisible(Page pageTriggeredVisible, long time) {

    }

    @Override
    public void onPageClickTime(long time) {

    }

    @Override
    public void onNetworkStage(int tag) {

    }

    @Override
    public void onPageNavStartTime(long time) {

    }

    @Override
    public void onImageStage(int tag) {

    }

    @Override
    public void screenChanged(@NonNull String screenUrl) {

    }

    @Override
    public void onStage(String stageName, long stageTime) {

    }

    @Override
    public void onEvent(String eventId, Object event) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onMemory(long jvm, long total, long free, long used) {

    }

    @Override
    public void onKey(Activity activity, KeyEvent keyEvent, long currentTimeMillis) {

    }

    @Override
    public void onTouch(Activity activity, int action, float x, float y, long time) {

    }

    /**
     * The parameter named Page hides the Page type inside this method body.
     */
    @Override
    public void frameDataPerSecond(String Page, int fps, int lagCount, int stuckCount, int frameCount) {

    }

    @Override
    public void sensorRegister(String sensorName, int accuracy, long time) {

    }

    @Override
    public void sensorUnRegister(String sensorName) {

    }

    @Override
    public void batteryChanged(float level, int status, int pluggedStatus) {

    }
}
