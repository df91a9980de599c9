// Stands in for the Firebase Realtime Database client, which never fails here.
package com.google.firebase.database;

/**
 * No members here, unlike Firebase's getMessage and getCode.
 */
public class DatabaseError {
}
