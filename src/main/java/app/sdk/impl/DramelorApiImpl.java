/*
 * Process-wide implementation of the SDK API, reached through a lazily created singleton. Most
 * list lookups build an OData query from an entity's field list and database name and hand it to
 * the query client with a listener wrapper. Hot words, permission checks, e-mail sending and file
 * download go straight through the HTTP library to fixed endpoints. Listeners registered through
 * the setters are kept in public fields. Helper callbacks are constructed with this instance, and
 * the static bridge methods expose its handler, code translation, unzip step and query builder to
 * any code holding an instance.
 */
package app.sdk.impl;

import app.http.cnki.CnkiQuery;
import app.http.cnki.RequestSigner;
import app.util.ContentUtils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.dramelor.sdk.admin.OnAddBookListener;
import com.dramelor.sdk.admin.OnAddSiteListener;
import com.dramelor.sdk.admin.OnContentDownLoadListener;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.admin.OnShareListener;
import com.dramelor.sdk.admin.PermissionListener;
import com.dramelor.sdk.admin.DramelorApi;
import com.dramelor.sdk.entry.AbsOdataBean;
import com.dramelor.sdk.entry.Channel;
import com.dramelor.sdk.entry.Column;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Site;
import com.dramelor.sdk.entry.Site_Subject;
import com.dramelor.sdk.entry.Subject_Zh;
import com.dramelor.sdk.http.cnki.OdataBean;
import com.dramelor.sdk.inter.ILoadFileInterface;
import com.dramelor.sdk.inter.OnSendEmailListener;

import java.io.File;

public class DramelorApiImpl implements DramelorApi {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile DramelorApi instance;
    public OnShareListener onShareListener;
    public OnAddBookListener onAddBookListener;
    public OnAddSiteListener onAddSiteListener;
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked locking: the unsynchronised null test keeps the common path lock-free, and
     * the second test inside the lock stops two racing threads from each creating an instance.
     */
    public static DramelorApi getInstance() {
        if (instance == null) {
            synchronized (DramelorApiImpl.class) {
                if (instance == null) {
                    instance = new DramelorApiImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void getContentById(final OnLoadListener<Content> listener, String id) {
        Content content = new Content();

         // The id is appended as-is to the where clause; with id 42 the query string is content_id
         // =42, and at most 10 rows are requested from offset 0.
         queryOData(content, listener, "content_id =" + id, "", "", 0, 10);
    }

    @Override
    public void getContentSubjectList(OnLoadListener<Subject_Zh> listener) {
        Subject_Zh subject = new Subject_Zh();
        // Subject results pass through SubjectZhListener before reaching the caller; rows are
        // sorted by yb_key ascending, up to 100 in one page.
        queryOData(subject, new SubjectZhListener(this,listener),  "", "yb_key asc", "", 0, 100);
    }

    @Override
    public void getHotWords(OnLoadListener<String> listener) {
        // Not an OData query: a plain GET whose response is handled by HotWordCallback.
        OkGo.get("http://sdk.journals.example/cma/app/statistics/getHotWords").execute(new HotWordCallback(this, listener));
    }

    @Override
    public void getListChannel(OnLoadListener<Channel> listener, String s, String order, int start, int count) {
        Channel channel = new Channel();

        queryOData(channel, listener, s, order, "", start, count);
    }

    @Override
    public void getListColumn(final OnLoadListener<Column> listener, String s, String order, int start, int length) {
        Column column = new Column();
        queryOData(column, listener, s, order, "", start, length);
    }

    @Override
    public void getListContent(final OnLoadListener<Content> listener, String s, String order, int start, int length) {
        Content content = new Content();
        queryOData(content, listener, s, order, "", start, length);
    }

    @Override
    public void getListSite(final OnLoadListener<Site> listener, String s, String order, int start, int length) {
        Site site = new Site();

        queryOData(site, listener, s, order, "", start, length);
    }

    @Override
    public void getListSite_Subject(OnLoadListener<Site_Subject> listener) {
        Site_Subject site = new Site_Subject();

        // No filter, sort or group, and one page of up to 200 rows.
        queryOData(site, listener, "", "", "", 0, 200);
    }

    @Override
    public synchronized <T extends AbsOdataBean> void loadOData(T odataBean, OnLoadListener<T> onLoadListener, OdataBean oData) {
        Class clazz = odataBean.getClass();
        CnkiQuery.queryWithoutTag(new ResourceSearchListener(this, onLoadListener), oData,clazz);
    }

    /**
     * Static pass-throughs that take the instance explicitly, giving code outside this class
     * access to the handler and to the final instance methods below.
     */
    public static Handler getHandler(DramelorApiImpl api) {
        return api.handler;
    }

    public static String translateCode(DramelorApiImpl api, String code) {
        return api.translateCode(code);
    }

    public static void downloadContent(DramelorApiImpl api, ILoadFileInterface.InfoDownLoad load, OnContentDownLoadListener listener) {
        api.downloadContent(load, listener);
    }

    public static <T extends AbsOdataBean> void queryOData(DramelorApiImpl api, T odataBean, OnLoadListener<T> listener, String where, String sort, String group, int start, int count) {
        api.queryOData(odataBean, listener, where, sort, group, start, count);
    }

    /**
     * Maps a server status code to a readable message.
     */
    public final String translateCode(String code) {
        // This default is returned for any code not matched below, including null.
        String msg = "状态码错误";

        if (!TextUtils.isEmpty("code")) {
            if ("-1101".equals(code)) {
                msg = "参数错误";
            } else if ("-1103".equals(code)) {
                msg = "no valid flow setting";
            } else if ("-1104".equals(code)) {
                msg = "资源不正确";
            } else if ("-1105".equals(code)) {
                msg = "concurrent reaches maximum";
            } else if ("-1106".equals(code)) {
                msg = "no valid flow setting";
            } else if ("-1107".equals(code)) {
                msg = "超过一天最大阅读数";
            } else if ("-1108".equals(code)) {
                msg = "超过月度最大阅读数";
            }
        }
        return msg;
    }

    @Override
    public void setOnAdd_Delect_BookListener(OnAddBookListener listener) {
        this.onAddBookListener = listener;
    }

    @Override
    public void setOnAdd_Delect_SiteListener(OnAddSiteListener listener) {
        this.onAddSiteListener = listener;
    }

    @Override
    public void setOnDownLoadListen(Content content, final OnContentDownLoadListener mListener) {
        // The loader supplies the unpacked file path, the zip location and name, and the download
        // URL for this content.
        final ILoadFileInterface.InfoDownLoad load = ContentUtils.createLoader(content);
        File file = new File(load.getUnPassFile());
        if (mListener != null) {
            // Start is reported before the cache check, so a listener sees a start event even when
            // the file is already present.
            mListener.onDonnLoadStart();
        }
        // An unpacked file over 100 bytes counts as already downloaded and succeeds with no
        // request; a missing or smaller file triggers a fresh download.
        if (file.exists() && file.length() > 100) {
            if (mListener != null) {
                mListener.onDownLoadSucceed();
            }
        } else {
            File zip = new File(load.getZipPath(), load.getZipName());

            // The request is tagged contentid, so it can be cancelled through that tag;
            // FileDownLoadCallback receives the zip target, the listener and the loader.
            OkGo
                    .get(load.getDownLoadUrl())
                    .params("contentid", load.getContent().getContent_id(), new boolean[0])
                    .params("type", load.getContent().getDoc_type(), new boolean[0])
                    .params("siteid", load.getContent().getSite_id(), new boolean[0])
                    .params("subjectid", load.getContent().getSubject_id(), new boolean[0])
                    .tag("contentid")
                    .execute(new FileDownLoadCallback(this, load.getZipPath(), load.getZipName(), zip, mListener, load));
        }
    }

    @Override
    public void setOnShareListener(OnShareListener listener) {
        this.onShareListener = listener;
    }

    @Override
    public void toCheckPermission(Content content, PermissionListener listener) {
        // A null content is reported to the listener with code -1 and no request is sent; with a
        // null listener as well, nothing is reported.
        if (content != null) {
            OkGo
                    .get("http://sdk.journals.example/cma/app/resource/down/auth.html")
                    .params("contentid", content.getContent_id(), new boolean[0])
                    .params("type", content.getDoc_type(), new boolean[0])
                    .params("siteid", content.getSite_id(), new boolean[0])
                    .params("subjectid", content.getSubject_id(), new boolean[0])
                    .execute(new PermissionCallback(this, listener, content));
        } else {
            if (listener != null) {
                listener.onCheckPermission(-1, "Content为空");
            }
        }
    }

    @Override
    public void toSendEmail(String address, Content content, OnSendEmailListener listener) {
        // The address is checked before the content, so an empty address is reported even when the
        // content is also null; each failure returns before any request is made.
        if (TextUtils.isEmpty(address)) {
            if (listener != null) {
                listener.onSendEmailError("email为空");
            }
            return;
        }
        if (content == null) {
            if (listener != null) {
                listener.onSendEmailError("Content为空");
            }
            return;
        }
        // The device id from RequestSigner is sent as uid, alongside the content identifiers and
        // the address.
        OkGo.get("http://sdk.journals.example/cma/app/resource/send/pdf.html")
                .params("contentid", content.getContent_id(), new boolean[0])
                .params("type", content.getDoc_type(), new boolean[0])
                .params("siteid", content.getSite_id(), new boolean[0])
                .params("subjectid", content.getSubject_id(), new boolean[0])
                .params("mail", address, new boolean[0])
                .params("uid", RequestSigner.getDeviceId(), new boolean[0])
                .execute(new SendEmailCallback(this, listener));
    }


    public final void downloadContent(final ILoadFileInterface.InfoDownLoad load, final OnContentDownLoadListener mListener) {
        // Hands UnzipTask to ContentUtils.runAsync instead of running the unzip step inline.
        ContentUtils.runAsync(new UnzipTask(this, load, mListener));
    }

    /**
     * Builds a fresh OdataBean on every call from the entity's field list and database name plus
     * the given filter, sort, group and paging, so callers never share query state. For example,
     * getListSite_Subject yields start 0, length 200 and an empty query, order and group.
     */
    public final synchronized <T extends AbsOdataBean> void queryOData(T odataBean, OnLoadListener<T> onLoadListener, String where, String sort, String group, int start, int count) {
        OdataBean oData = new OdataBean();
        oData.fields = odataBean.getFiled();
        oData.group = group;
        oData.length = count;
        oData.order = sort;
        oData.query = where;
        oData.start = start;
        oData.type = odataBean.getDbname();
        // The runtime class is passed so the client knows which entity type the rows belong to
        // before they reach ResourceListenerSimple.
        Class clazz = odataBean.getClass();

        CnkiQuery.queryWithoutTag(new ResourceListenerSimple(this, onLoadListener), oData,clazz);
    }
}
