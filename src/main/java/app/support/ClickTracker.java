/*
 * Sends a one-off HTTP request to a short link on a background thread and logs the outcome, and
 * parses video IDs out of video-page URLs. sendClick runs its request in an AsyncTask whose
 * doInBackground result, the string "OK" or "error", is handed to onPostExecute on the main
 * thread. isShortLink decides which URLs are requested at all.
 */
package app.support;

import timber.log.Timber;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class ClickTracker {

    public static void sendClick(final String url) {
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {

                HttpURLConnection connection = null;

                String responseOK = "OK";
                String responseNOK = "error";

                String response = responseNOK;

                // Null URLs and URLs without the short-link host skip the network entirely and
                // return "error".
                if (url != null && ClickTracker.isShortLink(url)) {
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();

                        // getResponseCode performs the request; only a 200 status turns the result
                        // into "OK", and any other code stays "error".
                        int responseCode = connection.getResponseCode();
                        connection.getResponseMessage();

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            response = responseOK;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    } finally {
                        // Runs whether the request succeeded or threw, so the connection is
                        // released either way.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } else {
                    Timber.e("Url invalid! - %s", url);
                }

                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                if ("OK".equals(result)) {
                    Timber.i("Click sent to google sorter");
                } else {
                    Timber.e("Error to sent click to google");
                }
            }

        }.execute();
    }

    /**
     * Returns the text after the ID marker, or "" for unrecognised URLs, and a null url throws;
     * for example ".../embed/abc123" gives "abc123".
     */
    public static String extractVideoId(String url) {
        if (url.contains("youtu.be")) {

            return url.replaceAll("(.*).be/(.*)", "$2");

        } else if (url.contains("youtube.com") && url.contains("embed")) {

            return url.replaceAll("(.*)/embed/(.*)$", "$2");

        } else if (url.contains("youtube.com") && url.contains("watch")) {

            return url.replaceAll("(.*)v=(.*)", "$2");
        }
        return "";
    }

    public static boolean isShortLink(String url) {
        return url.contains("goo.gl");
    }

}
