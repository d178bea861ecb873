package com.velterix.web.List.Log;

/**
 * One member's result for a past goal. An empty time means the member did not arrive.
 */
public class LogGoalDataList {
    private String name;
    private String date;
    private String time;

    public LogGoalDataList(String name, String date, String time) {
        this.name = name;
        this.date = date;
        this.time = time;
    }

    public String get_name() {
        return name;
    }

    public String get_date() {
        return date;
    }

    public String get_time() {
        return time;
    }
}
