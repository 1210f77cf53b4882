/*
 * Declares a two-channel observer registry: one set of observers receives a location with a
 * reverse-geocode result via notify, the other only the location via notify2.
 */
package com.briretec.location.observer;

abstract class ILocationObservable<P, T> {

    //取消订阅
    public abstract void unSubscribe(LocationObserver<P, T> locationObserver);

    public abstract void unSubscribe2(LocationObserver2<P> locationObserver);

    //订阅
    public abstract void subscribe(LocationObserver<P, T> locationObserver);

    public abstract void subscribe2(LocationObserver2<P> locationObserver);

    public abstract void notify(P locationData, T reGeocodeResult);

    public abstract void notify2(P locationData);

    public abstract void onDestroy();
}
