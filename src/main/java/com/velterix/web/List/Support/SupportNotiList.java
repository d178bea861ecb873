/*
 * Row state for a notice or FAQ entry. Only isClicked changes after construction: the host flips
 * it, and SupportNotiAdapter reads it on the next bind to open or close the row.
 */
package com.velterix.web.List.Support;

/**
 * Row model for SupportNotiAdapter: a notice (type 0) or a FAQ entry (type 1, no date).
 */
public class SupportNotiList {
    private int type;
    private double noti_idx;
    private String title;
    private String date;
    private String body;
    /**
     * Set to "" when the entry has no picture; the adapter calls equals on it, so it must not be
     * null.
     */
    private String body_img;
    /**
     * Starts with the constructor's value; set_isClicked changes only the field and does not
     * redraw the row.
     */
    private boolean isClicked;

    public SupportNotiList(int type, double noti_idx, String title, String date, String body, String body_img, boolean isClicked) {
        this.type = type;
        this.noti_idx = noti_idx;
        this.title = title;
        this.date = date;
        this.body = body;
        this.body_img = body_img;
        this.isClicked = isClicked;
    }

    public int get_type() {
        return type;
    }

    public double get_noti_idx() {
        return noti_idx;
    }

    public String get_title() {
        return title;
    }

    public String get_date() {
        return date;
    }

    public String get_body() {
        return body;
    }

    public String get_body_img() {
        return body_img;
    }

    public boolean get_isClicked() {
        return isClicked;
    }

    public void set_isClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }
}
