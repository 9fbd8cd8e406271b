package com.lorneza.app.fragment.adapter;

import android.widget.TextView;

/**
 * Row parts shared by the message-center lists.
 */
public class MessageCenterItems {

    /** The texts of a message row, kept in the row's tag. */
    public static class MessageItemHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView accountView;
        public TextView contentView;
    }
}
