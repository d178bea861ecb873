/*
 * Record for one group member, shared between the member list and GroupMemberNameAdapter. Only
 * showBtn can change after construction, through set_showBtn. The adapter reads it on its next
 * bind to show or hide the request button.
 */
package com.velterix.web.List.GroupDetail;

/**
 * A member of the open group, shared through GC.groupMemberList. For a member without the app,
 * memberEmail holds the phone number and memberPhone is "".
 */
public class GroupMemberNameList {
    /**
     * True when the member has the app; the adapter uses it to choose a push request over an SMS
     * one and passes it with the request tap.
     */
    private boolean isInstall;
    private String memberName;
    private String memberEmail;
    /**
     * Set to "" when the member has no picture; GroupMemberNameAdapter calls equals on it, so it
     * must not be null.
     */
    private String memberProfile;
    private boolean showBtn;
    private String memberMySpace;
    private String memberNotShareSpace;
    private String memberPhone;

    public GroupMemberNameList(boolean isInstall, String memberName, String memberEmail, String memberProfile,
                               boolean showBtn, String memberMySpace, String memberNotShareSpace, String memberPhone) {
        this.isInstall = isInstall;
        this.memberName = memberName;
        this.memberEmail = memberEmail;
        this.memberProfile = memberProfile;
        this.showBtn = showBtn;
        this.memberMySpace = memberMySpace;
        this.memberNotShareSpace = memberNotShareSpace;
        this.memberPhone = memberPhone;
    }

    public boolean get_isInstall() {
        return isInstall;
    }

    public String get_memberName() {
        return memberName;
    }

    public String get_memberEmail() {
        return memberEmail;
    }

    public String get_memberProfile() {
        return memberProfile;
    }

    public boolean get_showBtn() {
        return showBtn;
    }

    /**
     * Only the field changes here; the button shows the new state when the adapter next binds this
     * row.
     */
    public void set_showBtn(boolean showBtn) {
        this.showBtn = showBtn;
    }

    public String get_memberMySpace() {
        return memberMySpace;
    }

    public String get_memberNotShareSpace() {
        return memberNotShareSpace;
    }

    public String get_memberPhone() {
        return memberPhone;
    }
}
