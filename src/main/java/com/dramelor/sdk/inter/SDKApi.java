/*
 * Declares the SDK's data calls in two styles: the ranking, recommendation, subject and
 * advertisement requests return nothing and hand their results to an OnLoadListener, while the
 * remaining calls return a list or a boolean directly.
 */
package com.dramelor.sdk.inter;

import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Advertisement;
import com.dramelor.sdk.entry.Buy_Subject_Data;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Recommend;
import com.dramelor.sdk.entry.Site;

import java.util.List;

public interface SDKApi {

    void getListRecommend(OnLoadListener<Recommend> onLoadListener);

    void getBuyAllSubject(OnLoadListener<Buy_Subject_Data> onLoadListener);

    void getAdvertisementHomeList(OnLoadListener<Advertisement> onLoadListener);

    void getAdvertisementRead(OnLoadListener<Advertisement> onLoadListener);

    void getMonthlyRankingList(OnLoadListener<Content> onLoadListener);

    void getQuarterlyRankingList(OnLoadListener<Content> onLoadListener);

    /**
     * The calls from here on read and edit stored download lists and liked sites; each boolean is
     * the outcome of a move, removal, addition or membership check.
     */
    List<Content> getMyDocumentDownloadList();

    List<Content> getMyGuideDownloadList();

    List<Site> getMySiteList();

    boolean allMoveToGuide(Content content);

    boolean guideMoveToAll(Content content);

    boolean delectContent(Content content);

    boolean toLike(Site site);

    boolean delectLike(Site site);

    boolean isLike(Site site);

    boolean isInDownLoadGuideList(Content content);

    boolean isInDownLoadAllList(Content content);

    boolean toAddDownLoad(Content content);


}
