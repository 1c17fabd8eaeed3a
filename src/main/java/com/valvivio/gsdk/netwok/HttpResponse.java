/*
 * responseData holds the body as undecoded bytes, next to the status and content type.
 */
package com.valvivio.gsdk.netwok;

/**
 * The raw answer of one request, as read off the connection.
 */
public class HttpResponse {
    public int responseCode;
    public String contentType;
    public byte[] responseData;
}
