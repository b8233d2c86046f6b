/*
 * Binds a list of SmartCallBaseInfo items into grid cells for a RecyclerView. Each cell shows a
 * name, a count, a type icon, a thumbnail, a creation date or a price, and a tag icon for ids in a
 * shared set. The owning fragment passes in the list and calls updateData or refreshScidList to
 * rebind every cell; it also edits the same list in place and then notifies. A click records the
 * item as detailInfo, opens the detail screen and reports the click to the listener. The fragment
 * later reads detailInfo back through getDetailInfo to act on the detail screen's result, and
 * mResType fixes price-versus-date display for the whole adapter.
 */
package com.iflytek.phoneshow.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.iflytek.common.util.CountFormatter;
import com.iflytek.utility.StringUtils;
import com.iflytek.phoneshow.detail.PhoneShowDetailActivity;
import com.iflytek.phoneshow.helper.ThumbHelper;
import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;
import com.iflytek.phoneshow.module.res.model.SmartCallColInfo;
import com.iflytek.phresanduser.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;

public class UserPayedAdapter extends RecyclerView.Adapter {


    /**
     * Same list object the fragment holds, so items it adds or removes appear after a notify call;
     * it must be non-null for getItemCount.
     */
    private ArrayList<SmartCallBaseInfo> mDatas;
    /**
     * The constructor always overwrites this. Zero or below opens the detail screen without
     * waiting for a result; anything above is used as the result request code.
     */
    private int requestCode = 111;
    /**
     * Item behind the most recent click; it stays set until the fragment clears it with
     * setDetailInfo(null) after handling the result.
     */
    private SmartCallBaseInfo detailInfo = null;
    private Context mContext;
    /**
     * Ids that get the tag icon; a null or empty set hides the icon on every cell.
     */
    private Set<String> mShowIds;
    private OnThemeClickListener mOnThemeClickListener;
    /**
     * mLocId and mLocNm stay null when no SmartCallColInfo is given, and they are passed only on
     * the launch path that does not wait for a result.
     */
    private String mLoc,mLocId,mLocNm;
    private int mResType;

    public interface OnThemeClickListener {
        void onItemClick(SmartCallBaseInfo mInfo, int position);
    }

    /**
     * showIds may be null, which the fragment passes for the recommended type.
     */
    public UserPayedAdapter(ArrayList<SmartCallBaseInfo> datas, Context mContext, int requestCode, Set showIds, OnThemeClickListener onThemeClickListener, String loc
    , SmartCallColInfo info, int resType) {
        this.mDatas = datas;
        this.mContext = mContext;
        this.mShowIds = showIds;
        this.requestCode = requestCode;
        this.mOnThemeClickListener = onThemeClickListener;
        this.mLoc = loc;
        if(info != null){
            mLocId = info.id;
            mLocNm = info.name;
        }
        mResType = resType;
    }

    /**
     * Parses a timestamp in the source pattern and reformats it to the date part only. Null or
     * empty input gives an empty string; if parsing fails, the exception is caught before the
     * assignment, so the input string comes back unchanged.
     */
    private String formatDateToYMD(String dateStr) {
        try {
            String targetFmt = "yyyy-MM-dd";
            String srcFmt = "yyyy-MM-dd HH:mm:ss";
            if(StringUtils.isEmpty(dateStr)) {
                dateStr = "";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(srcFmt);
                dateStr = new SimpleDateFormat(targetFmt).format(sdf.parse(dateStr));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }


    /**
     * Fills one cell from info. The recommended type shows the price block and hides the creation
     * time; every other type hides the price and shows the date.
     */
    public void refresh(ViewHolder holder, SmartCallBaseInfo info, int pos) {

        if(mResType == UserPayedFragment.RES_REC) {
            holder.mPriceLayout.setVisibility(View.VISIBLE);
            holder.setPrice(info);
        } else {
            holder.mPriceLayout.setVisibility(View.GONE);
        }
        // A new listener per bind captures this item and position, so a recycled cell reports the
        // item it now shows rather than an earlier one.
        holder.itemView.setOnClickListener(new OnClickHistoryListener(info,pos));

        //历史名称
        holder.mThemeName.setText(info.name);

        //历史包含主题个数
        if (info.setnum != null) {
            // Whitespace is trimmed before CountFormatter sees the number string.
            holder.themeCount.setText(CountFormatter.format(info.setnum.trim()));
        } else {
            holder.themeCount.setText("");
        }

        //动态 
        if (info != null && info.type != null) {
            // Only type "1" gets the video icon; any other value, or a null type, falls back to
            // the image icon.
            if (info.type.equals("1")) {
                //video
                holder.mThemeType.setImageResource(R.drawable.phoneshow_theme_type_video);
            } else {
                //image
                holder.mThemeType.setImageResource(R.drawable.phoneshow_theme_type_img);
            }
        } else {
            holder.mThemeType.setImageResource(R.drawable.phoneshow_theme_type_img);
        }

        //icon
        if (info.thumbnail != null) {
            // Only http or https thumbnails are fetched; any other non-null value shows the
            // bundled default picture.
            if (info.thumbnail.startsWith("http://") || info.thumbnail.startsWith("https://")) {
                //设置图片。
                int width = ThumbHelper.getThumbWidth(mContext);
                // The image is requested at the size ThumbHelper computes, and the postprocessor
                // tints the cell's description background from the decoded bitmap.
                int height = ThumbHelper.getThumbHeight(mContext);
                com.daimajia.slider.library.image.FrescoUtils.setProcessedImage(holder.themePic,info.thumbnail,
                        new MyPostprocessor(holder.themeDesBg),width,height);
            } else {
                holder.themePic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phoneshow_def_theme_pic));
            }
        }

        //创建时间
        if(mResType == UserPayedFragment.RES_REC) {
            holder.createTime.setVisibility(View.GONE);
        }else {
            holder.createTime.setText(formatDateToYMD(info.ctime));
        }

        //选中tag
        if(mShowIds != null && mShowIds.size() > 0) {
            // Membership is checked against the current set, which refreshScidList can swap out.
            if (mShowIds.contains(info.id)) {
                holder.tagIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tagIcon.setVisibility(View.GONE);
            }
        }else {
            holder.tagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the tag-id set and rebinds all cells; the fragment calls this on resume for the
     * purchased type.
     */
    public void refreshScidList(Set scidList) {
        mShowIds  = scidList;
        this.notifyDataSetChanged();
    }

    /**
     * Swaps in a new list reference and rebinds all cells.
     */
    public void updateData(ArrayList<SmartCallBaseInfo> datas) {
        mDatas = datas;
        this.notifyDataSetChanged();
    }

    /**
     * Fresco postprocessor that colours a view's background from the loaded bitmap. The view is
     * held weakly, so a pending image does not keep a detached cell alive.
     */
    private static class MyPostprocessor extends BasePostprocessor {

        private WeakReference<View> mRef;

        public MyPostprocessor(View view) {
            mRef = new WeakReference<View>(view);
        }

        @Override
        public String getName() {
            return "imgPostprocessor";
        }

        @Override
        public void process(Bitmap bitmap) {
            super.process(bitmap);
            try {
                // Samples the pixel at (20, 20) and applies it to the background at alpha 150; the
                // background must be a GradientDrawable. A bitmap smaller than that, a collected
                // view or another drawable type throws, and the catch leaves the background as it
                // was.
                final int color = bitmap.getPixel(20, 20);
                GradientDrawable ground = (GradientDrawable) mRef.get().getBackground();
                ground.setColor(color);
                ground.setAlpha(150);
            }catch (Exception e) {

            }
        }
    }

    /**
     * Its own itemView field hides the RecyclerView one and points at the child with id itemView,
     * so the click listener set in refresh lands on that child, not on the cell root.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        public Context context;
        public View itemView;
        public SimpleDraweeView themePic;
        public ImageView tagIcon,mThemeType;
        public TextView mThemeName,themeCount,createTime;
        public SmartCallBaseInfo info;
        public View themeDesBg,mPriceLayout;

        private TextView mOldPrice,mPrice;

        public ViewHolder(View itemV) {

            super(itemV);
            itemView = itemV.findViewById(R.id.itemView);
            themePic = (SimpleDraweeView) itemV.findViewById(R.id.themePic);
            tagIcon = (ImageView) itemV.findViewById(R.id.tagIcon);
            mThemeType = (ImageView) itemV.findViewById(R.id.mThemeType);
            mThemeName = (TextView) itemV.findViewById(R.id.mThemeName);
            themeDesBg = itemV.findViewById(R.id.themeDesBg);
            themeCount = (TextView) itemV.findViewById(R.id.themeCount);
            createTime = (TextView) itemV.findViewById(R.id.create_time);
            mPriceLayout = itemV.findViewById(R.id.price_layout);
            mOldPrice = (TextView) itemV.findViewById(R.id.old_price);
            mPrice = (TextView) itemV.findViewById(R.id.cur_price);
        }

        /**
         * Picks the price text by ptype: 1 and 4 show fixed free labels, 2 shows the current
         * price, and 3 shows the struck-through old price beside the current one. Any other value
         * leaves the texts and visibility from the previous bind.
         */
        public void setPrice(SmartCallBaseInfo info){
            switch (info.ptype){
                case 1:
                    mOldPrice.setVisibility(View.GONE);
                    mPrice.setText("限时免费");
                    break;
                case 2:
                    mOldPrice.setVisibility(View.GONE);
                    mPrice.setText("￥"+info.price);
                    break;
                case 3:
                    mOldPrice.setVisibility(View.VISIBLE);
                    mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    mOldPrice.setText("￥"+info.oprice);
                    mPrice.setText("￥"+info.price);
                    break;
                case 4:
                    mOldPrice.setVisibility(View.GONE);
                    mPrice.setText("免费");
                    break;
            }
        }

    }

    /**
     * An inner, non-static class, because a click writes the adapter's detailInfo and reads its
     * launch settings.
     */
    private class OnClickHistoryListener implements View.OnClickListener {

        private SmartCallBaseInfo info;
        private int mPos;

        public OnClickHistoryListener(SmartCallBaseInfo info,int pos) {
            this.info = info;
            this.mPos = pos;
        }

        @Override
        public void onClick(View view) {
            if (info != null) {
                detailInfo = info;
                // With a positive request code the view's context is cast to Activity, so cells
                // must live in an Activity context.
                if (requestCode <= 0) {
                    PhoneShowDetailActivity.startActivity(view.getContext(), info,mLoc,mLocId,mLocNm);
                } else {
                    PhoneShowDetailActivity.startActivityForResult((Activity) view.getContext(), info, requestCode,mLoc);
                }
                // The listener is told after the launch; the fragment's implementation only logs
                // an event.
                if(mOnThemeClickListener != null) {
                    mOnThemeClickListener.onItemClick(detailInfo,mPos);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every cell uses the same layout; the view type argument is ignored.
        View v = LayoutInflater.from(mContext).inflate(R.layout.phoneshow_history_item, null);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder creates only this adapter's ViewHolder.
        refresh((ViewHolder)holder, mDatas.get(i), i);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    /**
     * The fragment reads this after the detail screen returns, to know which item the result
     * refers to.
     */
    public SmartCallBaseInfo getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(SmartCallBaseInfo detailInfo) {
        this.detailInfo = detailInfo;
    }
}
