/*
 * Implements the SDK's data API as a lazily created singleton. Advertisement, subject and
 * recommendation lists are fetched over HTTP with OkGo, each request wrapped in its own callback.
 * Monthly and quarterly read-count rankings go through queryOdata, which builds an OdataBean query
 * and hands it to CnkiQuery. The local download and favourite-site lists are read and written
 * through the DAOs in DaoHolder, where a Content's is_inguide value decides which download list it
 * belongs to.
 */
package app.sdk.impl;

import app.database.DaoHolder;
import app.http.cnki.CnkiQuery;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.AbsOdataBean;
import com.dramelor.sdk.entry.Advertisement;
import com.dramelor.sdk.entry.Buy_Subject_Data;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Recommend;
import com.dramelor.sdk.entry.Site;
import com.dramelor.sdk.http.cnki.OdataBean;
import com.dramelor.sdk.inter.SDKApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SdkApiImpl implements SDKApi {

    /**
     * Volatile so that the double-checked locking in getInstance cannot hand another thread a
     * partly constructed object.
     */
    public static volatile SDKApi instance;

    public static SDKApi getInstance() {
        if (instance == null) {
            synchronized (SdkApiImpl.class) {
                if (instance == null) {
                    instance = new SdkApiImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void getAdvertisementHomeList(OnLoadListener<Advertisement> loadListener) {
        OkGo.<String>get("http://api.publisher.example/cma/app/advert/get/home.html")
            .execute(new HomeAdLoadCallback(this,loadListener));
    }

    @Override
    public void getAdvertisementRead(final OnLoadListener<Advertisement> loadListener) {
        OkGo.<String>get("http://api.publisher.example/cma/app/advert/get/read.html")
            .execute(new ReadAdLoadCallback(this,loadListener));
    }

    @Override
    public void getBuyAllSubject(OnLoadListener<Buy_Subject_Data> loadListener) {
        OkGo.<String>get("http://api.publisher.example/cma/app/order/get/all/subjcet.html")
            .execute(new SubjectLoadCallback(this,loadListener));
    }

    @Override
    public void getListRecommend(OnLoadListener<Recommend> loadListener) {
        // The request sends a fixed pre-encoded parameter plus from=edit; nothing from the caller
        // goes into it.
        OkGo.<String>post("http://staging.portal.example/app/appApi.do")
                .params("param","404CMee8MenE5726TgLVwwCgdXld4V798N3GdqhtQ3W66CK6xXEtgpYwqmaGO9QWrf8VSYqXh1iOxCZIUNMiJ0lrEcTTLKjmTDP+Ai4bxSSY+8b9Cw7W6OeUFYwfm5lHVqL3QVA58KRIlPXxuZbqDA==")
                .params("from","edit")
                .execute(new JsonLoadCallback(this,loadListener));
    }

    @Override
    public void getMonthlyRankingList(final OnLoadListener<Content> loadListener) {
        Content content = new Content();
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = simpleDateFormat.format(date);
        // Year and month come from the same formatted string that serves as the upper bound, so
        // both ends of the range refer to one instant.
        int year = Integer.parseInt(now.split("-")[0]);
        int month = Integer.parseInt(now.split("-")[1]);
        // The month is zero-padded to match the yyyy-MM-dd text, so month 5 becomes 05. Results
        // are ordered by read_num descending and capped at the first 10 rows.
        queryOdata(content,
                loadListener,
                "seniority ge '"+year+"-"+(month<10 ? "0"+month : month)+"-01 00:00:00"+"' and seniority lt '"+now+"' ",
                "read_num desc","",0,10);
    }

    @Override
    public void getQuarterlyRankingList(OnLoadListener<Content> loadListener) {
        Content content = new Content();
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = simpleDateFormat.format(date);
        Calendar cal = Calendar.getInstance();
        // The month is 1-based here; for month 8 the adjustment below gives 8-(7%3)=7, and months
        // 7 and 9 also map to 7.
        int month = cal.get(Calendar.MONTH)+1;
        int year = cal.get(Calendar.YEAR);
        // first month of the current quarter
        month = month-(month-1)%3;
        // Same read_num ordering and 10-row cap as the monthly list, but the range starts on the
        // first day of the quarter's first month.
        queryOdata(content,
                loadListener,
                "seniority ge '"+year+"-"+(month<10 ? "0"+month : month)+"-01 00:00:00"+"' and seniority lt '"+now+"'",
                "read_num desc","",0,10);
    }

    @Override
    public List<Content> getMyDocumentDownloadList() {
        // Without a user id, the local list is not read and null is returned instead of an empty
        // list.
        if (TextUtils.isEmpty(DramelorSDK.getUserId())){
            DramelorManager.Log("未设置userid");
            return null;
        }
        Content content = new Content();
        // is_inguide 2 selects the all-documents list; the guide list uses 1, and a removed item
        // uses 0.
        content.setIs_inguide(2);
        return DaoHolder.getContentDao().query(content);
    }

    @Override
    public List<Content> getMyGuideDownloadList() {
        if (TextUtils.isEmpty(DramelorSDK.getUserId())){
            DramelorManager.Log("未设置userid");
            return null;
        }
        Content content = new Content();
        content.setIs_inguide(1);
        return DaoHolder.getContentDao().query(content);
    }

    /**
     * Synchronized and shared by both ranking queries. It copies the bean's field list and
     * database name into an OdataBean, adds the given filter, order, group and paging, and passes
     * the bean's runtime class to CnkiQuery as the result type.
     */
    public final synchronized <T extends AbsOdataBean> void queryOdata(T t, final OnLoadListener<T> loadListener, String query, String order, String group, int start, int length) {
        OdataBean odataBean = new OdataBean();
        odataBean.fields = t.getFiled();
        odataBean.group = group;
        odataBean.length = length;
        odataBean.order = order;
        odataBean.query = query;
        odataBean.start = start;
        odataBean.type = t.getDbname();
        Class<T> type = (Class<T>) t.getClass();
        CnkiQuery.queryWithoutTag(new ListLoadCallback(this, loadListener),odataBean, type);
    }

    @Override
    public boolean toAddDownLoad(Content content) {
        if (content == null){
            return false;
        }
        // content1 carries only the content id and is the key for both the existence check and the
        // update, so adding the same id again updates the existing row instead of inserting
        // another.
        Content content1 = new Content();
        content1.setContent_id(content.getContent_id());
        // is_inguide: 1 = guide list, 2 = all-documents list
        if ("指南".equals(content.getDoc_type())){
            // This writes to the caller's Content, which afterwards carries the list it was filed
            // under.
            content.setIs_inguide(1);
        }else {
            content.setIs_inguide(2);
        }

        List<Content> list = DaoHolder.getContentDao().query(content1);
        if (list.size() == 0) {
            // isZan is "not null" in tb_download, and null fields are left out of an insert.
            content.setIsZan(content.getIsZan());
            DaoHolder.getContentDao().insert(content);
        } else {
            DaoHolder.getContentDao().update(content, content1);
        }
        return true;
    }

    @Override
    public boolean guideMoveToAll(Content content) {
        try {
            content.setIs_inguide(2);
            Content content1 = new Content();
            content1.setContent_id(content.getContent_id());
            DaoHolder.getContentDao().update(content, content1);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean allMoveToGuide(Content content) {
        // Only items whose doc type equals the guide type can move to the guide list; any other
        // item returns false without touching the database.
        if ("指南".equals(content.getDoc_type())) {
            try {
                content.setIs_inguide(1);
                Content content1 = new Content();
                content1.setContent_id(content.getContent_id());
                DaoHolder.getContentDao().update(content, content1);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean delectContent(Content content) {
        if (content == null){
            return false;
        }
        Content content1 = new Content();
        content1.setContent_id(content.getContent_id());
        // Deleting keeps the row but sets is_inguide to 0. The item then drops out of both lists,
        // whose queries match 1 or 2, while its other fields stay stored.
        content.setIs_inguide(0);
        DaoHolder.getContentDao().update(content, content1);
        return true;
    }


    @Override
    public boolean isInDownLoadAllList(Content content) {
        // Matches on both the id and is_inguide 2, so an item in the guide list, or one set to 0,
        // returns false.
        Content content1 = new Content();
        content1.setIs_inguide(2);
        content1.setContent_id(content.getContent_id());
        return DaoHolder.getContentDao().query(content1).size() != 0;
    }

    @Override
    public boolean isInDownLoadGuideList(Content content) {
        Content content1 = new Content();
        content1.setIs_inguide(1);
        content1.setContent_id(content.getContent_id());
        return DaoHolder.getContentDao().query(content1).size() != 0;
    }

    @Override
    public List<Site> getMySiteList() {
        if (TextUtils.isEmpty(DramelorSDK.getUserId())){
            DramelorManager.Log("未设置userid");
            return null;
        }
        return DaoHolder.getSiteDao().queryAll();
    }

    @Override
    public boolean toLike(Site site) {
        if (site == null){
            return false;
        }
        // A row id of -1 is taken as a failed insert.
        long rowId =DaoHolder.getSiteDao().insert(site);
        return  rowId!=-1;
    }

    @Override
    public boolean delectLike(Site site) {
        if (site == null){
            return false;
        }
        DaoHolder.getSiteDao().delete(site);
        return true;
    }

    @Override
    public boolean isLike(Site site) {
        if (site == null){
            return false;
        }
        return DaoHolder.getSiteDao().query(site).size() != 0;
    }

}
