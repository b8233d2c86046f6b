/*
 * Feeds a RecyclerView grid from a single flat list that mixes Section headers and SectionItem
 * cells. The owner fills that list and calls notifyDataSetChanged. A span lookup makes each header
 * fill a whole row while items take one column each. Items are bound differently depending on
 * whether they hold a NetShowUploadItem or a SmartCallBaseInfo, and a background postprocessor
 * samples each thumbnail to tint its caption strip. Tapping a header flips its toggle, and the
 * toggle reports the new expanded state to the SectionStateChangeListener, which rebuilds the
 * list.
 */
package com.iflytek.phoneshow.user.expandablegridlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.iflytek.phoneshow.helper.ThumbHelper;
import com.iflytek.phoneshow.module.res.SmartCallBaseInfo;
import com.iflytek.phoneshow.module.upload.NetShowUploadItem;
import com.iflytek.phresanduser.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SectionedExpandableGridAdapter extends RecyclerView.Adapter<SectionedExpandableGridAdapter.ViewHolder> {

    /**
     * Layout resource ids double as view type ids, which lets onCreateViewHolder inflate the
     * viewType directly.
     */
    private static final int VIEW_TYPE_SECTION = R.layout.layout_section;
    private static final int VIEW_TYPE_ITEM = R.layout.psres_diy_item;

    private final Context mContext;
    private final ItemClickListener mItemClickListener;
    private final SectionStateChangeListener mSectionStateChangeListener;

    /**
     * The list is kept by reference, not copied, so changes the owner makes to it show up after
     * the owner calls notifyDataSetChanged.
     */
    private ArrayList<Object> mDataArrayList;


    public SectionedExpandableGridAdapter(Context context, ArrayList<Object> dataArrayList,
                                          final GridLayoutManager gridLayoutManager,
                                          ItemClickListener itemClickListener,
                                          SectionStateChangeListener sectionStateChangeListener) {
        mContext = context;
        mItemClickListener = itemClickListener;
        mSectionStateChangeListener = sectionStateChangeListener;

        mDataArrayList = dataArrayList;

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // section views span the whole row
                return isSection(position) ? gridLayoutManager.getSpanCount() : 1;

            }
        });

    }


    /**
     * If the position cannot be read from the list, the exception is swallowed and false is
     * returned, so the position is treated as an item.
     */
    private boolean isSection(int position) {
        boolean mBoolean = false;
        try {
            mBoolean = mDataArrayList.get(position) instanceof Section;
        } catch (Exception e) {
        }
        return mBoolean;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new ViewHolder(v, viewType);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (holder.viewType == VIEW_TYPE_ITEM) {

            // A non-section position is cast to SectionItem, so the list may only hold Section and
            // SectionItem objects.
            final SectionItem sectionItem = (SectionItem) mDataArrayList.get(position);
            Object object = sectionItem.getContent();

            // Views and the click handler are set only when the item has content.
            if (object != null) {
                if (object instanceof NetShowUploadItem) {
                    refreshNetShowBean(holder, (NetShowUploadItem) object);
                } else if (object instanceof SmartCallBaseInfo) {
                    refreshSmartCallInfo(holder, (SmartCallBaseInfo) object);
                }

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is captured at bind time. Once the list is rebuilt,
                        // RecyclerView rebinds, which refreshes it.
                        mItemClickListener.itemClicked(sectionItem, position);
                    }
                });

            }

        } else if (holder.viewType == VIEW_TYPE_SECTION) {

            final Section section = (Section) mDataArrayList.get(position);
            int count = section.getCount();
            if (count > 0) {
                // With a count above zero the count is appended: a section named A with count 3
                // shows as A(3). A count of zero or less shows only the name.
                holder.sectionTextView.setText(section.getName() + "(" + count + ")");
            } else {
                holder.sectionTextView.setText(section.getName());
            }
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item listener is told first. Flipping the toggle then fires its change
                    // listener, which reports the new state and causes the expand or collapse.
                    mItemClickListener.sectionClicked(section, position);
                    if (holder.sectionToggleButton.isChecked()) {
                        holder.sectionToggleButton.setChecked(false);
                    } else {
                        holder.sectionToggleButton.setChecked(true);
                    }
                }
            });
            // The listener of the section this recycled view showed before is taken off first.
            holder.sectionToggleButton.setOnCheckedChangeListener(null);
            // Restores this section's own state into a recycled toggle. With the listener removed,
            // this call reports nothing.
            holder.sectionToggleButton.setChecked(section.isExpanded);
            holder.sectionToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mSectionStateChangeListener.onSectionStateChanged(section, b);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return mDataArrayList.size();
    }


    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    /**
     * Each holder looks up only the views for its own type. On a section holder the item fields
     * stay null, and on an item holder the section fields stay null.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView sectionTextView;
        ToggleButton sectionToggleButton;

        public Context context;
        View view;
        int viewType;
        // item views
        public SimpleDraweeView themePic;// 缩略图
        public ImageView tagIcon;// 每条item背后的图片标记
        public ImageView mThemeType;
        public TextView mThemeName;
        public View themeDesBg;
        public TextView createTime;
        public View tagLayout;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            this.view = itemView;
            if (viewType == VIEW_TYPE_ITEM) {
                themePic = (SimpleDraweeView) itemView.findViewById(R.id.themePic);
                tagIcon = (ImageView) itemView.findViewById(R.id.tagIcon);
                mThemeType = (ImageView) itemView.findViewById(R.id.mThemeType);
                mThemeName = (TextView) itemView.findViewById(R.id.mThemeName);
                themeDesBg = itemView.findViewById(R.id.themeDesBg);
                createTime = (TextView) itemView.findViewById(R.id.create_time);
                tagLayout = itemView.findViewById(R.id.tag_layout);

            } else {
                sectionTextView = (TextView) itemView.findViewById(R.id.text_section);
                sectionToggleButton = (ToggleButton) itemView.findViewById(R.id.toggle_button_section);

            }
        }
    }

    /**
     * Binds an uploaded-show item: its name, a type icon, an upload-status badge, a thumbnail from
     * the local poster file and a creation date.
     */
    private void refreshNetShowBean(ViewHolder holder, NetShowUploadItem bean) {
        holder.mThemeName.setText(bean.name);
        holder.tagLayout.setVisibility(View.VISIBLE);
        // 资源类型
        if (bean.resType == null || !bean.resType.equals("1")) {
            holder.mThemeType.setImageResource(R.drawable.phoneshow_theme_type_img);
        } else {
            holder.mThemeType.setImageResource(R.drawable.phoneshow_theme_type_video);
        }

        // 标志
        int index = bean.uploadStatus;
        // An uploadStatus of 2 shows an animated badge, 1 shows the cloud badge, and any other
        // value shows the local badge.
        if (index == 2) {
            holder.tagIcon.setBackgroundResource(R.anim.psres_ico_item_uploading);
            // The cast works because setBackgroundResource turned the animation-list resource into
            // an AnimationDrawable. The animation has to be started explicitly.
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.tagIcon.getBackground();
            animationDrawable.start();
        } else if (index == 1) {
            holder.tagIcon.setBackgroundResource(R.drawable.psres_ico_item_cloud);
        } else {
            holder.tagIcon.setBackgroundResource(R.drawable.psres_ico_item_local);
        }

        // init them pic
        if (bean.poster != null) {
            if (bean.poster != null) {
                // The poster is a file path and is turned into a file URI for the image loader. If
                // the conversion yields null, the thumbnail is left untouched.
                String path = getFilePath(bean.poster);
                if (path != null) {
                    // The thumbnail is requested at the size ThumbHelper gives for this context,
                    // together with a postprocessor that recolours the caption background.
                    int w = ThumbHelper.getThumbWidth(mContext);
                    int h = ThumbHelper.getThumbHeight(mContext);
                    com.daimajia.slider.library.image.FrescoUtils.setProcessedImage(holder.themePic, path, new MyPostprocessor(holder.themeDesBg), w, h);
                }
            } else {
                holder.themePic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phoneshow_def_theme_pic));
            }
        } else {
            holder.themePic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phoneshow_def_theme_pic));
        }
        // date
        if (bean.createTime == null) {
            // Items without a createTime show their uuid run through the same formatter instead.
            holder.createTime.setText(formatDateToYMD(bean.uuid));
        } else {
            holder.createTime.setText(formatDateToYMD(bean.createTime));
        }
        // The caption background is reset to gray on every bind, so a recycled view does not keep
        // a colour sampled from another thumbnail. MyPostprocessor replaces the gray once it runs.
        GradientDrawable drawable = (GradientDrawable) holder.themeDesBg.getBackground();
        drawable.setColor(mContext.getResources().getColor(R.color.phonwshow_gray));
    }

    /**
     * Binds a base-info item in the same way as refreshNetShowBean, but with no status badge: the
     * tag layout is hidden, the remote thumbnail string goes straight to the loader, and ctime
     * supplies the date.
     */
    private void refreshSmartCallInfo(ViewHolder holder, SmartCallBaseInfo bean) {
        holder.mThemeName.setText(bean.name);
        holder.tagLayout.setVisibility(View.GONE);
        // 资源类型
        if (bean == null || bean.type == null || !bean.type.equals("1")) {
            holder.mThemeType.setImageResource(R.drawable.phoneshow_theme_type_img);
        } else {
            holder.mThemeType.setImageResource(R.drawable.phoneshow_theme_type_video);
        }

        // init them pic
        if (bean.thumbnail != null) {
            if (bean.thumbnail != null) {
                int w = ThumbHelper.getThumbWidth(mContext);
                int h = ThumbHelper.getThumbHeight(mContext);
                // Unlike the upload path, the thumbnail string is handed over as-is, with no
                // file-URI conversion.
                com.daimajia.slider.library.image.FrescoUtils.setProcessedImage(holder.themePic, bean.thumbnail, new MyPostprocessor(holder.themeDesBg), w, h);
            } else {
                holder.themePic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phoneshow_def_theme_pic));
            }
        } else {
            holder.themePic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phoneshow_def_theme_pic));
        }
        // date
        holder.createTime.setText(formatDateToYMD(bean.ctime));
        GradientDrawable drawable = (GradientDrawable) holder.themeDesBg.getBackground();
        drawable.setColor(mContext.getResources().getColor(R.color.phonwshow_gray));
    }

    /**
     * Tints a view's background with a colour sampled from the decoded bitmap.
     */
    private static class MyPostprocessor extends BasePostprocessor {

        /**
         * A weak reference means a pending image request does not keep a recycled or destroyed
         * view alive.
         */
        private WeakReference<View> mRef;

        public MyPostprocessor(View v) {
            mRef = new WeakReference<View>(v);
        }

        @Override
        public String getName() {
            return "imgPostprocessor";
        }

        @Override
        public void process(Bitmap bitmap) {
            try {
                // Reads the pixel at (20, 20). A bitmap smaller than 21×21, or a view that has
                // been collected, throws here; the exception is swallowed and the previous
                // background stays.
                int pixel = bitmap.getPixel(20, 20);
                GradientDrawable drawable = (GradientDrawable) mRef.get().getBackground();
                drawable.setColor(pixel);
                // An alpha of 150 out of 255 leaves the sampled colour about 59% opaque.
                drawable.setAlpha(150);
            } catch (Exception e) {
            }
        }
    }

    private String getFilePath(String imgPath) {
        String str = null;
        try {
            File f = new File(imgPath);
            Uri u = Uri.fromFile(f);
            str = u.toString();
        } catch (Exception e) {
        }
        return str;
    }

    private String formatDateToYMD(String d) {
        // Despite the method name, the output includes the time down to the second, in the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Input is read as epoch milliseconds. Null or non-numeric text makes parseLong throw,
            // and the input is then returned unchanged, so "abc" stays "abc" and null stays null.
            long time = Long.parseLong(d);
            d = format.format(time);
        } catch (Exception e) {
        }
        return d;
    }
}
