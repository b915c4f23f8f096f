package com.lge.appcatalog.bean.webservice.response;

/**
 * A catalog server's answer: the HTTP status, the raw body and the action that asked for it.
 */
public class WSResponse {

    /**
     * All fields are final, so a response cannot change after construction. The content is kept as
     * the raw body, not parsed.
     */
    private final String action;
    private final int code;
    private final String content;

    public WSResponse(String action, int code, String content) {
        this.action = action;
        this.code = code;
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
