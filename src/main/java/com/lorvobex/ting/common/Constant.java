/*
 * Extends the shared constants with audio settings: the cover image suffix, two fixed album
 * identifiers, the collect and cancel-collect request URLs on the server prefix, and the base URL
 * for audio cover images.
 */
package com.lorvobex.ting.common;

public class Constant extends com.lorvobex.common.Constant {
	
	public static final String CD_IMG_SUFFIX = ".jpg";

	public static final String ALBUM_ID_LOCAL   ="99b271dfcfbc447a9f7e9f4d71c290ae";
	public static final String ALBUM_ID_COLLECTAUDIOS="2dd5497998894db6ab0e4a80faa17512";

	// 收藏音频
    public static final String CD_COLLECT_AUDIO = SERVER_URL_PREFIX + "store/collectAudioContent.do";
    // 取消收藏音频
    public static final String CD_CANCELCOLLECT_AUDIO = SERVER_URL_PREFIX + "store/cancelAudioContentCollect.do";
             
    // 音频封面图片 基础地址
    public static final String CD_URL_AUDIO_CIMG_BASE = SERVER_URL_STO + "audiocontent/images/";
}
