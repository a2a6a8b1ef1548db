package com.ye.aiface.source.entity.pay.alipay;

import java.util.Map;

/**
 * Result of an Alipay PayTask.payV2 call, read from the map it returns. resultStatus "9000" means
 * paid; memo explains any other outcome.
 */
public class PayResult {

    private String resultStatus;

    private String memo;

    /**
     * Keys that are absent, or a null map, leave the matching values null.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
