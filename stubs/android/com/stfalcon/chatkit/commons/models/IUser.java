/*
 * Stand-in for ChatKit's IUser (com.github.stfalcon:chatkit, not served here): the author of a
 * message as MessagesListAdapter shows it (the app's chat user class implements it).
 */
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    /**
     * Avatar image URL, handed to the adapter's ImageLoader; null or empty shows no avatar.
     */
    String getAvatar();
}
