/*
 * Parses a payment result string into its resultStatus and result values; other keys, such as
 * memo, are skipped. With null or empty input nothing is parsed, and both getters return null.
 */
package com.network.goodlookingpic.utils;

import android.text.TextUtils;

/**
 * 支付宝同步返回结果：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // 只在下一个 "key={" 前的分号处切开，值里的分号保留
        String[] resultParams = rawResult.split(";(?=\\w+=\\{)");
        // E.g. "resultStatus={9000};memo={a;b};result={x}" splits into three parts, with memo
        // keeping "a;b", so resultStatus is "9000" and result is "x".
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus=")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result=")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between the key's "={" and the last "}" in the part, e.g. "result={x}"
        // gives "x".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
