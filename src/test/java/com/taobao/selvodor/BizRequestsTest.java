/*
 * Sends business requests through BizTestSupport.call to the test server and checks the decoded
 * replies. Covered are the user check, the risk check, favourites saved, listed and deleted,
 * question-and-answer history searched, renamed and deleted, and PPT history renamed and deleted.
 * Each signed-in test signs in and idles the main looper before its first request. The
 * session-less case relies on the @After logout having run after earlier tests. History rows are
 * seeded straight through BizApis.recordHistory rather than through the app.
 */
package com.taobao.selvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briretec.server.BizApis;
import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.selvodor.business.CheckRisksBusiness;
import com.taobao.selvodor.business.CollectionHistoryBusiness;
import com.taobao.selvodor.business.HomeInfoBusiness;
import com.taobao.selvodor.business.PptHistoryBusiness;
import com.taobao.selvodor.business.out.CheckRisksOutData;
import com.taobao.selvodor.business.out.CollectionHistoryItemData;
import com.taobao.selvodor.business.out.CollectionHistoryOutData;
import com.taobao.selvodor.business.out.UserInfoCheckOutData;
import com.taobao.selvodor.model.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import com.taobao.mobile.dipei.login.SignIn;

@RunWith(RobolectricTestRunner.class)
public class BizRequestsTest {

    @After
    public void logout() {
        // setWeedOut(null) is the logout shared by the signed-in test classes here. Without it a
        // session from one test would reach the next, and the session-expired case would see a
        // logged-in user.
        new LoginUtil().setWeedOut(null);
    }

    @Test
    public void userInfoCheckAnswersTheSignedInUserUnpaid() {
        SignIn.asTheDoctor();
        // Sign-in is followed by a main-looper idle, so any work it posts has run before the first
        // request.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(UserInfo.getInstance().isLogin());
        // The lambda receives the business as its base type, hence the cast back to
        // HomeInfoBusiness.
        BizTestSupport.Answer answer = BizTestSupport.call(new HomeInfoBusiness(),
                b -> ((HomeInfoBusiness) b).getUserInfoCheck());
        UserInfoCheckOutData user = (UserInfoCheckOutData) answer.data;
        // The nick in the reply must match the one the login layer holds, and this user comes back
        // as not VIP with an UNPAID member status.
        assertEquals(com.taobao.login4android.Login.getNick(), user.userNick);
        assertFalse(user.isVip);
        assertEquals("UNPAID", user.memberModule.status);
    }

    @Test
    public void requestWithoutSessionFailsAsSessionExpired() {
        // Precondition: no session is left from another test.
        assertFalse(UserInfo.getInstance().isLogin());
        BizTestSupport.Answer answer = BizTestSupport.call(new CheckRisksBusiness(),
                b -> ((CheckRisksBusiness) b).checkRisks());
        // Without a session the error callback fires, so data stays null and the return code names
        // the expired session.
        assertNull(answer.data);
        assertEquals("FAIL_SYS_SESSION_EXPIRED", answer.error.getRetCode());
    }

    @Test
    public void checkRisksAnswersTheRiskLevel() {
        SignIn.asTheDoctor();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        BizTestSupport.Answer answer = BizTestSupport.call(new CheckRisksBusiness(),
                b -> ((CheckRisksBusiness) b).checkRisks());
        assertEquals("NONE", ((CheckRisksOutData) answer.data).riskLevel);
    }

    @Test
    public void savedFavouriteIsListedThenDeleted() {
        SignIn.asTheDoctor();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        CollectionHistoryItemData item = new CollectionHistoryItemData();
        item.type = "ARTICLE";
        item.articleTitle = "高血压用药指南";
        item.searchMsg = "{\"keyword\":\"高血压\",\"model\":\"deep\",\"scene\":\"search\"}";
        // The save is awaited through call even though its answer is unused, so the list below
        // already sees the new row.
        BizTestSupport.call(new CollectionHistoryBusiness(), b -> ((CollectionHistoryBusiness) b).saveCollection(item));

        CollectionHistoryOutData list = (CollectionHistoryOutData) BizTestSupport.call(new CollectionHistoryBusiness(),
                b -> ((CollectionHistoryBusiness) b).getCollectionList("ARTICLE", 1, 10)).data;
        assertEquals(1, list.totalSize);
        CollectionHistoryItemData saved = list.resultList.get(0);
        assertEquals("高血压用药指南", saved.articleTitle);

        BizTestSupport.call(new CollectionHistoryBusiness(),
                b -> ((CollectionHistoryBusiness) b).deleteCollection(Collections.singletonList(saved.id)));
        list = (CollectionHistoryOutData) BizTestSupport.call(new CollectionHistoryBusiness(),
                b -> ((CollectionHistoryBusiness) b).getCollectionList("ARTICLE", 1, 10)).data;
        assertEquals(0, list.totalSize);
    }

    @Test
    public void questionAnswerHistoryIsSearchedRenamedAndDeleted() throws Exception {
        SignIn.asTheDoctor();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Two QA sessions get different keywords so the keyword filter below can tell them apart.
        BizApis.recordHistory(new JSONObject().put("historyType", "QA").put("sessionId", "s1").put("keyword", "发热"));
        BizApis.recordHistory(new JSONObject().put("historyType", "QA").put("sessionId", "s2").put("keyword", "咳嗽"));

        CollectionHistoryOutData found = (CollectionHistoryOutData) BizTestSupport.call(new CollectionHistoryBusiness(),
                b -> ((CollectionHistoryBusiness) b).getHistoryList("QA", 1, 10, "咳嗽")).data;
        assertEquals(1, found.resultList.size());
        assertEquals("s2", found.resultList.get(0).sessionId);

        BizTestSupport.call(new CollectionHistoryBusiness(),
                b -> ((CollectionHistoryBusiness) b).renameQuestionAnswerHistory("s1", "夜间发热"));
        BizTestSupport.call(new CollectionHistoryBusiness(),
                b -> ((CollectionHistoryBusiness) b).deleteMultipleQuestionAnswerHistory("s2"));
        CollectionHistoryOutData all = (CollectionHistoryOutData) BizTestSupport.call(new CollectionHistoryBusiness(),
                b -> ((CollectionHistoryBusiness) b).getHistoryList("QA", 1, 10, null)).data;
        assertEquals(1, all.resultList.size());
        // After s2 is deleted one row is left, and the rename of s1 is read back from its
        // articleTitle.
        assertEquals("夜间发热", all.resultList.get(0).articleTitle);
    }

    @Test
    public void pptHistoryIsRenamedAndAMissingTaskFails() throws Exception {
        SignIn.asTheDoctor();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        BizApis.recordHistory(new JSONObject().put("historyType", "PPT").put("taskId", "t1").put("articleTitle", "心衰讲稿"));
        BizTestSupport.call(new PptHistoryBusiness(), b -> ((PptHistoryBusiness) b).renamePpt("t1", "心衰讲稿v2"));
        CollectionHistoryOutData ppt = (CollectionHistoryOutData) BizTestSupport.call(new PptHistoryBusiness(),
                b -> ((PptHistoryBusiness) b).getPptList(10, null)).data;
        assertEquals("心衰讲稿v2", ppt.resultList.get(0).articleTitle);

        // Deleting a task id that was never recorded comes back through onError, so error is set.
        BizTestSupport.Answer missing = BizTestSupport.call(new PptHistoryBusiness(), b -> ((PptHistoryBusiness) b).deletePpt("nope"));
        assertNotNull(missing.error);
    }
}
