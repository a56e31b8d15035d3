package com.rallelin.boafocus2018.model;

/**
 * One quiz question of the answer table. The names are the ones the callers use: text holds the
 * category id, description the question id, label the question, imageUrl the options JSON, order
 * the right answer, score the user's answer and voteCount the question's number.
 */
public class AnswerData {

    private String text;
    private int order;
    private String imageUrl;
    private String label;
    private String description;
    /** 1 when the user's answer is right. */
    private int isRight;
    private int score;
    /** The category's type and time in minutes. */
    private int type;
    private int minutes;
    private boolean active;
    private boolean answered;
    private boolean voted;
    private int voteCount;

    public AnswerData(String text, int order, String imageUrl, String label, String description,
                      int isRight, int score, int type, int minutes, boolean active) {
        this.text = text;
        this.order = order;
        this.imageUrl = imageUrl;
        this.label = label;
        this.description = description;
        this.isRight = isRight;
        this.score = score;
        this.type = type;
        this.minutes = minutes;
        this.active = active;
    }

    public String getText() {
        return text;
    }

    public int getOrder() {
        return order;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public int getScore() {
        return score;
    }

    public boolean getAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean getVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }
}
