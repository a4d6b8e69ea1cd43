// Stand-in for the Alipay SDK's PayTask (a billing service that is not served): it never takes a payment and answers unpaid (resultStatus 6001, user cancelled) unless a test itself calls answerPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid = false;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Lets a test choose what payV2 answers: true for "9000" (paid), false (the default) for "6001". */
    public static void answerPaid(boolean paid) {
        PayTask.paid = paid;
    }

    /**
     * Nothing is sent and showLoading is ignored, whereas the real payV2 sends the signed order to
     * Alipay and shows its payment screen.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\""
                    + param(orderInfo, "out_trade_no") + "\"}}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }

    private static String param(String orderInfo, String key) {
        if (orderInfo == null) return "";
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        }
        return "";
    }
}
