/*
 * Carries one chat list row as plain strings plus an int type; the constructor fills every field,
 * and the getters and setters read and replace them one at a time. ChatListAdapter reads these
 * values to pick which bubble, date row and read row to show, so the string fields it compares
 * with equals must not be null.
 */
package com.velterix.web.List.Chat;

public class ChatList {

    private String id;
    private String fromEmail;
    private String fromName;
    private String message;
    private String image;
    /**
     * Expected as yyyy-MM-dd when the adapter shows a date row; other text is shown as is, without
     * a weekday.
     */
    private String sendDate;
    private String sendTime;
    private String toEmail;
    private String toName;
    private String profileImg;
    /**
     * Shown as a read count beside the bubble; the exact string "0" hides that count.
     */
    private String readUser;
    private String groupCount;

    /**
     * Row kind: 1 adds a date row, 10 a read row, 11 both, and any other value neither. The
     * initializer is always overwritten by the constructor.
     */
    private int type = 0;

    /**
     * No value is checked here; an empty fromEmail makes the adapter draw only the date and read
     * rows, with no message bubble.
     */
    public ChatList(String id, String fromEmail, String fromName, String message, String image, String sendDate, String sendTime, String toEmail, String toName, String profileImg, String readUser, String groupCount, int type) {
        this.id = id;
        this.fromEmail = fromEmail;
        this.fromName = fromName;
        this.message = message;
        this.image = image;

        this.sendDate = sendDate;
        this.sendTime = sendTime;

        this.toEmail = toEmail;
        this.toName = toName;

        this.profileImg = profileImg;

        this.readUser = readUser;
        this.groupCount = groupCount;

        this.type = type;
    }

    public String get_id() {
        return id;
    }

    public void set_id(String id) {
        this.id = id;
    }

    public String get_fromEmail() {
        return fromEmail;
    }

    public void set_fromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public String get_fromName() {
        return fromName;
    }

    public void set_fromName(String fromName) {
        this.fromName = fromName;
    }

    public String get_message() {
        return message;
    }

    public void set_message(String message) {
        this.message = message;
    }

    public String get_image() {
        return image;
    }

    public void set_image(String image) {
        this.image = image;
    }

    public String get_sendDate() {
        return sendDate;
    }

    public void set_sendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String get_sendTime() {
        return sendTime;
    }

    public void set_sendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String get_toEmail() {
        return toEmail;
    }

    public void set_toEmail(String toEmail) {
        this.toEmail = toEmail;
    }

    public String get_toName() {
        return toName;
    }

    public void set_toName(String toName) {
        this.toName = toName;
    }

    public String get_profileImg() {
        return profileImg;
    }

    public void set_profileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public String get_readUser() {
        return readUser;
    }

    public void set_readUser(String readUser) {
        this.readUser = readUser;
    }

    public String get_groupCount() {
        return groupCount;
    }

    public void set_groupCount(String groupCount) {
        this.groupCount = groupCount;
    }

    public int get_type() {
        return type;
    }

    public void set_type(int type) {
        this.type = type;
    }
}
