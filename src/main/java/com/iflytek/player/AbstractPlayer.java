package com.iflytek.player;

import android.content.Context;

/**
 * 音乐播放抽象类
 */
public abstract class AbstractPlayer {

    /**
     * 抽象虚方法，在子类中实现这个方法，来指定具体支持哪些播放器项类型
     *
     * @param type 播放器项类型
     * @return 是否支持对应的播放器类型
     */
    public abstract boolean supports(PlayerType type);

    /**
     * 是否正在请求URL中
     * @return 是否正在请求URL
     */
    public abstract boolean isRequestingUrl();

    /**
     * 初始化方法，播放器创建后，必须立即调用此方法
     *
     * @param context 上下文对象
     */
    public abstract void create(Context context);

    /**
     * 销毁方法，播放器将被停止，不能再进行任何操作
     */
    public abstract void destroy();

    /**
     * 播放指定的PlayableItem对象，并返回播放是否送播放器成功。
     *
     * @param item 播放的目标
     * @return 操作状态码, 0 表示正常
     */
    public abstract int play(PlayableItem item);

    /**
     * 停止播放
     *
     * @return 操作状态码, 0 表示正常
     */
    public abstract int stop();

    /**
     * 暂停播放状态下的音乐
     *
     * @return 暂停是否成功，在不支持暂停的情况下返回 false
     */
    public abstract boolean pause();

    /**
     * 恢复暂停播放的音乐
     *
     * @return 恢复是否成功，在调用错误是返回false
     */
    public abstract boolean resume();

    /**
     * 对播放器拖动到指定的位置
     *
     * @param progress 指定的播放进度，为毫秒 milliseconds
     * @return 操作状态码, 0 表示正常
     */
    public abstract int seekTo(int progress);

    /**
     * 获得当前的播放状态
     *
     * @return 当前的播放状态
     */
    public abstract PlayState getState();

    /**
     * 设置播放器的状态侦听对象
     *
     * @param listener 侦听对象
     */
    public abstract void setListener(PlayerListener listener);

    /**
     * 获取总的播放长度，单位是毫秒 milliseconds
     *
     * @return 播放长度
     */
    public abstract int getDuration();

    /**
     * 获取当前的播放位置，当前精度是毫秒 milliseconds
     *
     * @return 当前播放位置
     */
    public abstract int getPosition();

    /**
     * 当前是否正在播放
     *
     * @return true表示正在播放中，false表示不是
     */
    public abstract boolean isPlaying();

    /**
     * 状态返回
     * @param position
     * @param duration
     */
    public void onStatusChanged(int position , int duration){
    }
}
