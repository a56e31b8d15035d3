/*
 * Holds one quiz question with its category, options, right answer and the user's answer, all
 * fixed by the constructor. Only answered, voted and questionNumber change afterwards, starting as
 * false, false and 0 until their setters run.
 */
package com.rallelin.boafocus2018.model;

import java.io.Serializable;

/**
 * One quiz question of the answer table.
 */
public class AnswerData implements Serializable {

    /**
     * Every field is a String, int or boolean, so the whole object serializes through Serializable
     * with no extra handling.
     */
    private String categoryId;
    private int rightAnswer;
    private String options;
    private String question;
    private String questionId;
    /** 1 when the user's answer is right. */
    private int isRight;
    private int userAnswer;
    /** The category's type and time in minutes. */
    private int type;
    private int minutes;
    private boolean active;
    private boolean answered;
    private boolean voted;
    /**
     * Stays 0 until setQuestionNumber is called.
     */
    private int questionNumber;

    public AnswerData(String categoryId, int rightAnswer, String options, String question, String questionId,
                      int isRight, int userAnswer, int type, int minutes, boolean active) {
        this.categoryId = categoryId;
        this.rightAnswer = rightAnswer;
        this.options = options;
        this.question = question;
        this.questionId = questionId;
        this.isRight = isRight;
        this.userAnswer = userAnswer;
        this.type = type;
        this.minutes = minutes;
        this.active = active;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getRightAnswer() {
        return rightAnswer;
    }

    public String getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getUserAnswer() {
        return userAnswer;
    }

    /**
     * Set apart from the constructor; it does not follow from userAnswer or isRight, which never
     * change after construction.
     */
    public boolean getAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    /**
     * Independent of answered: a question can be voted without being answered, and the reverse.
     */
    public boolean getVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }
}
