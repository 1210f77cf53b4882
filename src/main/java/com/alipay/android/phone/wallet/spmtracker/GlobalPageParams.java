/*
 * Holds trace parameter strings indexed by depth, with a step limit for each slot, and is
 * Parcelable so it can travel inside page info.
 */
package com.alipay.android.phone.wallet.spmtracker;

import android.os.Parcel;
import android.os.Parcelable;

public class GlobalPageParams implements Parcelable {
    public String[] traceParams;
    public int[] traceSteps;
    public static final Parcelable.Creator<GlobalPageParams> CREATOR = new Parcelable.Creator<GlobalPageParams>(){

        @Override
        public final GlobalPageParams createFromParcel(Parcel in) {
            return new GlobalPageParams(in);
        }

        @Override
        public final GlobalPageParams[] newArray(int size) {
            return new GlobalPageParams[size];
        }
    };

    /**
     * A new instance has five slots, each with a null param and step 0.
     */
    public GlobalPageParams() {
        this.traceParams = new String[5];
        this.traceSteps = new int[5];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The arrays are written as strings first, then ints. The Parcel constructor reads them in
        // the same order.
        dest.writeStringArray(this.traceParams);
        dest.writeIntArray(this.traceSteps);
    }

    /**
     * The array lengths come from the parcel, not from the fixed size of five.
     */
    public GlobalPageParams(Parcel src) {
        this.traceParams = src.createStringArray();
        this.traceSteps = src.createIntArray();
    }
}
