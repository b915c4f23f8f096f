/*
 * Volley JSON request that parses each response body into a JSONObject. While the user service
 * reports it has started, it also logs the method, URL, status, user ids, request body and
 * response text. HttpClient creates it with the caller's context, which is kept so the user can be
 * looked up at parse time.
 */
package app.network;

import android.content.Context;

import br.com.quadevo.mdm.libs.android.core.models.MDMUser;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import mdm.core.DebugLogger;
import mdm.core.MdmUserService;

import com.android.volley.ParseError;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class ContextualJsonRequest extends JsonRequest<JSONObject> {

    Context context;

    ContextualJsonRequest(Context context, int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        this.context = context;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        try {
            // An empty body yields this empty object rather than a parse error.
            JSONObject jsonObject = new JSONObject();
            // Decodes with the charset from the Content-Type header, falling back to utf-8.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

            if (MdmUserService.getStarted()) {

                String euid = null;
                String appId = null;

                MDMUser mdmUser = MdmUserService.getUser(context.getApplicationContext());
                if(mdmUser != null) {
                    euid = mdmUser.getEuid();
                    appId = mdmUser.getAppId();
                }

                try {
                    // Logging exceptions are ignored, so they cannot turn a good response into an
                    // error.
                    String request = getBody() == null ? "null" : new String(getBody());
                    // getMethod() is Volley's integer code, mapped back to a name through
                    // HttpMethod.fromCode.
                    String fullRequest = String.format("%s %s\nCode: %s\neuid: %s\napid: %s\nRequest: %s\nResponse: %s",
                            HttpClient.HttpMethod.fromCode(getMethod()).toString(), getUrl(), Integer.toString(response.statusCode), euid, appId, request, jsonString);


                    DebugLogger.logHttpRequest(fullRequest, context);
                } catch (Exception ignored) {}
            }

            if(!jsonString.isEmpty()) {
                jsonObject = new JSONObject(jsonString);
            }

            return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException | JSONException e) {
            // Malformed JSON or an unknown charset becomes a ParseError, which Volley hands to the
            // error listener.
            return Response.error(new ParseError(e));
        }
    }
}
