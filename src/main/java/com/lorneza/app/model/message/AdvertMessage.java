/*
 * Holds one advert entry for the message list: its id, name, target url and creation time, all
 * kept as unparsed strings.
 */
package com.lorneza.app.model.message;

public class AdvertMessage {
    private String id;
    private String name;
    private String url;
    private String created_at;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCreated_at() {
        return created_at;
    }
}
