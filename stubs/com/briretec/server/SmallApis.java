// Stand-in for the app's server (outside): the small packages' APIs. Feedback (likes, dislike reasons, the
// satisfaction questionnaire) is kept, newest last, so a later read shows it; the original-document check follows
// the signed-in user's authentication state; a VIP card's activation code is read (ZXing) from the photo uploaded
// under the given key.
package com.briretec.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class SmallApis {
    private static final String PREFIX = "mtop.briretec.doctor.";
    /** Where FileUploader's STS upload puts objects (see BizApis). */
    private static final String UPLOAD_BUCKET = "briretec-llm";
    /** The feedback received (like, dislike and its reasons), oldest first. */
    public static final List<JSONObject> FEEDBACK = Collections.synchronizedList(new ArrayList<>());
    private static final JSONArray BAD_REASONS =
            new JSONArray().put("内容不准确").put("引用来源不可靠").put("没有回答我的问题").put("内容过于简单");

    private SmallApis() {
    }

    static void register() {
        AppServer.register(PREFIX + "llm.feedback.content.query", r -> {
            StartApis.userInfo(null);
            JSONArray bad = BAD_REASONS;
            JSONArray good = new JSONArray().put("内容准确").put("引用来源可靠").put("回答全面");
            return new JSONObject().put("feedbackContents", bad).put("feedbackBadContents", bad)
                    .put("feedbackGoodContents", good).put("title", "请选择不满意的原因");
        });
        // the satisfaction questionnaire (QA_MSQ): its reasons, then the answer
        AppServer.register(PREFIX + "llm.feedback.content.queryV1", r -> {
            StartApis.userInfo(null);
            return new JSONObject().put("title", "您对本次回答满意吗？").put("desc", "提交")
                    .put("feedbackGoodContents", new JSONArray().put("回答准确").put("引用权威").put("条理清晰"))
                    .put("feedbackBadContents", new JSONArray().put("回答不准确").put("缺少引用").put("内容太长不易阅读"));
        });
        // the questionnaire a link opens answers no message
        AppServer.register(PREFIX + "llm.msq.feedback.sumbit", r -> keepFeedback(r, false));
        AppServer.register(PREFIX + "llm.user.feedback", r -> keepFeedback(r, true));
        AppServer.register(PREFIX + "llm.doc.operation.check", SmallApis::docOperationCheck);
        AppServer.register(PREFIX + "code.extract", SmallApis::codeExtract);
    }

    private static JSONObject keepFeedback(JSONObject r, boolean aboutAMessage) throws Exception {
        JSONObject user = StartApis.userInfo(null);
        String type = r.optString("feedbackType", r.optString("requestType"));
        if (type.isEmpty() || (aboutAMessage && r.optString("traceId").isEmpty() && r.optString("messageId").isEmpty())) {
            throw new AppServer.Failure("FAIL_BIZ_PARAM_ERROR", "参数错误");
        }
        JSONObject kept = new JSONObject(r.toString()).put("userId", user.optString("userId"))
                .put("gmtCreate", System.currentTimeMillis());
        FEEDBACK.add(kept);
        // feedback earns no membership here; a dislike without a reason is answered with the reasons to pick
        int left = Math.max(0, user.optInt("qaFreePerMonth") - user.optInt("qaUsedThisMonth"));
        JSONArray options = "DISLIKE".equals(type) && r.optString("feedbackContent").isEmpty() ? BAD_REASONS : new JSONArray();
        return new JSONObject().put("grantSuccess", false).put("availableCount", left)
                .put("availableNum", String.valueOf(left)).put("showOptions", options);
    }

    /** Opening an original document needs an authenticated doctor (authState 2). */
    private static JSONObject docOperationCheck(JSONObject r) throws Exception {
        JSONObject user = StartApis.userInfo(null);
        String docId = r.optString("docId");
        boolean known = false;
        JSONArray docs = ServerData.table("documents");
        for (int i = 0; i < docs.length(); i++) {
            known |= docId.equals(docs.getJSONObject(i).optString("docId"));
        }
        if (!known) {
            throw new AppServer.Failure("FAIL_BIZ_DOC_NOT_FOUND", "文档不存在");
        }
        switch (user.optInt("authState")) {
            case 2:
                return new JSONObject().put("result", true);
            case 1:
                throw new AppServer.Failure("FAIL_BIZ_AUTH_IN_REVIEW", "您的认证资料正在审核中，审核通过后即可查看原文");
            case 3:
                throw new AppServer.Failure("FAIL_BIZ_AUTH_FAILED", "您的认证未通过，请修改资料后重新提交");
            default:
                throw new AppServer.Failure("FAIL_BIZ_AUTH_REQUIRED_FOR_ORIGINAL", "完成医生认证后即可查看原文");
        }
    }

    /** The code printed on the card as a QR or bar code, read from the uploaded photo. */
    private static JSONObject codeExtract(JSONObject r) throws Exception {
        StartApis.userInfo(null);
        byte[] photo = FileStore.get(UPLOAD_BUCKET, r.optString("ossKey"));
        if (photo == null) {
            throw new AppServer.Failure("FAIL_BIZ_FILE_NOT_FOUND", "图片不存在");
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        if (bitmap == null) {
            throw new AppServer.Failure("FAIL_BIZ_CODE_NOT_FOUND", "未识别到激活码");
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), hints).getText();
            return new JSONObject().put("result", code);
        } catch (com.google.zxing.NotFoundException e) {
            throw new AppServer.Failure("FAIL_BIZ_CODE_NOT_FOUND", "未识别到激活码");
        }
    }
}
