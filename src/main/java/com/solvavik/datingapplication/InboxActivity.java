/*
 * Lists every chat the signed-in user takes part in. Each row shows the other participant and the
 * chat's last message. onResume reads the whole chat node and then the whole users node, and only
 * then rebuilds both lists and notifies the adapter. Tapping a row starts ChatActivity and passes
 * that row's user as JSON under the selected_user_for_chat extra.
 */
package com.solvavik.datingapplication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The signed-in user's conversations, one row each: the other user, paired by index with the chat.
 */
public class InboxActivity extends BaseActivity {
    /**
     * Both lists are final and refilled in place, because the adapter was given these exact list
     * objects at creation.
     */
    private final ArrayList<User> contact = new ArrayList<>();
    private final ArrayList<Chat> chatList = new ArrayList<>();
    private AdminListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        setupToolbar(R.id.toolbar, getString(R.string.inbox));

        ListView listView = findViewById(R.id.listView);
        adapter = new AdminListAdapter(this, contact, chatList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(InboxActivity.this, ChatActivity.class);
                // position indexes contact directly, which is only right because contact and
                // chatList are always rebuilt together in the same order the adapter shows.
                intent.putExtra("selected_user_for_chat", new Gson().toJson(contact.get(position)));
                startActivity(intent);
            }
        });
    }

    /** Reloads on every return, so a row's last message is current after a chat. */
    @Override
    protected void onResume() {
        super.onResume();
        // The reads are nested: users are fetched only after chats arrive, so both snapshots are
        // ready when the inner callback rebuilds the lists in one pass.
        Utils.chatTable().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot chats) {
                Utils.userTable().addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot users) {
                        // Clearing inside the final callback keeps the old rows on screen until
                        // fresh data arrives, and it stops each resume from appending duplicates.
                        contact.clear();
                        chatList.clear();
                        // Needs Utils.user to be set before the inbox resumes; with no signed-in
                        // user this line throws.
                        String myId = Utils.user.getId();
                        for (DataSnapshot dataSnapshot : chats.getChildren()) {
                            Chat chat = dataSnapshot.getValue(Chat.class);
                            // Example as u1: chat {userIdMe u3, userIdYou u1} gives otherId u3,
                            // while chat {userIdMe u2, userIdYou u3} gives null and is skipped.
                            String otherId = myId.equals(chat.getUserIdMe()) ? chat.getUserIdYou()
                                    : myId.equals(chat.getUserIdYou()) ? chat.getUserIdMe() : null;
                            if (otherId != null) {
                                // A chat whose other id has no users entry adds a null contact
                                // here, which stays paired by index with its chat.
                                contact.add(users.child(otherId).getValue(User.class));
                                chatList.add(chat);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }

            // If either read fails, nothing is cleared, so the list keeps its previous rows.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
