/*
 * Shows blacklisted contacts in the letter-indexed list and lets each one be removed. setActivity
 * must run first: it wires the activity as the change listener and creates the presenter, and
 * without it row clicks do nothing. A row click sends the contact's phone to the presenter. The
 * start callback opens one cancellable progress dialog and the finish callback closes it and shows
 * a toast. On success it drops the contact from the shared list, rebuilds the adapter and reports
 * a removal.
 */
package com.iflytek.phoneshow.friend;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshow.module.display.BlackListPresenter;
import com.iflytek.phoneshow.module.display.model.Contacters;
import com.iflytek.phoneshow.module.display.model.SmartCallFriend;
import com.iflytek.phoneshow.utils.ToastMaker;
import com.iflytek.views.ProgressDialogFragment;

import java.util.List;

public class BlackListFragment extends BaseContactFragment implements BlackListPresenter.IOnRemoveBlackListListener {
  private ContactsAdapter adapter;
  private List<Contacters> datas;
  private BlackListPresenter blackListPresenter;
  private ProgressDialogFragment progressDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if(bundle != null)
    {
      // Only a non-empty Key_loc argument changes the inherited mLoc and mLocN; otherwise they
      // keep their prior values.
      String loc = bundle.getString("Key_loc");
      if(StringUtils.isNotEmpty(loc))
      {
        mLoc = loc+"|3007";
        mLocN = "黑名单tab";
      }
    }
  }

  @Override
  public void setActivity(FriendActivity activity) {
    super.setActivity(activity);
    this.onModifyContactListener = activity;
    blackListPresenter = new BlackListPresenter();
  }

  public void setDatas(List<Contacters> datas)
  {
    // The list is kept by reference and edited in place later when a removal succeeds.
    this.datas = datas;
    // Every row gets the same fixed label, no badge and a null background, which makes the adapter
    // use its default item drawable.
    ContactsAdapter.ContactItemBehavior provider = new ContactsAdapter.ContactItemBehavior() {
      @Override
      public String getText(int position, Contacters contacters, ContactData userData) {
        return "移出黑名单";
      }
      @Override
      public boolean isRedPointVisible(int position, Contacters contacters, ContactData userData) {
        return  false;
      }

      @Override
      public Integer getItemBackground(int position, Contacters contacters, ContactData userData) {
        return null;
      }

      @Override
      public void onRightButtonClicked(int position, Contacters contacters, ContactData userData) {
        BlackListFragment.this.onRightButtonClicked(contacters,userData);
      }
    };
    // No prefix rows and no expand index, so letter headers start at position 0.
    adapter = new ContactsAdapter(activity,this.datas,provider,null,null);
    setAdapter(adapter);
  }

  @Override
  protected int getCharIndex(String letter) {
    // Before setDatas there is no adapter, so the base returns -1 and touching a letter does not
    // scroll.
    return adapter != null ? adapter.getPosition(letter): super.getCharIndex(letter);
  }

  @Override
  public void setFriendTip(TextView textView) {
    textView.setText("嗨宝小黑屋，营造良好的通话环境");
  }

  @Override
  protected String[] getAlphabets() {
    // These 27 entries, including the trailing '#', set the side bar; getCharIndex answers -1 for
    // a letter that has no contacts.
    return new String[]{
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
        "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    };
  }

  private void onRightButtonClicked(Contacters contacters,ContactData data)
  {
    // Skipped before setActivity, when no presenter exists, and for contacts without a phone.
    if(blackListPresenter != null)
    {
      String phone = contacters.phone;
      if(!TextUtils.isEmpty(phone))
      {
        blackListPresenter.removeFromBlackList(activity,phone,contacters,data,this);
      }
    }
  }

  @Override
  public void onRemoveBlackListStarted(BlackListPresenter presenter,Object contactData, Object userData) {
    // A dialog already showing is reused. The dismiss listener clears the field so the next
    // removal builds a new one, and cancelling the dialog cancels the presenter's request.
    if(progressDialog == null){
      progressDialog = new ProgressDialogFragment(activity, new ProgressDialogFragment.OnDialogCanceledListener() {
        @Override
        public void onDialogCanceled(ProgressDialogFragment dialog) {
          if(blackListPresenter != null)
          {
            blackListPresenter.cancel();
          }
        }
      });
      progressDialog.dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          progressDialog = null;
        }
      };
      progressDialog.show(activity.getSupportFragmentManager(),null);
    }
  }

  @Override
  public void onRemoveBlackListFinish(BlackListPresenter presenter, boolean added, SmartCallFriend newFriend, Object contactData, Object userData) {
    if(progressDialog != null )
    {
      // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after the
      // fragment's state has been saved.
      progressDialog.dismissAllowingStateLoss();
      progressDialog = null;
    }
    String text = added == true ? "删除成功":"删除失败";
    ToastMaker.showLongToast(text);
    // contactData is the Contacters passed to removeFromBlackList; remove() matches it by equals,
    // and replaceData rebuilds the rows and notifies the RecyclerView. Example: removing the only
    // contact leaves an empty list, the adapter drops to zero rows and the empty view appears.
    if(added && ArrayUtil.isEmpty(datas) == false)
    {
      Contacters contacters = (Contacters) contactData;
      datas.remove(contacters);
      adapter.replaceData(datas,null,null);
      if(onModifyContactListener != null)
      {
       // Type 3 is passed as is, together with MODIFY_REMOVE.
       onModifyContactListener.onModifyContact(3,contacters,newFriend,
           OnModifyContactListener.MODIFY_REMOVE);
      }
      if(ArrayUtil.isEmpty(datas))
      {
        setEmptyLayoutOrNot(true);
      }
    }
  }

  @Override
  public void onQueryContactFinish(List<Contacters> contacters) {
    super.onQueryContactFinish(contacters);
    // Non-empty results are only stored by the base class; the adapter is not rebuilt here.
    if(ArrayUtil.isEmpty(contacters))
    {
      //数据为空时也要设置适配器，才能显示空布局
      setDatas(null);
    }
  }

  @Override
  protected String getEmptyTip() {
    return "黑名单没人哦~";
  }
}
