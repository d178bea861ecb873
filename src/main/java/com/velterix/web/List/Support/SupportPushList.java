/*
 * Immutable row for one received push. Every field keeps the server's text, including the date and
 * time that SupportPushAdapter joins with a space, and the picture URL that it treats as absent
 * when it is "".
 */
package com.velterix.web.List.Support;

/**
 * Row model for SupportPushAdapter. The id stays the server's text.
 */
public class SupportPushList {
    private String push_idx;
    private String title;
    private String date;
    private String time;
    private String body;
    /**
     * Must not be null; "" means the push has no picture.
     */
    private String img;

    public SupportPushList(String push_idx, String title, String date, String time, String body, String img) {
        this.push_idx = push_idx;
        this.title = title;
        this.date = date;
        this.time = time;
        this.body = body;
        this.img = img;
    }

    public String get_push_idx() {
        return push_idx;
    }

    public String get_title() {
        return title;
    }

    public String get_date() {
        return date;
    }

    public String get_time() {
        return time;
    }

    public String get_body() {
        return body;
    }

    public String get_img() {
        return img;
    }
}
