/*
 * Stand-in for ChatKit's ImageLoader (com.github.stfalcon:chatkit, not served here): the app's hook
 * that loads an image URL into an ImageView; MessagesListAdapter calls it for the authors' avatars.
 */
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
