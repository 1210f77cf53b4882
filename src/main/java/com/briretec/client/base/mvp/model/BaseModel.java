/*
 * Base for a model that owns a remote business object, sends one main request through subclass
 * hooks, and routes the callbacks to listeners. The constructor creates the business and registers
 * itself as its listener. request() sends through makeRequest and remembers the returned type, so
 * onSuccess and onError can separate the main response from secondary ones. A successful response
 * with data is saved and then reported as changed, a null one as empty, and errors are split into
 * network, session and backend cases. After onDestroy releases the business and both listeners,
 * callbacks reach no listener.
 */
package com.briretec.client.base.mvp.model;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.briretec.client.base.mvp.MVPConstant;
import com.briretec.client.base.mvp.contract.BaseContract;
import com.taobao.selvodor.business.BaseRemoteBusiness;
import com.taobao.alijk.utils.ResponseUtils;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * M层基类，提高通用行为等
 */
public abstract class BaseModel<K extends BaseRemoteBusiness, T extends BaseContract.IDataListener,
        V extends BaseContract.ISessionListener,
        M extends DianApiInData> implements BaseContract.IModel<T, V>, IRemoteBusinessRequestListener {

    /**
     * Created in the constructor and set to null by onDestroy.
     */
    protected K mBusiness;

    private T mDataListener;
    private V mSessionListener;
    /**
     * Read once from openMock() in the constructor, before subclass field initialisers have run.
     */
    private boolean mMockData = false;
    /**
     * Type returned by the last makeRequest, or -1 in mock mode; it is 0 until the first request.
     */
    private int mainRequestType;
    private M mApiInData;
    private Bundle mArguments;

    public BaseModel(T dataListener, V sessionListener, @Nullable Bundle arguments) {
        mDataListener = dataListener;
        mSessionListener = sessionListener;
        mArguments = arguments;
        // openMock and produceBusiness run before any subclass constructor body, so they must not
        // depend on subclass state.
        mMockData = openMock();
        mBusiness = produceBusiness();
        // Registering this object is what routes business callbacks into onSuccess and onError.
        mBusiness.setRemoteBusinessRequestListener(this);
    }

    public abstract K produceBusiness();

    public abstract M produceApiInData();

    public abstract Object mockData();

    /**
     * @return the requestType
     */
    public abstract int makeRequest(K business, M dianCareApiInData);

    public abstract boolean openMock();

    public void setArguments(Bundle arguments) {
        mArguments = arguments;
    }

    @Nullable
    public Bundle getArguments() {
        return mArguments;
    }

    public K getBusiness() {
        return mBusiness;
    }

    @Override
    public void request() {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"request");
        mApiInData = produceApiInData();
        if (mMockData) {
            // Mock mode sends nothing and calls onSuccess synchronously, with the data taken from
            // mockData().
            mainRequestType = -1;
            onSuccess(null, null, -1, null);
        } else {
            mainRequestType = makeRequest(mBusiness, (M) mApiInData);
        }
    }

    @Override
    public void onDestroy() {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"onDestroy");
        // A second call finds mBusiness null and skips destroy.
        if (mBusiness != null) {
            mBusiness.destroy();
            mBusiness = null;
        }
        mDataListener = null;
        mSessionListener = null;
    }

    @Override
    public void setDataListener(T dataListener) {
        mDataListener = dataListener;
    }

    @Override
    public T getDataListener() {
        return mDataListener;
    }

    @Override
    public void setSessionListener(V sessionListener) {
        mSessionListener = sessionListener;
    }

    @Override
    public V getSessionListener() {
        return mSessionListener;
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object retValue, int requestSource, Object resultObject) {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"onSuccess");
        // In mock mode every success callback is treated as the main one.
        if (isMock() || requestSource == mainRequestType) {
            if (isMock()) {
                resultObject = mockData();
            }
            // A null result reports empty and skips saveRequestData.
            if (resultObject == null) {
                if (mDataListener != null) {
                    mDataListener.notifyDataEmpty();
                }
                return;
            }
            // Data is saved before the notification, so a listener that reads it on
            // notifyDataChanged sees the new values.
            saveRequestData(remoteBusiness, retValue, requestSource, resultObject);

            if (mDataListener != null) {
                mDataListener.notifyDataChanged();
            }
        } else {
            onSuccessForSecondaryRequest(remoteBusiness, retValue, requestSource, resultObject);
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object retValue, int requestSource, MtopResponse mtopResponse) {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"onError|mtopResponse.getRetMsg:" + mtopResponse.getRetMsg());
        // Only the main type is classified; other types go to onFailForSecondaryRequest.
        if (requestSource == mainRequestType) {
            if (ResponseUtils.isNetWorkError(mtopResponse)) {
                //网络错误
                if (mDataListener != null) {
                    mDataListener.notifyNetError();
                }
            } else if (ResponseUtils.isSessionInValid(mtopResponse)) {
                //session失败
                if (mSessionListener != null) {
                    mSessionListener.notifySessionInvalid();
                }
            } else {
                //其他错误
                if (mDataListener != null) {
                    mDataListener.notifyDataOnError(mtopResponse);
                }
            }
        } else {
            onFailForSecondaryRequest(remoteBusiness, retValue, requestSource, mtopResponse);
        }
    }

    /**
     * Public so that subclasses which send their own requests, such as the list model, can mark
     * which type counts as main.
     */
    public void setMainRequestType(int mainRequestType) {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"resetMainRequestTypequest:" + mainRequestType);
        this.mainRequestType = mainRequestType;
    }

    public int getMainRequestType() {
        return mainRequestType;
    }

    public M getApiInData() {
        return mApiInData;
    }

    /**
     * 主请求成功且有数据时保存数据
     * <li/>可以重写此方法
     */
    public void saveRequestData(RemoteBusiness remoteBusiness, Object retValue, int requestSource, Object resultObject) {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"saveRequestData");
    }

    /**
     * Reflects the value fixed at construction, not later openMock results.
     */
    public boolean isMock() {
        return mMockData;
    }

    /**
     * 默认{@link #onSuccess(RemoteBusiness, Object, int, Object)} 中其他RequestType触发的Sucess
     */
    public void onSuccessForSecondaryRequest(RemoteBusiness remoteBusiness, Object retValue, int requestSource, Object resultObject) {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"onSuccessForSecondaryRequest");
    }

    /**
     * 默认{@link #onError(RemoteBusiness, Object, int, MtopResponse)} 中其他RequestType触发的失败
     */
    public void onFailForSecondaryRequest(RemoteBusiness remoteBusiness, Object retValue, int requestSource, MtopResponse mtopResponse) {
        AHLog.Logi(MVPConstant.LOG_MODEL + "|" +getClass().getSimpleName(),"onFailForSecondaryRequest|mtopResponse.getRetMsg:" + mtopResponse.getRetMsg());
    }
}
