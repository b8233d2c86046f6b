/*
 * Lets the user pick a photo source from a sheet that slides up from the bottom. The constructor
 * hands BaseDialog a layout, a Logic holding the caller's listener, and an animation style.
 * Logic.bindView wires the cancel text and fills the list with Rows. Rows builds on
 * DialogBotListAdapter but gives the separator its own view type and disables it, so list clicks
 * only reach positions 0 and 2.
 */
package com.iflytek.phoneshow.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.dialog.IDialogLogic;
import com.iflytek.phoneshow.dialog.user.DialogBotListAdapter;
import com.iflytek.phresanduser.R;

/**
 * Bottom sheet that asks where a photo comes from. Its rows are 拍照 (position 0), a separator
 * (position 1) and 从相册选择 (position 2); a click on either choice closes the sheet and goes to
 * the listener with that position. 取消 only closes it.
 */
public class SelectPhotoDialog extends BaseDialog {

    public SelectPhotoDialog(Activity activity, AdapterView.OnItemClickListener listener) {
        super(activity, R.layout.psres_bot_list_dialog, new Logic(listener),
                R.style.PSRES_AnimationStyleDialogPopwindow_frombottom);
    }

    /**
     * Fills the bottom list layout with the choices.
     */
    private static class Logic implements IDialogLogic {

        private final AdapterView.OnItemClickListener listener;

        Logic(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void bindView(View view, final BaseDialog dialog) {
            ListView list = (ListView) view.findViewById(R.id.listview);
            TextView cancel = (TextView) view.findViewById(R.id.lastTv);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            list.setAdapter(new Rows(view.getContext()));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The sheet is dismissed before the caller's listener runs, and the position
                    // is forwarded unchanged, so callers branch on 0 or 2.
                    dialog.dismiss();
                    listener.onItemClick(parent, v, position, id);
                }
            });
        }
    }

    /**
     * The two choices with a thin, unclickable separator between them.
     */
    private static class Rows extends DialogBotListAdapter {

        /**
         * Must match the index of the empty string in the constructor's array; reordering the rows
         * means updating this value.
         */
        private static final int SEPARATOR = 1;

        Rows(Context context) {
            super(context, new String[] {"拍照", "", "从相册选择"});
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each row, so the separator can't be
            // clicked or selected.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position != SEPARATOR;
        }

        @Override
        public int getViewTypeCount() {
            // Separate view types keep ListView from passing the plain separator View to
            // super.getView as convertView, or a choice row to the separator branch.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == SEPARATOR ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position != SEPARATOR) {
                return super.getView(position, convertView, parent);
            }
            // A non-null convertView here is always an earlier separator, since recycling stays
            // within type 1, so it is already grey and 1 pixel high.
            if (convertView == null) {
                convertView = new View(parent.getContext());
                convertView.setBackgroundColor(Color.LTGRAY);
                // ListView children need AbsListView.LayoutParams; the height of 1 pixel makes the
                // row a thin line.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            return convertView;
        }
    }
}
