package com.velterix.web.List.Support;

/**
 * Row model for SupportQuestionAdapter: one of my questions, its up to five attachment file
 * names ("" when unused) and the answer ("" while unanswered).
 */
public class SupportQuestionList {
    private double question_idx;
    private String title;
    private String question_date;
    private String body;
    private String attachments1;
    private String attachments2;
    private String attachments3;
    private String attachments4;
    private String attachments5;
    private String answer;
    private String answer_date;
    private boolean isClicked;
    private boolean isClicked_answer;

    public SupportQuestionList(double question_idx, String title, String question_date, String body,
                               String attachments1, String attachments2, String attachments3, String attachments4, String attachments5,
                               String answer, String answer_date, boolean isClicked, boolean isClicked_answer) {
        this.question_idx = question_idx;
        this.title = title;
        this.question_date = question_date;
        this.body = body;
        this.attachments1 = attachments1;
        this.attachments2 = attachments2;
        this.attachments3 = attachments3;
        this.attachments4 = attachments4;
        this.attachments5 = attachments5;
        this.answer = answer;
        this.answer_date = answer_date;
        this.isClicked = isClicked;
        this.isClicked_answer = isClicked_answer;
    }

    public double get_question_idx() {
        return question_idx;
    }

    public String get_title() {
        return title;
    }

    public String get_question_date() {
        return question_date;
    }

    public String get_body() {
        return body;
    }

    public String get_attachments1() {
        return attachments1;
    }

    public String get_attachments2() {
        return attachments2;
    }

    public String get_attachments3() {
        return attachments3;
    }

    public String get_attachments4() {
        return attachments4;
    }

    public String get_attachments5() {
        return attachments5;
    }

    public String get_answer() {
        return answer;
    }

    public String get_answer_date() {
        return answer_date;
    }

    public boolean get_isClicked() {
        return isClicked;
    }

    public void set_isClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }

    public boolean get_isClicked_answer() {
        return isClicked_answer;
    }

    public void set_isClicked_answer(boolean isClicked_answer) {
        this.isClicked_answer = isClicked_answer;
    }
}
