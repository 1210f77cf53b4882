/*
 * Sends a longitude and latitude pair to the mtop address API and returns the RemoteBusiness that
 * the base class builds for it, with DiandianCity as the result class.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.in.GeoInData;
import com.taobao.selvodor.model.DiandianCity;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class AddressHelperBusiness extends BaseRemoteBusiness {

    private static final String s_ADDRESS_POSXY = "mtop.health.getaddressbyposxy";
    private static final String GETUSERADDRESSBYUSERID = "mtop.health.address.getAddressList";

    public static final int s_RT_GetUserAddressByUserId = 20;


    public static final int T_ADDRESS_POSXY = 21;

    public AddressHelperBusiness() {
    }

    /**
     * Both coordinates go into GeoInData as the strings given, with no parsing or range check, and
     * NEED_ECODE is turned off for this call.
     */
    public RemoteBusiness getAddressByPosxy(String longitude, String latitude){
        GeoInData inData = new GeoInData();
        inData.setAPI_NAME(s_ADDRESS_POSXY);
        inData.setNEED_ECODE(false);
        inData.setVERSION("1.0");
        inData.setLatitude(latitude);
        inData.setLongitude(longitude);
        return startRequest(inData, DiandianCity.class, T_ADDRESS_POSXY);
    }
}
