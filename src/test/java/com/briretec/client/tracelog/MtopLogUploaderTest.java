/*
 * Adds two JSON log lines to the uploader singleton, triggers an upload and waits for the server's
 * log list to grow. It then checks that the newest entry is one batch holding both logs.
 */
package com.briretec.client.tracelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.briretec.server.ClientApis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trace-log upload: cached logs go to the server in one batch through app.log.uploaduserlog. */
@RunWith(RobolectricTestRunner.class)
public class MtopLogUploaderTest {

    @Test
    public void cachedLogsAreUploadedAsOneBatch() throws Exception {
        // The list is shared across tests, so growth past this count marks this test's upload.
        int before = ClientApis.USER_LOGS.size();
        MtopLogUploader uploader = MtopLogUploader.get();
        uploader.addLog("{\"domain\":\"router\",\"msg\":\"open /main/qa\"}");
        uploader.addLog("{\"domain\":\"mtop\",\"msg\":\"timeout\"}");
        uploader.triggerUploadAll();
        long end = System.currentTimeMillis() + 5000;
        // The upload runs off the test thread; the loop pumps the main looper and gives up after 5
        // s.
        while (ClientApis.USER_LOGS.size() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ClientApis.USER_LOGS.size() > before);
        // The newest entry is a single JSON array holding both logs in the order they were added.
        JSONArray batch = JSON.parseArray(ClientApis.USER_LOGS.get(ClientApis.USER_LOGS.size() - 1));
        assertEquals(2, batch.size());
        // The first log's domain appears in the uploaded entry under arg1, while the second log's
        // msg keeps its own key.
        assertEquals("router", batch.getJSONObject(0).getString("arg1"));
        assertEquals("timeout", batch.getJSONObject(1).getString("msg"));
    }
}
