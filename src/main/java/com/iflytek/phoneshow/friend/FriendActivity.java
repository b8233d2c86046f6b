/*
 * Shows the user's friends in three swipeable pages (friends, invitations, blacklist) and fills
 * them from one contact query run through QNetcardPresenter. The query starts in onCreate and
 * reports back through onQueryNetcardResult and onQueryContactFinish. A successful result keeps
 * the contact lists in fields, hands them to the three fragments and switches from the progress
 * view to the content view. Tab headers and the ViewPager stay in step through curIndex and
 * setTabIndex. Taking a contact off the blacklist updates those lists in the background, then
 * refreshes the page whose lists changed.
 */
package com.iflytek.phoneshow.friend;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.common.util.AppUtil;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.libframework.templates.tab.viewpager.MyPagerAdapter;
import com.iflytek.libframework.templates.tab.viewpager.impl.FragmentArrayProvider;
import com.iflytek.phoneshow.PhoneShowBaseTitleActivity;
import com.iflytek.phoneshow.module.display.model.Contacters;
import com.iflytek.phoneshow.module.display.model.FriendStatusDao;
import com.iflytek.phoneshow.module.display.model.QNetcardPresenter;
import com.iflytek.phoneshow.module.display.model.SmartCallFriend;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.upload.UpdataManager;
import com.iflytek.phresanduser.R;

import java.util.List;
import java.util.Map;

/**
 * 好友界面：显示好友、邀请和黑名单三个页面
 */
public class FriendActivity extends PhoneShowBaseTitleActivity implements
        BaseContactFragment.OnModifyContactListener, QNetcardPresenter.OnQueryNetcardResultListener {
	private static final boolean USE_ANIM = true;
	/**
	 * View type codes for setViewType; each code makes exactly one of progress, retry view and
	 * content visible.
	 */
	private static final int VIEWTYPE_CONTENT = 1;
	private static final int VIEWTYPE_PROGRESS = 2;
	private static final int VIEWTYPE_FAIL = 3;
	private QNetcardPresenter qNetcardPresenter;
	/**
	 * Contact lists from the last successful query, assigned only in onQueryNetcardResult;
	 * onModifyContact hands them to the presenter and reads their sizes afterwards.
	 */
	private List<Contacters> updateUsers;
	private List<Contacters> newUsers;
	private List<Contacters> syncUsers;
	private List<Contacters> newSyncUsers;
	private List<Contacters> notUseUsers;
	private List<Contacters> blackUsers;
	private View contentView;
	private View failedView;
	private View progress;
	private TextView tipView;
	/**
	 * Parallel arrays of length three, indexed by tab position: 0 friends, 1 invitations, 2
	 * blacklist.
	 */
	private View[] tabLayouts;
	private TextView[] tabTextViews;
	private View[] tabFocusBGs;
	private View[] tabUnFocusBgs;
	private BaseContactFragment[] fragments;
	/**
	 * Both colors are black; 0x99 is alpha 153 of 255, so unselected tab text draws at about 60%
	 * opacity.
	 */
	private int focusColor;
	private int unFocusColor;
	/**
	 * Index of the selected tab; only setTabIndex changes it, and the page listener reads it to
	 * find the page being left.
	 */
	private int curIndex;
	private ViewPager viewPager;
	private Map<String, SmartCallFriend> netcardIndex;
	private Map<String, NetShowBean> localCacheIndex;
	/**
	 * Once a query has succeeded, later failures leave the current content on screen instead of
	 * showing the retry view.
	 */
	private boolean hasSuccessResult = false;

	public static final void startActivity(Context target) {
        Intent i = new Intent(target, FriendActivity.class);
        target.startActivity(i);
    }

	/**
	 * Sizes every tab array for the three pages that getContentView fills.
	 */
	public FriendActivity() {
		tabLayouts = new View[3];
		tabTextViews = new TextView[3];
		tabFocusBGs = new View[3];
		tabUnFocusBgs = new View[3];
		fragments = new BaseContactFragment[3];
		focusColor = Color.parseColor("#000000");
		unFocusColor = Color.parseColor("#99000000");
		curIndex = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdataManager.getInstance(this).clearSavaNum();
		if (qNetcardPresenter == null) {
			qNetcardPresenter = new QNetcardPresenter();
		}
		// The first query checks permissions and, because showProgress is false, hides the content
		// behind the progress view.
		startQuery(false, true);
        Intent intent = new Intent();
        intent.setAction(("action_enter_friend_view"));
        sendBroadcast(intent);
	}
    @Override
    protected String getCurLoc() {
        return "2006";
    }

	/**
	 * Needs progress, failedView and contentView, which getContentView assigns.
	 */
	private void startQuery(boolean showProgress, boolean showPermisionError) {
		if (qNetcardPresenter == null) {
			qNetcardPresenter = new QNetcardPresenter();
		}
		if (showPermisionError) {
			qNetcardPresenter.startRequestAndCheckPermission(this, true, 60000,
					this);
		} else {
			qNetcardPresenter.startRequest(this, true, 60000, this);
		}
		// With showProgress true the progress view sits over the existing content, and tapping it
		// cancels the query and shows the content again; otherwise the content is hidden until a
		// result arrives.
		if (showProgress) {
			progress.setVisibility(View.VISIBLE);
			/** 点击进度可以取消查询 **/
			progress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (qNetcardPresenter != null) {
						qNetcardPresenter.cancel();
					}
					setViewType(VIEWTYPE_CONTENT);
				}
			});
		} else {
			setViewType(VIEWTYPE_PROGRESS);
		}
	}

	/**
	 * 权限授权结果返回
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults array counts as denied.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// 允许权限，有权限读取通讯录列表
			if (requestCode == 3) {
				startQuery(false, false);
			}
		}else{
			//不允许权限
			onQueryContactFinish(qNetcardPresenter, null);
		}
	}

	/**
	 * 切换显示效果
	 */
	private void setViewType(int viewtype) {
		// Clears the tap-to-cancel listener that startQuery sets, so cancelling works only while
		// that progress overlay is up.
		progress.setOnClickListener(null);
		if (viewtype == VIEWTYPE_CONTENT) {
			progress.setVisibility(View.GONE);
			failedView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		} else if (viewtype == VIEWTYPE_PROGRESS) {
			progress.setVisibility(View.VISIBLE);
			failedView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
		}
		// Any code other than the three constants leaves visibility as it was.
		if (viewtype == VIEWTYPE_FAIL) {
			progress.setVisibility(View.GONE);
			failedView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}
	}

	/**
	 * 标题栏右侧按钮，不做处理
	 */
	@Override
	protected void onClickRightBtn() {

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Retrying uses a new presenter, calls startRequest without the permission check, and
		// hides the content behind the progress view.
		if (view == failedView) {
			qNetcardPresenter = new QNetcardPresenter();
			qNetcardPresenter.startRequest(this, false, 60000, this);
			setViewType(VIEWTYPE_PROGRESS);
		}
	}

	@Override
	protected String getActivtyTitle() {
		return "好友";
	}

	@Override
	protected boolean isRightVisible() {
		return false;
	}

	private void setTabIndex(int index) {
		// Exactly one tab gets the focus color and focus background; the other two get the
		// unfocused style.
		for (int i = 0; i < tabTextViews.length; i++) {
			if (i == index) {
				tabTextViews[i].setTextColor(focusColor);
				tabFocusBGs[i].setVisibility(View.VISIBLE);
				tabUnFocusBgs[i].setVisibility(View.GONE);
			} else {
				tabTextViews[i].setTextColor(unFocusColor);
				tabFocusBGs[i].setVisibility(View.GONE);
				tabUnFocusBgs[i].setVisibility(View.VISIBLE);
			}
		}
		curIndex = index;
	}

	@Override
	protected View getContentView() {
		View view = LayoutInflater.from(this).inflate(R.layout.psres_friend,
				null);
		progress = view.findViewById(R.id.progress);
		failedView = view.findViewById(R.id.retrybtn);
		contentView = view.findViewById(R.id.content_layout);
		failedView.setOnClickListener(this);

		tipView = (TextView) view.findViewById(R.id.tip);
		tipView.setVisibility(View.GONE);

		tabLayouts[0] = view.findViewById(R.id.phone_show_friend_layout);
		tabTextViews[0] = (TextView) view.findViewById(R.id.show_friends);
		tabFocusBGs[0] = view.findViewById(R.id.sep_11);
		tabUnFocusBgs[0] = view.findViewById(R.id.sep_12);

		tabLayouts[1] = view.findViewById(R.id.phone_show_invitation_layout);
		tabTextViews[1] = (TextView) view.findViewById(R.id.invitation);
		tabFocusBGs[1] = view.findViewById(R.id.sep_21);
		tabUnFocusBgs[1] = view.findViewById(R.id.sep_22);

		tabLayouts[2] = view.findViewById(R.id.phone_show_black_layout);
		tabTextViews[2] = (TextView) view.findViewById(R.id.black_list);
		tabFocusBGs[2] = view.findViewById(R.id.sep_31);
		tabUnFocusBgs[2] = view.findViewById(R.id.sep_32);

		// A tab click only moves the pager; the page change listener then restyles the tabs, so
		// both kinds of navigation share one path.
		for (int i = 0; i < tabLayouts.length; i++) {
			final int index = i;
			tabLayouts[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					viewPager.setCurrentItem(index);
				}
			});
		}
		// Safe to call before viewPager is assigned because setTabIndex touches only the tab
		// views.
		setTabIndex(0);

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		fragments[0] = new ShowFriendFragment();
		fragments[1] = new InvitationFragment();
		fragments[2] = new BlackListFragment();

		{
			// Each fragment gets its own Bundle carrying the same location value.
			Bundle bundle = new Bundle();
			bundle.putString("Key_loc", mLoc);
			fragments[0].setArguments(bundle);
		}
		{
			Bundle bundle = new Bundle();
			bundle.putString("Key_loc", mLoc);
			fragments[1].setArguments(bundle);
		}
		{
			Bundle bundle = new Bundle();
			bundle.putString("Key_loc", mLoc);
			fragments[2].setArguments(bundle);
		}
		for (BaseContactFragment fragment : fragments) {
			// Gives each fragment this activity so it can report changes back through
			// onModifyContact.
			fragment.setActivity(this);
		}

		FragmentArrayProvider adapterProvider = new FragmentArrayProvider(
				fragments);
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
				adapterProvider));
		// With three pages and a limit of three, the pager keeps every fragment alive, so data set
		// on a hidden page is not lost.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int index) {
				// The old page is notified before curIndex changes and the new one after, so both
				// onPagerOut and onPagerIn reach the right fragment.
				if ((curIndex != index) && (fragments[0] != null)) {
					fragments[curIndex].onPagerOut();
					setTabIndex(index);
					fragments[curIndex].onPagerIn();
					fragments[curIndex].setFriendTip(tipView);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});
		return view;
	}

	@Override
	public void onQueryContactStarted(QNetcardPresenter sender) {

	}

	@Override
	public void onQueryNetcardResult(
			QNetcardPresenter sender,
			boolean result,
			boolean isUserOldNetCardFile,
			List<Contacters> updateUsers,
			List<Contacters> newUsers,
			List<Contacters> syncuser,
			List<Contacters> newSyncUser,
			List<Contacters> nocontracter,
			List<Contacters> blackContacters,
			Map<String, SmartCallFriend> smartCallFriendMap,
			Map<String, NetShowBean> mStringNetShowBeanMap) {
		if (!result) {
				/** 之前成功过，就不再显示错误界面了 **/
				if (!hasSuccessResult) {
					setViewType(VIEWTYPE_FAIL);
				}
		} else {
			hasSuccessResult = true;
			this.netcardIndex = smartCallFriendMap;
			this.localCacheIndex = mStringNetShowBeanMap;

			this.updateUsers = updateUsers;
			this.newUsers = newUsers;
			this.syncUsers = syncuser;
			this.newSyncUsers = newSyncUser;
			this.notUseUsers = nocontracter;
			this.blackUsers = blackContacters;

			setViewType(VIEWTYPE_CONTENT);
			
			((ShowFriendFragment) fragments[0]).setDatas(updateUsers, newUsers, syncuser, newSyncUser, isUserOldNetCardFile);
			((InvitationFragment) fragments[1]).setDatas(nocontracter);
			((BlackListFragment) fragments[2]).setDatas(blackContacters);

			// Counts contacts across the four friend lists; for example sizes 2, 0, 1, 0 give 3,
			// so the friends page supplies the tip.
			int showCnt = ArrayUtil.totalSize(new List[] { updateUsers, newUsers,
					syncuser, newSyncUser });
			int invendCnt = ArrayUtil.size(nocontracter);
			if (showCnt > 0) {
				fragments[0].setFriendTip(tipView);
			} else if (invendCnt > 0) {
				viewPager.setCurrentItem(1);
				fragments[1].setFriendTip(tipView);
			}
			/** 用动画展示提示 **/
			showTipView();
		}
	}

	@Override
	public void onQueryContactFinish(QNetcardPresenter sender,
			List<Contacters> allContacts) {
		// Every fragment is told the query finished before the empty check, including when
		// allContacts is null.
		for (BaseContactFragment fragment : fragments) {
			fragment.onQueryContactFinish(allContacts);
		}

		// Without contacts the query is cancelled, and the content is shown with the friends page
		// tip.
		if (ArrayUtil.isEmpty(allContacts)) {
			Toast.makeText(this, "没有获取到联系人", Toast.LENGTH_LONG).show();
			sender.cancel();
			setViewType(VIEWTYPE_CONTENT);
			fragments[0].setFriendTip(tipView);

			/** 用动画展示提示 **/
			showTipView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here and clearing the field stops further work from the query after the
		// screen is gone.
		if (qNetcardPresenter != null) {
			qNetcardPresenter.cancel();
			qNetcardPresenter = null;
		}
        FriendStatusDao.getInstance(this).updateStatus(1);
        UpdataManager.getInstance(this).clearSavaNum();
        Intent intent = new Intent();
        // Sends the same broadcast as onCreate, so receivers are notified both when the screen
        // opens and when it closes.
        intent.setAction(("action_enter_friend_view"));
        sendBroadcast(intent);
	}

	@Override
	public void onModifyContact(int type, Contacters contacter,
			SmartCallFriend smart, int actionType) {
		/** 从黑名单中移出，只允许来自黑名单界面 **/
		if (actionType == 2) {
			if (type == 3) {
				if (qNetcardPresenter == null) {
					qNetcardPresenter = new QNetcardPresenter();
				}
				
				// Sizes are captured before the async call; the callback compares them with the
				// sizes afterwards to tell which lists the presenter changed.
				final int oldUpdateCnt = updateUsers.size();
				final int oldnewUserCnt = newUsers.size();
				final int oldSyncUserCnt = syncUsers.size();
				final int notUseCnt = notUseUsers.size();
				
				qNetcardPresenter.addRemovedBlackItemAsync(contacter,
						updateUsers, newUsers, syncUsers, notUseUsers, smart,
						new TaskExecutor.ExecuteCallback() {
							@Override
							public void onExecuteComplete() {
								// Friends lists take priority: if, say, updateUsers grows from 4
								// to 5, only the friends page is refreshed, and the invitation
								// page is refreshed only when no friends list changed size.
								// newSyncUsers is not compared but is passed along.
								if (oldUpdateCnt != updateUsers.size()
										|| oldnewUserCnt != newUsers.size()
										|| oldSyncUserCnt != syncUsers.size()) {
									((ShowFriendFragment) fragments[0])
											.replaceData(updateUsers,
													newUsers, syncUsers,
													newSyncUsers);
								} else if (notUseCnt != notUseUsers.size()) {
									((InvitationFragment) fragments[1])
											.replaceData(notUseUsers);
								}
							}
						});
			} else {
				throw new IllegalArgumentException("BUG: 删除联系人,不是来源于黑名单界面");
			}
		}
	}

	/**
	 * 出现一个小的提示
	 */
	private void showTipView() {
		// The tip becomes visible at its current height and then grows to 30 dp.
		tipView.setVisibility(View.VISIBLE);

		int px;
                // dipToPx converts 30 dp into pixels for this screen's density.
                px = AppUtil.dipToPx(this, 30.0F);
                ValueAnimator va = ValueAnimator.ofObject(new IntEvaluator(),
                        0, px);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int a = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = tipView.getLayoutParams();
                        // Each animation frame writes the animated value as the tip height, so it
                        // grows from 0 to px over 500 ms.
                        layoutParams.height = a;
                        tipView.setLayoutParams(layoutParams);
                    }
                });
                va.setDuration(500);
                va.start();
	}
}
