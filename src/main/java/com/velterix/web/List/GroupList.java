/*
 * Plain mutable record for one group: identifier, name, counts, owner, creation time, a sharing
 * switch state and an optional goal place with its time and coordinates. It does no parsing or
 * checking; each getter returns exactly what the constructor or the matching setter last stored,
 * and accessors are named get_ or set_ followed by the field name.
 */
package com.velterix.web.List;

public class GroupList {

    private boolean selectCheck; // 선택이냐 아니냐, 선택이면 true, 아니면 false
    private boolean editMode;   // 편집모드가 체크박스 냐 아이콘이냐?
    private String gid;
    private String groupName;
    /**
     * groupCount and chatCount are kept as strings, whereas push_count below is an int, so only
     * push_count can be used in arithmetic without parsing.
     */
    private String groupCount;
    private String chatCount;
    private String orderName;
    private String orderEmail;
    private String createDate;
    private boolean mySpaceOnOff;
    private String goalSpace;
    private String goalSpaceDetail;
    /**
     * goalDateTime is text in whatever form the caller supplies; nothing here parses or validates
     * it.
     */
    private String goalDateTime;
    /**
     * Coordinates are held as text and must be parsed, for example with Double.parseDouble, before
     * they can feed GC.distance.
     */
    private String goal_space_latitude;
    private String goal_space_longitude;
    private int push_count;


    /**
     * Sixteen positional arguments: seven Strings in a row after editMode and five more after
     * mySpaceOnOff, so swapping two of them still compiles; keep the order of the field list
     * above.
     */
    public GroupList( boolean selectCheck, boolean editMode, String gid, String groupName, String groupCount, String chatCount, String orderName, String orderEmail, String createDate, boolean mySpaceOnOff, String goalSpace, String goalSpaceDetail, String goalDateTime, String goal_space_latitude, String goal_space_longitude, int push_count) {

        this.selectCheck = selectCheck;
        this.editMode = editMode;
        this.gid = gid;
        this.groupName = groupName;
        this.groupCount = groupCount;
        this.chatCount = chatCount;
        this.orderName = orderName;
        this.orderEmail = orderEmail;
        this.createDate = createDate;
        this.mySpaceOnOff = mySpaceOnOff;
        this.goalSpace = goalSpace;
        this.goalSpaceDetail = goalSpaceDetail;
        this.goalDateTime = goalDateTime;
        this.goal_space_latitude = goal_space_latitude;
        this.goal_space_longitude = goal_space_longitude;
        this.push_count = push_count;
    }

    public boolean get_selectCheck() {
        return this.selectCheck;
    }

    public void set_selectCheck(boolean selectCheck) {
        this.selectCheck = selectCheck;
    }

    public boolean get_editMode() {
        return this.editMode;
    }

    public void set_editMode(boolean editMode) {
        this.editMode = editMode;
    }

    public String get_gid() { return this.gid; }

    public void set_gid(String gid) {
        this.gid = gid;
    }

    public String get_groupName() {
        return this.groupName;
    }

    public void set_groupName(String groupName) {
        this.groupName = groupName;
    }

    public String get_groupCount() {
        return this.groupCount;
    }

    public void set_groupCount(String groupCount) {
        this.groupCount = groupCount;
    }

    public String get_chatCount() {
        return this.chatCount;
    }
    public void set_chatCount(String chatCount) {
        this.chatCount = chatCount;
    }

    public String get_orderName() {
        return this.orderName;
    }

    public void set_orderName(String orderName) {
        this.orderName = orderName;
    }

    public String get_orderEmail() {
        return this.orderEmail;
    }

    public void set_orderEmail(String orderEmail) {
        this.orderEmail = orderEmail;
    }

    public String get_createDate() {
        return this.createDate;
    }

    public void set_createDate(String createDate) {
        this.createDate = createDate;
    }

    public boolean get_mySpaceOnOff() {
        return this.mySpaceOnOff;
    }

    public void set_mySpaceOnOff(boolean mySpaceOnOff) {this.mySpaceOnOff = mySpaceOnOff;}

    public String get_goalSpace() {
        return this.goalSpace;
    }

    public void set_goalSpace(String goalSpace) {
        this.goalSpace = goalSpace;
    }

    public void set_goalSpaceDetail(String goalSpaceDetail) {
        this.goalSpaceDetail = goalSpaceDetail;
    }

    public String get_goalSpaceDetail() {
        return this.goalSpaceDetail;
    }

    public String get_goalDateTime() {
        return this.goalDateTime;
    }

    public void set_goalDateTime(String goalDateTime) {
        this.goalDateTime = goalDateTime;
    }

    public String get_goal_space_latitude() {
        return this.goal_space_latitude;
    }

    public void set_goal_space_latitude(String goal_space_latitude) {
        this.goal_space_latitude = goal_space_latitude;
    }

    public String get_goal_space_longitude() {
        return this.goal_space_longitude;
    }

    public void set_goal_space_longitude(String goal_space_longitude) {
        this.goal_space_longitude = goal_space_longitude;
    }

    /**
     * push_count is the one numeric counter; the setter replaces it outright rather than adding to
     * it.
     */
    public int get_push_count() { return this.push_count; }

    public void set_push_count(int push_count) {this.push_count = push_count;}
}
