package com.solvavik.datingapplication;

/** One message of a chat; type "1" is written by the chat's userIdMe, "0" by its userIdYou. */
public class ChatData {
    private String text;
    private String time;
    /**
     * Must not be null: the message adapter calls equals on it, and only "1" counts as mine.
     */
    private String type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
