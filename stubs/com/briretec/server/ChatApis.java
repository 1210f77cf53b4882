// Stand-in for the app's server (outside): the APIs of the AI chat and voice input (speech-service
// token, ...), registered from AppServer's static init.
package com.briretec.server;

import com.taobao.login4android.Login;

import org.json.JSONObject;

import java.util.UUID;

final class ChatApis {
    private static final String PREFIX = "mtop.briretec.doctor.llm.";

    private ChatApis() {
    }

    static void register() {
        AppServer.register(PREFIX + "asr.token", ChatApis::asrToken);
    }

    /** A short-lived token for the speech service: one hour from now, for a signed-in user. */
    static JSONObject asrToken(JSONObject request) throws Exception {
        if (Login.getSid() == null) {
            throw new AppServer.Failure("FAIL_SYS_SESSION_EXPIRED", "Session过期");
        }
        return new JSONObject().put("token", "asr-" + UUID.randomUUID())
                .put("expireTime", System.currentTimeMillis() / 1000 + 3600);
    }
}
