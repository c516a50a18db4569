/*
 * Stand-in for ChatKit's MessageHolders (com.github.stfalcon:chatkit, not served here): the
 * holders configuration handed to MessagesListAdapter. It builds, in code, the views of the three
 * kinds of rows the list shows: a message from someone else (avatar, name, text bubble, time), one
 * of the user's own messages (text bubble on the right, time) and a date header.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.text.DateFormat;

public class MessageHolders {

    static final int VIEW_TYPE_INCOMING_TEXT = 1;
    static final int VIEW_TYPE_OUTGOING_TEXT = 2;
    static final int VIEW_TYPE_DATE_HEADER = 3;

    private static final int INCOMING_BUBBLE_COLOR = Color.rgb(236, 239, 241);
    private static final int OUTGOING_BUBBLE_COLOR = Color.rgb(33, 150, 243);

    /**
     * The library's MessageHolders is configured with layouts and holder classes per content type,
     * image messages included; this stub takes no configuration and builds only text rows and date
     * headers, in code.
     */
    public MessageHolders() {
    }

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        switch (viewType) {
            case VIEW_TYPE_OUTGOING_TEXT:
                return new OutgoingTextHolder(context);
            case VIEW_TYPE_DATE_HEADER:
                return new DateHeaderHolder(context);
            default:
                return new IncomingTextHolder(context);
        }
    }

    void bindMessage(RecyclerView.ViewHolder holder, IMessage message, ImageLoader imageLoader) {
        String time = "";
        if (message.getCreatedAt() != null) {
            // The time follows the device's 12- or 24-hour setting, whereas the library's default
            // holders format it with a fixed HH:mm pattern.
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(holder.itemView.getContext());
            time = timeFormat.format(message.getCreatedAt());
        }
        if (holder instanceof OutgoingTextHolder) {
            OutgoingTextHolder outgoing = (OutgoingTextHolder) holder;
            outgoing.text.setText(message.getText());
            outgoing.time.setText(time);
        } else if (holder instanceof IncomingTextHolder) {
            IncomingTextHolder incoming = (IncomingTextHolder) holder;
            IUser user = message.getUser();
            incoming.text.setText(message.getText());
            incoming.time.setText(time);
            String name = user != null ? user.getName() : null;
            incoming.name.setText(name);
            incoming.name.setVisibility(name == null || name.isEmpty() ? View.GONE : View.VISIBLE);
            String avatar = user != null ? user.getAvatar() : null;
            incoming.avatar.setImageDrawable(null);
            // With no avatar this stub makes the view INVISIBLE, so its space stays and the bubble
            // keeps its indent; the library's incoming holder hides it with GONE.
            if (avatar == null || avatar.isEmpty() || imageLoader == null) {
                incoming.avatar.setVisibility(View.INVISIBLE);
            } else {
                incoming.avatar.setVisibility(View.VISIBLE);
                imageLoader.loadImage(incoming.avatar, avatar);
            }
        }
    }

    void bindDateHeader(RecyclerView.ViewHolder holder, String text) {
        ((DateHeaderHolder) holder).text.setText(text);
    }

    private static int dp(Context context, float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    private static GradientDrawable bubble(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(context, 14));
        return drawable;
    }

    private static TextView timeView(Context context, int color) {
        TextView time = new TextView(context);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        time.setTextColor(color);
        time.setPadding(0, dp(context, 2), 0, 0);
        return time;
    }

    static class IncomingTextHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView text;
        final TextView time;

        IncomingTextHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.BOTTOM | Gravity.START);
            row.setPadding(dp(context, 8), dp(context, 4), dp(context, 48), dp(context, 4));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36));
            avatarParams.setMarginEnd(dp(context, 8));
            row.addView(avatar, avatarParams);

            LinearLayout bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setBackground(bubble(context, INCOMING_BUBBLE_COLOR));
            bubble.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(Color.GRAY);
            bubble.addView(name);

            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(Color.BLACK);
            bubble.addView(text);

            time = timeView(context, Color.GRAY);
            bubble.addView(time);
        }
    }

    static class OutgoingTextHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView time;

        OutgoingTextHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.END);
            row.setPadding(dp(context, 48), dp(context, 4), dp(context, 8), dp(context, 4));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setGravity(Gravity.END);
            bubble.setBackground(bubble(context, OUTGOING_BUBBLE_COLOR));
            bubble.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(Color.WHITE);
            bubble.addView(text);

            time = timeView(context, Color.argb(200, 255, 255, 255));
            bubble.addView(time);
        }
    }

    static class DateHeaderHolder extends RecyclerView.ViewHolder {
        final TextView text;

        DateHeaderHolder(Context context) {
            super(new TextView(context));
            text = (TextView) itemView;
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text.setTextColor(Color.GRAY);
            text.setPadding(0, dp(context, 12), 0, dp(context, 8));
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
