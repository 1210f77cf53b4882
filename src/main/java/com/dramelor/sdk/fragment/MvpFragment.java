package com.dramelor.sdk.fragment;

import app.mvp.BasePresenter;
import app.mvp.BaseModel;
import app.mvp.IView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds a presenter and attaches this fragment to it as the view when the fragment is created and
 * when its view is created, then detaches it when the view is destroyed. The presenter must be set
 * through setPresenter before super.onCreate runs, because every attach and detach is skipped
 * while it is null.
 */
public abstract class MvpFragment<M extends BaseModel, V extends IView, P extends BasePresenter<V, M>> extends BaseFragment implements IView {
    public P presenter;


    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null presenter nothing is attached here; the getPresenter call returns the same
        // field, so the reassignment keeps the same object.
        if (null != presenter) {
            presenter = getPresenter();
            presenter.attachView((V) this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null != presenter) {
            // Attaches again for each new view, because onDestroyView detaches on every view
            // teardown while the fragment itself may survive.
            presenter.attachView((V) this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Detaching before super.onDestroyView means the presenter drops this view before the
        // widgets are torn down.
        if (null != presenter) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }
}
