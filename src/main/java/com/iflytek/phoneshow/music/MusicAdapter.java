/*
 * Shows a list of ring entries as rows with a title, a singer, a play button and a confirm view,
 * and passes every click to a MusicItemClick with the row position. Each row's play button is
 * drawn from three pieces of state: the index the host marked as playing, the item it marked with
 * setPlayItem, and the live state of the player service. The host should call setPlayItem and
 * setPlayingIndex after it starts playback and then ask for the row to be rebound, because
 * updateUI reads that state only when a row is bound.
 */
package com.iflytek.phoneshow.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.phoneshow.HomeTabActivity;
import com.iflytek.phoneshow.module.res.ring.SmartCallRingInfo;
import com.iflytek.phoneshow.player.helper.PSPlayerHelper;
import com.iflytek.phoneshow.player.helper.Service.PSPlayerService;
import com.iflytek.phoneshow.player.helper.view.PhoneShowPlayButton;
import com.iflytek.phresanduser.R;
import com.iflytek.player.PlayState;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
    private Context context;
    private List<SmartCallRingInfo> ringInfos;
    private MusicItemClick itemClick;
    private SmartCallRingInfo ringInfo;
    // 当前播放的item索引
    private int mPlayingIndex = -1;
    /**
     * Holds the index that setPlayingIndex replaced.
     */
    private int mLastPlayIndex = -1;
    /**
     * The item the host last started playing. The play-state checks compare it by reference with
     * the player helper's playingItem.
     */
    private SmartCallRingInfo mPlayItem;

    public MusicAdapter(Context context, List<SmartCallRingInfo> ringInfos, MusicItemClick itemClick) {
        this.context = context;
        this.ringInfos = ringInfos;
        this.itemClick = itemClick;
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.phoneshow_music_item, parent, false);
        MusicViewHolder viewHolder = new MusicViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MusicViewHolder holder, final int position) {
        updateUI(holder, position);
    }



    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the recycler shows nothing and never calls updateUI.
        return ringInfos != null ? ringInfos.size() : 0;
    }

    private void updateUI(final MusicViewHolder holder, final int position) {
        // A null entry skips every step below. A recycled row then keeps the texts and listeners
        // from its last binding.
        final SmartCallRingInfo ringInfo1 = ringInfos.get(position);

        if (ringInfo1 != null) {
            holder.ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick.ensure(holder.ensure, position);
                }
            });
            // When name is null the title is cleared to "", the same as singer below.
            if (ringInfo1.name != null) {
                holder.musicName.setText(ringInfo1.name);
            } else {
                holder.musicName.setText("");
            }

            if (ringInfo1.singer != null) {
                holder.authorName.setText(ringInfo1.singer);
            } else {
                holder.authorName.setText("");
            }
            // Only the row at mPlayingIndex can show progress or loading. With mPlayingIndex 3,
            // row 3 animates if the player is PLAYING the same item, or shows loading if it is
            // PREPARE or OPENING. Row 2 always gets the plain play icon.
            if(position == mPlayingIndex && isPlaying(position)){
                // The duration is read from the shared player, so the progress animation runs for
                // the length of the track.
                int duration = PSPlayerHelper.getPlayer().getDuration();
                holder.playButton.startProAnim(duration);
            } else if (position == mPlayingIndex && isBuffering(position)) {
                holder.playButton.showLoading();
            } else {
                holder.playButton.setPlayStatusIcon(R.drawable.psres_music_btn_play);
            }
            holder.playButton.setPauseBgImg(R.drawable.psres_music_btn_stop);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick.playMusic(holder.playButton, position);
                }
            });
            // A tap on the whole row does the same as a tap on the button, and both pass the
            // button. This lets the player helper drive that button's animation.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick.playMusic(holder.playButton, position);
                }
            });
        }
    }

    /**
     * Looks up the row's child views once per inflated layout. The button is public because the
     * player helper receives it through playMusic.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        public PhoneShowPlayButton playButton;
        private TextView musicName, authorName;
        private View view,ensure;

        public MusicViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            playButton = (PhoneShowPlayButton) itemView.findViewById(R.id.play_button);
            musicName = (TextView) itemView.findViewById(R.id.music_name);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            ensure = itemView.findViewById(R.id.ensure);
        }
    }

    public void setPlayItem(SmartCallRingInfo playItem) {
        mPlayItem = playItem;
    }

    /**
     * True only when all four checks hold: position is the marked index, the player service
     * exists, its state is PLAYING, and the helper's playing item is the same object as mPlayItem.
     * A missing service counts as not playing.
     */
    private boolean isPlaying(int position){
        boolean flag = false;
        if(mPlayingIndex == position){
            PSPlayerService player = HomeTabActivity.getInstance().getPlayer();
            if (player != null) {
                SmartCallRingInfo item = PSPlayerHelper.getInstance().playingItem;
                PlayState playState = player.getPlayState();
                flag = playState != null && playState == PlayState.PLAYING && item == mPlayItem;
            }
        }
        return flag;
    }

    /**
     * Same checks as isPlaying, but the state must be PREPARE or OPENING. That draws the loading
     * look while a stream opens.
     */
    private boolean isBuffering(int position) {
        boolean isBuffering = false;
        if (mPlayingIndex == position) {
            PSPlayerService player = HomeTabActivity.getInstance().getPlayer();
            if (player != null) {
                PlayState playState = player.getPlayState();
                SmartCallRingInfo item = PSPlayerHelper.getInstance().playingItem;
                isBuffering = playState != null && (playState == PlayState.PREPARE ||
                        playState == PlayState.OPENING) && item == mPlayItem;
            }
        }
        return isBuffering;
    }

    /**
     * Setting the same index again does nothing, so mLastPlayIndex keeps the last different value.
     * For example, 2 then 5 gives last 2 and playing 5, and a second 5 leaves last at 2.
     */
    public void setPlayingIndex(int playIndex) {
        if (playIndex != mPlayingIndex) {
            mLastPlayIndex = mPlayingIndex;
            mPlayingIndex = playIndex;
        }
    }
    public int getCurPlayIndex(){
        return mPlayingIndex;
    }



    /**
     * Implemented by the host. Position is the adapter index that was captured when the row was
     * bound.
     */
    public interface MusicItemClick {
        void playMusic(View view, int position);
        void ensure(View view, int position);
    }
}
