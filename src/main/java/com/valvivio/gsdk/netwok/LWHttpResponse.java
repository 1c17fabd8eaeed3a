/*
 * Holds the same four fields as APIResponse, set once by its only constructor. Nothing here checks
 * that data or strData is present.
 */
package com.valvivio.gsdk.netwok;

import org.json.JSONObject;

/**
 * An answer of the SDK's server: its code, message, and data as JSON or as text.
 */
public class LWHttpResponse {
    public int code;
    public String message;
    public JSONObject data;
    public String strData;

    public LWHttpResponse(int code, String message, JSONObject data, String strData) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.strData = strData;
    }
}
