package com.lorvobex.huiben.bean;

import android.content.pm.ActivityInfo;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Constant;
import com.lorvobex.service.download.DownloadResouceBean;

import java.util.ArrayList;

/**
 * 绘本资源（类型 0x70）。除通用资源字段外，还带有翻页图片、配音音频和每页对应的音频时间点。
 * <p>
 * 绘本的阅读数据来自详情（xq）回复中"其他"标签的文字，由 {@link #parserQita(String)} 解析。
 * 文字由 "`" 分隔的若干 key=value 组成，例如：
 * <pre>
 * audio=hb/audio/1234.mp3`imgs=hb/p/1234-1.jpg,hb/p/1234-2.jpg`offsets=0,5200`orientation=landscape
 * </pre>
 * <ul>
 * <li>imgs：每页图片，逗号分隔。以 http:// 或 https:// 开头时原样使用，否则接在图片前缀 IMG_URL_PREFIX 之后。</li>
 * <li>offsets：每页在音频中开始的毫秒数，逗号分隔，与 imgs 一一对应。</li>
 * <li>audio：配音地址。以 http 开头时原样使用，否则接在 SERVER_URL_STO 之后；缺省时使用资源播放地址 r/xz.do。</li>
 * <li>orientation：landscape / portrait，或 ActivityInfo 的屏幕方向数值；缺省为横屏。</li>
 * </ul>
 */
public class HuibenBean extends XbResource {

	private static final long serialVersionUID = 4310725963541820316L;

	private static final String KEY_AUDIO = "audio";
	private static final String KEY_IMGS = "imgs";
	private static final String KEY_OFFSETS = "offsets";
	private static final String KEY_ORIENTATION = "orientation";

	/** 配音地址，为空时使用播放地址 */
	private String audioUrl = null;
	/** 每页图片地址 */
	private ArrayList<String> imgs = new ArrayList<String>();
	/** 每页在音频中的起始时间（毫秒） */
	private ArrayList<Integer> offsets = new ArrayList<Integer>();
	/** 阅读时的屏幕方向 */
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

	public HuibenBean() {
		super(0x70);
	}

	public HuibenBean(int resType) {
		super(resType);
	}

	/**
	 * 配音地址。没有给出时取资源的播放地址，并记住该地址，使同一本绘本每次得到相同的地址。
	 */
	public String getAudioUrl() {
		if (audioUrl == null || "".equals(audioUrl)) {
			audioUrl = getPlayUrl();
		}
		return audioUrl;
	}

	/**
	 * 每页图片地址（按页序）。
	 */
	public ArrayList<String> getImgs() {
		return imgs;
	}

	/**
	 * 每页的音频起始时间，个数总与图片页数相同：缺少的页沿用前一页的时间，多出的时间被丢弃。
	 */
	public ArrayList<Integer> getOffsets() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		int last = 0;
		for (int i = 0; i < imgs.size(); i++) {
			if (i < offsets.size()) {
				last = offsets.get(i);
			}
			result.add(last);
		}
		return result;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * 是否带有可以阅读的页面。
	 */
	public boolean hasPages() {
		return imgs.size() > 0;
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		// 绘本在线阅读，不提供下载
		return null;
	}

	@Override
	public void parserList13Data(String info) {
		filterParserData(info);
	}

	@Override
	public void parserList14Data(String cInfo) {
		filterParserData(cInfo);
	}

	@Override
	public void parserQita(String qInfo) {
		filterParserData(qInfo);
		if (qInfo == null) {
			return;
		}
		String data = qInfo.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		String[] entries = data.split(SPLITTAG);
		for (String entry : entries) {
			int index = entry.indexOf('=');
			if (index <= 0) {
				continue;
			}
			String key = entry.substring(0, index).trim();
			String value = entry.substring(index + 1).trim();
			if (KEY_AUDIO.equals(key)) {
				if (value.length() > 0) {
					audioUrl = isAbsoluteUrl(value) ? value : Constant.SERVER_URL_STO + value;
				}
			} else if (KEY_IMGS.equals(key)) {
				imgs = new ArrayList<String>();
				for (String img : value.split(",")) {
					img = img.trim();
					if (img.length() > 0) {
						imgs.add(isAbsoluteUrl(img) ? img : IMG_URL_PREFIX + img);
					}
				}
			} else if (KEY_OFFSETS.equals(key)) {
				offsets = new ArrayList<Integer>();
				for (String offset : value.split(",")) {
					offset = offset.trim();
					if (offset.length() > 0) {
						offsets.add(StringUtil.toInt(offset, 0));
					}
				}
			} else if (KEY_ORIENTATION.equals(key)) {
				orientation = parseOrientation(value);
			}
		}
	}

	private static boolean isAbsoluteUrl(String s) {
		return s.startsWith("http://") || s.startsWith("https://") || s.startsWith("/");
	}

	private static int parseOrientation(String value) {
		if ("portrait".equalsIgnoreCase(value)) {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if ("landscape".equalsIgnoreCase(value)) {
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return StringUtil.toInt(value, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
}
