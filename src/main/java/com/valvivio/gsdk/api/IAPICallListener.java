/*
 * GameTest.Call marks itself called on either method and treats a non-zero failure code as
 * failure.
 */
package com.valvivio.gsdk.api;

public interface IAPICallListener {
    void onSuccess(APIResponse response);

    void onFail(int code, String msg);
}
