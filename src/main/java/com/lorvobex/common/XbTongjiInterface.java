package com.lorvobex.common;

/**
 * <p>
 *     统计接口
 * </p>
 *
 */

public interface XbTongjiInterface {
    /**
     * 获取统计页面名称
     * @return 页面名称
     */
    String getTongjiPageName();
}
