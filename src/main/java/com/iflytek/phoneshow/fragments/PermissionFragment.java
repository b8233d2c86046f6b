/*
 * Shows one numbered step of a permission setup guide, chosen by a page number from 1 to 5 that
 * setData stores in the arguments. Pages 1 to 4 cover auto-start, the floating window, the
 * whitelist and contacts, and share one layout: a help image, a collapsible instruction text, two
 * buttons that open web help pages, and a button that asks an IPermissionOpen to jump to the
 * matching system screen. Page 5 uses a second layout whose only action opens the notification
 * listener settings. onInit2Params fills views bound in onInit1Views, so it must run after it, and
 * both branch on position. When a jump succeeds, a tip for the detected phone type can appear in
 * an overlay window.
 */
package com.iflytek.phoneshow.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.alertwindow.WindowManagerHelper;
import com.iflytek.common.util.PhoneType;
import com.iflytek.common.util.AppUtil;
import com.iflytek.common.util.PhoneTypeHelper;
import com.iflytek.libphoneshowcore.R;
import com.iflytek.phoneshow.BizBaseFragment;
import com.iflytek.phoneshow.activity.PermissionActivity1;
import com.iflytek.phoneshow.cordova.PhoneShowCordovaActivity;
import com.iflytek.phoneshow.domain.PermissionInfo;
import com.iflytek.phoneshow.permission.IPermissionOpen;
import com.iflytek.phoneshow.permission.utils.PermissionTools;
import com.iflytek.phoneshow.utils.AppPreferences;
import com.iflytek.phoneshow.utils.ToastMaker;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves one page. The page number in position picks the layout, the texts, the
 * colors and the permission that a click on permissionName opens.
 */
public class PermissionFragment extends BizBaseFragment implements View.OnClickListener {

    /**
     * Page number 5 is the notification page. It is the only page that gets the second layout and
     * has none of the views that showUI uses.
     */
    public static final int PERMISSION_LAYOUT_TYPE_OTHER = 5;
    private SimpleDraweeView permissionImage;
    private TextView findSetting, permissionPosition, permissionName, otherWays, otherSettings, otherWaysDes;
    private static final int SHRINK_UP_STATE = 1;
    private static final int SPREAD_STATE = 2;
    private View downArrow, layout2;
    /**
     * Static, so every PermissionFragment instance shares one expand/collapse flag for the
     * permissionPosition text. It starts as collapsed and is flipped only in onClick.
     */
    private static int mState = SHRINK_UP_STATE;
    /**
     * colors and remindStrings are indexed by page number minus one. Pages 1 to 4 map to indexes 0
     * to 3, so each array must keep exactly four entries in page order.
     */
    private int[] colors = {R.color.setting_color1, R.color.setting_color2, R.color.setting_color3, R.color.setting_color4};
    private int[] remindStrings = {R.string.reminds_permission_one, R.string.reminds_permission_two,
            R.string.reminds_permission_three, R.string.reminds_permission_four};
    public static final String SAFE_APP_SETTING = "http://pages.example/s/CallShowH5/hi_softset.html";
    private IPermissionOpen mPermissionOpen;
    private int position;
    private static final String SYSTEM_BASE_URL = "http://pages.example/s/CallShowH5/hi_systemset.html";
    private View notifyPermission;
    private TextView markPosition;
    private TextView permissionTittle;
    private TextView permissionDes;
    private ImageView permissionTip1, permissionTip2;
    private PermissionInfo mPermissionInfo;
    /**
     * Read once when the instance is built. It selects which tip string the three tip getters
     * return after a successful jump.
     */
    PhoneType phoneType = PhoneTypeHelper.getPhoneType();
    /**
     * Timestamp in milliseconds, set in onResume and read in onStop to work out how long the page
     * was visible.
     */
    private long inTime = 0;

    /**
     * permissionInfo and position go into the arguments Bundle; mPermissionOpen lives only in a
     * field. Call this before the fragment is attached, because onGetLayoutId, onInit1Views and
     * onInit2Params all read position.
     */
    public PermissionFragment setData(int position, PermissionInfo permissionInfo, IPermissionOpen mPermissionOpen) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("permissionInfo", permissionInfo);
        bundle.putInt("position", position);

        this.position = position;
        this.mPermissionOpen = mPermissionOpen;
        setArguments(bundle);
        return this;
    }

    /**
     * A page that the system re-creates (the phone turned) gets its position back from the
     * arguments and its opener from the phone type, as PermissionActivity1 picks it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only if setData ran. A re-created fragment has no other
        // source for the page number.
        position = getArguments().getInt("position");
        // The opener is not in the Bundle, so after re-creation it is null here and is rebuilt
        // from the phone type. A fresh instance keeps the one passed to setData.
        if (mPermissionOpen == null) {
            mPermissionOpen = PermissionTools.getPermissionOpenByPhoneType();
        }
    }

    @Override
    protected int onGetLayoutId() {
        // Page 5 gets the notification layout and every other page the shared one. onInit1Views
        // must follow the same split, or findViewById would look for ids the layout lacks.
        return position == PERMISSION_LAYOUT_TYPE_OTHER ? R.layout.phoneshow_permission_fragment_layout_type2 : R.layout.phoneshow_permission_fragment_layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        inTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();

        long outTime = System.currentTimeMillis();
        // Integer division truncates to whole seconds. For example, resumed at 10,000 ms and
        // stopped at 13,700 ms gives 3700 / 1000 = 3.
        long staytime = (outTime - inTime) / 1000;
        postCurrentFramentPV(staytime);
    }

    @Override
    protected void onInit1Views() {
        markPosition = (TextView) findViewById(R.id.markPosition);
        permissionTittle = (TextView) findViewById(R.id.permissionTittle);
        permissionDes = (TextView) findViewById(R.id.permissionDes);

        // These views exist only in the shared layout. On page 5 they stay null, which is safe
        // only because showUI and onClick's setting branches are never reached there.
        if (position != PERMISSION_LAYOUT_TYPE_OTHER) {
            permissionImage = (SimpleDraweeView) findViewById(R.id.permissionImage);
            permissionTip1 = (ImageView) findViewById(R.id.permissionTip1);
            permissionTip2 = (ImageView) findViewById(R.id.permissionTip2);
            findSetting = (TextView) findViewById(R.id.findSetting);
            permissionPosition = (TextView) findViewById(R.id.permissionPosition);
            otherWays = (TextView) findViewById(R.id.otherWays);
            otherSettings = (TextView) findViewById(R.id.otherSettings);
            otherWaysDes = (TextView) findViewById(R.id.otherWaysDes);
            permissionName = (TextView) findViewById(R.id.permissionName);
            downArrow = findViewById(R.id.downArrow);
            layout2 = findViewById(R.id.layout2);
        } else {
            notifyPermission = findViewById(R.id.notifyPermission);
        }
    }

    @Override
    protected void onInit2Params() {
        // Must be read before showUI, because showImageAndDes chooses between the server help text
        // and image and the built-in reminder strings based on mPermissionInfo.
        mPermissionInfo = (PermissionInfo) getArguments().getSerializable("permissionInfo");

        if (position != PERMISSION_LAYOUT_TYPE_OTHER) {
            showUI(position);
        } else {
            // Page 5 sets its number, title and description here directly, because the
            // notification layout has no image, tips or one-key button.
            markPosition.setText("5");
            markPosition.setTextColor(Color.parseColor("#69cce9"));
            permissionTittle.setText(getString(R.string.permit_observe_notify));
            permissionDes.setText(getString(R.string.permit_observe_notify_des));
            notifyPermission.setOnClickListener(notifyListener);
        }
    }

    @Override
    protected void onInit3Listeners() {

    }

    private void showUI(final int position) {
        // Every clickable view routes to this fragment's onClick, which tells them apart by view
        // id.
        permissionPosition.setOnClickListener(this);
        permissionName.setOnClickListener(this);
        findSetting.setOnClickListener(this);
        otherSettings.setOnClickListener(this);

        ViewGroup.LayoutParams layoutParams = permissionName.getLayoutParams();
        // With an opener, permissionName shows a drawable button with no text, 145dp wide on page
        // 3 and 109dp on the others. Without one, it keeps its layout width and shows a plain
        // instruction text instead.
        if (mPermissionOpen != null) {
            if (position == 3) {
                layoutParams.width = AppUtil.dipToPx(getContext(), 145.0F);
            } else {
                layoutParams.width = AppUtil.dipToPx(getContext(), 109.0F);
            }
            permissionName.setLayoutParams(layoutParams);
        }

        // Converts the 1-based page number to the 0-based index used by colors, remindStrings and
        // the help list. For example, page 3 becomes index 2.
        showImageAndDes(position - 1);
        // Fills otherWaysDes only on pages 1 and 3. On pages 2 and 4 that view keeps whatever the
        // layout gives it.
        setSecurityAPPTips();

        switch (position) {
            case 1:
                markPosition.setText("1");
                markPosition.setTextColor(Color.parseColor("#0fc1a1"));
                permissionTittle.setText(getString(R.string.open_auto_running));
                permissionDes.setText(getString(R.string.open_auto_running_des));
                if (mPermissionOpen != null) {
                    // The text is cleared so only the selector drawable shows. The else branch
                    // clears the background instead, so only one of text or drawable is ever
                    // visible.
                    permissionName.setText("");
                    permissionName.setBackgroundResource(R.drawable.onkeyset_selector);
                    showOneKeySetBuryData("自启动");
                } else {
                    permissionName.setBackgroundResource(0);
                    permissionName.setText("系统设置中开启自启动");
                }
                break;
            case 2:
                markPosition.setText("2");
                markPosition.setTextColor(Color.parseColor("#a0d69c"));
                permissionTittle.setText(getString(R.string.open_float_window));
                permissionDes.setText(getString(R.string.open_float_window_des));
                if (mPermissionOpen != null) {
                    permissionName.setText("");
                    permissionName.setBackgroundResource(R.drawable.onkeyopen_selector);
                    showOneKeySetBuryData("悬浮框");
                } else {
                    permissionName.setBackgroundResource(0);
                    permissionName.setText("系统设置中开启悬浮框");
                }
                // Pages 2 and 4 hide layout2. Pages 1 and 3 keep it, and they are also the only
                // pages whose otherWaysDes text is set.
                layout2.setVisibility(View.GONE);
                break;
            case 3:
                markPosition.setText("3");
                markPosition.setTextColor(Color.parseColor("#58dacf"));
                permissionTittle.setText(getString(R.string.add_to_white_list));
                permissionDes.setText(getString(R.string.add_trusted_app_des));
                if (mPermissionOpen != null) {
                    permissionName.setText("");
                    permissionName.setBackgroundResource(R.drawable.add_to_failth_app_selector);
                    showOneKeySetBuryData("白名单");
                } else {
                    permissionName.setBackgroundResource(0);
                    permissionName.setText("系统设置中添加为白名单");
                }
                otherWays.setText(getString(R.string.add_to_trusted_app_from_safegurd));
                break;
            case 4:
                markPosition.setText("4");
                markPosition.setTextColor(Color.parseColor("#61d2dc"));
                permissionTittle.setText(getString(R.string.get_contacts_permission));
                permissionDes.setText(getString(R.string.get_contacts_permission_des));
                otherWays.setText(getString(R.string.get_contacts_permission_from_safegurd));
                if (mPermissionOpen != null) {
                    permissionName.setText("");
                    permissionName.setBackgroundResource(R.drawable.onkeyset_selector);
                    showOneKeySetBuryData("联系人");
                } else {
                    permissionName.setBackgroundResource(0);
                    permissionName.setText("系统设置中获取权限");
                }

                layout2.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * tip1 comes before the security app names and tip2 or tip3 after them, giving a single
     * sentence for page 1 or page 3.
     */
    public static String tip1 = "检测到您已安装";
    public static String tip2 = "，请确认将嗨宝来电加入到开机自启动列表中";
    public static String tip3 = "，请确认将嗨宝来电加入锁屏清理白名单。";

    private void setSecurityAPPTips() {
        // A securityApps value of null, or one with length 0 or 1, counts as no detected apps and
        // falls back to the default resource tips. A longer value is inserted between tip1 and
        // tip2 or tip3.
        if (PermissionActivity1.securityApps != null && PermissionActivity1.securityApps.length() > 1) {
            StringBuilder strinSb = null;
            if (position == 1) {
                strinSb = new StringBuilder(tip1 + PermissionActivity1.securityApps + tip2);
            } else if (position == 3) {
                strinSb = new StringBuilder(tip1 + PermissionActivity1.securityApps + tip3);
            }
            if (strinSb != null) {
                otherWaysDes.setText(strinSb.toString());
            }
        } else {
            if (position == 1) {
                otherWaysDes.setText(R.string.default_security_autostart_tips);
            } else if (position == 3) {
                otherWaysDes.setText(R.string.default_security_whitlist_tips);
            }
        }
    }

    private void showOneKeySetBuryData(String type) {
    }

    private void jumpPermissionSucessBuryData(String type, String status) {
    }

    private void postCurrentFramentPV(long time) {
    }

    private String getCurrentPageName() {
        if (position == 1) {
            return "自启动权限";
        } else if (position == 2) {
            return "悬浮框权限";
        } else if (position == 3) {
            return "白名单权限";
        } else if (position == 4) {
            return "联系人权限";
        } else if (position == 5) {
            return "通知栏权限";
        }
        return "";
    }


    private void showImageAndDes(int position) {
        // The same drawable is set as both the current image and Fresco's failure image. A later
        // URL load that fails then falls back to the built-in picture rather than a blank view.
        GenericDraweeHierarchy hierarchy = permissionImage.getHierarchy();
        if (position == 0) {
            permissionImage.setImageResource(R.drawable.phoneshow_ziqidong);
            hierarchy.setFailureImage(getResources().getDrawable(R.drawable.phoneshow_ziqidong));
        } else if (position == 1) {
            permissionImage.setImageResource(R.drawable.phoneshow_xuanfukuang);
            hierarchy.setFailureImage(getResources().getDrawable(R.drawable.phoneshow_xuanfukuang));
        } else if (position == 2) {
            permissionImage.setImageResource(R.drawable.phoneshow_baimingdan);
            hierarchy.setFailureImage(getResources().getDrawable(R.drawable.phoneshow_baimingdan));

        } else if (position == 3) {
            permissionImage.setImageResource(R.drawable.phoneshow_lianxiren);
            hierarchy.setFailureImage(getResources().getDrawable(R.drawable.phoneshow_lianxiren));
        }

        try {
            // colors[position] assumes an index of 0 to 3, which showUI guarantees for pages 1 to
            // 4.
            findSetting.setTextColor(getResources().getColor(colors[position]));
            otherSettings.setTextColor(getResources().getColor(colors[position]));

            // The server help list is indexed by the same 0-based value. An index past its end
            // throws, and the catch below only logs it. permissionPosition text set after that
            // point is skipped, while the colors set above stay.
            if (mPermissionInfo != null && mPermissionInfo.help != null) {
                if (mPermissionInfo.help.get(position).image != null
                        && !mPermissionInfo.help.get(position).image.equals("")) {
                    // A non-empty image URL replaces the built-in drawable. An empty or null URL
                    // leaves the local picture in place.
                    com.daimajia.slider.library.image.FrescoUtils.setImageUrl(permissionImage, mPermissionInfo.help.get(position).image);
                }

                // Server content must be longer than one character to be used. Shorter or null
                // content falls back to the built-in reminder for that step, the same text used
                // when there is no help data at all.
                if (mPermissionInfo.help.get(position).content != null
                        && mPermissionInfo.help.get(position).content.length() > 1) {
                    setTextViewText(permissionPosition, mPermissionInfo.help.get(position).content);
                } else {
                    setTextViewText(permissionPosition, getContext().getString(remindStrings[position]));
                }
            } else {
                setTextViewText(permissionPosition, getContext().getString(remindStrings[position]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.permissionPosition) {
            // A tap toggles between 3 lines and unlimited lines. Since mState is static, the first
            // tap on a new page can act on a state left by another page. For example, after
            // expanding on page 1, the first tap on page 2 collapses.
            if (mState == SPREAD_STATE) {
                permissionPosition.setMaxLines(3);
                permissionPosition.requestLayout();
                mState = SHRINK_UP_STATE;
            } else if (mState == SHRINK_UP_STATE) {
                permissionPosition.setMaxLines(Integer.MAX_VALUE);
                permissionPosition.requestLayout();
                mState = SPREAD_STATE;
            }
        } else if (id == R.id.findSetting) {
            String childUrl = null;
            if (position == 1) {
                childUrl = "#set_startup";
            } else if (position == 2) {
                childUrl = "#set_float";
            } else if (position == 3) {
                childUrl = "#set_whitelist";
            } else if (position == 4) {
                childUrl = "#set_contact";
            }
            // Each page maps to its own anchor on the system-settings help page, which opens in
            // PhoneShowCordovaActivity.
            PhoneShowCordovaActivity.startActivity(getContext(), SYSTEM_BASE_URL + childUrl, "手机系统设置来电秀", null, null);
        } else if (id == R.id.otherSettings) {
            // The security-software help page is the same for every page. It ignores position.
            PhoneShowCordovaActivity.startActivity(getContext(), SAFE_APP_SETTING, "安全软件设置来电秀", null, null);
        }

        // permission open
        switch (this.position) {
            case 1:
                if (id == R.id.permissionName) {
                    // 自启动
                    doPermissionAutoStart();

                }
                break;
            case 2:
                // 悬浮窗
                if (id == R.id.permissionName) {
                    doPermissionFloatWindow();
                }
                break;
            case 3:
                // 白名单
                if (id == R.id.permissionName) {
                    doPermissionWhitelist();
                }
                break;

            case 4:
                // 通讯录
                if (id == R.id.permissionName) {
                    doPermissionContact();
                }
                break;
        }
    }


    private void doPermissionAutoStart() {
        openPermissionAutoStart();
        // The flag is written as true whether or not the jump succeeded and even when there is no
        // opener. It records only that the button was pressed.
        AppPreferences.instance(getContext()).putBoolean("is_permission_auto_start_ok", true);
    }

    private void openPermissionAutoStart() {
        boolean isSucess = false;
        if (mPermissionOpen != null) {
            // The opener reports whether it could start a settings screen for this model. True
            // shows the model tip, if there is one. False shows a long toast that points the user
            // to the manual steps on the page. A null opener does nothing at all.
            isSucess = mPermissionOpen.openAutoStartPermissionActivity(getContext());

            String openMsg = getPermissionOpenAutoStartTipByPhoneType(phoneType);
            // The tip getters return null for phone types they do not list, and TextUtils.isEmpty
            // treats that as empty, so no overlay is shown for those models.
            if (isSucess && !TextUtils.isEmpty(openMsg)) {
                showPermissionTipWindow(openMsg);
            }

            if (!isSucess) {
                ToastMaker.showLongToast("对不起，暂时没有适配当前机型，请按下面的步骤进行设置！");
                jumpPermissionSucessBuryData("自启动", "失败");
            } else {
                jumpPermissionSucessBuryData("自启动", "成功");
            }
        }
    }

    private void doPermissionFloatWindow() {
        openPermissionFloatWindow();
    }

    private void openPermissionFloatWindow() {
        boolean isSucess = false;
        if (mPermissionOpen != null) {
            // Same flow as auto-start, using the floating-window tip table. No preference flag is
            // stored for this permission.
            isSucess = mPermissionOpen.openFloatWindowPermissionActivity(getContext());

            String openMsg = getPermissionOpenFloatWindowTipByPhoneType(phoneType);
            if (isSucess && !TextUtils.isEmpty(openMsg)) {
                showPermissionTipWindow(openMsg);
            }

            if (!isSucess) {
                ToastMaker.showLongToast("对不起，暂时没有适配当前机型，请按下面的步骤进行设置！");
                jumpPermissionSucessBuryData("悬浮框", "失败");
            } else {
                jumpPermissionSucessBuryData("悬浮框", "成功");
            }
        }
    }

    private void doPermissionContact() {
        // AppUtil.probeContacts runs before the jump, on every tap, whether or not an opener
        // exists.
        AppUtil.probeContacts(getContext());
        openPermissionContact();
    }

    private void openPermissionContact() {
        boolean isSucess = false;
        if (mPermissionOpen != null) {
            isSucess = mPermissionOpen.openContactPermissonActivity(getContext());

            String openMsg = getPermissionOpenContactTipByPhoneType(phoneType);
            if (isSucess && !TextUtils.isEmpty(openMsg)) {
                showPermissionTipWindow(openMsg);
            }

            if (!isSucess) {
                ToastMaker.showLongToast("对不起，暂时没有适配当前机型，请按下面的步骤进行设置！");
                jumpPermissionSucessBuryData("联系人", "失败");
            } else {
                jumpPermissionSucessBuryData("联系人", "成功");
            }
        }
    }

    private void doPermissionWhitelist() {
        openPermissionWhiteNameList();
    }

    private void openPermissionWhiteNameList() {
        boolean isSucess = false;
        if (mPermissionOpen != null) {
            // Unlike the other three permissions, a successful whitelist jump shows no overlay
            // tip. Only failure produces feedback, through the toast.
            isSucess = mPermissionOpen.openWhiteNameListPermissionActivity(getContext());
            if (!isSucess) {
                ToastMaker.showLongToast("对不起，暂时没有适配当前机型，请按下面的步骤进行设置！");
                jumpPermissionSucessBuryData("白名单", "失败");
            } else {
                jumpPermissionSucessBuryData("白名单", "成功");
            }
        }
    }

    private String getPermissionOpenAutoStartTipByPhoneType(PhoneType phoneType) {
        String tipMsg = null;
        // Some tips are format strings that take the app name as an argument and others take none.
        // A type added to PhoneType without a case here returns null, so no tip is shown.
        switch (phoneType) {
            case PHONE_TYPE_XIAOMI:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_auto_start_xiaomi, getContext().getString(R.string.app_name));
                break;
            case PHONE_TYPE_HUAWEI:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_auto_start_huawei, getContext().getString(R.string.app_name));
                break;
            case PHONE_TYPE_OPPO:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_auto_start_oppo);
                break;
            case PHONE_TYPE_VIVO:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_auto_start_vivo);
                break;
            case PHONE_TYPE_MEIZU:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_auto_start_meizu, getContext().getString(R.string.app_name));
                break;
            case PHONE_TYPE_LENOVO:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_auto_start_lenovo);
                break;
            case PHONE_TYPE_SUMSUNG:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_auto_start_sumsung);
                break;
            case PHONE_TYPE_COOLPAD:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_auto_start_coolpad);
                break;
            case PHONE_TYPE_LETV:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_auto_start_letv);
                break;
            case PHONE_TYPE_CHUIZI:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_auto_start_chuizi, getContext().getString(R.string.app_name));
                break;
            case PHONE_TYPE_GIONEE:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_select_permission_gionee);
                break;
        }

        return tipMsg;
    }

    private String getPermissionOpenFloatWindowTipByPhoneType(PhoneType phoneType) {
        String tipMsg = null;
        // Has the same structure as the auto-start table. Any phone type not listed here yields
        // null and therefore no overlay.
        switch (phoneType) {
            case PHONE_TYPE_XIAOMI:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_float_window_xiaomi);
                break;
            case PHONE_TYPE_HUAWEI:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_float_window_huawei, getContext().getString(R.string.app_name));
                break;
            case PHONE_TYPE_OPPO:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_float_window_oppo);
                break;
            case PHONE_TYPE_VIVO:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_float_window_vivo);
                break;
            case PHONE_TYPE_MEIZU:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_float_window_meizu, getContext().getString(R.string.app_name));
                break;
            case PHONE_TYPE_LENOVO:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_float_window_lenovo);
                break;
            case PHONE_TYPE_SUMSUNG:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_float_window_sumsung);
                break;
            case PHONE_TYPE_COOLPAD:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_float_window_coolpad);
                break;
            case PHONE_TYPE_LETV:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_float_window_letv);
                break;
            case PHONE_TYPE_CHUIZI:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_float_window_chuizi, getContext().getString(R.string.app_name));
                break;
        }

        return tipMsg;
    }

    private String getPermissionOpenContactTipByPhoneType(PhoneType phoneType) {
        String tipMsg = null;
        // Lists the same phone types as the floating-window table. Other types yield null and get
        // no contacts tip.
        switch (phoneType) {
            case PHONE_TYPE_XIAOMI:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_contact_xiaomi);
                break;
            case PHONE_TYPE_HUAWEI:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_contact_huawei, getContext().getString(R.string.app_name));
                break;
            case PHONE_TYPE_OPPO:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_contact_oppo);
                break;
            case PHONE_TYPE_VIVO:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_contact_vivo);
                break;
            case PHONE_TYPE_MEIZU:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_contact_meizu, getContext().getString(R.string.app_name));
                break;
            case PHONE_TYPE_LENOVO:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_contact_lenovo);
                break;
            case PHONE_TYPE_SUMSUNG:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_contact_sumsung);
                break;
            case PHONE_TYPE_COOLPAD:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_contact_coolpad);
                break;
            case PHONE_TYPE_LETV:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_contact_letv);
                break;
            case PHONE_TYPE_CHUIZI:
                tipMsg = getContext().getString(R.string.phoneshow_permission_window_tip_contact_chuizi, getContext().getString(R.string.app_name));
                break;
        }
        return tipMsg;
    }

    private void showPermissionTipWindow(String msg) {
        LayoutInflater inflater = getParentActivity().getLayoutInflater();
        // Inflated with no parent because the view goes into a separate window, not this
        // fragment's view tree.
        View layout = inflater.inflate(R.layout.phoneshow_permission_tip_layout, null);

        TextView tipTxv = (TextView) layout.findViewById(R.id.contentTxv);
        tipTxv.setText(msg);

        Button btn = (Button) layout.findViewById(R.id.knowBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button closes the overlay through the same helper that added it.
                WindowManagerHelper.removeWindow(getContext());
            }
        });

        // The application context is passed instead of the activity, so the overlay is not tied to
        // this activity's context while the user is on the system settings screen.
        WindowManagerHelper.showWindow(getContext().getApplicationContext(), layout);
    }

    /**
     * 拉伸TextView
     *
     * @param tvStrecth
     */
    private void setTextViewText(TextView tvStrecth, String text) {
        // Sets the full text first. The posted runnable then clamps it only if the laid-out text
        // runs past the line limit.
        tvStrecth.setText(text);

        // mHandler.post 原理为View的一些方法需要measure、layout、draw完成后才能获得控件的实际宽、高。
        // Runnable,当消息轮询到此Runnable时，View已经draw完毕，能够获得实际宽、高）
        tvStrecth.post(new StrecthRunnable(tvStrecth));
    }

    /**
     * Line limit for the collapsed instruction text. onClick collapses with the literal 3, so
     * changing this value alone would make the two collapsed heights differ.
     */
    private static final int VIDEO_CONTENT_DESC_MAX_LINE = 3;

    /**
     * Holds the TextView for one deferred check after layout. It only clamps and never expands, so
     * short texts are left at their natural height.
     */
    class StrecthRunnable implements Runnable {

        private TextView tvStrecth;

        public StrecthRunnable(TextView tvStrecth) {
            this.tvStrecth = tvStrecth;
        }

        @Override
        public void run() {
            // 判断是否显示Strecth图标
            if (isStrecthShrink(tvStrecth)) {
                // 内容超过最大行数时收起，末尾显示省略号
                tvStrecth.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                // Ellipsis at the end makes the clamped text show that more is hidden. A tap on
                // it, through onClick, lifts the limit.
                tvStrecth.setEllipsize(TextUtils.TruncateAt.END);

            }
        }

    }

    /**
     * is should show strecth ？
     */
    private boolean isStrecthShrink(TextView tvStrecth) {

        // lines为textView内容实际行数，即实际显示行数
        int lines = tvStrecth.getLineCount();
        Log.d("stretch10", "lines =" + lines);
        // Strictly more than the limit. For example, 3 laid-out lines return false and the text
        // stays as is, while 4 lines return true and it is clamped to 3 with an ellipsis.
        if (lines > VIDEO_CONTENT_DESC_MAX_LINE) {
            return true;
        }
        return false;
    }

    // for 通知栏
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    /**
     * Opens the system screen for granting notification listener access. Any failure to start it,
     * such as no activity handling the action, is swallowed, so the tap then does nothing.
     */
    private View.OnClickListener notifyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
            } catch (Exception e1) {
            }
        }
    };
    private Map<String, Object> map = new HashMap<String, Object>();

}
