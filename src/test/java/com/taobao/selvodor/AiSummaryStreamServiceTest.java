/*
 * Sends one SearchSummarySyncInData request through AiSummaryStreamService and records what its
 * IMtopStreamListener receives: the latest chunk as UTF-8 text, the finish event or the error
 * event. run() pumps the main looper until either end event arrives or 10 s of real time pass.
 * When signed in, the summary must finish without error and contain both document titles and 仅供参考.
 * When signed out, it must end with FAIL_SYS_SESSION_EXPIRED and no finish. The @After hook signs
 * out after each test.
 */
package com.taobao.selvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briretec.llm.assistant.main.network.model.SearchSummarySyncInData;
import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.selvodor.business.AiSummaryStreamService;
import com.taobao.tao.stream.IMtopStreamListener;
import com.taobao.tao.stream.MtopStreamErrorEvent;
import com.taobao.tao.stream.MtopStreamFinishEvent;
import com.taobao.tao.stream.MtopStreamResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import mtopsdk.mtop.domain.BaseOutDo;
import com.taobao.mobile.dipei.login.SignIn;

/** The search AI summary: polls of the summary API replayed as stream events. */
@RunWith(RobolectricTestRunner.class)
public class AiSummaryStreamServiceTest {
    /**
     * Each chunk overwrites this field, so the assertion needs the last chunk to hold the whole
     * text.
     */
    private String lastText;
    private MtopStreamFinishEvent finished;
    /**
     * The fields start null in each test's new instance; whichever end event is set stops the wait
     * in run().
     */
    private MtopStreamErrorEvent error;

    @After
    public void logout() {
        // Signing out keeps a session from the signed-in test out of the test that expects an
        // expired session.
        new LoginUtil().setWeedOut(null);
    }

    private void run() {
        AiSummaryStreamService service = new AiSummaryStreamService();
        // The two titles here are the ones the signed-in test expects in the final text.
        String docs = "{\"docs\":[{\"title\":\"高血压防治指南\"},{\"title\":\"降压药物综述\"}]}";
        service.request(new SearchSummarySyncInData(docs, "高血压", "qwen-med", ""), new IMtopStreamListener() {
            @Override
            public void onReceiveData(MtopStreamResponse response, BaseOutDo outDo, int type, Object context) {
                lastText = new String(response.bytedata, StandardCharsets.UTF_8);
            }

            @Override
            public void onFinish(MtopStreamFinishEvent event, int type, Object context) {
                finished = event;
            }

            @Override
            public void onError(MtopStreamErrorEvent event, int type, Object context) {
                error = event;
            }
        });
        // The deadline is in real time, because the polls advance partly outside the looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (finished == null && error == null && System.currentTimeMillis() < end) {
            // Each round advances the looper clock by 20 ms and then sleeps 2 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // run() declares no checked exceptions, so an interrupt is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void summaryStreamsEveryDocumentThenFinishes() {
        SignIn.asTheDoctor();
        // Delivers the sign-in's posted work before the request is sent.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        run();
        assertNull(error);
        assertNotNull(finished);
        assertTrue(lastText, lastText.contains("高血压防治指南") && lastText.contains("降压药物综述") && lastText.contains("仅供参考"));
    }

    @Test
    public void summaryEndsInAnErrorAfterThreeFailedPolls() {
        // With no sign-in, every poll fails on the session and the stream ends with an error
        // instead of a finish.
        run();
        assertNull(finished);
        assertEquals("FAIL_SYS_SESSION_EXPIRED", error.retCode);
    }
}
