/*
 * Hosts a contact list page with a side letter bar. Subclasses supply an adapter through
 * setAdapter, and may supply a custom alphabet, a letter-to-row lookup and an empty-state text. An
 * adapter given before onCreateView is held and attached once the RecyclerView exists. Each attach
 * picks the list or a lazily inflated empty view by the adapter's item count. Touching a letter
 * shows it in a notify bubble and scrolls to the row from getCharIndex, and releasing fades the
 * bubble out. Query results are copied into systemContacts, and contact changes are reported
 * through OnModifyContactListener.
 */
package com.iflytek.phoneshow.friend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.libframework.templates.tab.viewpager.ViewPagerItemFragment;
import com.iflytek.phoneshow.module.display.model.Contacters;
import com.iflytek.phoneshow.module.display.model.SmartCallFriend;
import com.iflytek.phresanduser.R;
import com.iflytek.views.AlphabetView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContactFragment extends ViewPagerItemFragment  implements AlphabetView
  .OnTouchLetterChangedListener ,AlphabetView.OnTouchLetterReleasedListener{
  protected FriendActivity activity;
  protected OnModifyContactListener onModifyContactListener;
  /**
   * Adapter received before the view exists; setAdapter applies it and clears it once recyclerView
   * is set.
   */
  private RecyclerView.Adapter pendingAdapter;
  protected XRecyclerView recyclerView;
  /**
   * Null until an adapter is attached, which makes setSelection a no-op until then.
   */
  private LinearLayoutManager layoutManager;
  private ViewGroup rootLayout;
  protected ImageView updateView;
  private AlphabetView alphabetView;
  private TextView alphaNotifyView ;
  private ViewStub viewStub;
  private View emptyLyaout;
  private View contentLayout;
  private TextView emptyTip;
  /**
   * Reused across queries: it is cleared and refilled rather than replaced, so references to it
   * stay current.
   */
  protected List<Contacters> systemContacts;
  private TextView gohomeView;

  /**
   * Fragments are re-created through the no-argument constructor, which leaves activity and the
   * listener null until setActivity supplies the activity.
   */
  public BaseContactFragment()
  {

  }

  public BaseContactFragment(FriendActivity activity)
  {
    this(activity,null);
  }

  public BaseContactFragment(FriendActivity activity, OnModifyContactListener listener)
  {
    this.activity = activity;
    this.onModifyContactListener = listener;
  }

  public void setActivity(FriendActivity activity) {
    this.activity = activity;
  }

  public void setAdapter(RecyclerView.Adapter adapter)
  {
    // Before onCreateView the adapter is only parked; onCreateView calls back here with it.
    if(recyclerView == null)
    {
      pendingAdapter = adapter;
    }
    else
    {
      // A fresh vertical layout manager is made for each attached adapter, and setSelection
      // scrolls through whichever was set last.
      layoutManager =  new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(adapter);
      pendingAdapter = null;
    }
    // The empty-state switch also runs while the adapter is parked, but it does nothing until
    // contentLayout exists; the replay from onCreateView settles it. Example: an adapter with zero
    // rows shows the empty view, and one with three rows shows the list.
    if(adapter != null && adapter.getItemCount() > 0)
    {
      setEmptyLayoutOrNot(false);
    }
    else
    {
      setEmptyLayoutOrNot(true);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
    // Inflated without a parent; the returned view is handed back to the caller to attach.
    rootLayout  = (ViewGroup) inflater.inflate(R.layout.alphabet_layout,null);
    alphabetView = (AlphabetView) rootLayout.findViewById(R.id.alphabet);
    contentLayout = rootLayout.findViewById(R.id.content_layout);
    viewStub = (ViewStub) rootLayout.findViewById(R.id.empty_stub);
    String[] alphabet = getAlphabets();
    // A null or empty alphabet leaves AlphabetView's own alphabet untouched.
    if(ArrayUtil.isNotEmpty(alphabet)) {
      alphabetView.setAlphabet(alphabet);
    }
    alphabetView.setOnTouchLetterChangedListener(this);
    alphabetView.setOnTouchLetterReleasedListener(this);
    alphaNotifyView = (TextView) rootLayout.findViewById(R.id.alpha_nitify);
    alphaNotifyView.setClickable(false);
    updateView = (ImageView) rootLayout.findViewById(R.id.friend_update);
    // Subclasses opt in to the refresh button through isFreshVisible, and its clicks go to
    // onClickUpdateView.
    if(isFreshVisible())
    {
      updateView.setVisibility(View.VISIBLE);
    }
    else
    {
      updateView.setVisibility(View.GONE);
    }
    updateView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onClickUpdateView(view);
      }
    });
    recyclerView = (XRecyclerView) rootLayout.findViewById(R.id.recycler_view);
    // Replays an adapter handed over before the view existed; the replay also sets up the layout
    // manager and the empty state.
    if(pendingAdapter != null)
    {
      setAdapter(pendingAdapter);
    }
    return rootLayout;
  }

  protected void setEmptyLayoutOrNot(boolean empty)
  {
    // Nothing happens before onCreateView has found contentLayout.
    if(contentLayout != null)
    {
      if(empty == true)
      {
        // The empty view is inflated from the stub only on first need, and its tip is read from
        // getEmptyTip at that moment only; the go-home link is always hidden.
        if(emptyLyaout == null)   {
          emptyLyaout = viewStub.inflate();
          emptyTip = (TextView) emptyLyaout.findViewById(R.id.empty_tip);
          emptyTip.setText(getEmptyTip());
          gohomeView = (TextView) emptyLyaout.findViewById(R.id.go_home);
          gohomeView.setVisibility(View.GONE);
        }
        emptyLyaout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
      }
      else
      {
        // If the empty view was never inflated there is nothing to hide.
        if(emptyLyaout != null) {
          emptyLyaout.setVisibility(View.GONE);
        }
        contentLayout.setVisibility(View.VISIBLE);
      }
    }
  }
/**
 * 返回“什么都没了”对应的提示文字描述
  */
  protected String getEmptyTip() {
    return "空空如也";
  }

  protected boolean isEmptyLayout()
  {
    // Requires onCreateView to have run; true whenever the list content is hidden.
    return contentLayout.getVisibility() != View.VISIBLE;
  }
  public abstract void setFriendTip(TextView textView);

  protected boolean isFreshVisible()
  {
    return false;
  }

  protected void onClickUpdateView(View v)
  {

  }
  @Override
  public void onPagerIn() {
    super.onPagerIn();
  }

  public AlphabetView getAlphabetView() {
    return alphabetView;
  }

  /**
   *  返回自定义的字母表
   * @return 不为空时设置到字母栏上
   */
  protected String[] getAlphabets()
  {
    return null;
  }

  public TextView getAlphaNotifyView() {
    return alphaNotifyView;
  }

  public void setAlphabetNotify(String alphabet)
  {
    alphaNotifyView.setVisibility(View.VISIBLE);
    alphaNotifyView.setText(alphabet);
    // clearAnimation cancels a fade still running or held from hideAlphabetNotify, so the bubble
    // shows at full opacity again.
    alphaNotifyView.clearAnimation();
  }
  public void hideAlphabetNotify()
  {
    // The resource animation's duration is overridden to 1000 ms and setFillAfter keeps its end
    // state, so the bubble stays faded while its visibility remains VISIBLE.
    Animation alphaAnim = AnimationUtils.loadAnimation(activity, R.anim.psbase_alpha_out_300ms);
    alphaAnim.setDuration(1000);
    alphaAnim.setFillAfter(true);
    alphaNotifyView.startAnimation(alphaAnim);
  }

  @Override
  public final void onTouchLetterChangedListener(String letter) {
    setAlphabetNotify(letter);
    int index = getCharIndex(letter);
    if(index >= 0)
    {
      setSelection(index);
    }
  }

  protected  int getCharIndex(String letter)
  {
    return -1;
  }

  private void setSelection(int position)
  {
    if(layoutManager != null)
    {
      // Offset 0 puts the target row at the top of the list.
      layoutManager.scrollToPositionWithOffset(position,0);
    }
  }

  @Override
  public final void onTouchLetterReleasedListener() {
    hideAlphabetNotify();
  }

  /**
   * @param contacters
   *        手机用户数据，可能为null或者.size为0
   */
  public void onQueryContactFinish(List<Contacters> contacters)
  {
    // After the first call systemContacts is never null; null or empty input leaves it as an empty
    // list.
    if(systemContacts == null)
    {
      systemContacts = new ArrayList<Contacters>();
    }
    else
    {
      systemContacts.clear();
    }
    if( ArrayUtil.isEmpty(contacters) == false)
    {
      systemContacts.addAll(contacters);
    }
  }

  /**
   * 联系人变更时的通知接口。
   */
  public interface OnModifyContactListener
  {
    /**
     * Values for modifyType; the type argument is a separate number chosen by the caller.
     */
    int MODIFY_ADD = 1 ;
    int MODIFY_REMOVE = 2;
    void onModifyContact( int type, Contacters oldData, SmartCallFriend friend, int modifyType);
  }

}
