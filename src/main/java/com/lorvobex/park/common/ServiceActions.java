/*
 * Holds intent action strings for commands sent to two playback services: the picture-book audio
 * service and the music service. Each nested class groups one service's commands under its own
 * string namespace. A service only responds to the exact literal, so the names given to these
 * fields do not affect matching.
 */
package com.lorvobex.park.common;

public class ServiceActions {


	
	/**
	 * 绘本听书操作action
	 */
	public static class HuibenAudioActions {
		/**
		 * These use the huibenservice namespace, so they never match the musicservice actions
		 * defined below.
		 */
		public static final String ACTION_PLAY = "com.lorvobex.migu.huibenservice.action.PLAY";
		public static final String ACTION_PAUSE = "com.lorvobex.migu.huibenservice.action.PAUSE";
		public static final String ACTION_STOP = "com.lorvobex.migu.huibenservice.action.STOP";
		
		/**
		 * Unlike PLAY, PAUSE and STOP, this string repeats the ACTION_ prefix in its last segment.
		 */
		public static final String ACTION_PLAYURL = "com.lorvobex.migu.huibenservice.action.ACTION_PLAYURL";
	}
	
	/**
	 * 祖爱听操作action
	 */
	public static class AudioPlayActions {
		 public static final String ACTION_TOGGLE_PLAYBACK = "com.lorvobex.migu.musicservice.action.TOGGLE_PLAYBACK";
		 public static final String ACTION_SHUTDOWN_DELAY = "com.lorvobex.migu.musicservice.action.ACTION_SHUTDOWN_DELAY";
		 /**
		  * The field names say next and previous, but the strings end in SKIP and REWIND;
		  * receivers match the strings.
		  */
		 public static final String ACTION_NEXT = "com.lorvobex.migu.musicservice.action.SKIP";
		 public static final String ACTION_PREV = "com.lorvobex.migu.musicservice.action.REWIND";
		 public static final String ACTION_SELECTED = "com.lorvobex.migu.musicservice.action.ACTION_SELECTED";
		 public static final String ACTION_PLAY = "com.lorvobex.migu.musicservice.action.PLAY";
		 public static final String ACTION_PAUSE = "com.lorvobex.migu.musicservice.action.PAUSE";
		 public static final String ACTION_STOP = "com.lorvobex.migu.musicservice.action.STOP";
	}
	
	public static class DownLoadActions {
	}
	
}
