package com.taobao.selvodor.business.out;

import java.util.Map;

/**
 * 医学生身份
 */
public class MedicalStudent {

    /**
     * 学校名称
     */
    public String school;

    /**
     * 就读专业
     */
    public String major;

    /**
     * 学历层次
     */
    public String education;

    /**
     * 学生证
     */
    public Map<String, String> studentIdentityImgUrl;

}
