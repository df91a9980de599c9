/*
 * Gives the screens static access to the signed-in user, to references for the chat and users
 * nodes, and to a formatted current time.
 */
package com.solvavik.datingapplication;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /** The signed-in user. */
    public static User user;

    public static DatabaseReference chatTable() {
        return FirebaseDatabase.getInstance().getReference("chat");
    }

    public static DatabaseReference userTable() {
        return FirebaseDatabase.getInstance().getReference("users");
    }

    public static String getCurrentDate() {
        // Uses a 12-hour clock with an AM/PM marker in the device's default locale. A new
        // formatter per call means no SimpleDateFormat instance is shared.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date());
    }
}
