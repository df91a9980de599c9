/*
 * Tests ChatActivity under Robolectric. Each test seeds the database and signs in u1 through open,
 * opens the chat with a chosen other user, and runs the main looper so that posted database
 * callbacks fire. It then reads the screen back with shown. The fixtures check that message types
 * map to sides according to whether u1 is the chat's userIdMe or userIdYou. They also check that a
 * missing chat is created, that sends are stored with the right type, and that a destroyed screen
 * stops updating.
 */
package com.solvavik.datingapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Users carry only ids; open always signs in u1.
     */
    private static final String USERS = "users: {u1: {id: u1}, u2: {id: u2}, u3: {id: u3}}";
    /** u1 wrote "1" to u2; u3 wrote "1" to u1, and u1 answered "0". */
    private static final String CHATS = "chat: {c1: {userIdMe: u1, userIdYou: u2, chatData: [{text: a, type: '1'}]},"
            + " c2: {userIdMe: u3, userIdYou: u1, chatData: [{text: b, type: '1'}, {text: c, type: '0'}]}}";

    /**
     * Replaces the users and chat nodes ("chat: null" removes all chats) and passes a selected
     * user holding nothing but its id.
     */
    private ChatActivity open(String chats, String other) {
        InboxStart.signIn(new Gson().fromJson("{" + USERS + ", " + chats + "}", JsonObject.class), "u1");
        Intent intent = new Intent().putExtra("selected_user_for_chat", "{id: " + other + "}");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Database callbacks are posted to the main looper and have not run when setup() returns;
        // idling delivers them so the messages are loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The rows on screen, each as "mine: text" or "other: text". */
    static List<String> shown(ChatActivity activity) {
        // Forces a measure and layout at a fixed size so the adapter's current items are bound
        // into child views; only rows that fit in that area are read.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // View type 1 is the adapter's MINE constant.
            rows.add((holder.getItemViewType() == 1 ? "mine: " : "other: ")
                    + ((TextView) holder.itemView.findViewById(R.id.tv_message)).getText());
        }
        return rows;
    }

    /**
     * Makes an asynchronous read synchronous: the posted callback runs during idle and fills the
     * one-element array, and the result stays null if it never fires.
     */
    private static DataSnapshot read(Query query) {
        final DataSnapshot[] result = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void opensChatAsSenderWithTypesAsStored() {
        assertEquals(List.of("mine: a"), shown(open(CHATS, "u2")));
    }

    @Test
    public void opensChatAsReceiverWithTypesFlipped() {
        // In c2 u1 is userIdYou, so the stored types flip: b (type "1", written by u3) shows as
        // other and c (type "0", written by u1) as mine.
        assertEquals(List.of("other: b", "mine: c"), shown(open(CHATS, "u3")));
    }

    @Test
    public void opensNewChatWhenNoneExists() {
        open("chat: null", "u2");
        // "chat: null" left no chats, so the first child now is the one ChatActivity created for
        // u1 and u2.
        DataSnapshot chat = read(Utils.chatTable()).getChildren().iterator().next();
        assertEquals("u1", chat.child("userIdMe").getValue());
        assertEquals("u2", chat.child("userIdYou").getValue());
    }

    private static void send(ChatActivity activity, String message) {
        ((EditText) activity.findViewById(R.id.et_message)).setText(message);
        activity.findViewById(R.id.bt_send).performClick();
        // Idling lets the write and the listener callbacks it triggers run before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentMessagesAppearAsMineAndAreStored() {
        ChatActivity activity = open(CHATS, "u2");
        send(activity, "x");
        send(activity, "y");
        assertEquals(List.of("mine: a", "mine: x", "mine: y"), shown(activity));
        Chat stored = read(Utils.chatTable().child("c1")).getValue(Chat.class);
        assertEquals("y", stored.getLastMessage());
        // Index 2 is y, after the seeded a and x; as userIdMe of c1, u1's messages are stored as
        // type "1".
        assertEquals("1", stored.getChatData().get(2).getType());
    }

    @Test
    public void sentMessageAsReceiverIsStoredAsZeroAndShownAsMine() {
        ChatActivity activity = open(CHATS, "u3");
        send(activity, "x");
        assertEquals(List.of("other: b", "mine: c", "mine: x"), shown(activity));
        // As userIdYou of c2, u1's own message is stored as type "0" and still shown as mine.
        assertEquals("0", read(Utils.chatTable().child("c2")).getValue(Chat.class).getChatData().get(2).getType());
    }

    @Test
    public void emptySendWritesNothing() {
        ChatActivity activity = open(CHATS, "u2");
        send(activity, "");
        // The chat still holds only the seeded message a, and the input field is left empty.
        assertEquals(1, read(Utils.chatTable().child("c1")).getValue(Chat.class).getChatData().size());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_message)).getText().toString());
    }

    @Test
    public void otherSidesWriteAppearsFlippedForReceiver() {
        ChatActivity activity = open(CHATS, "u3");
        // Writes c2 as if u3 had added d; the write reruns the child listeners, and d (type "1",
        // by userIdMe u3) appears on u1's screen as other.
        Utils.chatTable().child("c2").setValue(new Gson().fromJson("{userIdMe: u3, userIdYou: u1,"
                + " chatData: [{text: b, type: '1'}, {text: c, type: '0'}, {text: d, type: '1'}]}", JsonObject.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("other: b", "mine: c", "other: d"), shown(activity));
    }

    @Test
    public void backButtonAndUpArrowLeave() {
        ChatActivity activity = open(CHATS, "u2");
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        activity = open(CHATS, "u2");
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
        // A third screen is opened and destroyed before c1's messages are emptied, to check that a
        // destroyed screen ignores later changes.
        ActivityController<ChatActivity> left = Robolectric.buildActivity(ChatActivity.class, activity.getIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        left.destroy();
        Utils.chatTable().child("c1").child("chatData").setValue(new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();
        // Still showing a proves the destroyed screen did not apply the write that cleared c1's
        // messages.
        assertEquals(List.of("mine: a"), shown(left.get()));
    }
}
