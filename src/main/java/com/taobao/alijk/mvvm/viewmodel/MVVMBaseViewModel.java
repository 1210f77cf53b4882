/*
 * Base view model that owns a model produced by the subclass, registers itself as that model's
 * data and session listener, and turns model callbacks into LiveData for the view. Every data
 * outcome hides loading, shows content and sets a numeric response state; an invalid session
 * instead raises the login-page flag. LiveData.setValue must run on the main thread, so model
 * callbacks must arrive there. The nested Factory creates subclasses by reflection, passing the
 * Application and a Bundle.
 */
package com.taobao.alijk.mvvm.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.taobao.alijk.mvvm.ResponseState;
import com.taobao.alijk.mvvm.contract.MVVMBaseContract;
import com.taobao.diandian.util.TaoLog;

import java.lang.reflect.Constructor;

import mtopsdk.mtop.domain.MtopResponse;

public abstract class MVVMBaseViewModel<M extends MVVMBaseContract.IModel> extends AndroidViewModel implements MVVMBaseContract.IDataListener, MVVMBaseContract.ISessionListener, MVVMBaseContract.IViewModel {

    protected MutableLiveData<Object> mMainLiveData = new MutableLiveData<>();
    protected MutableLiveData<Boolean> mIsShowContent = new MutableLiveData<>();
    protected MutableLiveData<Boolean> mIsShowLoading = new MutableLiveData<>();
    protected MutableLiveData<Boolean> mIsShowLoginPage = new MutableLiveData<>();
    /**
     * Codes set in this class are 0 for changed data, 1 for empty, 2 for an error carrying the
     * response, and 3 for a network error; the list subclass adds 4 and 5.
     */
    protected MutableLiveData<ResponseState> mResponseState = new MutableLiveData<>();

    /**
     * Starts as the Bundle passed by the factory and can be replaced later through setArguments.
     */
    private Bundle mArguments;

    protected M mModel;

    public MVVMBaseViewModel(Application application, Bundle bundle) {
        super(application);
        mArguments = bundle;
        // produceModel runs inside this constructor, before any subclass field initializers, so it
        // must not depend on subclass fields, and it must not return null because the next lines
        // call methods on the result.
        mModel = produceModel();
        mModel.setDataListener(this);
        mModel.setSessionListener(this);
    }
    public Bundle getArguments() {
        return mArguments;
    }

    public void setArguments(Bundle arguments) {
        mArguments = arguments;
    }

    @Override
    public void notifyDataChanged() {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "notifyDataChanged");
        // All four outcome handlers set the same loading and content flags and differ only in the
        // state code and error payload.
        mIsShowLoading.setValue(false);
        mIsShowContent.setValue(true);
        mResponseState.setValue(new ResponseState(0));
    }

    @Override
    public void notifyDataEmpty() {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "notifyDataEmpty");
        mIsShowLoading.setValue(false);
        mIsShowContent.setValue(true);
        mResponseState.setValue(new ResponseState(1));
    }

    @Override
    public void notifyDataOnError(MtopResponse error) {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "notifyDataOnError");
        mIsShowLoading.setValue(false);
        mIsShowContent.setValue(true);
        mResponseState.setValue(new ResponseState(2, error));
    }

    @Override
    public void notifyNetError() {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "notifyNetError");
        mIsShowLoading.setValue(false);
        mIsShowContent.setValue(true);
        mResponseState.setValue(new ResponseState(3));
    }

    @Override
    public void onDestroy() {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "onDestroy");
        // The model's own cleanup is delegated from here.
        mModel.onDestroy();
    }

    @Override
    public void requestData() {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "requestData");
        mModel.request();
    }

    @Override
    public void requestDataAndShowLoading() {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "requestDataAndShowLoading");
        // The loading flag set here is cleared by whichever notify method the model calls next.
        mIsShowLoading.setValue(true);
        mModel.request();
    }

    @Override
    public void setMainLiveData(Object liveData) {
        // This publishes arbitrary screen data and has the same main-thread requirement as the
        // other setters.
        this.mMainLiveData.setValue(liveData);
    }

    @Override
    public MutableLiveData getMainLiveData() {
        return mMainLiveData;
    }

    @Override
    public MutableLiveData getIsShowContent() {
        return mIsShowContent;
    }

    @Override
    public MutableLiveData getIsShowLoading() {
        return mIsShowLoading;
    }

    @Override
    public MutableLiveData getIsShowLoginPage() {
        return mIsShowLoginPage;
    }

    @Override
    public MutableLiveData getResponseState() {
        return mResponseState;
    }

    public M getModel() {
        return mModel;
    }

    @Override
    public void notifySessionInvalid() {
        TaoLog.Logi("[MVVM]|[ViewModel]|" + getClass().getSimpleName(), "notifySessionInvalid");
        // Only loading and the login page change; the response state and content flag keep their
        // previous values, and nothing here resets the login flag to false.
        mIsShowLoading.setValue(false);
        mIsShowLoginPage.setValue(true);
    }

    protected abstract M produceModel();

    /**
     * Each ViewModel this factory creates receives the same Application and Bundle captured at
     * construction.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;

        private final Bundle mBundle;

        public Factory(@NonNull Application application, Bundle bundle) {
            mApplication = application;
            mBundle = bundle;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                // The target class must declare a constructor taking exactly (Application,
                // Bundle). A missing constructor, or any exception from the constructor including
                // produceModel, is printed and rethrown as a RuntimeException.
                Constructor<T> constructor = modelClass.getDeclaredConstructor(Application.class,Bundle.class);
                // Exceptions thrown inside the constructor reach the catch block wrapped in an
                // InvocationTargetException, so the real cause is nested one level deeper.
                T ret = constructor.newInstance(mApplication,mBundle);
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }
}
