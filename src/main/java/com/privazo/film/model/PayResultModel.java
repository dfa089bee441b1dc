package com.privazo.film.model;

import java.util.Map;

/**
 * The Alipay SDK's payV2 result map (keys resultStatus, result, memo).
 */
public class PayResultModel {

    private String resultStatus;
    private String result;

    public PayResultModel(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
