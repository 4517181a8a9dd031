/*
 * Defines broadcast action strings and extra keys for intents exchanged with receivers. The
 * top-level actions cover recommend and collect events and their cancellations. The nested audio
 * class covers collection updates, selection changes, player state changes and music service
 * commands. A receiver only fires for an action whose string matches exactly, so the literal
 * values matter more than the field names.
 */
package com.lorvobex.park.common;

public class ReceiverActions {

	/** DATA数据接收器功能列表 */
	public static final String ACTION_RECOMMEND = "com.lorvobex.park.commom.Actions.ACTION_RECOMMEND";
	
	/**
	 * Cancel actions are separate strings rather than an extra on the base action, so a receiver
	 * must register for both to hear both.
	 */
	public static final String ACTION_RECOMMEND_CANCEL = "com.lorvobex.park.commom.Actions.ACTION_RECOMMEND_CANCEL";
	
	public static final String ACTION_COLLECT = "com.lorvobex.park.commom.Actions.ACTION_COLLECT";
	
	public static final String ACTION_COLLECT_CANCEL = "com.lorvobex.park.commom.Actions.ACTION_COLLECT_CANCEL";
	
	/**
	* 祖爱听相关接收器功能列表
	*/
	public static class AudioPlayActions {
	public static final String	ACTION_MAINDATA_ALBUMCOLLECTIDS_UPDATE = "com.lorvobex.ting.maindate.action.ALBUMCOLLECTIDS_UPDATE";
	public static final String	ACTION_MAINDATA_AUDIOCOLLECTIDS_UPDATE = "com.lorvobex.ting.maindate.action.AUDIOCOLLECTIDS_UPDATE";
	/**
	 * This action uses the play.cditem path, unlike the maindate and musicplayer strings around
	 * it.
	 */
	public static final String  ACTION_RETRIEVER_SELECTED_CHANGE = "com.lorvobex.ting.play.cditem.action.change";
	/**
	 * 祖爱听音频播放器相关接收器功能列表
	 */
	 public static final String	ACTION_PLAYER_PREPARING="com.lorvobex.ting.play.musicplayer.action.PREPARING";
	 public static final String	ACTION_PLAYER_PLAYING="com.lorvobex.ting.play.musicplayer.action.PLAYING";
	 public static final String	ACTION_PLAYER_PAUSED="com.lorvobex.ting.play.musicplayer.action.PAUSED";
	 public static final String	ACTION_PLAYER_STOPPED="com.lorvobex.ting.play.musicplayer.action.STOPPED";
	 public static final String ACTION_PLAYER_COMPLETION="com.lorvobex.ting.play.musicplayer.action.COMPLETION";
	 public static final String ACTION_PLAYER_RETRIEVING="com.lorvobex.ting.play.musicplayer.action.RETRIEVING";
	 /**
	  * The STOP and PAUSE strings here equal ServiceActions.AudioPlayActions.ACTION_STOP and
	  * ACTION_PAUSE, so a filter on one also matches the other. START has no such twin; that class
	  * uses PLAY.
	  */
	 public static final String ACTION_MUSICSERVICE_STOP="com.lorvobex.migu.musicservice.action.STOP";
	 public static final String ACTION_MUSICSERVICE_PAUSE="com.lorvobex.migu.musicservice.action.PAUSE";
	 public static final String ACTION_MUSICSERVICE_START="com.lorvobex.migu.musicservice.action.START";
	 
	 
	}
	/**
	 * 额外参数名称字符串定义
	 */
	public static class ExtraNames {
		/**
		 * Keys for extras sent alongside these actions; sender and receiver must use the same key
		 * string.
		 */
		public static final String ORID = "orid";
		public static final String XBRESOURCETYPE = "resType";
	}
	
}
