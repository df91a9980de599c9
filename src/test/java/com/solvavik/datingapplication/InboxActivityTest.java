/*
 * Tests the inbox started as the app's launcher activity through InboxStart, with three users and
 * three chats seeded and u1 signed in. The tests check the listed rows, and that opening a chat
 * from a row and sending a message updates that row's last message on return. They also check the
 * inherited toolbar helpers.
 */
package com.solvavik.datingapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {
    private ActivityController<InboxActivity> inbox;

    @Before
    public void signInAndLaunch() throws Exception {
        // c2 is between u2 and u3 only, so u1 must not see it; c3 has u1 as userIdYou, so its row
        // names u3 (Cy).
        InboxStart.signIn(new Gson().fromJson("{users: {u1: {id: u1, userName: Ann}, u2: {id: u2, userName: Ben},"
                + " u3: {id: u3, userName: Cy}}, chat: {c1: {userIdMe: u1, userIdYou: u2, lastMessage: hi},"
                + " c2: {userIdMe: u2, userIdYou: u3, lastMessage: no}, c3: {userIdMe: u3, userIdYou: u1,"
                + " lastMessage: yo, chatData: [{text: yo, type: '1'}]}}}", JsonObject.class), "u1");
        // launch returns a wildcard controller; the cast relies on the launcher activity being
        // InboxActivity.
        inbox = (ActivityController<InboxActivity>) InboxStart.launch();
    }

    @Test
    public void listsTheUsersChatsWithTheOtherUser() {
        // Rows follow chat order: c1 gives "Ben: hi", c2 is skipped, and c3 gives "Cy: yo".
        assertEquals(List.of("Ben: hi", "Cy: yo"), InboxStart.rows(inbox.get()));
    }

    @Test
    public void rowOpensItsChatAndShowsTheNewLastMessageOnReturn() {
        ListView list = inbox.get().findViewById(R.id.listView);
        // Position 1 is the c3 row, so the started intent carries Cy's user.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent started = shadowOf(inbox.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started activities and does not launch them, so the chat screen
        // is built from the captured intent.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // In c3 u1 is userIdYou, so yo (type "1", by u3) is on the other side.
        assertEquals(List.of("other: yo"), ChatActivityTest.shown(chat));
        ((EditText) chat.findViewById(R.id.et_message)).setText("see you");
        chat.findViewById(R.id.bt_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming reruns onResume, which reloads both nodes, so the c3 row picks up
        // the message just sent.
        inbox.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Ben: hi", "Cy: see you"), InboxStart.rows(inbox.get()));
    }

    @Test
    public void toolbarShowsTitleInItsTextViewAndTheUpArrow() {
        InboxActivity activity = inbox.get();
        TextView title = activity.findViewById(R.id.tv_title);
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals("Inbox", title.getText().toString());
        // The title goes into tv_title, and the action bar's own title is kept empty so the title
        // does not show twice.
        assertEquals("", actionBar.getTitle().toString());
        activity.changeTitle(R.id.toolbar, "Chats");
        assertEquals("Chats", title.getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setupToolbarWithUpNav(R.id.toolbar, "Up", R.drawable.default_user);
        assertEquals("Up", title.getText().toString());
        assertEquals("", activity.getSupportActionBar().getTitle().toString());
        // Checks that the up arrow is enabled and that the given drawable became the navigation
        // icon; constant states are compared because each getDrawable call returns a new instance.
        assertNotEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(activity.getDrawable(R.drawable.default_user).getConstantState(),
                toolbar.getNavigationIcon().getConstantState());
    }
}
