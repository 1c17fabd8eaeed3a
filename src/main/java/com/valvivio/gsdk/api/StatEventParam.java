/*
 * ApiTest sends these with an action and optional ext JSON, one at a time or several per request.
 */
package com.valvivio.gsdk.api;

import org.json.JSONObject;

// 统计事件信息
public class StatEventParam {
    public String action;
    public long timestamp;
    public JSONObject ext;
}
