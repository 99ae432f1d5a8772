/*
 * Records 16-bit mono PCM from the microphone at 16 or 8 kHz. The constructor sets up AudioRecord.
 * startRecord runs recordRunner on a new thread, which appends each read buffer to recordData and,
 * at most once per interval, reports the buffer and its dB level to the listener. stopRecord
 * clears the flag that ends that loop and restores the ringer mode saved at setup. getRecordData
 * hands over the collected bytes once per recording, and releaseRecord frees the recorder and its
 * effects.
 */
package com.ixdario.voiceplugin.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 录音类
 */

public class VoiceRecorder {
    private Context context = null;
    private int bufferSize = 0;
    private AudioRecord audioRecord = null;
    private AutomaticGainControl mAGC = null;
    private NoiseSuppressor mNS = null;
    private boolean isVesionGt41 = false;

    private AudioManager audioManager;
    private int ringerMode;

    /**
     * Shared by the caller and the recording thread; false ends the read loop in recordRunner.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    /**
     * All PCM bytes read since the last start or hand-over; each read replaces it with a new
     * merged copy under this object's lock.
     */
    private byte[] recordData = new byte[]{};
    private IRecordListener recordListener;

    /**
     * Minimum milliseconds between onRecording calls; 500 unless setRecordListener passes a value
     * from 10 to 1000.
     */
    private long interval = 500;
    /**
     * Milliseconds that both the recording thread and stopRecord pause after a stop.
     */
    private long sleepTime = 200;
    /**
     * True once getRecordData has handed over data during the current recording.
     */
    private boolean isUseData = false;

    /**
     * Time of the last onRecording call; 0 makes the first read report immediately.
     */
    private long firstTime = 0;
    private long secondTime = 0;

    Runnable recordRunner = new Runnable() {
        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                recordAudioData();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void recordAudioData() {
            byte[] audioData = new byte[bufferSize];
            int readSize = 0;
            while (isRecording.get()) {
                // 音频数据到buffer
                readSize = audioRecord.read(audioData, 0, bufferSize);
                // Only ERROR_INVALID_OPERATION is filtered out; readSize sets how many bytes are
                // kept.
                if (AudioRecord.ERROR_INVALID_OPERATION != readSize) {
                    // 音频数据到byte; under the same lock as getRecordData's hand-over
                    synchronized (VoiceRecorder.this) {
                        recordData = byteMerger(recordData, subBytes(audioData, 0, readSize));
                    }
                }

                if (recordListener != null) {
                    // readSize / 2 because each 16-bit sample is two bytes, e.g. 640 bytes give
                    // 320 samples.
                    double volume = getVolume(audioData, readSize / 2);
                    secondTime = System.currentTimeMillis();
                    // With interval 500 and firstTime 0, the first read reports; after that, a
                    // read reports only when more than 500 ms have passed since the last report.
                    if (secondTime - firstTime > interval) {
                        recordListener.onRecording(audioData, volume);
                        firstTime = secondTime;
                    }
                }
            }

            // The recorder is stopped here on the recording thread once the loop ends; stopRecord
            // only clears the flag.
            try {
                if (audioRecord != null) {
                    audioRecord.stop();
                    Thread.sleep(sleepTime);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * 录音类
     *
     * @param context 上下文
     * @param format  录音支持的格式
     */
    public VoiceRecorder(Context context, int format) {
        this.context = context;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int channel = AudioFormat.CHANNEL_IN_MONO;
        int audioSource = MediaRecorder.AudioSource.MIC;
        int audioRate = 16000;
        // Any code other than the two VoiceFormat values falls back to 16000 Hz.
        switch (format) {
            case VoiceFormat.AUDIOFORMAT_16K16BIT_MONO: {
                audioRate = 16000;
                break;
            }
            case VoiceFormat.AUDIOFORMAT_8K16BIT_MONO: {
                audioRate = 8000;
                break;
            }
            default: {
                audioRate = 16000;
                break;
            }
        }
        recordInit(audioSource, audioRate, channel, audioFormat);
    }

    /**
     * 把录音数据转换成PCM数据
     *
     * @param bData  音频数据
     * @param length 音频数据长度
     * @return short数组
     */
    private static short[] byteArray2ShortArray(byte[] bData, int length) {
        short[] sData = new short[length];
        int i, j;
        // Little-endian: the low byte is masked to 0..255 and the high byte is shifted with its
        // sign, e.g. 0x34, 0x12 gives 0x1234; reads 2 * length bytes.
        for (i = 0, j = 0; i < length; i++, j += 2) {
            sData[i] = (short) ((bData[j] & 0xff) | (bData[j + 1] << 8));
        }
        return sData;
    }


    /**
     * 合并两个数组
     *
     * @param data1 数组1
     * @param data2 数组2
     * @return 合并后的数组
     */
    private byte[] byteMerger(byte[] data1, byte[] data2) {
        byte[] bData = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, bData, 0, data1.length);
        System.arraycopy(data2, 0, bData, data1.length, data2.length);
        return bData;
    }

    /**
     * 获取音量
     *
     * @param data   音频数据
     * @param length 采样点个数
     * @return 音量分贝值
     */
    private static double getVolume(byte[] data, int length) {
        long sum = 0;

        short[] pcm = byteArray2ShortArray(data, length);
        for (int i = 0; i < pcm.length; i++) {
            // A long holds the sum, since each square is at most 32768 squared, about 1.07e9.
            sum += pcm[i] * pcm[i];
        }

        // Mean square power in decibels, e.g. every sample at 100 gives 10000 and 40 dB; an
        // all-zero buffer gives negative infinity.
        return (Math.log10(sum / (double) length) * 10);
    }

    /**
     * 初始化录音参数
     */
    private void recordInit(int audioSource, int sampleRate, int channel, int audioEncoding) {
        // Android 4.1 is API level 16 (JELLY_BEAN).
        isVesionGt41 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // The platform minimum for this rate, channel and encoding; the read loop uses the same
        // size for each read.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, audioEncoding);
        audioRecord = new AudioRecord(audioSource, sampleRate, channel, audioEncoding, bufferSize);
        // Saved here so stopRecord can restore it.
        ringerMode = audioManager.getRingerMode();
        // The noise suppressor is only tried inside the same AGC availability check; create may
        // return null, so each effect is enabled only when built.
        if (isVesionGt41 && AutomaticGainControl.isAvailable()) {
            int sId = audioRecord.getAudioSessionId();
            mAGC = AutomaticGainControl.create(sId);
            if (mAGC != null) {
                mAGC.setEnabled(true);
            }

            mNS = NoiseSuppressor.create(sId);
            if (mNS != null) {
                mNS.setEnabled(true);
            }
        }
    }

    /**
     * 返回byte数组的一段
     *
     * @param src        原数组
     * @param begin      起始位置
     * @param count      长度
     * @return 指定的一段数组
     */
    private byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++)
            bs[i - begin] = src[i];

        return bs;
    }

    /**
     * 获取录音数据
     *
     * @return 录音到此刻为止的所有数据
     */
    public synchronized byte[] getRecordData() {
        // Only the first call per recording returns data; later calls give null until startRecord
        // resets isUseData. Swapping in an empty array under the lock makes later reads start a
        // fresh buffer.
        if (!isUseData) {
            isUseData = true;
            byte[] data = recordData;
            recordData = new byte[]{};
            return data;
        } else {
            return null;
        }
    }

    /**
     * 释放录音对象
     */
    public void releaseRecord() {
        // The same condition as in recordInit, so the effects created there are released here.
        if (isVesionGt41 && AutomaticGainControl.isAvailable()) {
            if (mAGC != null) {
                mAGC.release();
                mAGC = null;
            }
            if (mNS != null) {
                mNS.release();
                mNS = null;
            }
        }

        // Call after stopRecord has ended the read loop, since the recording thread uses
        // audioRecord.
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * 设置获取音频数据接口
     *
     * @param audioVoiceListener 音频数据监听回调
     * @param timeMillis         控制回调音频信号数据的时间，范围是10-1000毫秒
     */
    public void setRecordListener(IRecordListener audioVoiceListener, long timeMillis) {
        // A value outside 10 to 1000 keeps the current interval, e.g. 5 leaves 500; the listener
        // must be non-null, since its setInterval is called.
        if (timeMillis >= 10 && timeMillis <= 1000) {
            interval = timeMillis;
        }
        audioVoiceListener.setInterval(interval);
        this.recordListener = audioVoiceListener;
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        if (recordListener != null) {
            recordListener.onStartRecord();
        }

        try {
            // Resetting firstTime makes the first read report at once; resetting isUseData allows
            // one new hand-over.
            firstTime = 0;
            isUseData = false;
            isRecording.set(true);
            new Thread(recordRunner).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 结束录音
     */
    public void stopRecord() {
        // Clearing the flag lets the loop exit after its current read; the sleep gives it time
        // before the saved ringer mode is restored.
        isRecording.set(false);
        if (recordListener != null) {
            recordListener.onStopRecord();
        }

        try {
            Thread.sleep(sleepTime);
            audioManager.setRingerMode(ringerMode);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
