package com.ixdario.voiceplugin.util;

/**
 * 录制接口类
 */

public interface IRecordListener {
    /**
     * 开始录音
     */
    void onStartRecord();

    /**
     * 录音过程中回调
     *
     * @param data   实时更新的音频数据
     * @param volume 实时更新音频数据的音量大小
     */
    void onRecording(byte[] data, double volume);

    /**
     * 结束录音
     */
    void onStopRecord();

    /**
     * 获取数据更新的时间间隔，单位毫秒
     *
     * @return 时间10-1000毫秒
     */
    long getInterval();

    /**
     * 设置数据更新的时间间隔，单位毫秒
     *
     * @param time 时间10-1000毫秒
     */
    void setInterval(long time);
}
