/*
 * Process-wide singleton registry that fans location results out to two independent observer sets.
 * notify reaches observers wanting the location plus an LbsAddress, and notify2 reaches those
 * wanting only the location. Both sets are ConcurrentLinkedQueues, so subscribing or unsubscribing
 * from any thread, even during a notify loop, does not throw, and the loop sees a weakly
 * consistent view. Callbacks run on the caller's thread in subscription order.
 */
package com.briretec.location.observer;

import com.briretec.location.LbsAddress;
import com.briretec.location.log.LocationAHMonitor;
import com.amap.api.location.AMapLocation;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class LocationObservable extends ILocationObservable<AMapLocation, LbsAddress> {

    private LocationObservable() {
    }

    public static class Holder {
        /**
         * Created when Holder is first loaded through getInstance; class initialization guarantees
         * a single instance.
         */
        private final static LocationObservable INSTANCE = new LocationObservable();

        private Holder() {
        }
    }

    public static LocationObservable getInstance() {
        return LocationObservable.Holder.INSTANCE;
    }

    // 需要逆地理定位的观察者集合
    private final ConcurrentLinkedQueue<LocationObserver<AMapLocation, LbsAddress>> mNeedLbsAddressObservers = new ConcurrentLinkedQueue<>();

    // 只需要基础定位的观察者的集合
    private final ConcurrentLinkedQueue<LocationObserver2<AMapLocation>> mOnlyAMapLocationObservers = new ConcurrentLinkedQueue<>();

    @Override
    public void onDestroy() {
        LocationAHMonitor.info("LocationObservable onDestroy");
        // Only clears subscribers; the singleton stays usable and later subscriptions work.
        mNeedLbsAddressObservers.clear();
        mOnlyAMapLocationObservers.clear();
    }

    @Override
    public void subscribe(LocationObserver<AMapLocation, LbsAddress> locationObserver) {
        LocationAHMonitor.info("LocationObservable subscribe");
        // Null is skipped because ConcurrentLinkedQueue rejects null elements; the same observer
        // added twice is notified twice.
        if (locationObserver != null) {
            mNeedLbsAddressObservers.add(locationObserver);
        }
    }

    @Override
    public void subscribe2(LocationObserver2<AMapLocation> locationObserver2) {
        LocationAHMonitor.info("LocationObservable subscribe2");
        if (locationObserver2 != null) {
            mOnlyAMapLocationObservers.add(locationObserver2);
        }
    }

    @Override
    public void unSubscribe(LocationObserver<AMapLocation, LbsAddress> locationObserver) {
        LocationAHMonitor.info("LocationObservable remove");
        if (locationObserver != null) {
            // Removes one occurrence, matched by equals.
            mNeedLbsAddressObservers.remove(locationObserver);
        }
    }

    @Override
    public void unSubscribe2(LocationObserver2<AMapLocation> locationObserver2) {
        LocationAHMonitor.info("LocationObservable remove2");
        if (locationObserver2 != null) {
            mOnlyAMapLocationObservers.remove(locationObserver2);
        }
    }

    @Override
    public void notify(AMapLocation aMapLocation, LbsAddress lbsAddress) {
        LocationAHMonitor.info("LocationObservable notify " + mNeedLbsAddressObservers.size());
        for (LocationObserver<AMapLocation, LbsAddress> locationObserver : mNeedLbsAddressObservers) {
            // 单个观察者的异常不影响其他观察者
            if (locationObserver != null) {
                // A failing observer is logged with its exception message and the loop continues;
                // only Exception is caught, so an Error still stops delivery.
                try {
                    locationObserver.onLocationChanged(aMapLocation, lbsAddress);
                } catch (Exception e) {
                    LocationAHMonitor.monitorLog("LocationObservable notify exception：" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void notify2(AMapLocation aMapLocation) {
        LocationAHMonitor.info("LocationObservable notify2 " + mOnlyAMapLocationObservers.size());
        for (LocationObserver2<AMapLocation> locationObserver2 : mOnlyAMapLocationObservers) {
            if (locationObserver2 != null) {
                try {
                    locationObserver2.onLocationChanged(aMapLocation);
                } catch (Exception e) {
                    LocationAHMonitor.monitorLog("LocationObservable notify2 exception：" + e.getMessage());
                }
            }
        }
    }
}
