package com.velvania.velvania.groupchat.model;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A trip mate as shown in the trip's group chat. id is the mate's user number as text; avatar is
 * the photo name or resource URI the chat's image loader shows.
 */
public class GroupChatUser implements IUser {
    private final String id;
    private final String name;
    private final String avatar;
    private final boolean online;

    public GroupChatUser(String id, String name, String avatar, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.online = online;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
