package com.privazo.film.model;

import java.util.Map;

/**
 * The Alipay SDK's payV2 result map (keys resultStatus, result, memo).
 */
public class PayResultModel {

    private String resultStatus;

    public PayResultModel(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
