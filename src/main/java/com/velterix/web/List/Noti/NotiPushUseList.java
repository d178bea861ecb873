/*
 * Holds one usage entry as five strings set by the constructor and changeable through the setters.
 * Values are stored without parsing, so the use adapter decides how the date, time and type code
 * are shown.
 */
package com.velterix.web.List.Noti;

public class NotiPushUseList {
    private String use_date;
    private String use_time;
    private String title;
    /**
     * One-letter code; the use adapter only recognizes "U", "B" and "C", compared
     * case-sensitively.
     */
    private String use_type;
    private String use_count;

    /**
     * All parameters are strings in the order date, time, title, type, count; swapping them still
     * compiles.
     */
    public NotiPushUseList(String _use_date, String _use_time, String _title, String _use_type, String _use_count) {
        this.use_date = _use_date;
        this.use_time = _use_time;
        this.title = _title;
        this.use_type = _use_type;
        this.use_count = _use_count;
    }


    public String get_use_date() {
        return use_date;
    }

    public void set_use_date(String _use_date) {
        this.use_date = _use_date;
    }

    public String get_use_time() {
        return use_time;
    }

    public void set_use_time(String _use_time) {
        this.use_time = _use_time;

    }

    public String get_title() {
        return title;
    }

    public void set_title(String _title) {
        this.title = _title;

    }

    public String get_use_type() {
        return use_type;
    }

    public void set_use_type(String _use_type) {
        this.use_type = _use_type;

    }

    public String get_use_count() {
        return use_count;
    }

    public void set_use_count(String _use_count) {
        this.use_count = _use_count;

    }

}
