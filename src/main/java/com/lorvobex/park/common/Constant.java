/*
 * Extends the shared constant class, so park code reaches the inherited server prefix and root
 * directory through it. On top of them it adds park endpoint URLs, an audio file location and park
 * color values.
 */
package com.lorvobex.park.common;

public class Constant extends com.lorvobex.common.Constant{

	/**
	 * Each URL is the inherited prefix joined to a relative path once, when the class is
	 * initialized.
	 */
	public static final String SERVER_PARK_LISTUSERRECOMMENDS_URL = SERVER_URL_PREFIX + "v2/getAllLikes.do";
	
	public static final String SERVER_PARK_GETSUBERMUTILINTEL_URL = SERVER_URL_PREFIX + "v2/getSuberMutilIntel.do";
	
	public static final String SERVER_PARK_HOTKEYS_URL = SERVER_URL_PREFIX + "v2/hotKeys.do";
	
	public static class AUDIOFILE {
		/**
		 * Built from the inherited root directory, so this folder moves whenever that root
		 * changes.
		 */
		public static final String FILE_AUDIO_DIR = ROOT_DIRECTORY + "cd_audio/";
		
		public static final String FILE_AUDIO_SUFFIX = ".mp4";
	}
	
	/**
	 * 园地相关颜色值定义
	 * */
	public static class PARKCOLOR {
		/**园地标题栏背景颜色*/
		public static final int COLOR_TITLE_BG = 0xFF506FA5;
		/**园地包含特殊背景页面（如头部banner等）背景色*/
		public static final int COLOR_PARK_STYLE = 0xFF506FA5;
	} 
	
}
