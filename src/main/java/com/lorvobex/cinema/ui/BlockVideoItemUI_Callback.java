package com.lorvobex.cinema.ui;

import com.lorvobex.cinema.bean.VideoBean;

/**
 * Returning true consumes the click, so the item skips its default activity launch.
 */
public interface BlockVideoItemUI_Callback {

    /**
     * 当点击视频列表中的item时候回调callback，由返回值决定是否拦截此事件
     *
     * @param aVideo
     * @return true:拦截, false:不拦截
     */
    public boolean clickVideo(VideoBean aVideo);
}
