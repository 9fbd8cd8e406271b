/*
 * Holds 43 string and int values for one user, each with a plain getter and setter, and moves them
 * between Android components either as a Parcelable or through Java serialization. On the Parcel
 * path the sender calls writeToParcel and the receiver goes through CREATOR.createFromParcel into
 * the protected Parcel constructor. The two sides share no field names, only a fixed sequence of
 * value types, so that sequence is the contract binding them. isHKAccount derives an answer from
 * broker, isOrgAccount returns a constant, and toString prints a fixed subset of the fields.
 */
package com.lorneza.app.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorneza.app.model.IpInfo;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Parcelable, Serializable {
    /**
     * Fixed at 0, so Java serialization compares streams against this constant rather than a hash
     * of the class shape; a field added later then reads back as null or 0 from an older stream
     * instead of failing the version check.
     */
    private static final long serialVersionUID = 0L;
    private String token;
    private String uid;
    private String nickname;
    private String head_portrait;
    private String email;
    private String mobile;
    private String trade_account;
    private String full_name;
    /**
     * One of six int fields, so an unset value is 0 rather than null; the Parcel carries it with
     * writeInt and readInt, and its slot in the sequence must keep that type on both sides.
     */
    private int process;
    private String open_account_url;
    private String trade_login;
    private String total_assets;
    private String push_id;
    private String level;
    private String notice;
    private String bmp_notice;
    private String phone_number_area;
    private String account_type;

    /**
     * Read by isHKAccount; in the Parcel it sits between account_type and broker_name.
     */
    private String broker;
    private String broker_name;

    private String broker_sub_name;
    private String im_uid;
    private String im_pwd;
    private String adviser_id;
    private String user_region;
    private String upgrade_status;
    private String real_name;
    private int set_trade_pwd;
    private int user_status;
    private int second_auth;
    private String last_four_idnumber; // 身份证后四位
    /**
     * This field is written to the Parcel after related_audit_process.
     */
    private int related_process;
    private String avatar_status;
    private String nickname_status;
    /**
     * This field is written to the Parcel last, after related_process.
     */
    private IpInfo ip_info;
    private int saxo_login;
    private String saxo_login_url;
    private String saxo_reset_url;

    private String upgrade_status_hsgt;
    private String upload_video_status;
    private String account_type_intl;
    private String related_audit_process;

    /**
     * Declared last but written and read first in the Parcel, so declaration order says nothing
     * about the wire order.
     */
    private String suid;

    /**
     * Leaves every String and ip_info null and every int 0; the Parcel constructor is the only
     * other way this class builds a User.
     */
    public User() {
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public String getAccount_type_intl() {
        return account_type_intl;
    }

    public void setAccount_type_intl(String account_type_intl) {
        this.account_type_intl = account_type_intl;
    }

    public String getRelated_audit_process() {
        return related_audit_process;
    }

    public void setRelated_audit_process(String related_audit_process) {
        this.related_audit_process = related_audit_process;
    }

    public String getAvatar_status() {
        return avatar_status;
    }

    public void setAvatar_status(String avatar_status) {
        this.avatar_status = avatar_status;
    }

    public String getNickname_status() {
        return nickname_status;
    }

    public void setNickname_status(String nickname_status) {
        this.nickname_status = nickname_status;
    }

    public int getSaxo_login() {
        return saxo_login;
    }

    public void setSaxo_login(int saxo_login) {
        this.saxo_login = saxo_login;
    }

    public String getSaxo_login_url() {
        return saxo_login_url;
    }

    public void setSaxo_login_url(String saxo_login_url) {
        this.saxo_login_url = saxo_login_url;
    }

    public String getSaxo_reset_url() {
        return saxo_reset_url;
    }

    public void setSaxo_reset_url(String saxo_reset_url) {
        this.saxo_reset_url = saxo_reset_url;
    }

    public String getUpgrade_status_hsgt() {
        return upgrade_status_hsgt;
    }

    public void setUpgrade_status_hsgt(String upgrade_status_hsgt) {
        this.upgrade_status_hsgt = upgrade_status_hsgt;
    }

    public String getUpload_video_status() {
        return upload_video_status;
    }

    public void setUpload_video_status(String upload_video_status) {
        this.upload_video_status = upload_video_status;
    }

    public IpInfo getIp_info() {
        return ip_info;
    }

    /**
     * Null is accepted here and survives a Parcel round trip as null, because writeValue and
     * readValue both handle it.
     */
    public void setIp_info(IpInfo ip_info) {
        this.ip_info = ip_info;
    }

    public int getRelated_process() {
        return related_process;
    }

    public void setRelated_process(int related_process) {
        this.related_process = related_process;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTrade_account() {
        return trade_account;
    }

    public void setTrade_account(String trade_account) {
        this.trade_account = trade_account;
    }

    /**
     * An int like the five others, so a User that never had this set reports 0, not null.
     */
    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTrade_login() {
        return trade_login;
    }

    public void setTrade_login(String trade_login) {
        this.trade_login = trade_login;
    }

    public String getTotal_assets() {
        return total_assets;
    }

    public void setTotal_assets(String total_assets) {
        this.total_assets = total_assets;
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

    public String getPush_id() {
        return push_id;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public String getOpen_account_url() {
        return open_account_url;
    }

    public void setOpen_account_url(String open_account_url) {
        this.open_account_url = open_account_url;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * Reads fields in exactly the order and types that writeToParcel writes them. A Parcel has no
     * field names, so both methods must change together. If a writeString is inserted before
     * process here but not there, readInt would pick up string data and every later field would be
     * shifted. related_process and ip_info are read last, after related_audit_process.
     */
    protected User(Parcel in) {
        // Each read takes the next value in sequence with no name or tag check, so suid comes
        // first only because writeToParcel writes it first.
        suid = in.readString();
        uid = in.readString();
        full_name = in.readString();
        email = in.readString();
        trade_account = in.readString();
        nickname = in.readString();
        mobile = in.readString();
        trade_login = in.readString();
        // Ninth value and the first int; it pairs with writeInt(process), which comes right after
        // writeString(trade_login).
        process = in.readInt();
        total_assets = in.readString();
        level = in.readString();
        notice = in.readString();
        bmp_notice = in.readString();
        open_account_url = in.readString();
        head_portrait = in.readString();
        push_id = in.readString();
        token = in.readString();
        phone_number_area = in.readString();
        account_type = in.readString();
        broker = in.readString();
        broker_name = in.readString();
        broker_sub_name = in.readString();
        im_uid = in.readString();
        // Three ints in a row pair with three writeInt calls in the same order; since all share
        // one type, swapping two of them on one side would exchange their values without any
        // error.
        set_trade_pwd = in.readInt();
        user_status = in.readInt();
        second_auth = in.readInt();
        im_pwd = in.readString();
        adviser_id = in.readString();
        user_region = in.readString();
        upgrade_status = in.readString();
        upgrade_status_hsgt = in.readString();
        upload_video_status = in.readString();
        real_name = in.readString();
        last_four_idnumber = in.readString();
        avatar_status = in.readString();
        nickname_status = in.readString();
        saxo_login = in.readInt();
        saxo_login_url = in.readString();
        saxo_reset_url = in.readString();
        account_type_intl = in.readString();
        related_audit_process = in.readString();
        related_process = in.readInt();
        // readValue reads the type tag that writeValue stored and rebuilds the object with the
        // IpInfo class loader, or returns null if null was written; the cast relies on setIp_info
        // only accepting an IpInfo.
        ip_info = (IpInfo) in.readValue(IpInfo.class.getClassLoader());
    }

    /**
     * Writes 43 values in the order the Parcel constructor reads them. Null strings are written as
     * null and read back as null. A new field must be appended at the same position in both
     * methods, or every field after it is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is never consulted, so every call writes the same sequence whatever context the
        // parcel is written in.
        dest.writeString(suid);
        dest.writeString(uid);
        dest.writeString(full_name);
        dest.writeString(email);
        dest.writeString(trade_account);
        dest.writeString(nickname);
        dest.writeString(mobile);
        dest.writeString(trade_login);
        // Kept as writeInt to line up with readInt in the constructor; turning process into a
        // String would need both sides changed together.
        dest.writeInt(process);
        dest.writeString(total_assets);
        dest.writeString(level);
        dest.writeString(notice);
        dest.writeString(bmp_notice);
        dest.writeString(open_account_url);
        dest.writeString(head_portrait);
        dest.writeString(push_id);
        dest.writeString(token);
        dest.writeString(phone_number_area);
        dest.writeString(account_type);
        dest.writeString(broker);
        dest.writeString(broker_name);
        dest.writeString(broker_sub_name);
        dest.writeString(im_uid);
        dest.writeInt(set_trade_pwd);
        dest.writeInt(user_status);
        dest.writeInt(second_auth);
        dest.writeString(im_pwd);
        dest.writeString(adviser_id);
        dest.writeString(user_region);
        dest.writeString(upgrade_status);
        dest.writeString(upgrade_status_hsgt);
        dest.writeString(upload_video_status);
        dest.writeString(real_name);
        dest.writeString(last_four_idnumber);
        dest.writeString(avatar_status);
        dest.writeString(nickname_status);
        // Pairs with readInt(saxo_login) between nickname_status and saxo_login_url; moving this
        // write alone shifts every later value.
        dest.writeInt(saxo_login);
        dest.writeString(saxo_login_url);
        dest.writeString(saxo_reset_url);
        dest.writeString(account_type_intl);
        dest.writeString(related_audit_process);
        dest.writeInt(related_process);
        // Unlike writeString, writeValue prefixes a type tag, so this slot must be read with
        // readValue rather than a typed read.
        dest.writeValue(ip_info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up a public static field with exactly this name to rebuild User objects;
     * createFromParcel hands the parcel to the protected constructor, and newArray returns a typed
     * array of nulls for array reads.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getBmp_notice() {
        return bmp_notice;
    }

    public void setBmp_notice(String bmp_notice) {
        this.bmp_notice = bmp_notice;
    }

    public String getPhone_number_area() {
        return phone_number_area;
    }

    public void setPhone_number_area(String phone_number_area) {
        this.phone_number_area = phone_number_area;
    }

    public String getAccount_type() {
        return account_type;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public String getBroker() {
        return broker;
    }

    public void setBroker(String broker) {
        this.broker = broker;
    }

    public String getBroker_name() {
        return broker_name;
    }

    public void setBroker_name(String broker_name) {
        this.broker_name = broker_name;
    }

    public String getBroker_sub_name() {
        return broker_sub_name;
    }

    public void setBroker_sub_name(String broker_sub_name) {
        this.broker_sub_name = broker_sub_name;
    }

    public String getIm_uid() {
        return im_uid;
    }

    public void setIm_uid(String im_uid) {
        this.im_uid = im_uid;
    }

    public String getIm_pwd() {
        return im_pwd;
    }

    public void setIm_pwd(String im_pwd) {
        this.im_pwd = im_pwd;
    }

    public String getAdviser_id() {
        return adviser_id;
    }

    public void setAdviser_id(String adviser_id) {
        this.adviser_id = adviser_id;
    }

    public String getUser_region() {
        return user_region;
    }

    public void setUser_region(String user_region) {
        this.user_region = user_region;
    }

    public String getUpgrade_status() {
        return upgrade_status;
    }

    public void setUpgrade_status(String upgrade_status) {
        this.upgrade_status = upgrade_status;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public int getSet_trade_pwd() {
        return set_trade_pwd;
    }

    public void setSet_trade_pwd(int set_trade_pwd) {
        this.set_trade_pwd = set_trade_pwd;
    }

    public int getUser_status() {
        return user_status;
    }

    public void setUser_status(int user_status) {
        this.user_status = user_status;
    }

    public int getSecond_auth() {
        return second_auth;
    }

    public void setSecond_auth(int second_auth) {
        this.second_auth = second_auth;
    }

    public String getLast_four_idnumber() {
        return last_four_idnumber;
    }

    public void setLast_four_idnumber(String last_four_idnumber) {
        this.last_four_idnumber = last_four_idnumber;
    }

    /**
     * Calls equals on the literal, so a null broker gives false instead of throwing; the match is
     * exact and case-sensitive, for example broker "fdhongkong" gives false.
     */
    public boolean isHKAccount() {
        return "FDHongKong".equals(broker);
    }

    /**
     * Returns false for every User; no field is read.
     */
    public boolean isOrgAccount() {
        return false;
    }

    @Override
    public String toString() {
        // Prints 22 of the 43 fields; strings appear in single quotes and a null shows as the text
        // null, for example uid='null', while ints such as process print bare; suid, broker_name,
        // real_name and ip_info are among those left out.
        return "User{" +
                "uid='" + uid + '\'' +
                ", full_name='" + full_name + '\'' +
                ", email='" + email + '\'' +
                ", trade_account='" + trade_account + '\'' +
                ", nickname='" + nickname + '\'' +
                ", mobile='" + mobile + '\'' +
                ", trade_login='" + trade_login + '\'' +
                ", process=" + process +
                ", total_assets='" + total_assets + '\'' +
                ", level='" + level + '\'' +
                ", notice='" + notice + '\'' +
                ", bmp_notice='" + bmp_notice + '\'' +
                ", open_account_url='" + open_account_url + '\'' +
                ", head_portrait='" + head_portrait + '\'' +
                ", push_id='" + push_id + '\'' +
                ", token='" + token + '\'' +
                ", phone_number_area='" + phone_number_area + '\'' +
                ", account_type='" + account_type + '\'' +
                ", broker='" + broker + '\'' +
                ", im_uid='" + im_uid + '\'' +
                ", im_pwd='" + im_pwd + '\'' +
                ", user_region='" + user_region + '\'' +
                '}';
    }
}
