/*
 * Delivers notices to listeners registered per domain and bizDomain from two sources: an Agoo push
 * listener registered in the constructor, and a polling handler that asks for unread notices of
 * every registered domain. Both sources go through notifyNotice. It drops ids already seen, hands
 * the rest to a copy of the matching listener list, then acknowledges them. Polling begins when
 * the first listener is added. Each success or error of the query schedules the next one after the
 * interval from AHNoticeConfigManager. Removing the last listener halts delivery and polling.
 * release unregisters the push listener and destroys both business objects.
 */
package com.briretec.im;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.briretec.im.business.DCNoticeBusiness;
import com.briretec.im.business.out.DCIMDomainNoticeListOutData;
import com.briretec.im.business.out.DCIMGetUnreadNoticeListOutData;
import com.briretec.im.interfaces.AHIMNoticeListener;
import com.briretec.im.model.AHIMNotice;
import com.briretec.im.push.AHNoticeAgooHandler;
import com.briretec.im.push.RecordUtils;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class AHNoticeManager {
    private final static String TAG = "AHIM.AHNoticeManager";

    private static final String UT_RECORD_PUSH_EVENT = "19999";

    /**
     * Gates delivery in notifyNotice and querying in handleMessage. It is set by start and cleared
     * by stop and release.
     */
    private boolean isStart;

    /**
     * Empty inner maps and lists are pruned on removal, so a non-empty outer map means at least
     * one listener is registered.
     */
    private Map<String, //domain
        Map<String, //bizDomain
            List<AHIMNoticeListener>>> domainListenerMaps = new HashMap<>();

    /**
     * Keeps only the last 10000 ids, evicting the oldest first. An id older than that would be
     * delivered again.
     */
    private LimitedQueue<String> notifiedIds = new LimitedQueue<>(10000);

    private AHNoticeAgooHandler.NoticeListener agooListener = new AHNoticeAgooHandler.NoticeListener() {
        @Override
        public void onNotice(String bizDomain, AHIMNotice notice) {
            AHLog.Logi(TAG, "notifyNotice from agoo:bizDomain=" + bizDomain+" notice="+notice);
            // A mutable list is needed because notifyNotice removes duplicates from it in place.
            ArrayList<AHIMNotice> noticeList = new ArrayList<>();
            noticeList.add(notice);
            notifyNotice(notice.domain, bizDomain, noticeList);
        }
    };

    private DCNoticeBusiness business;
    private DCIMNoticeQueryLogicHandler noticeQueryLogicHandler;

    public static AHNoticeManager newInstance() {
        AHNoticeManager instance = new AHNoticeManager();
        return instance;
    }

    private AHNoticeManager() {
        business = new DCNoticeBusiness();
        noticeQueryLogicHandler = new DCIMNoticeQueryLogicHandler();
        AHNoticeAgooHandler.registerNoticeListener(agooListener);
    }

    private void notifyNotice(String domain, String bizDomain, List<AHIMNotice> noticeList) {
        if (!isStart) {
            return;
        }
        AHLog.Logi(TAG, "notifyNotice:bizDomain=" + bizDomain+" NoticeList="+noticeList);
        // Duplicates are removed from the caller's list in place. The index steps back to revisit
        // the element that shifted down. For example, ids [a, b, a] become [a, b]. Notices with an
        // empty id are never deduplicated.
        for (int i = 0; i < noticeList.size(); i++) {
            String noticeId = noticeList.get(i).noticeId;
            if (!TextUtils.isEmpty(noticeId)) {
                if (notifiedIds.contains(noticeId)) {
                    noticeList.remove(i);
                    i--;
                } else {
                    notifiedIds.add(noticeId);
                }
            }
        }
        // When every notice was a duplicate, nothing is delivered or acknowledged.
        if (noticeList.size() == 0) {
            return;
        }
        Map<String, List<AHIMNoticeListener>> bizDomainListeners = domainListenerMaps.get(domain);
        if (bizDomainListeners != null) {
            List<AHIMNoticeListener> listeners = bizDomainListeners.get(bizDomain);
            if (listeners != null) {
                // Iterating over a copy lets listeners add or remove registrations inside onNotice
                // without disturbing the loop.
                ArrayList<AHIMNoticeListener> data = new ArrayList<>();
                data.addAll(listeners);
                for (AHIMNoticeListener listener : data) {
                    try {
                        listener.onNotice(noticeList);
                    } catch (Exception e) {
                        // A failing listener is logged, and the remaining listeners still receive
                        // the notices.
                        e.printStackTrace();
                        AHLog.Loge(TAG, "biz onNotice exception:bizDomain=" + bizDomain, e);
                    }
                }
            }
        }

        // Acknowledgement happens even when no listener matched the domain and bizDomain.
        ArrayList<String> ackIds = new ArrayList<>();
        for (AHIMNotice notice : noticeList) {
             RecordUtils.recordAckNotice(notice);
            ackIds.add(notice.noticeId);
        }
        ackNoticeList(ackIds);
    }

    private void start() {
        AHLog.Logi(TAG, "start");
        // Only the transition to started triggers an immediate query. Later adds, or adds whose
        // arguments were rejected, do not query.
        if (domainListenerMaps.size() > 0 && !isStart) {
            isStart = true;
            noticeQueryLogicHandler.sendQueryNoticeMessageImmediately();
        }
    }

    private void stop() {
        // Only the flag is cleared. A pending GET_NOTICE still fires, but handleMessage then sends
        // no query, and with no response to reschedule from, the polling chain ends.
        if(domainListenerMaps.size() == 0){
            isStart = false;
        }
    }

    public void ackNotice(String noticeId) {
        ackNoticeList(Collections.singletonList(noticeId));
    }

    public void ackNoticeList(List<String> noticeIds) {
        // An empty list sends nothing.
        if(noticeIds.size() > 0) {
            AHLog.Logi(TAG, "ackNoticeList:noticeIds=" + noticeIds);
            business.ackNoticeByIds(noticeIds);
        }
    }

    public void addNoticeListener(String domain, String bizDomain, AHIMNoticeListener listener) {
        if (listener != null && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(bizDomain)) {
            Map<String, List<AHIMNoticeListener>> bizDomainListeners = domainListenerMaps.get(domain);
            if (bizDomainListeners == null) {
                bizDomainListeners = new HashMap<>();
                domainListenerMaps.put(domain, bizDomainListeners);
            }
            List<AHIMNoticeListener> listeners = bizDomainListeners.get(bizDomain);
            if (listeners == null) {
                listeners = new ArrayList<>();
                bizDomainListeners.put(bizDomain, listeners);
            }
            listeners.add(listener);
        }
        start();
    }

    public void forceSync() {
        // Ignored unless started. The immediate message replaces any pending poll, so the interval
        // restarts after this response.
        if (domainListenerMaps.size() > 0 && isStart) {
            noticeQueryLogicHandler.sendQueryNoticeMessageImmediately();
        }
    }

    public void release() {
        AHLog.Logi(TAG, "release");
        // Cleared first, so notifyNotice drops anything arriving during teardown.
        isStart = false;
        noticeQueryLogicHandler.destroy();
        business.destroy();
        AHNoticeAgooHandler.unRegisterNoticeListener(agooListener);
        domainListenerMaps.clear();
        notifiedIds.clear();
    }

    public void removeNoticeListener(String domain, String bizDomain, AHIMNoticeListener listener) {
        if (listener != null && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(bizDomain)) {
            Map<String, List<AHIMNoticeListener>> bizDomainListeners = domainListenerMaps.get(domain);
            if (bizDomainListeners != null) {
                List<AHIMNoticeListener> listeners = bizDomainListeners.get(bizDomain);
                if (listeners != null) {
                    listeners.remove(listener);
                    if (listeners.size() == 0) {
                        bizDomainListeners.remove(bizDomain);
                    }
                }
                if (bizDomainListeners.size() == 0) {
                    domainListenerMaps.remove(domain);
                }
            }
        }
        stop();
    }

    /**
     * FIFO list capped at limit. Only add is overridden, and it always returns true.
     */
    public class LimitedQueue<E> extends LinkedList<E> {

        private int limit;

        public LimitedQueue(int limit) {

            this.limit = limit;

        }

        @Override

        public boolean add(E o) {

            super.add(o);
            try {
                // With a limit of 10000, the 10001st add removes the oldest entry.
                while (size() > limit) {

                    super.removeFirst();
                }
            } catch (Exception e) {
                AHLog.Logi(TAG, "LimitedQueue add failed:" + e.getMessage());
            }

            return true;

        }

    }



    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so
     * AHNoticeManager must be created on a thread that has one.
     */
    public class DCIMNoticeQueryLogicHandler extends Handler implements IRemoteBusinessRequestListener {
        private final static int GET_NOTICE = 1;

        /**
         * A separate DCNoticeBusiness whose query results come back to this handler. The outer
         * instance only sends acknowledgements.
         */
        private DCNoticeBusiness business;

        public DCIMNoticeQueryLogicHandler() {
            business = new DCNoticeBusiness();
            business.setRemoteBusinessRequestListener(this);
        }

        private void sendMessageDelayed(int what, long delayMillis) {
            // Removing the pending message keeps at most one GET_NOTICE queued, and the newest
            // delay wins.
            if (hasMessages(what)) {
                removeMessages(what);
            }

            sendEmptyMessageDelayed(what, delayMillis);
        }


        public void destroy() {
            AHLog.Logi(TAG, "destroy()");
            // A null token removes every pending callback and message.
            removeCallbacksAndMessages(null);
            business.destroy();
            business = null;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GET_NOTICE:
                    if (isStart) {
                        AHLog.Logi(TAG, "getUnreadNotice");
                        // One request covers all registered domains at once.
                        business.getUnreadNotice(domainListenerMaps.keySet().toArray(new String[domainListenerMaps.size()]));
                    }
                    break;
            }
        }

        @Override
        public void onError(RemoteBusiness remoteBusiness, Object requestContext, int tag, MtopResponse mtopResponse) {
            // 112: 查询未读提醒请求
            if (tag == DCNoticeBusiness.T_GET_UNREAD) {
                // A failed query is retried after the normal interval. Results with other tags do
                // not reschedule.
                AHLog.Loge(TAG, "queryUnreadNotice fail:" + mtopResponse.getRetMsg());
                sendQueryNoticeMessageDelayed();
            }
        }

        @Override
        public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int tag, Object outData) {
            // 112: 查询未读提醒请求
            if (tag == DCNoticeBusiness.T_GET_UNREAD) {
                DCIMGetUnreadNoticeListOutData data = (DCIMGetUnreadNoticeListOutData) outData;
                Map<String, DCIMDomainNoticeListOutData> domains = data.domains;
                if (domains != null && domains.size() > 0) {
                    for (String domain : data.domains.keySet()) {
                        DCIMDomainNoticeListOutData domainNoticeListOutData = data.domains.get(domain);
                        if (domainNoticeListOutData != null) {
                            List<AHIMNotice> noticeList = domainNoticeListOutData.msgs;
                            if (noticeList != null && noticeList.size() > 0) {
                                // Notices are grouped by bizDomain so each listener group gets one
                                // batched call. A null bizDomain becomes its own group, since
                                // HashMap accepts null keys.
                                HashMap<String, ArrayList<AHIMNotice>> bizDomainNoticeMap = new HashMap<>();
                                for (AHIMNotice notice : domainNoticeListOutData.msgs) {
                                    if (!bizDomainNoticeMap.containsKey(notice.bizDomain)) {
                                        ArrayList<AHIMNotice> list = new ArrayList<>();
                                        list.add(notice);
                                        bizDomainNoticeMap.put(notice.bizDomain, list);
                                    } else {
                                        bizDomainNoticeMap.get(notice.bizDomain).add(notice);
                                    }
                                }

                                for (String bizDomain : bizDomainNoticeMap.keySet()) {
                                    AHLog.Logi(TAG, "notifyNotice from sync:bizDomain=" + bizDomain+" noticeList="+bizDomainNoticeMap);
                                    notifyNotice(domain, bizDomain, bizDomainNoticeMap.get(bizDomain));
                                }
                            }
                        }
                    }
                }
                // The next poll is scheduled even when the response held no notices, which keeps
                // the loop running.
                sendQueryNoticeMessageDelayed();
            }
        }

        /**
         * 延迟{@link AHNoticeConfigManager#getQueryNewMsgLooper}时间获取最新消息
         */
        public void sendQueryNoticeMessageDelayed() {
            // The interval is read at every scheduling, so a change through setLoopQueryNewMsg
            // applies from the next poll.
            sendMessageDelayed(GET_NOTICE, AHNoticeConfigManager.getInstance().getQueryNewMsgLooper());
        }

        /**
         * 立即获取最新消息
         */
        public void sendQueryNoticeMessageImmediately() {
            // Zero delay still goes through the message queue, so the query runs on the handler's
            // thread after current work finishes.
            sendMessageDelayed(GET_NOTICE, 0);
        }
    }
}
