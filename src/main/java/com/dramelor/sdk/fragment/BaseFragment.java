/*
 * Base fragment that wraps the host activity in a WeakHandler during onCreate and exposes it as
 * mContext, then asks that handler to drop its queued callbacks and messages in onDestroy.
 */
package com.dramelor.sdk.fragment;

import app.util.WeakHandler;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public WeakHandler<Context> weakHandler;
    public Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is read in onCreate, so mContext is only usable from onCreate onward;
        // subclasses that touch mContext must call super.onCreate first.
        weakHandler = new WeakHandler<>(getActivity());
        mContext = weakHandler.getObject();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        weakHandler.removeCallbacksAndMessages(null);
    }
}
