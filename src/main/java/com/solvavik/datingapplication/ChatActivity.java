/*
 * Shows and sends the messages of one chat between the signed-in user and a user passed in as
 * JSON. It first looks for a record where the signed-in user is userIdMe and the selected user is
 * userIdYou. Failing that, it looks the other way round, and failing that too it writes a new
 * empty record. The side that was found sets isSender, which decides the type written with each
 * new message and whether stored types are flipped before listing. Live child listeners on the
 * same queries rebuild the list from the whole record whenever it changes.
 */
package com.solvavik.datingapplication;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChatActivity extends AppCompatActivity {
    private ImageButton btn_back;
    private User selectedUserForChat;

    private RecyclerView mRecyclerView;
    private ConversationRecyclerView mAdapter;
    /**
     * Filled and cleared in place and never reassigned; each change is followed by notifying
     * mAdapter.
     */
    private List<ChatData> chatDataList = new ArrayList<>();
    private EditText text;
    private Button send;
    private String USER_ID = "";
    /**
     * True when the signed-in user is the record's userIdMe, false when userIdYou; it stays true
     * when a new record is created.
     */
    private boolean isSender = true;
    private boolean isUserFound = true;
    /**
     * Record for this user pair, null until a query finds or creates it. Each send writes it back
     * whole.
     */
    private Chat myChat;
    private ChildEventListener chatChildEventListener;
    private ChildEventListener receiverChildEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        });

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // Stacking from the end keeps a short conversation next to the input box.
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ConversationRecyclerView(this, chatDataList);
        mRecyclerView.setAdapter(mAdapter);
        // Waits one second so loaded rows may be present before the list scrolls toward its end.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.smoothScrollToPosition(mRecyclerView
                        .getAdapter().getItemCount());
            }
        }, 1000);

        text = findViewById(R.id.et_message);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the box can bring up the keyboard, so after half a second the list
                // scrolls to its last row, if it has one.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView
                                .getAdapter().getItemCount() > 0) {
                            mRecyclerView
                                    .smoothScrollToPosition(mRecyclerView
                                            .getAdapter().getItemCount() - 1);
                        }
                    }
                }, 500);
            }
        });

        // Without a selected user no query runs, so myChat stays null and Send keeps the text.
        if (getIntent() != null) {
            String userJson = getIntent().getStringExtra("selected_user_for_chat");
            // Gson returns null for a missing extra, which leaves selectedUserForChat null.
            selectedUserForChat = new Gson().fromJson(userJson, User.class);
            Log.e("chat user id", (selectedUserForChat != null ? selectedUserForChat.getId() : null) + " yes");
            if (selectedUserForChat != null) {
               getChatAsSender();
            }
        }



        send = findViewById(R.id.bt_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input writes nothing.
                if (!text.getText().toString().equals("")) {
                    ChatData chatData = new ChatData();
                    chatData.setTime(Utils.getCurrentDate());
                    // The type marks the writer's side of the record, "1" for userIdMe and "0" for
                    // userIdYou, whichever side this user is on.
                    if (isSender) {
                        chatData.setType("1");
                    } else {
                        chatData.setType("0");
                    }
                    chatData.setText(text.getText().toString());

                    // While the queries are still running myChat is null, and the typed text stays
                    // in the box.
                    if (myChat != null) {
                        myChat.setLastMessage(text.getText().toString());
                        myChat.getChatData().add(chatData);
                        // The whole record with the appended entry replaces the stored one under
                        // its id. The row is not added to chatDataList here; the child listener
                        // sees the change and rebuilds the list.
                        Utils.chatTable().child(myChat.getId()).setValue(myChat);
                        text.setText("");
                    }
                }
            }
        });
    }

    /**
     * Reads once every chat where the signed-in user is userIdMe and takes the first whose
     * userIdYou is the selected user; with no match it hands over to getChatAsReceiver. The live
     * listener below is added whatever that read finds. Relies on Utils.user holding the signed-in
     * user.
     */
    private void getChatAsSender() {
        Utils.chatTable().orderByChild("userIdMe").equalTo(Utils.user.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        // The query filters on one child only, so the other user's id is matched
                        // here in code.
                        if (dataSnapshot.child("userIdYou").getValue().equals(selectedUserForChat.getId())) {
                            myChat = dataSnapshot.getValue(Chat.class);
                            myChat.setId(dataSnapshot.getKey());
                            if (myChat.getChatData() != null && myChat.getChatData().size() > 0) {
                                // On this side, stored types are already in this user's terms, so
                                // the entries are listed as stored.
                                chatDataList.addAll(myChat.getChatData());
                                mAdapter.notifyDataSetChanged();
                                if (chatDataList.size() > 0) {
                                    mRecyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRecyclerView
                                                    .smoothScrollToPosition(mRecyclerView
                                                            .getAdapter().getItemCount() - 1);
                                        }
                                    }, 500);
                                }
                            }

                            isSender = true;
                            isUserFound = true;
                            // Only the first matching record is used.
                            break;
                        }
                    }

                    // Chats exist with this user as userIdMe, but none with the selected user.
                    if (myChat == null) {
                        getChatAsReceiver();
                    }


                } else {
                    getChatAsReceiver();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        chatChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Records that newly match are only logged; only changes refresh the list.
                Log.e("add", snapshot.toString());
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Fires for a change to any of this user's userIdMe chats, so only the one with
                // the selected user is taken. The list is cleared and rebuilt from the whole
                // record rather than patched.
                if (snapshot.child("userIdYou").getValue().equals(selectedUserForChat.getId())) {
                    myChat = snapshot.getValue(Chat.class);
                    myChat.setId(snapshot.getKey());

                    chatDataList.clear();

                    if (myChat.getChatData() != null) {
                        chatDataList.addAll(myChat.getChatData());
                        mAdapter.notifyDataSetChanged();

                        if (chatDataList.size() > 0) {
                            mRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerView
                                            .smoothScrollToPosition(mRecyclerView
                                                    .getAdapter().getItemCount() - 1);
                                }
                            }, 500);
                        }
                    }
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        // Registered on the same query as the one-time read, so later changes to those records
        // arrive here.
        Utils.chatTable().orderByChild("userIdMe").equalTo(Utils.user.getId()).addChildEventListener(chatChildEventListener);
    }

    /**
     * Runs the same search with the roles swapped: the signed-in user is userIdYou and the
     * selected user is userIdMe. If no record exists either way, it creates one with the signed-in
     * user as userIdMe.
     */
    public void getChatAsReceiver() {
        Utils.chatTable().orderByChild("userIdYou").equalTo(Utils.user.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        if (dataSnapshot.child("userIdMe").getValue().equals(selectedUserForChat.getId())) {
                            myChat = dataSnapshot.getValue(Chat.class);
                            myChat.setId(dataSnapshot.getKey());
                            if (myChat.getChatData() != null && myChat.getChatData().size() > 0) {

                                for (ChatData chatData : myChat.getChatData()) {
                                    // Copies are listed so that the entries kept in myChat retain
                                    // their stored types for the next write.
                                    ChatData newChatData = new ChatData();
                                    newChatData.setText(chatData.getText());
                                    newChatData.setTime(chatData.getTime());
                                    // Flips the type into this user's terms. An entry written by
                                    // the other user, as userIdMe, is stored as "1" and listed as
                                    // "0"; an entry this user wrote is stored as "0" and listed as
                                    // "1".
                                    newChatData.setType(chatData.getType().equals("0") ? "1" : "0");
                                    chatDataList.add(newChatData);
                                }

                                mAdapter.notifyDataSetChanged();
                                if (chatDataList.size() > 0) {
                                    mRecyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRecyclerView
                                                    .smoothScrollToPosition(mRecyclerView
                                                            .getAdapter().getItemCount() - 1);
                                        }
                                    }, 500);
                                }
                            }



                            // Marks this user as the userIdYou side, so messages sent from here
                            // are stored with type "0".
                            isSender = false;
                            isUserFound = true;
                            break;
                        }
                    }

                    // Chats exist with this user as userIdYou, but none with the selected user, so
                    // a new record is made.
                    if (myChat == null) {
                        myChat = new Chat();
                        myChat.setUserIdMe(Utils.user.getId());
                        myChat.setUserIdYou(selectedUserForChat.getId());
                        // A random UUID serves as both the node key and the record's id, so later
                        // sends write to the same node.
                        String pushID = UUID.randomUUID().toString();
                        myChat.setId(pushID);
                        Utils.chatTable().child(pushID).setValue(myChat);
                    }


                } else {
                    // Creates the same new record when no chat at all names this user as
                    // userIdYou.
                    if (myChat == null) {
                        myChat = new Chat();
                        myChat.setUserIdMe(Utils.user.getId());
                        myChat.setUserIdYou(selectedUserForChat.getId());
                        String pushID = UUID.randomUUID().toString();
                        myChat.setId(pushID);
                        Utils.chatTable().child(pushID).setValue(myChat);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Kept beside the sender-side listener, so that onDestroy removes both.
        receiverChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Log.e("add", snapshot.toString());
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Mirrors the sender-side listener with the roles swapped, and flips types as the
                // one-time read does.
                if (snapshot.child("userIdMe").getValue().equals(selectedUserForChat.getId())) {
                    myChat = snapshot.getValue(Chat.class);
                    myChat.setId(snapshot.getKey());

                    chatDataList.clear();

                    if (myChat.getChatData() != null) {

                        for (ChatData chatData : myChat.getChatData()) {
                            ChatData newChatData = new ChatData();
                            newChatData.setText(chatData.getText());
                            newChatData.setTime(chatData.getTime());
                            newChatData.setType(chatData.getType().equals("0") ? "1" : "0");
                            chatDataList.add(newChatData);
                        }

                        mAdapter.notifyDataSetChanged();

                        if (chatDataList.size() > 0) {
                            mRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerView
                                            .smoothScrollToPosition(mRecyclerView
                                                    .getAdapter().getItemCount() - 1);
                                }
                            }, 500);
                        }
                    }
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        Utils.chatTable().orderByChild("userIdYou").equalTo(Utils.user.getId()).addChildEventListener(receiverChildEventListener);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home or up button arrives as android.R.id.home and acts like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the live listeners, so that they no longer update this finished screen.
        if (chatChildEventListener != null) {
            Utils.chatTable().removeEventListener(chatChildEventListener);
        }
        if (receiverChildEventListener != null) {
            Utils.chatTable().removeEventListener(receiverChildEventListener);
        }
        super.onDestroy();
    }
}
