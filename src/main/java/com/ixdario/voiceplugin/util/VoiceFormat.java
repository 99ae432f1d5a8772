/*
 * Integer codes for VoiceRecorder's format argument, selecting 16 kHz or 8 kHz mono 16-bit
 * recording.
 */
package com.ixdario.voiceplugin.util;

public class VoiceFormat {

    /**
     * 音频格式:16K采样率、16bit采样精度、单声道模式
     */
    public static final int AUDIOFORMAT_16K16BIT_MONO = 1;

    /**
     * 音频格式:8K采样率、16bit采样精度、单声道模式
     */
    public static final int AUDIOFORMAT_8K16BIT_MONO = 2;
}
