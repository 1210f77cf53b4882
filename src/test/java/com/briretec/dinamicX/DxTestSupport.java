/*
 * Starts the card engine through the manager's init with the app name app_aidoctor, a router and a
 * user tracker. The router and tracker only record each call as a string in two static lists,
 * which tests read to check routing and tracking. init clears both lists first, so each test sees
 * only its own calls.
 */
package com.briretec.dinamicX;

import android.app.Application;
import android.view.View;

import com.briretec.dinamicX.api.IDXRouter;
import com.briretec.dinamicX.api.IUserTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts the card engine as the boot task does, with a router and tracker that record their calls. */
public final class DxTestSupport {
    /**
     * Static and unsynchronised, so they are shared by every test in the run; router entries read
     * as url, then the login flag when given, then the params map.
     */
    public static final List<String> routed = new ArrayList<>();
    public static final List<String> tracked = new ArrayList<>();

    private DxTestSupport() {
    }

    /** Runs the main looper until the condition holds (server answers come from a worker thread). */
    public static void await(java.util.function.BooleanSupplier done) {
        // Gives up silently after 200 rounds of about 10 ms, roughly two seconds, and idles once
        // more after the loop so work posted just before the last check still runs.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static void init(Application app) {
        routed.clear();
        tracked.clear();
        AlihDinamicXManager.getInstance().init(app, new AlihDinamicXInitConfig.Builder()
                .setAppName("app_aidoctor")
                .setDXRouterImpl(new IDXRouter() {
                    @Override
                    public void openUrl(String url, Map<String, String> extParams) {
                        routed.add(url + " " + extParams);
                    }

                    @Override
                    public void openUrl(String url, boolean needLogin, Map<String, String> extParams) {
                        routed.add(url + " login=" + needLogin + " " + extParams);
                    }
                })
                .setUserTrackImpl(new IUserTrack() {
                    @Override
                    public void viewExposureBind(String pageName, View view, String spmCD, String eventId, Map<String, String> args, boolean isV2) {
                        // The tracker keeps only the page name and args; the view, event id and
                        // spm are not recorded, so tests compare just those two parts.
                        tracked.add("expose " + pageName + " " + args);
                    }

                    @Override
                    public void viewClicked(String pageName, String eventId, String spmCD, Map<String, String> args, boolean isV2) {
                        tracked.add("click " + pageName + " " + args);
                    }

                    @Override
                    public void viewExposuredCustom(String pageName, String eventId, Map<String, String> args, boolean isV2) {
                        tracked.add("custom " + pageName + " " + args);
                    }
                })
                .build());
    }
}
