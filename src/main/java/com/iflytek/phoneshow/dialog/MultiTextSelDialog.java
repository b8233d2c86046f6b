/*
 * Shows a dialog fragment with a vertical stack of N selectable text rows and an optional cancel
 * row, and reports the user's choice to a listener. The option strings live in the texts array,
 * which is sized by the constructor and can be filled before or after the views exist. The array
 * and the cancel flag are written to the saved state and read back in onCreate, so they survive
 * recreation. The listener and context come only from the constructor. onCreateView builds one row
 * per entry, tags each row with its index, and onClick maps that tag back to the selection.
 */
package com.iflytek.phoneshow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.common.system.SizeHolder;
import com.iflytek.common.util.AppUtil;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.phoneshowbase.R;

public class MultiTextSelDialog extends DialogFragment implements View.OnClickListener{

    private ViewGroup rootLayout;
    
    private Context context;
    
    private OnDialogItemSelectedListener listener;
    
    private TextView cancelView;
    
    private TextView[] textViews;
    
    private String[] texts;
    
    private int nSelectionCount;
    
    private boolean showCancel = true;
    
    private static final String KEY_TEXTS = "multi_text_sel_texts";
    
    private static final String KEY_SHOW_CANCEL = "multi_text_sel_show_cancel";
    
    /**
     * The count sizes both arrays and fixes the valid index range [0, count) for setText and
     * setTexts; texts start as nulls until set.
     */
    public MultiTextSelDialog(Context context, int count, boolean showCancelView,
            OnDialogItemSelectedListener listener){
        this.context = context;
        this.listener = listener;
        this.nSelectionCount = count;
        textViews = new TextView[count];
        texts = new String[count];
        showCancel = showCancelView;
    }
    
    /**
     * Count 0 leaves empty arrays and no listener; a restored state in onCreate can then replace
     * the arrays and cancel flag.
     */
    public MultiTextSelDialog(){
        this(null, 0, true, null);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved texts the values from the constructor stay as they are; with them, the row
        // count is taken from the restored array length and the view array is resized to match.
        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_TEXTS)){
            texts = savedInstanceState.getStringArray(KEY_TEXTS);
            nSelectionCount = texts.length;
            textViews = new TextView[nSelectionCount];
            showCancel = savedInstanceState.getBoolean(KEY_SHOW_CANCEL, true);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(KEY_TEXTS, texts);
        outState.putBoolean(KEY_SHOW_CANCEL, showCancel);
    }
    
    /**
     * Outside [0, count) this throws; inside, the text is stored and is shown at once only if the
     * view has already been built, otherwise initTextViews applies it later.
     */
    public void setText(int index, String text) {
        if(index < 0 || index >= nSelectionCount)
            throw new IndexOutOfBoundsException("index必须在[0-" + nSelectionCount + ")之间");
        texts[index] = text;
        if(textViews[index] != null)
            textViews[index].setText(text);
    }
    
    /**
     * The whole call is ignored unless the size reported by ArrayUtil.size equals the row count,
     * so a partial array changes nothing.
     */
    public void setTexts(String ...texts) {
        int len = ArrayUtil.size(texts);
        if(len == nSelectionCount){
            for(int i = 0; i < len; ++i){
                this.texts[i] = texts[i];
                if(this.textViews[i] != null){
                    this.textViews[i].setText(texts[i]);
                }
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A fragment recreated through the no-argument constructor has no context, so the hosting
        // activity is used for sizing and for the views built below.
        if(context == null){
            context = getActivity();
        }
        rootLayout = (ViewGroup)inflater.inflate(R.layout.multi_text_sel_dialog, container);
        initTextViews(inflater);
        return rootLayout;
    }

    /**
     * Each row is as wide as the screen minus 20dp on both sides; for example, a 1080px screen at
     * 3x density gives 1080 - 2*60 = 960px. Rows are 48dp high and are separated by 0.4dp lines.
     */
    private void initTextViews(LayoutInflater inflater) {
        //计算整体大小
        Activity act = (Activity)context;
        SizeHolder.Size screen;
        // With no activity the size stays at the defaults of a new SizeHolder.Size.
        if(act == null){
            screen = new SizeHolder.Size();
        }else{
            DisplayMetrics metric = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(metric);
            screen = new SizeHolder.Size();
            screen.width = metric.widthPixels;
            screen.height = metric.heightPixels;
        }
        int nLeftRightMargin = AppUtil.dipToPx(context, 20);//左右边距
        int widgetWidth = screen.width - nLeftRightMargin * 2;
        int heightEachTextItem = AppUtil.dipToPx(context, 48);//每个选择项的高度
        int heightSplitView = AppUtil.dipToPx(context, 0.4f);
        int colorSplit = Color.parseColor("#D1D1D1");
        
        //动态创建textview
        for(int i = 0; i < nSelectionCount; ++i){
            textViews[i] = createTextView(inflater);
            //设置layout params
            ViewGroup.LayoutParams p = textViews[i].getLayoutParams();
            // A view inflated with a null parent normally has no layout params, so new ones are
            // made; params supplied by an override only get their width and height overwritten.
            if(p == null){
                p = new LinearLayout.LayoutParams(widgetWidth, heightEachTextItem);
            }else{
                p.width = widgetWidth;
                p.height = heightEachTextItem;
            }
            rootLayout.addView(textViews[i], p);
            
            //设置背景
            if(i == 0){
                textViews[i].setBackgroundResource(R.drawable.psres_setdialog_bg_top);
            }else if(i == nSelectionCount - 1){
                textViews[i].setBackgroundResource(R.drawable.psres_setdialog_bg_bottom);
            }else{
                textViews[i].setBackgroundResource(R.drawable.psres_setdialog_bg_mid);
            }
            
            //添加一个分隔view
            if(i != nSelectionCount - 1){
                View splitView = new View(context);
                ViewGroup.LayoutParams vp = new LinearLayout.LayoutParams(widgetWidth, heightSplitView);
                splitView.setBackgroundColor(colorSplit);
                rootLayout.addView(splitView, vp);
            }
            
            //设置文字以及事件
            textViews[i].setText(texts[i]);
            // The boxed index is what onClick reads back to report the selection.
            textViews[i].setTag(Integer.valueOf(i));
            textViews[i].setOnClickListener(this);
        }
        
        //取消选项
        if(showCancel){
            //添加分隔view
            View splitView = new View(context);
            // An 8dp blank gap sets the cancel row apart from the option rows.
            int heightSplit = AppUtil.dipToPx(context, 8);
            ViewGroup.LayoutParams vp = new LinearLayout.LayoutParams(widgetWidth, heightSplit);
            rootLayout.addView(splitView, vp);
            
            //添加取消按钮
            cancelView = createTextView(inflater);
            cancelView.getPaint().setFakeBoldText(true);
            cancelView.setBackgroundResource(R.drawable.psres_setdialog_cancel_bg);
            cancelView.setText("取消");
            ViewGroup.LayoutParams p = new LinearLayout.LayoutParams(widgetWidth, heightEachTextItem);
            cancelView.setOnClickListener(this);
            rootLayout.addView(cancelView, p);
        }
    }
    
    /**
     * 创建文字视图， 可以重写该方法自己定制文字view
     * @param inflater 
     */
    protected TextView createTextView(LayoutInflater inflater){
        return (TextView)inflater.inflate(R.layout.multi_text_sel_textview, null);
    }

    /**
     * The default dialog is passed through DialogUtils.dialogFromBottom before it is returned.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogUtils.dialogFromBottom(super.onCreateDialog(savedInstanceState));
    }
    
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The cancel row is checked first because it carries no index tag; the instanceof test
        // also rejects a null tag.
        if(v == cancelView){
            if(listener != null){
                listener.onClickCancel(this);
            }
        }else if(tag != null && tag instanceof Integer){
            if(listener != null){
                int selection = ((Integer)tag).intValue();
                listener.onDialogItemSelected(this, selection);
            }
        }
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(listener != null){
            listener.onDismiss(this);
        }
    }
    
    /**
     * A back press or outside tap is reported through onClickCancel, the same as the cancel row,
     * so the listener cannot tell them apart; onDismiss follows separately.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener != null){
            listener.onClickCancel(this);
        }
    }

    /**
     * Receives the outcome of the dialog; all callbacks are skipped while the fragment has no
     * listener.
     */
    public interface OnDialogItemSelectedListener{
        /**
         * @param which : index 取值[0 - N)，N为MultiTextSelDialog创建时传入的参数
         */
        public void onDialogItemSelected(MultiTextSelDialog dialog, int which);
        
        public void onClickCancel(MultiTextSelDialog dialog);
        
        public void onDismiss(MultiTextSelDialog dialog);
    }
    
}
