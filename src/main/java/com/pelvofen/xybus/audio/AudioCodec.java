/*
 * Declares static native methods that set up a codec by mode and encode or decode byte frames from
 * one buffer offset into another.
 */
package com.pelvofen.xybus.audio;

public class AudioCodec {

	static public native int audio_codec_init(int mode);
	static public native int audio_encode(byte encode_frame[], int in_offset, int len, byte[] out_frame, int out_offset);
	static public native int audio_decode(byte encode_frame[], int in_offset, int len, byte[] out_frame, int out_offset);
}
