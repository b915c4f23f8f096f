/*
 * Receives the outcome of HttpClient.send: onSuccess or onError, then onFinish.
 */
package app.network;

import org.json.JSONObject;

public interface ResponseCallback {
    void onSuccess(JSONObject response);
    void onFinish();
    void onError(int code);
}
