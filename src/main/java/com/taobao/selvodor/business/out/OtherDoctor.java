/*
 * Identity details for other doctors (students excluded): the workplace and the work department.
 */
package com.taobao.selvodor.business.out;

/**
 * 其他医生身份（在校生除外）
 */
public class OtherDoctor {
    public String workplace;
    public String workDepartment;
}
