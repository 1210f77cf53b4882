package com.briretec.llm.assistant.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.briretec.inspect.boot.Booter;
import com.briretec.inspect.eventbus.OperationEvent;
import com.briretec.llm.assistant.launch.sub.SplashGuidanceFragment;
import com.briretec.llm.assistant.launch.sub.SplashPromoFragment;
import com.briretec.llm.assistant.main.network.model.SplashPromoOutData;
import com.briretec.llm.assistant.main.splash.SplashGuidanceManager;
import com.briretec.llm.assistant.main.splash.SplashPromoManager;
import com.taobao.selvodor.GlobalConfig;

import de.greenrobot.event.EventBus;

/**
 * The launcher and the entry for links from outside (the router's intents, WeChat): shows the
 * splash promo or the guidance pages when their managers say so, then runs the boot, whose
 * HomeScreenTask opens the home screen once the splash ends. A link it was opened with is kept
 * for the home screen to open.
 */
public class DrEntryActivity extends AppCompatActivity {

    private static final long DEFAULT_PROMO_SECONDS = 3;
    private static boolean sBooted;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean showingGuidance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        showSplash(content.getId());
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            LocalDataUtils.setOuterChainUrl(intent.getDataString());
            LocalDataUtils.setOuterFrom(intent.getStringExtra("outer_from"));
        } else {
            intent = null;
        }
        Booter.addBootFinishListener(() -> {
            EventBus.getDefault().post(new Booter.BootFinishEvent());
            runOnUiThread(this::finish);
        });
        // The first boot of the process is the cold one; later entries (a link while the app
        // runs) only bring the home screen back.
        if (!sBooted) {
            sBooted = true;
            Booter.setColdBoot();
        }
        Booter.normalBoot(intent);
    }

    private void showSplash(int containerId) {
        Fragment splash = null;
        SplashPromoOutData promo = SplashPromoManager.INSTANCE.get();
        if (promo != null) {
            SplashPromoManager.markPromoStart();
            splash = new SplashPromoFragment();
            long seconds = promo.getDisplayDuration() > 0 ? promo.getDisplayDuration() : DEFAULT_PROMO_SECONDS;
            handler.postDelayed(this::endSplash, seconds * 1000);
        } else if (!GlobalConfig.getVersion().equals(SplashGuidanceManager.getVersion())) {
            SplashGuidanceManager.markPromoStart();
            showingGuidance = true;
            splash = new SplashGuidanceFragment();
        }
        if (splash != null) {
            getSupportFragmentManager().beginTransaction().replace(containerId, splash).commitNow();
        }
    }

    /** Type 1: the promo was clicked (its link is stored); type 2: the guidance was read. */
    public void onEventMainThread(OperationEvent event) {
        endSplash();
    }

    private void endSplash() {
        handler.removeCallbacksAndMessages(null);
        if (SplashPromoManager.isShowingPromo()) {
            SplashPromoManager.markPromoFinish();
        }
        if (showingGuidance) {
            showingGuidance = false;
            SplashGuidanceManager.saveVersion();
            SplashGuidanceManager.markPromoFinish();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
