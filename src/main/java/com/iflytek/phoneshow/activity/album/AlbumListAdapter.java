/*
 * Adapts a list of Album objects to rows showing a thumbnail, the album title and its photo count
 * in parentheses. Rows are reused through a ViewHolder stored as the view's tag. The list is kept
 * by reference, so changes the caller makes appear after notifyDataSetChanged.
 */
package com.iflytek.phoneshow.activity.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.phoneshow.app.R;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
    private List<Album> mData;
    private LayoutInflater mInflater;

    public AlbumListAdapter(Context context, List<Album> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Album album = (Album) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflates with a null parent. The holder is attached by setTag at the end of getView,
            // so every reused row carries one.
            convertView = mInflater.inflate(R.layout.phoneshow_list_item_album, null);
            holder = new ViewHolder();
            holder.mThumb = (SimpleDraweeView) convertView.findViewById(R.id.photo);
            holder.mTitle = (TextView) convertView.findViewById(R.id.name);
            holder.mLabel = (TextView) convertView.findViewById(R.id.count);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTitle.setText(album.getTitle());
        // A count of 12 is shown as (12).
        holder.mLabel.setText(String.format("(%d)", album.getCount()));
        // Loads the thumbnail through Fresco from the album's local file path.
        com.daimajia.slider.library.image.FrescoUtils.setLocalImageFile(holder.mThumb, album.getThumbPath());
        convertView.setTag(holder);
        return convertView;
    }

    public static class ViewHolder {
        SimpleDraweeView mThumb;
        TextView mTitle;
        TextView mLabel;
    }
}
