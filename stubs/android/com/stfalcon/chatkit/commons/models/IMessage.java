/*
 * Stand-in for ChatKit's IMessage (com.github.stfalcon:chatkit, not served here): what
 * MessagesListAdapter reads from a message to show it (the app's message class implements it).
 */
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    /**
     * The author; the adapter shows a message as the user's own when the author's id equals the
     * adapter's sender id.
     */
    IUser getUser();

    /**
     * When the message was written: its time is shown on the message, its day groups the
     * messages under date headers.
     */
    Date getCreatedAt();
}
