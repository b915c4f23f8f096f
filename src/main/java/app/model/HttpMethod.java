/*
 * HTTP request methods, each carrying its method name as a string value.
 */
package app.model;

public enum HttpMethod {
    GET("GET"),
    POST("POST");

    private String value;

    HttpMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
