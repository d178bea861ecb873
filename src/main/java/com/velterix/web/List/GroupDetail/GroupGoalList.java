/*
 * Immutable value for one goal search result; GroupGoalAdapter reads its title and address, and
 * the coordinates are only exposed through getters.
 */
package com.velterix.web.List.GroupDetail;

/**
 * A place found by the goal search: name, address and position.
 */
public class GroupGoalList {
    private String goalTitle;
    private String goalAddress;
    /**
     * A float keeps about seven significant digits, so a coordinate such as 37.123456 may come
     * back slightly rounded.
     */
    private float goal_lat;
    private float goal_lng;

    public GroupGoalList(String goalTitle, String goalAddress, float goal_lat, float goal_lng) {
        this.goalTitle = goalTitle;
        this.goalAddress = goalAddress;
        this.goal_lat = goal_lat;
        this.goal_lng = goal_lng;
    }

    public String get_goalTitle() {
        return goalTitle;
    }

    public String get_goalAddress() {
        return goalAddress;
    }

    public float get_goal_lat() {
        return goal_lat;
    }

    public float get_goal_lng() {
        return goal_lng;
    }
}
