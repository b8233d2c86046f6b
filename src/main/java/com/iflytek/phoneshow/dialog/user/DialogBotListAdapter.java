package com.iflytek.phoneshow.dialog.user;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Rows of a bottom list dialog: one line of text per item.
 */
public class DialogBotListAdapter extends ArrayAdapter<String> {

    public DialogBotListAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
