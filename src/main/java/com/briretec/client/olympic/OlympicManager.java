/*
 * Starts the monitoring library only in a random sample of launches. init rejects a null
 * application, then rolls a random number against a rate of one in N. N is 1 for debuggable builds
 * and otherwise a value kept in MonitorSharedPreferences, 1000 by default. On success init
 * installs the thread, VM and performance policies, the violation observer and the ANR analyzer.
 * Each sampling call also schedules a fetch of the remote rate three seconds later, which stores
 * it for the next launch rather than the current one.
 */
package com.briretec.client.olympic;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.briretec.client.config.provider.ConfigHelper;
import com.taobao.monitor.olympic.OlympicPerformanceCompat;
import com.taobao.monitor.olympic.OlympicThreadCompat;
import com.taobao.monitor.olympic.OlympicVmCompat;
import com.taobao.monitor.olympic.anr.ANRAnalyzer;
import com.taobao.monitor.olympic.common.Global;
import com.taobao.monitor.olympic.plugins.strictmode.ViolationSubject;
import com.taobao.monitor.olympic.sender.TBSender;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class OlympicManager {

  private static final String OLYMPIC_SAMPLE_KEY = "olympic_sample";
  private static final int DEFAULT_SAMPLE = 1000;

  /**
   * nextFloat lies in [0, 1), so with N = 1000 the chance is 1/1000, or 0.1%, and with N = 1 the
   * test against 1.0 always passes.
   */
  private static boolean condition(Application application) {
    Random rand = new Random();
    float sample = getSample(application);
    return rand.nextFloat() < sample;

  }

  private static float getSample(Application application) {

    // Runs first but only schedules the fetch, so the value read below is the one stored on an
    // earlier launch, or the default.
    getSampleConfig(application);

    int sample = 1000;
    if ((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      sample = 1;
    } else {
      sample = (int) MonitorSharedPreferences.getParam(application.getApplicationContext(), OLYMPIC_SAMPLE_KEY,
          DEFAULT_SAMPLE);
    }

    // A stored 0 gives positive infinity, which every draw falls below, so sampling then admits
    // every launch.
    return 1.0f / sample;

  }

  private static void getSampleConfig(final Context context) {

    // Each call starts its own Timer thread; cancelling it inside the task ends that thread after
    // the single run.
    final Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {
        String sample = ConfigHelper.getConfig("common_config", OLYMPIC_SAMPLE_KEY);
        // Only non-empty all-digit strings are stored, so signs, decimals and blanks leave the
        // saved rate unchanged.
        if (!TextUtils.isEmpty(sample) && TextUtils.isDigitsOnly(sample)) {
          MonitorSharedPreferences.setParam(context.getApplicationContext(), OLYMPIC_SAMPLE_KEY, Integer.valueOf(sample));
        }
        timer.cancel();
      }
    };

    timer.schedule(timerTask, 3000);
  }

  @UiThread
  public static void init(Application application) {

    if (application == null) {

      throw new IllegalArgumentException("Olympic init: application is null");
    }
    // Launches outside the sample return here, before any policy or observer is installed.
    if (!condition(application)) {
      return;
    }

    // 监听 StrictMode violation 事件
    ViolationSubject.instance().setObserver(new TBSender());



    // 开启线程监控
    OlympicThreadCompat.setPolicy(new OlympicThreadCompat.Policy.Builder()
        .detectAll()
        .build());



    // 开启虚拟机监控
    OlympicVmCompat.setPolicy(new OlympicVmCompat.Policy.Builder()
        .detectNonSdkApiUsage()
        .detectContentUriWithoutPermission()
        .detectLeakedClosableObjects()
        .detectLeakedRegistrationObjects()
        .detectLeakedSqlLiteObjects()
        .build());



    // 开启性能监控
    OlympicPerformanceCompat.setPerformancePolicy(new OlympicPerformanceCompat.Policy.Builder()
        .detectAll()
        .build());



    ANRAnalyzer anrAnalyzer = new ANRAnalyzer();
    anrAnalyzer.execute();
  }

  /**
   * Hands the application to the library's global holder as its context, apart from init.
   */
  @UiThread
  public static void setApplication(@NonNull Application application) {
    Global.instance().setContext(application);
  }


}
