// Stand-in for the PHA container SDK (outside code, a host): the fragment that shows a PHA app's page.
package com.taobao.pha.core.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.taobao.pha.core.ui.view.IPageView;

public class AppFragment extends Fragment {
    private IPageView pageView;

    public void setPageView(IPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = pageView == null ? null : pageView.getView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
