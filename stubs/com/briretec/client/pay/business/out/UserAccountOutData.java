// Stand-in for the app's Alipay payment module (billing service, not rebuilt): the bound pay account, if any.
package com.briretec.client.pay.business.out;

public class UserAccountOutData {
    public Object model;
}
