package mobi.brisatia.mobile.sdk.im.model;

/**
 * A chat party as the customer-service API gives it; the user carries the service agent
 * assigned to them in custom_service.
 */
public class RongUser {
    private String uid;
    private String nickname;
    private String head_portrait;
    private RongUser custom_service;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public RongUser getCustom_service() {
        return custom_service;
    }
}
