/*
 * Stand-in for ChatKit's MessagesListAdapter (com.github.stfalcon:chatkit, not served here): the
 * RecyclerView adapter of a MessagesList. It keeps the messages newest first (addToStart puts a new
 * one in front, addToEnd appends older ones), shows a date header above each day's messages with
 * the text of the Formatter set by setDateHeadersFormatter, shows a message as the user's own when
 * its author's id equals the sender id, and asks the OnLoadMoreListener for more when the list is
 * scrolled to its oldest messages.
 */
package com.stfalcon.chatkit.messages;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** How close (in rows) to the oldest row the list must be scrolled to ask for more. */
    private static final int LOAD_MORE_THRESHOLD = 5;

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;

    /** The messages, newest first. */
    private final List<MESSAGE> messages = new ArrayList<>();
    /** The rows shown: each entry is a MESSAGE or the Date of a header, in list order. */
    private final List<Object> items = new ArrayList<>();

    private DateFormatter.Formatter dateHeadersFormatter;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int loadMorePage;
    private int loadMoreRequestedAtCount = -1;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            checkLoadMore();
        }
    };

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders != null ? holders : new MessageHolders();
        this.imageLoader = imageLoader;
    }

    /**
     * Puts a new message in front of the others (the newest end of the list); scroll moves the
     * list to it.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        messages.add(0, message);
        rebuildItems();
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Appends older messages after the ones already listed, in the given order (newest first), or
     * in the opposite order when reverse is true.
     */
    public void addToEnd(List<MESSAGE> olderMessages, boolean reverse) {
        if (olderMessages == null || olderMessages.isEmpty()) {
            return;
        }
        List<MESSAGE> toAdd = new ArrayList<>(olderMessages);
        if (reverse) {
            Collections.reverse(toAdd);
        }
        messages.addAll(toAdd);
        rebuildItems();
    }

    public void clear() {
        messages.clear();
        loadMorePage = 0;
        loadMoreRequestedAtCount = -1;
        rebuildItems();
    }

    public void setDateHeadersFormatter(DateFormatter.Formatter dateHeadersFormatter) {
        this.dateHeadersFormatter = dateHeadersFormatter;
        notifyDataSetChanged();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Lists the messages with a header after the last (oldest) message of each day, which the
     * reversed layout of MessagesList shows above that day's messages.
     */
    private void rebuildItems() {
        items.clear();
        for (int i = 0; i < messages.size(); i++) {
            MESSAGE message = messages.get(i);
            items.add(message);
            Date date = message.getCreatedAt();
            if (date == null) {
                continue;
            }
            Date olderDate = i + 1 < messages.size() ? messages.get(i + 1).getCreatedAt() : null;
            if (olderDate == null || !isSameDay(date, olderDate)) {
                items.add(date);
            }
        }
        notifyDataSetChanged();
    }

    private static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.ERA) == b.get(Calendar.ERA)
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private boolean isOutgoing(IMessage message) {
        return message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof Date) {
            return MessageHolders.VIEW_TYPE_DATE_HEADER;
        }
        return isOutgoing((IMessage) item) ? MessageHolders.VIEW_TYPE_OUTGOING_TEXT : MessageHolders.VIEW_TYPE_INCOMING_TEXT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return holders.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Date) {
            Date date = (Date) item;
            String text = dateHeadersFormatter != null ? dateHeadersFormatter.format(date) : null;
            if (text == null) {
                text = DateFormat.getDateInstance(DateFormat.LONG).format(date);
            }
            holders.bindDateHeader(holder, text);
        } else {
            holders.bindMessage(holder, (IMessage) item, imageLoader);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        recyclerView = view;
        view.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView view) {
        view.removeOnScrollListener(scrollListener);
        if (recyclerView == view) {
            recyclerView = null;
        }
        super.onDetachedFromRecyclerView(view);
    }

    /**
     * Asks once per list size for more messages when the oldest rows come into view.
     */
    private void checkLoadMore() {
        if (loadMoreListener == null || recyclerView == null || messages.isEmpty()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (lastVisible >= 0 && lastVisible + LOAD_MORE_THRESHOLD >= getItemCount() - 1
                && messages.size() != loadMoreRequestedAtCount) {
            loadMoreRequestedAtCount = messages.size();
            loadMorePage++;
            loadMoreListener.onLoadMore(loadMorePage, messages.size());
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }
}
