/*
 * Immutable chat message that the chat list reads through the four IMessage getters; id, user,
 * text and createdAt are fixed at construction and never change afterwards.
 */
package com.velvania.velvania.groupchat.model;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

/**
 * One comment of a trip's group chat, written by user at createdAt.
 */
public class GroupChatMessage implements IMessage {
    private final String id;
    private final GroupChatUser user;
    private final String text;
    private final Date createdAt;

    /**
     * A message written now.
     */
    public GroupChatMessage(String id, GroupChatUser user, String text) {
        // Stamps the message with the device clock at the moment it is built.
        this(id, user, text, new Date());
    }

    /**
     * No argument is checked, so a null id, user, text or createdAt is stored and later returned
     * as given.
     */
    public GroupChatMessage(String id, GroupChatUser user, String text, Date createdAt) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public GroupChatUser getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }
}
