/*
 * Holds one chat record as read from the database with getValue(Chat.class): the two participants'
 * ids, the latest message text and the message list. chatData has no setter, and getChatData
 * returns the stored list itself, so messages are added by changing that list.
 */
package com.solvavik.datingapplication;

import java.util.ArrayList;
import java.util.List;

/** A conversation between userIdMe and userIdYou, stored under its id in the chat node. */
public class Chat {
    private String id;
    private String userIdMe;
    private String userIdYou;
    private String lastMessage;
    /**
     * Starts as an empty list, so a record read without a chatData field still gives a usable list
     * rather than null.
     */
    private List<ChatData> chatData = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserIdMe() {
        return userIdMe;
    }

    public void setUserIdMe(String userIdMe) {
        this.userIdMe = userIdMe;
    }

    public String getUserIdYou() {
        return userIdYou;
    }

    public void setUserIdYou(String userIdYou) {
        this.userIdYou = userIdYou;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public List<ChatData> getChatData() {
        return chatData;
    }
}
