package com.android.tiku.architect.alipay;

import android.text.TextUtils;

/**
 * Alipay's answer to a payment, read from its result string:
 * "resultStatus={9000};memo={...};result={...}". 9000 is paid, 8000 still being processed,
 * 6001 cancelled by the user.
 */
public class PayResult {

    private String resultStatus = "";

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = valueOf(part, "resultStatus=");
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * The text between the braces after the key.
     */
    private static String valueOf(String part, String key) {
        String value = part.substring(key.length());
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }
}
