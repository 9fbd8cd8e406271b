/*
 * Groups one latest message for each of several kinds. Each slot is a Message holding an id, a
 * title and a creation time as strings, and a separate Toutiao holder keeps one end-time string. A
 * getter returns whatever was last set, and a slot stays null until it is set. Nothing here parses
 * the time strings or compares the slots.
 */
package com.lorneza.app.model.user;

public class MessageInfo {

    private Message trade;
    private Message reference;

    private Message notice;

    private Message activity;//活动消息

    private Message video;

    private Message reminder;//仓位提醒消息

    private Message saxo_message;
    public Message getTrade() {
        return trade;
    }

    public void setTrade(Message trade) {
        this.trade = trade;
    }

    public Message getReference() {
        return reference;
    }

    public void setReference(Message reference) {
        this.reference = reference;
    }

    public Message getNotice() {
        return notice;
    }

    public void setNotice(Message notice) {
        this.notice = notice;
    }

    public Message getVideo() {
        return video;
    }

    public void setVideo(Message video) {
        this.video = video;
    }

    public Message getActivity() {
        return activity;
    }

    public void setActivity(Message activity) {
        this.activity = activity;
    }

    public Message getReminder() {
        return reminder;
    }

    public void setReminder(Message reminder) {
        this.reminder = reminder;
    }

    public Message getSaxo_message() {
        return saxo_message;
    }

    public void setSaxo_message(Message saxo_message) {
        this.saxo_message = saxo_message;
    }

    public Toutiao getToutiao() {
        return toutiao;
    }

    public void setToutiao(Toutiao toutiao) {
        this.toutiao = toutiao;
    }

    /**
     * Declared after its accessors, but it is an ordinary instance field like the Message slots,
     * and it stays null until setToutiao is called.
     */
    private Toutiao toutiao;

    /**
     * Every slot above uses this same shape. created_time is kept as a raw string with no parsing
     * or format check.
     */
    public static class Message {

        private String id;
        private String title;
        private String created_time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCreated_time() {
            return created_time;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

    }

    /**
     * Holds only tou_tiao_red_ended_time, a string that no code in this class reads or compares.
     */
    public static class Toutiao{

        private String tou_tiao_red_ended_time;

        public String getTou_tiao_red_ended_time() {
            return tou_tiao_red_ended_time;
        }

        public void setTou_tiao_red_ended_time(String tou_tiao_red_ended_time) {
            this.tou_tiao_red_ended_time = tou_tiao_red_ended_time;
        }
    }
}
