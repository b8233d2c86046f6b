/*
 * Shows a contact list in which every row carries a fixed invite button, and hands the tapped
 * contact to the presenter, which opens an invitation share dialog; each tap on a non-null contact
 * is also logged. onCreate builds the presenter from the location tags, and setDatas or
 * replaceData then create or refill the adapter. The fragment forwards its pause, resume and
 * destroy callbacks to the presenter so that an open dialog hides and comes back with the screen.
 * Once an adapter exists, the letter index takes its positions from it.
 */
package com.iflytek.phoneshow.friend;

import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.utility.StringUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.friend.presenter.InvitationPresenter;
import com.iflytek.phoneshow.module.display.model.Contacters;

import java.util.List;

public class InvitationFragment extends BaseContactFragment{
	private ContactsAdapter adapter;
	private InvitationPresenter invitationPresenter;
	private List<Contacters> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if(arg != null){
			String loc = arg.getString("Key_loc");
			if(StringUtils.isNotEmpty(loc)){
				// The suffix is added only when the argument is non-empty, so a loc of "A" becomes
				// "A|3006"; otherwise mLoc and mLocN keep whatever values the base class holds.
				mLoc = loc + "|" + "3006";
				mLocN = "邀请tab";
			}
			
		}
		// The presenter is built after the tags are settled because it copies them; it must exist
		// before any row click or lifecycle call reaches it.
		invitationPresenter = new InvitationPresenter(getActivity(), mLoc, mLocN);
	}
	
	public void setDatas(final List<Contacters> list) {
		this.list = list;
		// Each call builds a new adapter that replaces the old one; rows get the fixed button
		// text, no red point and a null background.
		adapter = new ContactsAdapter(activity, this.list, new ContactsAdapter.ContactItemBehavior() {

			@Override
			public String getText(int position, Contacters contact, ContactData contactCreator) {
				return "邀请";
			}

			@Override
			public boolean isRedPointVisible(int position, Contacters contact, ContactData contactCreator) {
				return false;
			}

			@Override
			public Integer getItemBackground(int position, Contacters contact, ContactData contactCreator) {
				return null;
			}

			@Override
			public void onRightButtonClicked(int position, Contacters contact, ContactData contactCreator) {
				InvitationFragment.this.onRightButtonClicked(position, contact, contactCreator);
			}
		}, null, null);
		setAdapter(adapter);
	}
	
	public void replaceData(List<Contacters> list){
		// The first call, with no adapter yet, falls back to setDatas so that an adapter is
		// created.
		if(adapter == null){
			setDatas(list);
			return;
		}
		this.list = list;
		adapter.replaceData(list, null, null);
	}

	@Override
	protected int getCharIndex(String str) {
		// Before any data arrives, the base class resolves the index letter.
		if(adapter != null){
			return adapter.getPosition(str);
		}
		return super.getCharIndex(str);
	}
	
	@Override
	public void setFriendTip(TextView tip) {
		tip.setText("和朋友一起玩嗨宝，让通话嗨起来");
	}

	@Override
	protected String[] getAlphabets() {
		return new String[]{
			"A",
			"B",
			"C",
			"D",
			"E",
			"F",
			"G",
			"H",
			"I",
			"J",
			"K",
			"L",
			"M",
			"N",
			"O",
			"P",
			"Q",
			"R",
			"S",
			"T",
			"U",
			"V",
			"W",
			"X",
			"Y",
			"Z",
			"#"
		};
	}
	
	private void onRightButtonClicked(int position, Contacters contact, ContactData contactCreator){
		// The presenter ignores a null contact, and logging is skipped for one as well, so a null
		// row does nothing.
		invitationPresenter.invitation(contact);
		if(contact != null){
			AnalyseEventPlatformManager.logEvent(getActivity(), mLoc, null, mLocN, null, contact.phone, "7", "37", position, null);
		}
	}
	
	@Override
	protected boolean isFreshVisible() {
		return false;
	}
	
	@Override
	public void onQueryContactFinish(List<Contacters> data) {
		super.onQueryContactFinish(data);
		// When the query returns nothing, an adapter over a null list is still installed;
		// non-empty results are left to the base class.
		if(ArrayUtil.isEmpty(data)){
			setDatas(null);
		}
	}
	
	@Override
	protected String getEmptyTip() {
		return "通讯录竟然没人？";
	}
	
	@Override
	public void onDestroy() {
		if(invitationPresenter != null){
			invitationPresenter.onDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The presenter records whether its dialog was visible before hiding it, so onResume can
		// show it again.
		if(invitationPresenter != null){
			invitationPresenter.onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(invitationPresenter != null){
			invitationPresenter.onResume();
		}
	}
}
