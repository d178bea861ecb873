/*
 * Holds one notification entry as eight strings, filled in field order by the constructor and
 * changeable in place through the setters. No parsing or checks happen here, so any string,
 * including null, is kept exactly as given. The object adapter reads only the date, time, title
 * and count; the other fields are carried for other callers.
 */
package com.velterix.web.List.Noti;

public class NotiPushObjectList {
    private String id;
    private String gid;
    /**
     * Kept as raw text; the row adapter tries to read it with a yy-MM-dd pattern and falls back to
     * this text unchanged.
     */
    private String notiDate;
    private String notiTime;
    private String notiTitle;
    /**
     * Stored as text, not a number; the adapter prints it as is with a suffix.
     */
    private String gcount;
    private String notiBody;
    private String push_img;

    /**
     * All parameters are strings, so swapping two of them compiles but fills the wrong fields;
     * keep the order date, time, title, count.
     */
    public NotiPushObjectList(String _id, String _gid, String _notiDate, String _notiTime, String _notiTitle, String _gcount,
                              String _notiBody, String _push_img) {
        this.id = _id;
        this.gid = _gid;
        this.notiDate = _notiDate;
        this.notiTime = _notiTime;
        this.notiTitle = _notiTitle;
        this.gcount = _gcount;
        this.notiBody = _notiBody;
        this.push_img = _push_img;
    }


    public String get_id() {
        return id;
    }

    public void set_id(String _id) {
        this.id = _id;
    }

    public String get_gid() {
        return gid;
    }

    public void set_gid(String _gid) {
        this.gid = _gid;
    }

    public String get_notiDate() {
        return notiDate;
    }

    public void set_notiDate(String _notiDate) {
        this.notiDate = _notiDate;

    }

    public String get_notiTime() {
        return notiTime;
    }

    public void set_notiTime(String _notiTime) {
        this.notiTime = _notiTime;

    }

    public String get_notiTitle() {
        return notiTitle;
    }

    public void set_notiTitle(String _notiTitle) {
        this.notiTitle = _notiTitle;

    }

    public String get_gcount() {
        return gcount;
    }

    public void set_gcount(String _gcount) {
        this.gcount = _gcount;

    }

    public String get_notiBody() {
        return notiBody;
    }

    public void set_notiBody(String _notiBody) {
        this.notiBody = _notiBody;

    }

    public String get_push_img() {
        return push_img;
    }

    public void set_push_img(String _push_img) {
        this.push_img = _push_img;

    }

}
