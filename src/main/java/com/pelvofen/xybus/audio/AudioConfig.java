/*
 * Holds fixed audio settings shared by recording and playback: 8000 Hz, mono, 16-bit PCM, captured
 * from the microphone source.
 */
package com.pelvofen.xybus.audio;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public class AudioConfig {
	 public static final int SAMPLERATE = 8000;
	 public static final int RECORDER_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	 public static final int PLAYER_CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	 public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	 public static final int AUDIO_RESOURCE = MediaRecorder.AudioSource.MIC;
	
}
