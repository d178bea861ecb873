/*
 * Holds one contact in the add-people list: a name, a selected flag, a phone number and a profile
 * picture path, with a getter and setter for each. Its natural order sorts by name.
 */
package com.velterix.web.List;

public class GroupPeopleList implements Comparable<GroupPeopleList>  {

    private String peopleName;
    private boolean check;
    private String peoplePhoneNumber;
    private String peopleProfileImg;

    public GroupPeopleList(String peopleName, boolean check, String peoplePhoneNumber, String peopleProfileImg) {
        this.peopleName = peopleName;
        this.check = check;
        this.peoplePhoneNumber = peoplePhoneNumber;
        this.peopleProfileImg = peopleProfileImg;
    }

    public String get_peopleName() {
        return peopleName;
    }

    public void set_peopleName(String peopleName) {
        this.peopleName = peopleName;
    }

    public boolean get_check() {
        return check;
    }

    public void set_check(boolean check) {
        this.check = check;
    }

    public String get_phone() {
        return peoplePhoneNumber;
    }

    public void set_phone(String peoplePhoneNumber) {
        this.peoplePhoneNumber = peoplePhoneNumber;
    }

    public String get_peopleProfileImg() {
        return peopleProfileImg;
    }

    public void set_peopleProfileImg(String peopleProfileImg) {
        this.peopleProfileImg = peopleProfileImg;
    }

    /**
     * Uses plain case-sensitive String order by UTF-16 code, so "Zed" sorts before "amy"; a null
     * name throws NullPointerException.
     */
    @Override
    public int compareTo(GroupPeopleList other) {
        return this.peopleName.compareTo(other.get_peopleName());
    }

}
