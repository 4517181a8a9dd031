/*
 * Holds one video resource: its combined resource type, a summary, and a play type and parameters
 * parsed from a comma-separated field. Point counts are formatted for display through StringUtil,
 * and other parsed data goes to the base class filter.
 */
package com.lorvobex.cinema.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.service.download.DownloadResouceBean;

public class VideoBean extends XbResource {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = -6591767596357700955L;


    /**
     * 简介
     */
    private String summary;

    /**
     * The child type is OR-ed onto the video base type, so a child type of 0 yields the bare base
     * type.
     */
    public VideoBean(int aChildResType) {
        // 0x60: 视频类资源基础类型
        super(XbResourceType.XBRESTYPE_VIDEO | aChildResType);
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public String getPointStr() {
        // The wide series tile shows this text beside its recommend icon.
        return StringUtil.getViewNumString(getPoint());
    }

    @Override
    public DownloadResouceBean getDownloadResouceBean() {
        return null;
    }

    @Override
    public void parserList13Data(String aSiteInfos) {
        // Example: "2,abc" sets play type 2 and params "abc"; "2" alone sets only the type and
        // leaves params unchanged. The first field is converted with 0 as the default.
        String[] vInfos = aSiteInfos.split(",");
        setVideoPlayType(StringUtil.toInt(vInfos[0], 0));
        if (vInfos.length >= 2) {
            setVideoPlayParams(vInfos[1]);
        }
    }

    @Override
    public void parserList14Data(String aSiteInfos) {

    }

    @Override
    public void parserQita(String qInfo) {
        super.filterParserData(qInfo);
    }
}
