/*
 * Mutable holder for one group member row; GroupInPeopleAdapter reads every field and rewrites
 * check on each bind.
 */
package com.velterix.web.List;

public class GroupInPeopleList {

    private String peopleName;
    //확인 박스가 체크 되웠는지 여부
    private boolean check;
    /**
     * Exposed as get_phone; it may hold an email, and the adapter enables the sharing switch only
     * when it contains "@".
     */
    private String peoplePhoneNumber;
    private String peopleProfileImg;
    /**
     * Empty, one value, or comma-separated values; the adapter turns sharing off when this equals
     * or contains the phone value.
     */
    private String not_share_space;
    /**
     * When true, the adapter shows a delete button on other members' rows.
     */
    private boolean isOrder = false;
    private boolean isAllDisable = false;//스위치 모두 끄기 및 버튼도 모두 없애기


    public GroupInPeopleList(String peopleName, boolean check, String peoplePhoneNumber, String peopleProfileImg, String not_share_space, boolean isOrder, boolean isAllDisable) {
       this.peopleName = peopleName;
       this.check = check;
       this.peoplePhoneNumber = peoplePhoneNumber;
       this.peopleProfileImg = peopleProfileImg;
       this.not_share_space = not_share_space;
       this.isOrder = isOrder;
        this.isAllDisable = isAllDisable;
    }

    public String get_peopleName() {
        return this.peopleName;
    }

    public void set_peopleName(String peopleName) {
        this.peopleName = peopleName;
    }

    public boolean get_check() {
        return this.check;
    }

    /**
     * Overwritten by the adapter on each bind, so the constructor's check value lasts only until
     * the row is first shown.
     */
    public void set_check(boolean check) {
       this.check = check;
    }

    public String get_phone() {
        return this.peoplePhoneNumber;
    }

    public void set_phone(String peoplePhoneNumber) {
        this.peoplePhoneNumber = peoplePhoneNumber;
    }

    public String get_peopleProfileImg() {
        return this.peopleProfileImg;
    }

    public void set_peopleProfileImg(String peopleProfileImg) {
        this.peopleProfileImg = peopleProfileImg;
    }

    public String get_not_share_space() {
        return this.not_share_space;
    }

    public void set_not_share_space(String not_share_space) {
        this.not_share_space = not_share_space;
    }

    public boolean get_isOrder() { return isOrder; }

    public void set_isOrder(boolean isOrder) {this.isOrder = isOrder;}

    public boolean get_isAllDisable() { return isAllDisable; }

    public void set_isAllDisable(boolean isAllDisable) {this.isAllDisable = isAllDisable;}
}
