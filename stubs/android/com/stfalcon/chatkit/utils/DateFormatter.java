/*
 * Stand-in for ChatKit's DateFormatter (com.github.stfalcon:chatkit, not served here): only its
 * Formatter interface, with which the app turns a day's date into the text of a date header
 * (MessagesListAdapter.setDateHeadersFormatter).
 */
package com.stfalcon.chatkit.utils;

import java.util.Date;

public final class DateFormatter {

    private DateFormatter() {
    }

    public interface Formatter {
        String format(Date date);
    }
}
