/*
 * The two verbs BasicAPI.request takes; ApiTest posts with HTTP_METHOD_POST.
 */
package com.valvivio.gsdk.netwok;

public enum HttpMethod {
    HTTP_METHOD_GET,
    HTTP_METHOD_POST
}
