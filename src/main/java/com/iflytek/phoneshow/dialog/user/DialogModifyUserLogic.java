/*
 * Drives a list dialog: bindView takes the inflated root and the owning BaseDialog, fills the list
 * from the item array and routes taps on the rows and on the bottom text button back to this
 * object. A row tap reports its position and text to the listener, and the bottom button reports
 * -1 and null. Each tap then dismisses the dialog. bindView must therefore run before any click
 * can arrive, because it is what sets mDialog.
 */
package com.iflytek.phoneshow.dialog.user;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.dialog.IDialogLogic;
import com.iflytek.phresanduser.R;

public class DialogModifyUserLogic implements AdapterView.OnItemClickListener, View.OnClickListener, IDialogLogic {

    private Context mContext;

    private ListView mListview;

    private OnDialogListItemListener mListener;

    private String[] mItems;

    private BaseDialog mDialog;

    private TextView mBotBtn;

    /**
     * The items array is kept as given, and row positions index straight into it, so the adapter
     * and the click handler read the same entries.
     */
    public DialogModifyUserLogic(Context context, OnDialogListItemListener listener, String[] items) {
        mContext = context;
        mListener = listener;
        mItems = items;
    }

    @Override
    public void bindView(View root, BaseDialog base) {
        mDialog = base;
        mListview = (ListView) root.findViewById(R.id.listview);
        mBotBtn = (TextView) root.findViewById(R.id.lastTv);
        mBotBtn.setText("取消");
        mBotBtn.setOnClickListener(this);
        DialogBotListAdapter adapter = new DialogBotListAdapter(mContext, mItems);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The listener is optional, but the dialog is dismissed whether or not one is set.
        if (mListener != null) {
            mListener.onItemClicked(position, mItems[position]);
        }
        mDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            // The values -1 and null tell the bottom button apart from a row, because row
            // positions start at 0.
            mListener.onItemClicked(-1, null);
        }
        mDialog.dismiss();
    }

    public interface OnDialogListItemListener {
        public void onItemClicked(int which, String item);
    }
}
