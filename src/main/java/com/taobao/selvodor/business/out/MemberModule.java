/*
 * Plain data bean for the membership status block: a title, body text, action text and a status
 * string.
 */
package com.taobao.selvodor.business.out;

public class MemberModule {
    public String title;

    public String content;

    public String actionText;

    /**
     * 会员对应的状态
     */
    public String status;
}
