/*
 * Immutable record for one past goal, filled with server text and read by LogGoalAdapter. The
 * counts stay Strings so they reach TextView.setText as text. data holds one LogGoalDataList per
 * member, which LogGoalAdapter expands into lines.
 */
package com.velterix.web.List.Log;

import java.util.ArrayList;

/**
 * One past goal of a group: when and where, the member count, the counted results and each
 * member's result.
 */
public class LogGoalList {
    private String goalDatetime;
    private String goalSpace;
    private String gcount;
    private String successCount;
    private String failCount;
    private String remainCount;
    /**
     * get_data returns this same list rather than a copy, so edits made through it show on the
     * next bind of the goal's row.
     */
    private ArrayList<LogGoalDataList> data;

    public LogGoalList(String goalDatetime, String goalSpace, String gcount, String successCount,
                       String failCount, String remainCount, ArrayList<LogGoalDataList> data) {
        this.goalDatetime = goalDatetime;
        this.goalSpace = goalSpace;
        this.gcount = gcount;
        this.successCount = successCount;
        this.failCount = failCount;
        this.remainCount = remainCount;
        this.data = data;
    }

    public String get_goalDatetime() {
        return goalDatetime;
    }

    public String get_goalSpace() {
        return goalSpace;
    }

    public String get_gcount() {
        return gcount;
    }

    public String get_successCount() {
        return successCount;
    }

    public String get_failCount() {
        return failCount;
    }

    public String get_remainCount() {
        return remainCount;
    }

    public ArrayList<LogGoalDataList> get_data() {
        return data;
    }
}
