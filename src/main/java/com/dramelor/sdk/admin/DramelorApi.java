/*
 * Declares the SDK's asynchronous data contract. Each query method returns nothing and instead
 * delivers its typed result through the OnLoadListener it is given. Besides the entity loaders and
 * a generic OData loader, it lets callers register listeners for book and site add or remove,
 * sharing and downloads, and it starts mail and permission checks for one Content item.
 * DramelorSDK.getDramelorApiInstance supplies the implementation.
 */
package com.dramelor.sdk.admin;

import com.dramelor.sdk.entry.AbsOdataBean;
import com.dramelor.sdk.entry.Channel;
import com.dramelor.sdk.entry.Column;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Site;
import com.dramelor.sdk.entry.Site_Subject;
import com.dramelor.sdk.entry.Subject_Zh;
import com.dramelor.sdk.http.cnki.OdataBean;
import com.dramelor.sdk.inter.OnSendEmailListener;

public interface DramelorApi {

    public abstract void getContentById(OnLoadListener<Content> listener,String contentID);
    public abstract void getListChannel(OnLoadListener<Channel> listener,String siteId,String subjectSort,int siteChannel,int types);
    public abstract void getListColumn(OnLoadListener<Column> listener,String pId,String types,int id,int iColumnType);
    public abstract void getListSite(OnLoadListener<Site> listener,String cnki_Id,String sSub,int nSiteType,int nType);
    public abstract void getListContent(OnLoadListener<Content> listener, String cnki_Id, String sSub, int IsDescending, int nType);
    /**
     * 获取学科一级二级分类树
     * @param listener
     */
    public abstract void getListSite_Subject(OnLoadListener<Site_Subject> listener);
    /**
     * 热词查询
     * @param listener
     */
    public abstract void getHotWords(OnLoadListener<String> listener);

    public abstract void getContentSubjectList(OnLoadListener<Subject_Zh> listener);

    /**
     * beanType binds T, so the listener receives the same AbsOdataBean subtype that the caller
     * passed in, and one method serves every OData entity.
     */
    public abstract  <T extends AbsOdataBean> void loadOData(T beanType, OnLoadListener<T> listener, OdataBean odataBean);
    /**
     * 添加与收藏监听
     * @param adddelectListener
     */
    public abstract void setOnAdd_Delect_BookListener(OnAddBookListener adddelectListener);
    /**
     * 添加与收藏站点集合监听
     * @param adddelectListener
     */
    public abstract void setOnAdd_Delect_SiteListener(OnAddSiteListener adddelectListener);

    /**
     * 分享监听监听
     * @param shareListener
     */
    public abstract void setOnShareListener(OnShareListener shareListener);
    /**
     * 下载
     * @param downloadListen
     */
    public abstract void setOnDownLoadListen(Content content, OnContentDownLoadListener downloadListen);
    /**
     * 发送邮件
     * @param mail
     * @param content
     */
    public abstract void toSendEmail(String mail, Content content, OnSendEmailListener listener);

    /**
     * Checks access for one Content item, and the outcome arrives only through the
     * PermissionListener callback.
     */
    public abstract  void toCheckPermission(Content content, PermissionListener listener);
}
