/*
 * Shows the result of a scanned drug code. onCreate reads the code and the user type from the
 * intent, builds a ListView with a header for the drug's fields and a footer holding an empty-flow
 * view, then requests the details with the current location. onSuccess fills the header, saves a
 * scan-history entry and loads the returned flow records into the list. onError shows an error
 * view and logs the user out when the return code is "1010". onDestroy detaches this activity from
 * the business object before destroying it.
 */
package com.taobao.alijk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.briretec.client.uitils.MessageUtils;
import com.briretec.llm.assistant.main.R;
import com.taobao.alijk.adapter.DrugDetailListAdapter;
import com.taobao.selvodor.base.InBaseActivity;
import com.taobao.selvodor.business.DrugDetailBusiness;
import com.taobao.alijk.business.out.DrugDetailOutData;
import com.taobao.alijk.business.out.DrugFlowOutData;
import com.taobao.alijk.location.LocationManager;
import com.taobao.alijk.location.data.DdtLocation;
import com.taobao.alijk.login.LoginManager;
import com.taobao.alijk.model.ScanCodeHistoryItem;
import com.taobao.alijk.utils.InspectionDataManager;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 扫码结果详情
 */
@Route(path = "/drug/detail")
public class DrugDetailActivity extends InBaseActivity implements IRemoteBusinessRequestListener {

    /**
     * intent key
     */
    public static final String KEY_INTENT_BUNDLE_CODE = "code";

    /**
     * 没有权限错误码
     */
    public static final String RET_CODE_PERMISSION_DENIED = "1010";

    /**
     * intent extra
     * 用户类型
     */
	private String mUserType;

    /**
     * 详情列表listview
     */
    private ListView mListView;

    /**
     * adapter
     */
    private DrugDetailListAdapter mAdapter;

    /**
     * 列表数据
     */
    private List<DrugFlowOutData> mListData = new ArrayList<DrugFlowOutData>();

    /**
     * business
     */
    private DrugDetailBusiness mBusiness;


    /**
     * Read from the "code" intent extra; it stays null when the extra is absent and is sent and
     * saved as it is.
     */
    private String mDrugCode;
    private TextView mDrugNameTv;
    private TextView mManufacturerTv;
    private TextView mDrugCodeTv;
    private TextView mLicenseNumberTv;
    private TextView mProductionDateTv;
    private TextView mProductionBatchTv;
    private TextView mPrepnTypeTv;
    private TextView mSpecificationsTv;
    private TextView mPkgSpecTv;
    private TextView mExpiryDateTv;

    /**
     * This view lives inside the list footer, so the footer row always stays in the list and only
     * this inner layout is shown or hidden.
     */
    private View mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBar(R.string.selvodor_in_portal_drug_detail_layout_title);
        setContentView(R.layout.selvodor_inspection_activity_drug_detail_layout);
        // The order matters: the code must be read before requestData, the views must exist before
        // any callback writes to them, and the listener must be set before the request starts.
        initData();
        initView();
        initBusiness();
        showLoading();
        requestData();
    }

    private void initData() {
        Intent intent = getIntent();
        // With no intent, mUserType and mDrugCode stay null.
        if (null != intent) {
        	mUserType = intent.getStringExtra("userType");
            mDrugCode = intent.getStringExtra(KEY_INTENT_BUNDLE_CODE);
        }
    }

    private void initView() {
    	mListView = (ListView) findViewById(R.id.selvodor_inspection_drug_detail_listview);
    	LayoutInflater inflater = LayoutInflater.from(this);
    	View headerView = inflater.inflate(R.layout.selvodor_inspection_activity_drug_detail_header, null);
    	mDrugNameTv = (TextView) headerView.findViewById(R.id.selvodor_inspection_drug_detail_name);
    	mManufacturerTv = (TextView) headerView.findViewById(R.id.selvodor_inspection_drug_detail_manufacturer);
    	mDrugCodeTv = (TextView) headerView.findViewById(R.id.selvodor_inspection_drug_detail_drug_code);
    	mLicenseNumberTv = (TextView) headerView.findViewById(R.id.selvodor_inspection_drug_detail_license_number);
    	mProductionDateTv = (TextView) headerView.findViewById(R.id.selvodor_inspection_drug_detail_production_date);
    	mProductionBatchTv = (TextView) headerView.findViewById(R.id.selvodor_inspection_drug_detail_production_batch);
    	mPrepnTypeTv = (TextView) headerView.findViewById(R.id.selvodor_inspection_drug_detail_prepn_type);
    	mSpecificationsTv = (TextView) headerView.findViewById(R.id.selvodor_inspection_drug_detail_specifications);
    	mPkgSpecTv = (TextView) headerView.findViewById(R.id.selvodor_inspection_drug_detail_pkg_spec);
    	mExpiryDateTv = (TextView) headerView.findViewById(R.id.selvodor_inspection_drug_detail_expiry_date);
    	// The header and footer are added before setAdapter, which older Android versions require
    	// for header views.
    	mListView.addHeaderView(headerView);
    	View footerView = inflater.inflate(R.layout.selvodor_inspection_activity_drug_detail_flow_empty, null);
    	mEmptyView = footerView.findViewById(R.id.selvodor_inspection_drug_detail_flow_empty_layout);
    	mListView.addFooterView(footerView);
        // The adapter holds the same mListData object, so the clear and addAll in onSuccess change
        // what it shows once notifyDataSetChanged runs.
        mAdapter = new DrugDetailListAdapter(this,mListData);
        mListView.setAdapter(mAdapter);
    }

    private void initBusiness() {
        mBusiness = new DrugDetailBusiness();
        mBusiness.setRemoteBusinessRequestListener(this);
    }

    private void requestData() {
        // Coordinates are turned into strings by concatenation, for example a longitude of 120.1
        // becomes "120.1"; without a location, two empty strings are sent instead.
        DdtLocation location = LocationManager.getInstance().getLbsLocation();
        if(null!=location) {
            this.mBusiness.requestDrugDetail(mDrugCode, location.getLongitude() + "",
                    location.getLatitude() + "");
        } else {
            this.mBusiness.requestDrugDetail(mDrugCode, "", "");
        }
    }

    @Override
    public void onError(RemoteBusiness business, Object context, int requestType,
            MtopResponse response) {
        dismissLoading();
        hideAllExceptionView();
        showErrorView(response.getRetMsg());
        // Return code "1010" toasts the server message and logs out, in addition to the error view
        // already shown.
        if (RET_CODE_PERMISSION_DENIED.equals(response.getRetCode())) {
            //没有权限, 退出登录,重新登录显示界面
            MessageUtils.showToast(response.getRetMsg());
            LoginManager.getInstance().logout();
        }
    }




    @Override
    public void onSuccess(RemoteBusiness business, Object context, int requestType, Object result) {
        dismissLoading();
        hideAllExceptionView();
        // A null result shows the error view without a message.
        if(result == null) {
            showErrorView();
        } else {
            // The result is cast directly; a null drugInfo also falls through to the error view
            // after the block.
            DrugDetailOutData outData = (DrugDetailOutData) result;
            DrugDetailOutData.DrugInfo info = outData.drugInfo;
            if(null != info){
                // The tracking event carries the server-returned code and the manufacturer.
                TBS.Ext.commitEvent("Page_Selvodor_MSFX_ScanCode_Result",2001,null,null,null,
                        "code=" + outData.code,"entName=" + info.manufacturer);
                mDrugNameTv.setText(info.drugName);
                mManufacturerTv.setText(info.manufacturer);
                // The header shows the code returned by the server, while the history entry below
                // stores the code taken from the intent.
                mDrugCodeTv.setText(outData.code);
                mLicenseNumberTv.setText(info.licenseNumber);
                mProductionDateTv.setText(info.productionDate);
                mProductionBatchTv.setText(info.productionBatch);
                mPrepnTypeTv.setText(info.prepnType);
                mSpecificationsTv.setText(info.specifications);
                mPkgSpecTv.setText(info.pkgSpec);
                mExpiryDateTv.setText(info.expiryDate);

                ScanCodeHistoryItem scanCodeHistory = new ScanCodeHistoryItem();
                scanCodeHistory.code = mDrugCode;
                scanCodeHistory.name = info.drugName;
                // A history entry is saved, under the user type, on every load that returns drug
                // info.
                InspectionDataManager.getInstance().saveScanCodeHistory(scanCodeHistory, mUserType);

                // When flows are present they replace the list contents and the empty view is
                // hidden; when the list is null or empty, mListData is left as it was and the
                // empty view is shown.
                if (null != outData.codeQueryFlows && outData.codeQueryFlows.size() > 0) {
                    mListData.clear();
                    mListData.addAll(outData.codeQueryFlows);
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                mListView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
                // Returning here skips the error view that is shown when drugInfo is null.
                return;
            }
            showErrorView();
        }
    }


    @Override
    public void onDestroy() {
        // Clearing the listener first keeps late callbacks from reaching the finishing activity,
        // and nulling the field keeps a second onDestroy from destroying it twice.
        if (null != mBusiness) {
            mBusiness.setRemoteBusinessRequestListener(null);
            mBusiness.destroy();
            mBusiness = null;
        }

        super.onDestroy();
    }
}
