/*
 * Fills each row of a list with a contact's name and photo and the last message of the chat at the
 * same position. The list asks getCount for the number of rows, then getView builds each row from
 * both lists using one index.
 */
package com.solvavik.datingapplication;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AdminListAdapter extends BaseAdapter {
    Context context;
    ArrayList<User> contact;
    ArrayList<Chat> chatList;

    public AdminListAdapter(InboxActivity context, ArrayList<User> contact, ArrayList<Chat> chatList) {
        this.context = context;
        this.contact = contact;
        this.chatList = chatList;
    }

    @Override
    public int getCount() {
        return contact.size();
    }

    @Override
    public Object getItem(int position) {
        return contact.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int position, View view, ViewGroup viewGroup) {

        View row = view;
        LayoutInflater layoutInflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Inflates only when the list offers no recycled row; attachToRoot is false because the
        // list adds the row itself.
        if (view == null) {
            row = layoutInflater.inflate(R.layout.admin_list, viewGroup, false);
        }

        TextView txtName = row.findViewById(R.id.txt_personName);
        TextView txtDesc = row.findViewById(R.id.txt_msgDes);
        CircleImageView circleImageProfile = row.findViewById(R.id.cirlceImage);

        User user = (User) getItem(position);
        // Row i pairs contact i with chat i, but the count comes from contact, so chatList needs
        // at least as many entries as contact.
        Chat chat = chatList.get(position);
        txtName.setText(user.getUserName());
        txtDesc.setText(chat.getLastMessage());
        // Picasso shows default_user until the image has loaded.
        Picasso.get().load(user.getImageUrl()).placeholder(R.drawable.default_user).into(circleImageProfile);
        return row;
    }
}
