package com.example.administrator.lc_dvr;

import java.util.Map;

/**
 * The answer of an Alipay payment (PayTask.payV2): its status.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
