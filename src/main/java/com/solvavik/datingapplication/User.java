package com.solvavik.datingapplication;

/** A user record, read from the users node and passed between screens as Gson JSON. */
public class User {
    /**
     * Filled by field name on deserialization; there are no setters.
     */
    private String id;
    private String userName;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
