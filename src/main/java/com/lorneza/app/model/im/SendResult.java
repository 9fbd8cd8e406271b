package com.lorneza.app.model.im;

/**
 * The server copy of a sent chat message; content is the uploaded file url for media.
 */
public class SendResult {
    private String msg_id;
    private String content;

    public String getMsg_id() {
        return msg_id;
    }

    public String getContent() {
        return content;
    }
}
