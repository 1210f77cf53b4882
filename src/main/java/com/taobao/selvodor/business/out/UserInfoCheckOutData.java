/*
 * User profile returned by the user info check: identity and contact fields, authentication state
 * and role as integers, one sub-object per professional identity, department ids and names, and
 * membership data. It implements IMTOPDataObject so it can be carried as an MTOP data object.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class UserInfoCheckOutData implements IMTOPDataObject {
    public String name;
    public String identityCode;
    public String departName;
    public String userPicUrl;
    public String phone;
    public String doctorTitle;
    public String hospitalName;
    public String email;
    public int authState;//认证状态
    public String userNick;
    /**
     * This class sets none of the four identity objects, so any of them may be null.
     */
    public MedicalStudent medicalStudent;
    public Nurse nurse;
    public Pharmacist pharmacist;
    public OtherDoctor otherDoctor;
    public int userRole;// 用户角色

    public String enterPageUrl;

    public String firstStDepartId;
    public String firstStDepartName;
    public String secondStDepartId;
    public String secondStDepartName;

    /**
     * The membership flag defaults to false, while the flags below are stored as the string
     * "false" rather than as booleans.
     */
    public boolean isVip = false;

    //会员到期日期
    public String endDate = "";

    //是否是第一次登录 默认false
    public String whetherFirstLogin = "false";

    //是否要打开新的会员功能 默认false
    public String whetherOpenVipFunction = "false";

    /**
     * 关注的科室
     */
    public String concernedDeptSelected;

    /**
     * 是否邀请过其他人
     */
    public String whetherInvite;
    /**
     * 会员状态模块
     */
    public MemberModule memberModule;

}
