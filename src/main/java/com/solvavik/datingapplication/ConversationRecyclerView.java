/*
 * Shows a chat's ChatData list in a RecyclerView, one row per message. getItemViewType sorts each
 * message into MINE or OTHER by its type string. onCreateViewHolder gives the inflated row its
 * side and bubble colour for that view type, and onBindViewHolder fills in only the text and time.
 * The adapter keeps the list it was given, not a copy, so its owner's later changes show once a
 * notify method is called.
 */
package com.solvavik.datingapplication;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** The messages of a chat: type "1" on the right as mine, any other on the left. */
public class ConversationRecyclerView extends RecyclerView.Adapter<ConversationRecyclerView.ViewHolder> {
    private static final int MINE = 1;
    private static final int OTHER = 0;
    private final Context context;
    private final List<ChatData> items;

    public ConversationRecyclerView(Context context, List<ChatData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "1" counts as mine, so "0" and any other value fall to OTHER; a
        // message with a null type throws here.
        return items.get(position).getType().equals("1") ? MINE : OTHER;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Side and colour are set once per holder here and not in onBindViewHolder, because
        // RecyclerView reuses a holder only for positions with the same view type.
        View view = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        ((LinearLayout) view).setGravity(viewType == MINE ? Gravity.END : Gravity.START);
        view.findViewById(R.id.bubble).setBackgroundColor(viewType == MINE ? 0xFFDCF8C6 : 0xFFECEFF1);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.text.setText(items.get(position).getText());
        holder.time.setText(items.get(position).getTime());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the message and time views once per inflated row, so binding does no findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_message);
            time = itemView.findViewById(R.id.tv_time);
        }
    }
}
