package com.caltetix.marsbase.entitys;

/**
 * A question of the online service's FAQ with its answer; isOpen tells whether its answer shows.
 */
public class CommonProblem {
    private String question;
    private String answer;
    private boolean isOpen;

    public CommonProblem(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public CharSequence formatedQuestion() {
        return question;
    }

    public CharSequence formatedAnswer() {
        return answer;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
