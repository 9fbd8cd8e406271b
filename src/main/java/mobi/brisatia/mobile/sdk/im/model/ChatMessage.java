/*
 * Plain data holder for a chat message, with fields named after the JSON keys that Gson reads and
 * writes. Gson skips the transient fields, so they carry display state only on the device.
 * Equality and hashing rest on id alone.
 */
package mobi.brisatia.mobile.sdk.im.model;

import android.widget.ImageView;

/**
 * One chat message, as the customer-service API and the IM client carry it. from "1" is the
 * user's own message; category "1" text, "2" image, "3" voice; status -1 failed, 0 sending,
 * 1 sent. Two messages with the same id are the same message.
 */
public class ChatMessage {
    /**
     * The server's message id. It stays null on a new local message until a send succeeds and
     * IMClient sets the returned msg_id.
     */
    private String id;
    private String uid;
    private String service_uid;
    private String from;
    private String category;
    private String content;
    private String create_time;
    private String head_portrait;
    private String nickname;
    /**
     * Defaults to 0 when it is absent from the JSON or never set.
     */
    private int status;
    private boolean local;
    private String device;
    private int width;
    private int height;
    /**
     * Held as a string and passed unchanged to the send API.
     */
    private String voice_time;
    // Kept for display only, never parsed or sent.
    private transient CharSequence spannable;
    /**
     * Because the field is transient, Gson neither writes nor reads this view.
     */
    private transient ImageView imageView;
    private transient boolean pageTop;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setService_uid(String service_uid) {
        this.service_uid = service_uid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVoice_time() {
        return voice_time;
    }

    public void setVoice_time(String voice_time) {
        this.voice_time = voice_time;
    }

    public CharSequence getSpannable() {
        return spannable;
    }

    public void setSpannable(CharSequence spannable) {
        this.spannable = spannable;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public boolean isPageTop() {
        return pageTop;
    }

    public void setPageTop(boolean pageTop) {
        this.pageTop = pageTop;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatMessage)) {
            return false;
        }
        // A null id never equals anything but the same object. So two unsent messages with
        // identical content are still different, while two copies with id "42" are equal.
        return id != null && id.equals(((ChatMessage) o).id);
    }

    @Override
    public int hashCode() {
        // This matches equals: equal ids give the same hash, and a null id gives 0. The id must
        // not change while the message is a key in a hash-based collection.
        return id == null ? 0 : id.hashCode();
    }
}
