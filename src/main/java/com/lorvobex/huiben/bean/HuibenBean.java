package com.lorvobex.huiben.bean;

import android.content.pm.ActivityInfo;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Constant;
import com.lorvobex.service.download.DownloadResouceBean;

import java.util.ArrayList;

/**
 * A picture book resource (type 0x70). Besides the common resource fields it carries the page images,
 * the narration audio and the audio time point of each page.
 *
 * The reading data comes from the text of the "其他" (other) tag in the details (xq) reply, parsed by
 * parserQita(String). The text is a number of key=value entries separated by "`", for example:
 *
 * audio=hb/audio/1234.mp3`imgs=hb/p/1234-1.jpg,hb/p/1234-2.jpg`offsets=0,5200`orientation=landscape
 *
 * - imgs: the page images, comma separated. Used as is when starting with http:// or https://, otherwise
 *   appended to the image prefix IMG_URL_PREFIX.
 * - offsets: the millisecond at which each page starts in the audio, comma separated, one per entry of imgs.
 * - audio: the narration address. Used as is when starting with http, otherwise appended to SERVER_URL_STO;
 *   when absent, the resource play address r/xz.do is used.
 * - orientation: landscape / portrait, or an ActivityInfo screen orientation value; landscape by default.
 */
public class HuibenBean extends XbResource {

	private static final long serialVersionUID = 4310725963541820316L;

	private static final String KEY_AUDIO = "audio";
	private static final String KEY_IMGS = "imgs";
	private static final String KEY_OFFSETS = "offsets";
	private static final String KEY_ORIENTATION = "orientation";

	/** Narration address; the play address is used when empty */
	private String audioUrl = null;
	/** Image address of each page */
	private ArrayList<String> imgs = new ArrayList<String>();
	/** Start time of each page in the audio (milliseconds) */
	private ArrayList<Integer> offsets = new ArrayList<Integer>();
	/** Screen orientation while reading */
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

	public HuibenBean(int resType) {
		super(resType);
	}

	/**
	 * The narration address. When none is given, the resource's play address is taken and remembered, so
	 * the same picture book gets the same address every time.
	 */
	public String getAudioUrl() {
		if (audioUrl == null || "".equals(audioUrl)) {
			audioUrl = getPlayUrl();
		}
		return audioUrl;
	}

	/**
	 * Image address of each page (in page order).
	 */
	public ArrayList<String> getImgs() {
		return imgs;
	}

	/**
	 * The audio start time of each page, always as many as there are image pages: a missing page keeps the
	 * time of the page before, extra times are dropped.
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

	/**
	 * Whether there are pages to read.
	 */
	public boolean hasPages() {
		return imgs.size() > 0;
	}

	@Override
	public DownloadResouceBean getDownloadResouceBean() {
		// Picture books are read online; no download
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
		qInfo = filterParserData(qInfo);
		if (qInfo == null) {
			return;
		}
		String[] entries = qInfo.split(SPLITTAG);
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
		return s.startsWith("http://") || s.startsWith("https://");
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
