/*
 * Broadcasts app background and foreground transitions to registered observers. The observer list
 * is only touched on the main thread: add and remove hop there when called from elsewhere, and the
 * notify methods refuse any other thread, so no lock is taken around the ArrayList.
 */
package com.briretec.behavior.x.event;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AppEventListener {

    /**
     * The nested holder creates the single instance the first time instance() is used.
     */
    public static class Holder {
        private static AppEventListener INSTANCE = new AppEventListener();

        private Holder() {}
    }

    public static AppEventListener instance() {
        return Holder.INSTANCE;
    }

    private ArrayList<Observer> observers = new ArrayList<Observer>();

    private AppEventListener() {

    }

    private boolean isMainThread() {
        return (Looper.getMainLooper().getThread() == Thread.currentThread());
    }

    /**
     * Runs inline on the main thread. From any other thread the work is queued, so an observer
     * added from a worker can miss a notification sent before the post runs.
     */
    private void runOnMain(Runnable runnable) {
        if (this.isMainThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public void addObserver(Observer ob) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                observers.add(ob);
            }
        });
    }

    public void removeObserver(Observer ob) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                observers.remove(ob);
            }
        });
    }

    /**
     * Throws IllegalStateException off the main thread, so observers is iterated only on the
     * thread that changes it.
     */
    private void checkThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException();
        }
    }

    public void notifyBackground(Activity activity) {
        checkThread();

        for (Observer ob : observers) {
            ob.onBackground(activity);
        }
    }

    public void notifyForeground(Activity activity) {
        checkThread();

        for (Observer ob : observers) {
            ob.onForeground(activity);
        }
    }

    public interface Observer {
        void onBackground(Activity activity);

        void onForeground(Activity activity);
    }
}
