/*
 * Stand-in for the Alipay SDK (a payment service, not rebuilt here). There is no Alipay app here:
 * payV2 answers as Alipay does when the user backs out (resultStatus 6001, unpaid), unless a test
 * set another answer with setNextResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String CANCELED_STATUS = "6001";
    private static final String CANCELED_MEMO = "用户中途取消";

    private static String nextResultStatus = CANCELED_STATUS;
    private static String nextMemo = CANCELED_MEMO;
    private static String nextResult = "";

    public PayTask(Activity activity) {
    }

    /**
     * Test-only (the app never calls it): the next payV2 answers with this resultStatus (e.g.
     * "9000" paid), memo and result instead of the user's cancel. One use.
     */
    public static synchronized void setNextResult(String resultStatus, String memo, String result) {
        nextResultStatus = resultStatus;
        nextMemo = memo;
        nextResult = result;
    }

    /**
     * Pays the signed order string; blocks until the payment ends (call it off the main thread).
     * The answer has the keys resultStatus, memo and result.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = new HashMap<>();
        synchronized (PayTask.class) {
            answer.put("resultStatus", nextResultStatus);
            answer.put("memo", nextMemo);
            answer.put("result", nextResult);
            nextResultStatus = CANCELED_STATUS;
            nextMemo = CANCELED_MEMO;
            nextResult = "";
        }
        return answer;
    }
}
