/*
 * Screen for editing the user's nickname that returns the result to its caller. The base title
 * activity builds the screen from getContentView and calls onClickRightBtn when the right title
 * button, labelled here as confirm, is pressed. Input is checked only at that point: blank text
 * and text over the length limit each show a toast and keep the screen open. Valid text is
 * returned under the "name" extra with RESULT_OK and the screen closes.
 */
package com.iflytek.phoneshow.user;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.common.util.TextLengthUtil;
import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phresanduser.R;

/**
 * 修改用户昵称
 *
 */
public class ModifyUserNameActivity extends PhoneShowBaseTitleActivity implements View.OnClickListener {

    private EditText mEditText;
    
    /**
     * Limit compared with TextLengthUtil.calculateLength, which is given a pattern that matches
     * characters outside the 0x00 to 0xff range.
     */
    private static final int MAXLENGTH = 12;

    @Override
    protected String getActivtyTitle() {
        return "昵称修改";
    }

    @Override
    protected boolean isRightVisible() {
        return true;
    }
    
    @Override
    protected void onClickRightBtn() {
        String nickname = mEditText.getText().toString();
        // Whitespace-only input counts as empty. A valid name is returned untrimmed, with any
        // leading or trailing spaces kept.
        if (nickname == null || "".equals(nickname.trim())) {
            Toast.makeText(ModifyUserNameActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
        }else{
            if(TextLengthUtil.calculateLength(nickname, "[^\\x00-\\xff]") > MAXLENGTH){
                Toast.makeText(ModifyUserNameActivity.this, String.format(getString(R.string.psres_modify_name_length), MAXLENGTH), Toast.LENGTH_SHORT).show();
            }else{
                Intent data = new Intent();
                data.putExtra("name", nickname);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected View getContentView() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.psres_modifyname, null);
        mEditText = (EditText) rootView.findViewById(R.id.edit_user_nickname);
        Intent i = getIntent();
        if (i != null) {
            String nickname = i.getStringExtra("name");
            // When the intent has no "name" extra, null is set, and an EditText shows that as
            // empty text.
            mEditText.setText(nickname);
        }else {
            mEditText.setText(UserManager.getInstance(this).getUserInfo().usnm);
        }
        // Places the cursor after the preset name so typing continues at its end.
        int len = mEditText.getText().toString().length();
        try {
            mEditText.setSelection(len);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRightTv.setText("确定");
        return rootView;
    }

    @Override
    protected String getCurLoc() {
        return "4006";
    }
}
