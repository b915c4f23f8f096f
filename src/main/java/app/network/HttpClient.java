/*
 * Sends JSON bodies through the shared Volley queue and reports to a ResponseCallback: onSuccess
 * or onError, each followed by onFinish. send normalizes the URL scheme and attaches user headers.
 * On a 401 or 403 it stops the user service, and while the service is started it logs each failed
 * exchange. HttpMethod maps names and Volley's integer method codes to each other.
 */
package app.network;

import android.content.Context;

import br.com.quadevo.mdm.libs.android.core.models.MDMUser;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mdm.core.DebugLogger;
import mdm.core.MdmUserService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class HttpClient {

    /**
     * Keeps the text after the last occurrence of the scheme and puts the scheme back with exactly
     * one extra slash. Example: for "host/a" and the https scheme nothing splits, so the last part
     * is "host/a" and a slash is inserted after the scheme. For an http URL the split leaves
     * "/host/a", which already starts with the slash.
     */
    private static String buildUrl(String url, String httpScheme) {
        String[] pathParts = url.split(httpScheme);
        String urlPath = pathParts[pathParts.length - 1];
        return (urlPath.startsWith("/") ? httpScheme + urlPath : httpScheme + "/" + urlPath);
    }

    public static void send(final Context context, final String body, final String url, final HttpMethod method, final ResponseCallback callback) {

        // Any url not starting with "http:/" gets "https:/"; an http url keeps "http:/".
        String httpScheme = url.startsWith("http:/") ? "http:/" : "https:/";
        final String fullUrl = buildUrl(url, httpScheme);

        ContextualJsonRequest request = new ContextualJsonRequest(context, method.getCode(), fullUrl, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(response);
                callback.onFinish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // -1 is reported when the error carries no HTTP response.
                int code = -1;
                String errorLog = "";

                if(error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                    // When it is non-empty, the raw error body, decoded in the platform charset,
                    // is logged in place of the stack trace.
                    errorLog = new String(error.networkResponse.data);

                    if(code == 401 || code == 403) {
                        // Unauthorized or forbidden: stop the SDK
                        MdmUserService.stop(context);
                    }
                }

                // The caller is notified before the log is built, so an exception while logging
                // cannot keep these calls from running.
                callback.onError(code);
                callback.onFinish();

                if(MdmUserService.getStarted()) {

                    StringWriter sw = new StringWriter();
                    // The printed trace of the Volley error; it is logged as the response only
                    // when the error body is empty.
                    error.fillInStackTrace().printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();

                    String logRequest = String.format("%s\n%s", error.fillInStackTrace().getMessage(), exceptionAsString);
                    MDMUser mdmUser = MdmUserService.getUser(context.getApplicationContext());

                    String euid = null;
                    String appId = null;
                    if(mdmUser != null) {
                        euid = mdmUser.getEuid();
                        appId = mdmUser.getAppId();
                    }

                    String fullRequest = String.format(
                            "%s %s\nCode: %s\neuid: %s\napid: %s\nRequest: %s\nResponse: %s",
                            method, fullUrl, code, euid, appId, body, errorLog.isEmpty() ? logRequest : errorLog);


                    DebugLogger.logHttpRequest(fullRequest, context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                MDMUser mdmUser = MdmUserService.getUser(context.getApplicationContext());

                if (mdmUser != null) {
                    headers.put("euid", mdmUser.getEuid());
                    headers.put("apid", mdmUser.getAppId());
                    headers.put("mdm-version", mdmUser.getStartedSdkVersion());
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                }

                return headers;
            }
        };

        RequestManager.getInstance(context).add(request);
    }

    /**
     * The codes match Volley's Request.Method constants, so getCode is passed straight to the
     * request.
     */
    public enum HttpMethod {
        GET(0),
        POST(1),
        PUT(2),
        DELETE(3),
        HEAD(4),
        OPTIONS(5),
        TRACE(6),
        PATCH(7);

        private final int code;

        HttpMethod(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Any code outside 1..7, for example 0 or 9, maps to GET.
         */
        public static HttpMethod fromCode(int code) {
            return switch (code) {
                case 1 -> POST;
                case 2 -> PUT;
                case 3 -> DELETE;
                case 4 -> HEAD;
                case 5 -> OPTIONS;
                case 6 -> TRACE;
                case 7 -> PATCH;
                default -> GET;
            };
        }

        /**
         * Matching is case-sensitive: "post" or any unknown name gives GET, and a null name throws
         * NullPointerException from the string switch.
         */
        public static HttpMethod fromName(String method) {
            switch (method) {
                case "POST":
                    return POST;
                case "PUT":
                    return PUT;
                case "DELETE":
                    return DELETE;
                case "HEAD":
                    return HEAD;
                case "OPTIONS":
                    return OPTIONS;
                case "TRACE":
                    return TRACE;
                case "PATCH":
                    return PATCH;
                default:
                    return GET;
            }
        }
    }

}
