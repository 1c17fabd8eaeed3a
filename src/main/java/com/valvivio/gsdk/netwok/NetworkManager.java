/*
 * Sends the SDK's HTTP requests and turns replies into LWHttpResponse objects through one shared
 * instance. createLWHttpRequest prefixes the path with the debug or release host, adds device and
 * SDK headers, and can XXTEA-encrypt the body with a key built from the channel and the session
 * pair. It then hands off to sendHttpRequest, which opens and writes the connection.
 * processLWHttpResponse reads that connection synchronously and unpacks the c, m and d fields,
 * decrypting first when asked. setHttpSession must run before any encrypted request or decrypted
 * reply, since both depend on sessionKey and sessionIV.
 */
package com.valvivio.gsdk.netwok;

import android.util.Log;

import com.valvivio.gsdk.DeviceInfo;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.api.APIInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkManager {
    /**
     * Both start empty and are replaced only by setHttpSession; they are sent as the dk and dv
     * headers on every request and feed the XXTEA key.
     */
    private String sessionKey = "";
    private String sessionIV = "";

    private static final NetworkManager ourInstance = new NetworkManager();
    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return ourInstance;
    }

    /**
     * Blocks on the network and returns null on any exception, including the IOException that
     * HttpURLConnection throws from getInputStream for status codes of 400 and above, so error
     * replies reach callers as a null response.
     */
    private HttpResponse getHttpResponseSync(HttpURLConnection conn) {
        HttpResponse httpResponse = null;
        try {
            int responseCode = conn.getResponseCode();
            InputStream input = conn.getInputStream();

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;

            httpResponse = new HttpResponse();
            httpResponse.responseCode = responseCode;
            httpResponse.contentType = conn.getContentType();

            if (input != null) {
                // Copies the body in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                while ((len = input.read(buffer)) != -1) {
                    byteStream.write(buffer, 0, len);
                }
                byteStream.flush();
                httpResponse.responseData = byteStream.toByteArray();
                byteStream.close();
            }

        } catch (Exception e) {
            httpResponse = null;
            e.printStackTrace();
        }
        return httpResponse;
    }

    public HttpURLConnection createLWHttpRequest(String url, String content, HttpMethod method, boolean encrypt) {
        HttpURLConnection connection = null;
        String err = null;

        // The do/while(false) lets each check break out to the shared logging below; any break
        // leaves connection null.
        do {
            if (url == null || url.isEmpty()) {
                err = "Request url为空";
                break;
            }

            // The path is appended as given, so url must start with whatever separator the host
            // lacks.
            String requestUrl = APIInfo.isDebug() ? (APIInfo.getDebugHost() + url): (APIInfo.getHost() + url);
            // Headers
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("platform", DeviceInfo.getPlatform());
            headers.put("model", DeviceInfo.getModel());
            headers.put("brand", DeviceInfo.getBrand());
            headers.put("language", DeviceInfo.getLanguage());
            headers.put("chn", LWSDK.getChn());
            headers.put("pixel-ratio", DeviceInfo.getPixelRatio());
            headers.put("screen-width", DeviceInfo.getScreenWidth());
            headers.put("screen-height", DeviceInfo.getScreenHeight());
            headers.put("window-width", DeviceInfo.getWindowWidth());
            headers.put("window-height", DeviceInfo.getWindowHeight());
            headers.put("os-ver", DeviceInfo.getOsVer());
            headers.put("gsdk-ver", LWSDK.getVersion());
            headers.put("network", DeviceInfo.getNetwork());
            headers.put("app-ver", DeviceInfo.getAppVer());
            headers.put("debug", LWSDK.isDebug() ? "1" : "0");
            headers.put("app-env", DeviceInfo.getAppEnv());
            headers.put("channel-class", DeviceInfo.getChannelClass());
            headers.put("channel-entry", DeviceInfo.getChannelEntry());
            headers.put("ev", "2");
            headers.put("dk", sessionKey);
            headers.put("dv", sessionIV);

            String body = "";

            if (encrypt) {
                // An encrypted request needs a session; without one, nothing is sent and null is
                // returned with a logged reason.
                if (sessionKey != null && !sessionKey.isEmpty() && sessionIV != null && !sessionIV.isEmpty()) {
                    body = XXTEAManager.xxteaEncrypt(content,
                            XXTEAManager.getXXteaSecretKey(LWSDK.getChn(), sessionKey, sessionIV)).toString();
                } else {
                    err = "(Encrypt) SessionKey or SessionIV is IsNullOrEmpty,please check session";
                    break;
                }
            } else {
                body = content;
            }

            // A null content with encryption off leaves body null, and sendHttpRequest then writes
            // no body.
            connection = sendHttpRequest(requestUrl, method, body != null ? body.getBytes():null, headers);
        } while (false);

        if (err != null) {
            Log.e("LWSDK", err);
        }

        return connection;
    }

    public String getDesrgbIV() {
        return sessionIV;
    }

    public String getDesrgbKey() {
        return sessionKey;
    }

    public LWHttpResponse processLWHttpResponse(HttpURLConnection conn, boolean needDecrypt) {
        return processLWHttpResponse(conn, needDecrypt, false);
    }

    /**
     * Returns a response for every outcome: 400005 when reading fails or the body is empty, 400004
     * for an unsupported content type, 400003 when JSON parsing or decryption fails, and otherwise
     * the server's own c, m and d.
     */
    public LWHttpResponse processLWHttpResponse(HttpURLConnection conn, boolean needDecrypt, boolean outSide) {
        int code = 0;
        String msg = null;
        JSONObject jsonData = null;
        String strData = null;

        do {
            HttpResponse response = getHttpResponseSync(conn);
            if (response == null  || response.responseData == null || response.responseData.length <= 0) {
                code = 400005;
                msg = "请求返回数据异常";
                break;
            }

            String dataAsText = new String(response.responseData);
            // Any content type containing "text" is checked first, so, for example, "text/plain;
            // charset=utf-8" is returned raw in strData with code 0.
            if (response.contentType != null && response.contentType.indexOf("text") != -1) {
                strData = dataAsText;
            } else if (response.contentType != null
                    && response.contentType.split(";")[0].trim().equalsIgnoreCase("application/json")) {
                // The encrypted reply is an envelope whose data string decrypts to the real JSON;
                // its c and m are read with optInt and optString, so missing fields give 0 and an
                // empty string instead of an error.
                if (needDecrypt) {
                    try {
                        JSONObject json = new JSONObject(dataAsText);
                        String str = json.getString("data");
                        String decryptedText = XXTEAManager.xxteaDecrypt(str,
                                XXTEAManager.getXXteaSecretKey(LWSDK.getChn(), sessionKey, sessionIV));

                        json = new JSONObject(decryptedText);
                        code = json.optInt("c");
                        msg = json.optString("m");
                        // An object d lands in jsonData; any other d, such as the array [1,2] or
                        // the number 5, is passed on as its text in strData.
                        jsonData = json.optJSONObject("d");
                        if (jsonData == null) {
                            Object objData = json.opt("d");
                            strData = objData != null ? objData.toString() : null;
                        }
                    } catch (Exception e) {
                        code = 400003;
                        msg = "JSON解析异常";
                        e.printStackTrace();
                        Log.e("LWSDK", "Error: " + e.getLocalizedMessage());
                        Log.e("LWSDK", dataAsText);
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(dataAsText);
                        // Here c and m are read strictly, so a reply lacking either becomes code
                        // 400003.
                        code = json.getInt("c");
                        msg = json.getString("m");
                        jsonData = json.optJSONObject("d");
                        if (jsonData == null) {
                            Object objData = json.opt("d");
                            strData = objData != null ? objData.toString() : null;
                        }
                    } catch (Exception e) {
                        code = 400003;
                        msg = "JSON解析异常";
                        e.printStackTrace();
                        Log.e("LWSDK", "Error: " + e.getLocalizedMessage());
                        Log.e("LWSDK", dataAsText);
                    }
                }
            } else {
                code = 400004;
                msg = "不支持的ContentType: " + response.contentType;
                break;
            }

        } while (false);

        return new LWHttpResponse(code, msg, jsonData, strData);
    }

    public HttpURLConnection sendHttpRequest(String requestUrl, HttpMethod method, byte[] body, Map<String,String> headers ) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(requestUrl);

            connection = (HttpURLConnection)url.openConnection();
            // Only the connect wait is limited, to 3000 ms.
            connection.setConnectTimeout(3000);
            if (method == HttpMethod.HTTP_METHOD_POST) {
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // A chunk length of 0 asks for the default chunk size, so the body length need not
                // be known in advance.
                connection.setChunkedStreamingMode(0);
            } else {
                connection.setRequestMethod("GET");
            }

            connection.setUseCaches(false);


            if (headers != null) {
                for (Map.Entry<String,String> entry: headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Set after the caller's headers, so the content type is always application/json.
            connection.setRequestProperty("Content-type", "application/json");

            connection.connect();

            // The body goes out only for POST and is ignored for GET; it is written after connect,
            // and the response is read later by processLWHttpResponse.
            if (method == HttpMethod.HTTP_METHOD_POST && body != null) {
                BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
                bos.write(body, 0, body.length);
                bos.flush();
                bos.close();
            }

            return connection;
        }
        catch ( Exception e) {
            connection = null;
            e.printStackTrace();
        }
        return connection;
    }

    public void setHttpSession(String session) {
        // The session string must have at least 16 characters, or substring throws; for example,
        // "abcdefgh12345678" gives key "abcdefgh" and IV "12345678", and any characters past 16
        // are ignored.
        sessionKey = session.substring(0, 8);
        sessionIV = session.substring(8, 16);
    }
}
