/*
 * Holds one quiz category with its whole JSON record, answer count, attendance flag, submit state,
 * total time and an optional result. The six-argument constructor leaves result at 0; the
 * seven-argument one chains to it and then sets result. startTime is not a constructor argument
 * and is given afterwards through setStartTime.
 */
package com.rallelin.boafocus2018.model;

/**
 * One quiz category of the category table with its answer count and state.
 */
public class QuetionAnswerData {

    private String categoryId;
    /** The category's whole JSON record. */
    private String categoryJson;
    private int answerCount;
    /** 1 when the user took the quiz. */
    private int isAttended;
    private int answerSubmit;
    private int totalTime;
    private int result;
    private long startTime;

    public QuetionAnswerData(String categoryId, String categoryJson, int answerCount, int isAttended,
                             int answerSubmit, int totalTime) {
        this.categoryId = categoryId;
        this.categoryJson = categoryJson;
        this.answerCount = answerCount;
        this.isAttended = isAttended;
        this.answerSubmit = answerSubmit;
        this.totalTime = totalTime;
    }

    public QuetionAnswerData(String categoryId, String categoryJson, int answerCount, int isAttended,
                             int answerSubmit, int totalTime, int result) {
        // Java requires this(...) to be the first statement, so the shared fields are filled by
        // the shorter constructor before result is added.
        this(categoryId, categoryJson, answerCount, isAttended, answerSubmit, totalTime);
        this.result = result;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryJson() {
        return categoryJson;
    }

    public int getIsAttended() {
        return isAttended;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }
}
