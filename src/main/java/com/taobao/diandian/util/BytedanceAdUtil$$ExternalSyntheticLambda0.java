/*
 * A Runnable that chooses one of eight static no-argument calls by the integer id fixed at
 * construction, so one class can serve several callbacks that take nothing and return nothing.
 */
package com.taobao.diandian.util;

import com.briretec.inspect.task.DebugToolsConfigTask;
import com.briretec.llm.assistant.main.home.MainActivity;
import com.briretec.llm.assistant.main.splash.SplashGuidanceManager;
import com.briretec.llm.assistant.main.splash.SplashPromoManager;
import com.idlefish.flutterboost.containers.FlutterBoostFragment;

import io.flutter.embedding.android.FlutterImageView;

public final /* synthetic */ class BytedanceAdUtil$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ int id;

    public /* synthetic */ BytedanceAdUtil$$ExternalSyntheticLambda0(int i) {
        this.id = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Ids 0 through 6 each map to one call. Any other value, negative ones included, falls to
        // the default branch. Id 0 runs BytedanceAdUtil.runInitSdk on whatever thread runs this
        // Runnable.
        switch (this.id) {
            case 0:
                BytedanceAdUtil.runInitSdk();
                return;
            case 1:
                DebugToolsConfigTask.$r8$lambda$z8SkHZBghVckXQlNv3l13COzvSM();
                return;
            case 2:
                MainActivity.$r8$lambda$zkhpgore4bRSH0BXJleB2g1_trQ();
                return;
            case 3:
                SplashGuidanceManager.$r8$lambda$MC8HztlvZcfNOgMyMzOz6s9_ijs();
                return;
            case 4:
                SplashPromoManager.$r8$lambda$UJrAOmNGXcbzBtB6CzLETUBbnGU();
                return;
            case 5:
                FlutterBoostFragment.$r8$lambda$DlTf8RnCFPkVFmJzove_ZYYLJmg();
                return;
            case 6:
                FlutterBoostFragment.$r8$lambda$3T5mnHxWBAX_dRNyoQzElB5mqBM();
                return;
            default:
                FlutterImageView.$r8$lambda$cgXUxuB3_DdMqkKoGcZporFJ6fg();
                return;
        }
    }
}
