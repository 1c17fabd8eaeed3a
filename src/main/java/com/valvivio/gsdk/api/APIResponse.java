/*
 * Mirrors LWHttpResponse field for field. The three-argument constructor leaves strData null, and
 * the tests read results through data, e.g. data.getString("ip").
 */
package com.valvivio.gsdk.api;

import org.json.JSONObject;

/**
 * The result handed to IAPICallListener.onSuccess.
 */
public class APIResponse {
    public int code;
    public String message;
    public JSONObject data;
    public String strData;

    public APIResponse(int code, String message, JSONObject data) {
        this(code, message, data, null);
    }

    public APIResponse(int code, String message, JSONObject data, String strData) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.strData = strData;
    }
}
