// Stand-in for the app's server (outside): the membership purchase APIs (packages and benefits, pay tools,
// order creation and order query). No payment service reaches this server, so an order stays unpaid.
package com.briretec.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

final class MemberApis {
    private static final String P = "mtop.briretec.doctor.llm.";
    private static final AtomicLong ORDER_NO = new AtomicLong(20000);

    private MemberApis() {
    }

    static void register() {
        AppServer.register(P + "benefit.package.query", r -> new JSONObject()
                .put("memberBenefitCards", membership().getJSONArray("packages"))
                .put("memberBenefitItems", membership().getJSONArray("benefits")));
        AppServer.register(P + "pay.tool.code.query", r -> {
            JSONArray tools = membership().getJSONArray("payTools");
            JSONArray result = new JSONArray();
            for (int i = 0; i < tools.length(); i++) {
                if (ServerData.strings(tools.getJSONObject(i), "platforms").contains(r.optString("platform"))) {
                    result.put(tools.getJSONObject(i));
                }
            }
            return new JSONObject().put("result", result);
        });
        AppServer.register(P + "pay", MemberApis::pay);
        AppServer.register(P + "pay.order.query", r -> {
            JSONObject order = order(r.optString("payOrderNo"));
            return new JSONObject().put("orderStatus", order.getString("orderStatus"));
        });
    }

    private static JSONObject membership() {
        return ServerData.get().optJSONObject("membership");
    }

    /** A new unpaid order for the chosen package and pay tool of the signed-in user, with the pay string to hand on. */
    private static JSONObject pay(JSONObject r) throws Exception {
        StartApis.userInfo(null);
        JSONObject pack = find(membership().getJSONArray("packages"), "packageId", r.optString("rightProductId"));
        JSONObject tool = find(membership().getJSONArray("payTools"), "payToolCode", r.optString("payToolCode"));
        if (pack == null || tool == null) {
            throw new AppServer.Failure("FAIL_BIZ_PARAM_ERROR", "套餐或支付方式不存在");
        }
        String no = "P" + ORDER_NO.incrementAndGet();
        JSONObject order = new JSONObject().put("payOrderNo", no).put("bizOrderId", "B" + no)
                .put("packageId", pack.getString("packageId")).put("payToolCode", tool.getString("payToolCode"))
                .put("totalAmount", pack.getString("packagePayPrice")).put("orderStatus", "WAIT_PAY");
        ServerData.table("orders").put(order);
        String payInfo = "out_trade_no=" + no + "&total_amount=" + pack.getString("packagePayPrice")
                + "&subject=" + pack.getString("packageName");
        return new JSONObject().put("payOrderNo", no).put("bizOrderId", "B" + no).put("payInfo", payInfo);
    }

    private static JSONObject order(String payOrderNo) throws Exception {
        JSONObject order = find(ServerData.table("orders"), "payOrderNo", payOrderNo);
        if (order == null) {
            throw new AppServer.Failure("FAIL_BIZ_ORDER_NOT_FOUND", "订单不存在");
        }
        return order;
    }

    private static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) return items.getJSONObject(i);
        }
        return null;
    }
}
