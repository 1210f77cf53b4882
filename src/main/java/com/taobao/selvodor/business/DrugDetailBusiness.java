/*
 * Wraps four drug-trace calls: a barcode lookup with location, a region list by level, an
 * inspection code check and the saving of that check. Each method fills its own input object,
 * fixes the API name and version, and hands it to startRequest. It also passes the output class
 * and its own request-type constant, numbered 1 to 4. The RemoteBusiness from startRequest is
 * returned to the caller.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.in.DrugDetailInData;
import com.taobao.selvodor.business.in.GoodsDetailInData;
import com.taobao.selvodor.business.in.RegionListInData;
import com.taobao.alijk.business.out.DrugDetailOutData;
import com.taobao.selvodor.business.out.GoodsDetailOutData;
import com.taobao.selvodor.business.out.RegionListOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class DrugDetailBusiness extends BaseRemoteBusiness {
    public static final String API_QUERY_DRUG_DETAIL = "mtop.briretec.code.drug.code.codequerywithlocationnew";
    public static final int REQUEST_TYPE_QUERY_DRUG_DETAIL = 1;

    public static final String API_GET_REGION_LIST = "mtop.briretec.trace.seller.channel.getRegionList";
    public static final int REQUEST_GET_REGION_LIST = 2;

    public static final String API_GET_CHECK_CODE = "mtop.briretec.trace.seller.inspection.checkcode";
    public static final int REQUEST_GET_CHECK_CODE = 3;

    public static final String API_GET_SAVE_CODE = "mtop.briretec.trace.seller.inspection.savecheckcode";
    public static final int REQUEST_GET_SAVE_CODE = 4;

    /**
     * NEED_ECODE is not set, so the input object keeps its default; barcode, longitude and
     * latitude are copied straight into public fields without checks.
     */
    public RemoteBusiness requestDrugDetail(String barcode, String longitude, String latitude) {
        DrugDetailInData inData = new DrugDetailInData();
        inData.setAPI_NAME(API_QUERY_DRUG_DETAIL);
        inData.setVERSION("1.0");
        inData.code = barcode;
        inData.longitude = longitude;
        inData.latitude = latitude;
        return startRequest(inData, DrugDetailOutData.class, REQUEST_TYPE_QUERY_DRUG_DETAIL);
    }

    /**
     * level is sent as the int given, with no range check here.
     */
    public RemoteBusiness requestRegionList(int level) {
        RegionListInData inData = new RegionListInData();
        inData.setAPI_NAME(API_GET_REGION_LIST);
        inData.setVERSION("1.0");
        inData.level = level;
        return startRequest(inData, RegionListOutData.class, REQUEST_GET_REGION_LIST);
    }

    /**
     * The two inspection calls use version 1.1, unlike the 1.0 lookups above; historyScanId is the
     * same field that requestSaveCode later fills on its own.
     */
    public RemoteBusiness requestCheckCode(String code, String area, String historyScanId) {
        GoodsDetailInData inData = new GoodsDetailInData();
        inData.setAPI_NAME(API_GET_CHECK_CODE);
        inData.setVERSION("1.1");
        inData.code = code;
        inData.area = area;
        inData.historyScanId = historyScanId;
        return startRequest(inData, GoodsDetailOutData.class, REQUEST_GET_CHECK_CODE);
    }

    /**
     * Only historyScanId is set on the GoodsDetailInData, and null is passed as the result class,
     * so no typed reply object is named for this call.
     */
    public RemoteBusiness requestSaveCode(String historyScanId) {
        GoodsDetailInData inData = new GoodsDetailInData();
        inData.setAPI_NAME(API_GET_SAVE_CODE);
        inData.setVERSION("1.1");
        inData.historyScanId = historyScanId;
        return startRequest(inData, null, REQUEST_GET_SAVE_CODE);
    }

    public void test() {

    }
}
