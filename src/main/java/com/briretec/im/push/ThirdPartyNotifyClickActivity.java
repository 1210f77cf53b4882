/*
 * Serves as the landing screen for a tapped push notification: it turns the notification's data
 * into a click intent for the app's push listeners, then closes itself. Intents marked as coming
 * from a foreground notification skip parsing and go straight to the listener manager, and the
 * screen closes half a second later. Other intents go to a notify-click handler created in
 * onCreate, whose onMessageParse callback feeds handleMessage. handleMessage either builds the
 * click intent through the registered router provider or shows a toast. Delayed finish calls (0.5
 * s after a foreground click, 1 s after pause, 10 s after a message) close the screen.
 */
package com.briretec.im.push;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.IRouterProvider;
import com.briretec.client.handler.AHPushBaseNotifyClickHandler;
import com.briretec.client.handler.AHPushListenerMgr;
import com.briretec.client.model.AHPushMessage;
import com.briretec.client.uitils.MessageUtils;

public class ThirdPartyNotifyClickActivity extends Activity {
    private static final String TAG = "ThirdPartyNotifyClickActivity";

    /**
     * Created in onCreate only after the foreground check fails, so it stays null when the launch
     * intent was a foreground notification; onNewIntent checks for that.
     */
    AHPushBaseNotifyClickHandler ahPushBaseNotifyClickHandler;

    /**
     * Returns true only when the intent_from extra equals foreground_notification, and the caller
     * then skips normal parsing. Calling equals on the constant means a missing extra (null) just
     * yields false.
     */
    private boolean handleForegroundMsg(Intent intent) {
        boolean isForegroundMsg = false;
        String fromRaw = intent.getStringExtra("intent_from");
        if ("foreground_notification".equals(fromRaw)) {
            isForegroundMsg = true;
            AHPushListenerMgr.getInstance().onNoticationClicked(this, intent);
            // Finish is posted 500 ms later on the main looper, so the screen stays alive briefly
            // after the listener call returns.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
        return isForegroundMsg;
    }

    /**
     * The router resolves aJumpUrl into a target intent stored under bundle_intent, and
     * is_third_channel is set to true. The push id, tag and url extras are added only when all
     * three are non-empty, so a message missing any one of them carries none. With no
     * IRouterProvider registered, the method returns before the listener manager is called and the
     * click is dropped.
     */
    final void sendClickIntentToReceiver(String aJumpUrl, String pushId, String tag, String url) {
        // This method never sends the intent as a broadcast; it is handed directly to the listener
        // manager below.
        Intent intent = new Intent("action.selvodor.push.notification.click");
        IRouterProvider routerProvider = AHProviderContainer.getInstance().get(IRouterProvider.class);
        if (routerProvider == null) {
            return;
        }
        intent.putExtra("bundle_intent",
                routerProvider.getIntent(this, aJumpUrl, false));
        intent.putExtra("is_third_channel", true);
        if (!TextUtils.isEmpty(pushId) && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(url)) {
            intent.putExtra("bundle_message_push_id", pushId);
            intent.putExtra("bundle_message_tag", tag);
            intent.putExtra("bundle_message_url", url);
        }
        AHPushListenerMgr.getInstance().onNoticationClicked(this, intent);
    }

    /**
     * Applies the shared static helper, then sets the same light-status-bar and fullscreen-layout
     * flags again on this window.
     */
    private void setTranslucentStatus() {
        setTranslucentStatus(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * All work is posted to the UI thread, so this can be called from any thread. A null message
     * gets only a toast.
     */
    public void handleMessage(final AHPushMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    sendClickIntentToReceiver(message.getNotificationJumpUrl(), message.pushId, message.tag, message.getUrl());
                } else {
                    MessageUtils.showToast("暂不支持此功能,请到应用内查看");
                }

                // A 10-second fallback finish; the isFinishing check skips it if the onPause timer
                // or another path has already closed the screen.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, 10 * 1000);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // Foreground notifications return here, before the theme, layout and handler are set up.
        if (handleForegroundMsg(getIntent())) {
            return;
        }
        ThirdPushBootActivityConfig bootActivityConfig = AHProviderContainer.getInstance().get(ThirdPushBootActivityConfig.class);
        // Theme and layout apply only when the registered config gives a positive layout id; the
        // default ThirdPushBootActivityConfig returns 0, so with it nothing changes here.
        if (bootActivityConfig != null && bootActivityConfig.getLayout() > 0) {
            if (bootActivityConfig.getTheme() > 0) {
                setTheme(bootActivityConfig.getTheme());
            }
            if (bootActivityConfig.getLayout() > 0) {
                setContentView(bootActivityConfig.getLayout());
            }
        }
        ahPushBaseNotifyClickHandler = new AHPushBaseNotifyClickHandler() {
            @Override
            public void onMessageParse(AHPushMessage ahPushMessage) {
                handleMessage(ahPushMessage);
            }
        };
        // The handler receives the launch intent, and its onMessageParse override routes any
        // parsed message into handleMessage.
        ahPushBaseNotifyClickHandler.onCreate(this, getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching the existing instance gets the same foreground check; otherwise it
        // goes to the handler if one was created.
        if (handleForegroundMsg(intent)) {
            return;
        }

        if (ahPushBaseNotifyClickHandler != null) {
            ahPushBaseNotifyClickHandler.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause schedules a finish one second later unless the screen is already finishing.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }

            }
        }, 1000);
    }

    /**
     * Static so any activity can use it: lays content out under the status bar, switches status
     * bar icons to the dark style and makes the bar colour transparent.
     */
    public static void setTranslucentStatus(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int opt = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(opt);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
