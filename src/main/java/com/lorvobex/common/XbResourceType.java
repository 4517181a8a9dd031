/*
 * Maps integer resource-type codes to display labels, icons, empty bean objects and the screens
 * that open them. A new-style code keeps a category in the bits of XBRESTYPE_MARK_BASE, a subtype
 * in the low four bits, and can carry the series bit 0x8000 or the mixed mark. Old codes 0 to 22
 * are converted by checkOldType before the label, icon, launch and factory methods mask the value.
 * startResourceActivity is the main dispatcher: it either builds one Intent and starts it at the
 * end, or hands off to startVideo, startMoreLink or dealOpenClass, which launch on their own. Some
 * of those launches wait for a request run through ManagerInterface.threadPool.
 */
package com.lorvobex.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.tallenix.xbook.util.StringUtil;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.lorvobex.audio.activity.AudioAlbumDetailActivity;
import com.lorvobex.audio.bean.AudioAlbum;
import com.lorvobex.audio.bean.AudioBean;
import com.lorvobex.baike.activity.BaikeDetailActivity;
import com.lorvobex.baike.bean.BaikeBean;
import com.lorvobex.bean.WebBean;
import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.bean.XbResource;
import com.lorvobex.bean.XbResourceSeries;
import com.lorvobex.cinema.activity.XingVideoSeriesDetailActivity;
import com.lorvobex.cinema.bean.VideoBean;
import com.lorvobex.ecloud.activity.ECloudGradeDetailAct;
import com.lorvobex.group.activity.GroupDetailActivity;
import com.lorvobex.group.activity.GroupTopicDetail;
import com.lorvobex.group.bean.Group;
import com.lorvobex.group.bean.Topic;
import com.lorvobex.huiben.activity.OpenHuibenAct;
import com.lorvobex.huiben.bean.HuibenBean;
import com.lorvobex.migu.R;
import com.lorvobex.migu.util.MiguToast;
import com.lorvobex.parentclass.Bean.ParentClassBean;
import com.lorvobex.parentclass.activity.ClassBuyActivity;
import com.lorvobex.parentclass.activity.ParentClassListActivity;
import com.lorvobex.park.activity.OpenBookAct;
import com.lorvobex.park.activity.VideoPlayStreamActivity;
import com.lorvobex.park.activity.VideoPlayWebActivity;
import com.lorvobex.park.activity.WebAct;
import com.lorvobex.park.activity.XingbiAct;
import com.lorvobex.park.bean.AdBean;
import com.lorvobex.park.bean.HuodongBean;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.ResourceService;
import com.lorvobex.park.service.UserService;
import com.lorvobex.special.activity.SpecialActivity;
import com.lorvobex.special.bean.SpecialBean;
import com.lorvobex.ting.activity.TingPlayAct;
import com.lorvobex.util.ExternalLinkUtils;
import com.lorvobex.xingbook.activity.XingBookDetailActivity;
import com.lorvobex.xingbook.activity.XingBookSeriesActivity;
import com.lorvobex.xingbook.bean.XingBookBean;
import com.lorvobex.xingbook.bean.XingBookSeries;
import com.lorvobex.xingbook.bean.XingBookShelfBean;
import com.lorvobex.xingbook.bean.XingBookStoreBean;

import java.util.ArrayList;
import java.util.UUID;

public class XbResourceType {
    /**
     * New-style codes put the category in bits 0xFF0 and a subtype in the low nibble; for example
     * XBRESTYPE_ERGE_VIDEO 0x42 has base 0x40, which is XBRESTYPE_ERGE, and child 0x2.
     */
    public static final int XBRESTYPE_DEFAULT = 0x00000000;//默认
    public static final int XBRESTYPE_IMAGE = 0x00000020;//图片
    public static final int XBRESTYPE_XINGBOOK = 0x00000030;//故事书
    public static final int XBRESTYPE_ERGE = 0x00000040;//儿歌
    public static final int XBRESTYPE_ERGE_NORMAL = 0x00000041;//儿歌 (单曲)
    public static final int XBRESTYPE_ERGE_VIDEO = 0x00000042;//儿歌 (视频)
    public static final int XBRESTYPE_TINGTING = 0x00000050;//听听
    public static final int XBRESTYPE_VIDEO = 0x00000060;//视频
    public static final int XBRESTYPE_VIDEO_SINGLE = 0x00000061;//电影
    public static final int XBRESTYPE_VIDEO_TVSERIES = 0x00000062;//连续剧
    public static final int XBRESTYPE_VIDEO_SMALL = 0x00000063;//小视频
    public static final int XBRESTYPE_HUIBEN = 0x00000070;//绘本
    public static final int XBRESTYPE_COURSE = 0x00000080;//课程
    public static final int XBRESTYPE_TEXT = 0x00000090;//文本
    public static final int XBRESTYPE_TEXT_NORMAL = 0x00000091;//文本（普通文本）
    public static final int XBRESTYPE_TEXT_RETURN = 0x00000092;//文本（回车文本）
    public static final int XBRESTYPE_TEXT_STRESS = 0x00000093;//文本 （重点文本）
    public static final int XBRESTYPE_TEXT_FACE = 0x00000094;//文本（表情文本）
    public static final int XBRESTYPE_GOODS = 0x000000A0;//商品
    public static final int XBRESTYPE_GROUP = 0x000000B0;//圈子
    public static final int XBRESTYPE_TOPIC = 0x000000C0;//话题
    public static final int XBRESTYPE_BAIKE = 0x000000D0;//百科
    public static final int XBRESTYPE_WEB = 0x000000E0;//网页
    public static final int XBRESTYPE_ACTIVITIES = 0x000000F0;//活动
    /**
     * XBRESTYPE_SPECIAL and XBRESTYPE_CLASS still fit inside XBRESTYPE_MARK_NORMAL (0xFFF), so
     * getNormalType keeps them intact.
     */
    public static final int XBRESTYPE_SPECIAL = 0x00000120; //包月包
    public static final int XBRESTYPE_CLASS = 0x00000130; //父母课堂
    public static final int XBRESTYPE_AD = 0x00000110; //广告
    public static final int XBRESTYPE_EXPERT = 0x00000200;
    public static final int XBRESTYPE_POST = 0x00000100;

    /**
     * XBRESTYPE_EXTERN_LINK 0xE1 has the same base 0xE0 as XBRESTYPE_WEB, so getBaseType groups
     * the two. startResourceActivity switches on getNormalType and handles them separately.
     */
    public static final int XBRESTYPE_EXTERN_LINK = 0x000000E1;//外部链接
    /**
     * The series bit lies outside XBRESTYPE_MARK_NORMAL, so masking drops it: 0x8030 is a
     * story-book series whose normal type is 0x30.
     */
    public static final int XBRESTYPE_MARK_SERIES = 0x00008000;//系列(集合)
    /**
     * As an int this is -1 with every bit set, so isSeriesType(-1) is true and getNormalType(-1)
     * gives 0xFFF.
     */
    public static final int XBRESTYPE_UNKOWN = 0xFFFFFFFF; //-1 资源未知

    /**
     * This is every bit except the sign bit.
     */
    public static final int XBRESTYPE_ALL = 0x7FFFFFFF; //支持全部资源

    /**
     * XBRESTYPE_MARK_NORMAL keeps both the base bits and the child bits and drops the series and
     * mixed bits above them.
     */
    public static final int XBRESTYPE_MARK_NORMAL = 0x00000FFF;//普通
    /**
     * 0xC000 contains the series bit 0x8000, so any code marked by getMixedType also tests true in
     * isSeriesType.
     */
    public static final int XBRESTYPE_MARK_MIXED = 0x0000C000; //混合
    public static final int XBRESTYPE_MARK_CHILD = 0x0000000F;//资源小类
    public static final int XBRESTYPE_MARK_BASE = 0x00000FF0;//资源大类

    /**
     * The array lists 22 base and subtype codes. It leaves out XBRESTYPE_TEXT_FACE,
     * XBRESTYPE_SPECIAL, XBRESTYPE_CLASS, XBRESTYPE_AD, XBRESTYPE_EXTERN_LINK, XBRESTYPE_EXPERT
     * and XBRESTYPE_POST.
     */
    public static  final int[] RESTYPES = new int[]{XBRESTYPE_IMAGE, XBRESTYPE_XINGBOOK,
            XBRESTYPE_ERGE, XBRESTYPE_ERGE_NORMAL,XBRESTYPE_ERGE_VIDEO,XBRESTYPE_TINGTING,
            XBRESTYPE_VIDEO, XBRESTYPE_VIDEO_SINGLE, XBRESTYPE_VIDEO_TVSERIES,XBRESTYPE_VIDEO_SMALL,
            XBRESTYPE_HUIBEN, XBRESTYPE_COURSE, XBRESTYPE_TEXT, XBRESTYPE_TEXT_NORMAL,
            XBRESTYPE_TEXT_RETURN,XBRESTYPE_TEXT_STRESS,XBRESTYPE_GOODS, XBRESTYPE_GROUP,
            XBRESTYPE_TOPIC, XBRESTYPE_BAIKE,XBRESTYPE_WEB, XBRESTYPE_ACTIVITIES};

    /**
     * Returns a bracketed label that depends on the normal type and the series bit. Example: old
     * code 15 converts to 0x8030, whose normal type is 0x30 with the series bit set, so it gets
     * the story-book series label. Text subtypes get no bracketed label. XBRESTYPE_SPECIAL and
     * XBRESTYPE_CLASS ignore the series bit. Codes with no case, such as XBRESTYPE_TEXT_FACE or
     * XBRESTYPE_AD, get the unknown-resource text.
     */
    public static  final String getTypeName(int type){
        type = checkOldType(type);
        String result;
        // The series bit is read after conversion, so old codes that map to series, such as 10,
        // still select the series labels.
        boolean isSeries = (type & XBRESTYPE_MARK_SERIES) == XBRESTYPE_MARK_SERIES;

        // The switch uses the masked value, so the series and mixed bits never change which case
        // matches.
        switch (type & XBRESTYPE_MARK_NORMAL){
            case XBRESTYPE_IMAGE:
                result = isSeries ? "[图片集]" : "[图片]";
                break;
            case XBRESTYPE_XINGBOOK :
                result = isSeries ? "[故事书系列]" : "[故事书]";
                break;
            case XBRESTYPE_ERGE:
                result = isSeries ? "[儿歌专辑]" : "[故事儿歌]";
                break;
            case XBRESTYPE_ERGE_NORMAL:
                result = isSeries ? "[儿歌专辑]" : "[故事儿歌]";
                break;
            case XBRESTYPE_ERGE_VIDEO:
                result = isSeries ? "[动画儿歌专辑]" : "[动画儿歌]";
                break;
            case XBRESTYPE_TINGTING:
                result = isSeries ? "[听听专辑]" : "[故事听听]";
                break;
            case XBRESTYPE_VIDEO:
                result = isSeries ? "[视频专辑]" : "[故事视频]";
                break;
            case XBRESTYPE_VIDEO_SINGLE:
                result = isSeries ? "[电影集合]" : "[故事电影]";
                break;
            case XBRESTYPE_VIDEO_TVSERIES:
                result = isSeries ? "[连续剧]" : "[故事视频]";
                break;
            case XBRESTYPE_VIDEO_SMALL:
                result = isSeries ? "[小视频剧集]" : "[故事小视频]";
                break;
            case XBRESTYPE_HUIBEN:
                result = isSeries ? "[绘本系列]" : "[绘本]";
                break;
            case XBRESTYPE_TEXT:
                result = "";
                break;
            case XBRESTYPE_TEXT_NORMAL:
                result = "";
                break;
            case XBRESTYPE_TEXT_RETURN:
                result = "";
                break;
            case XBRESTYPE_TEXT_STRESS:
                result = "";
                break;
            case XBRESTYPE_GOODS:
                result = isSeries ? "[商品套装]" : "[故事商品]";
                break;
            case XBRESTYPE_GROUP:
                result = isSeries ? "[圈子集合]" : "[故事圈子]";
                break;
            case XBRESTYPE_TOPIC:
                result = isSeries ? "[话题集合]" : "[故事话题]";
                break;
            case XBRESTYPE_BAIKE:
                result = isSeries ? "[百科集合]" : "[故事百科]";
                break;
            case XBRESTYPE_COURSE:
                result = isSeries ? "[故事课系列]" : "[故事课]";
                break;
            case XBRESTYPE_WEB:
                result = isSeries ? "[网页列表]" : "[网页]";
                break;
            case XBRESTYPE_ACTIVITIES:
                result = isSeries ? "[活动列表]" : "[活动]";
                break;
            case XBRESTYPE_SPECIAL:
                result = "[包月包]";
                break;
            case XBRESTYPE_CLASS:
                result = "[父母课堂]";
                break;
            default:
                result = "未知资源";
                break;

        }
        return result;
    }

    /**
     * Starts from the general app icon and replaces it only for the categories listed below.
     * Image, picture-book, group, web and other codes keep the default. The code is converted and
     * masked first, so 0x8050 gets the same icon as 0x50.
     */
    public static  final int getIconResId(int type){
        type = checkOldType(type);
        int result = R.drawable.icon;
        switch (type & XBRESTYPE_MARK_NORMAL){
            case XBRESTYPE_XINGBOOK:
                result = R.drawable.emoji_xingbook;
                break;
            case XBRESTYPE_ERGE:
                result = R.drawable.emoji_xingtingting;
                break;
            case XBRESTYPE_ERGE_NORMAL:
                result = R.drawable.emoji_xingtingting;
                break;
            case XBRESTYPE_ERGE_VIDEO:
                result = R.drawable.emoji_xingvideo;
                break;
            case XBRESTYPE_TINGTING:
                result = R.drawable.emoji_xingtingting;
                break;
            case XBRESTYPE_VIDEO:
                result = R.drawable.emoji_xingvideo;
                break;
            case XBRESTYPE_VIDEO_SINGLE:
                result = R.drawable.emoji_xingvideo;
                break;
            case XBRESTYPE_VIDEO_TVSERIES:
                result = R.drawable.emoji_xingvideo;
                break;
            case XBRESTYPE_VIDEO_SMALL:
                result = R.drawable.emoji_xingvideo;
                break;
            case XBRESTYPE_GOODS:
                result = R.drawable.emoji_xinggoods;
                break;
            case XBRESTYPE_TOPIC:
                result = R.drawable.emoji_xingtopic;
                break;
            case XBRESTYPE_BAIKE:
                result = R.drawable.emoji_xingbaike;
                break;
            case XBRESTYPE_COURSE:
                // The course case leaves the default icon in place.
                break;
        }

        return result;
    }




    /**
     * Opens the screen for one resource. Most branches only fill in the local intent, which the
     * block at the end starts. Branches that launch on their own leave the intent null or return
     * early. A null context or resource does nothing and shows no message.
     */
    public static void startResourceActivity(Context context, XbResource xbResource){
        if(context == null || xbResource == null)
            return;
        Intent intent = null;
        // The old code must be converted before the series test, because old codes such as 15 or
        // 19 gain the series bit only through checkOldType. The series bit is then stripped so
        // that the cases compare plain codes.
        int type = checkOldType(xbResource.getResType());
        boolean isSeries = isSeriesType(type);
        type = getNormalType(type);
        switch (type){
            case XbResourceType.XBRESTYPE_XINGBOOK :
                if(isSeries){
                    intent = new Intent(context, XingBookSeriesActivity.class);
                    // The series screen reads these fully qualified keys, so they must match its
                    // own constants exactly.
                    intent.putExtra("com.lorvobex.park.activity.XingbookSeriesActivity.INTENT_SERIESID", xbResource.getOrid());
                    intent.putExtra("com.lorvobex.park.activity.XingbookSeriesActivity.INTENT_SERIESNAME", xbResource.getName());
                }else{
                    // Only a story-book bean whose download has finished goes through the
                    // read-permission check. Any other single story book opens the detail screen
                    // directly, with false as its last argument.
                    if(xbResource instanceof XingBookBean){
                        if(((XingBookBean) xbResource).isDownloadComplete()) {
                            // These values are copied into locals that the Runnable below
                            // captures.
                            String orid = xbResource.getOrid();
                            int resType = xbResource.getResType();
                            Context mContext = context;
                            // The permission request runs through ManagerInterface.threadPool
                            // rather than inline. The chosen screen is started from inside that
                            // task.
                            ManagerInterface.threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ResponseMessage rm = ResourceService.canReadBook(orid, resType);
                                    // Any code other than 1, including a failed request, falls
                                    // back to the detail screen, so the user always lands
                                    // somewhere.
                                    int code = HttpClient.analyzeResponseResult(rm);
                                    // 1 表示请求成功
                                    if(code == 1) {
                                        OpenBookAct.startCurActivity(mContext, xbResource.getOrid(), true);
                                    }else{
                                        XingBookDetailActivity.startCuActivity(mContext, xbResource.getOrid(), false);
                                    }
                                }
                            });
                        }else{
                            XingBookDetailActivity.startCuActivity(context, xbResource.getOrid(), false);
                        }
                    }else{
                        XingBookDetailActivity.startCuActivity(context, xbResource.getOrid(), false);
                    }
                }
                break;
            case XbResourceType.XBRESTYPE_ERGE_NORMAL :
            case XbResourceType.XBRESTYPE_TINGTING:
                if(isSeries){
                    // The type was stripped earlier, so the series bit is ORed back in before it
                    // is passed to the album screen. For example, an album whose normal type is
                    // 0x50 is passed as 0x8050.
                    AudioAlbumDetailActivity.startAlbumDetailActivity(context, xbResource.getOrid(), xbResource.getName(), XBRESTYPE_MARK_SERIES | type);
                    return;
                }
                // A single track is wrapped in a one-item album with a fixed name and orid, and
                // playback starts at index 0. A resource that is neither XBResourceInfo nor
                // AudioBean reaches the break with the intent still null, so nothing opens.
                if(xbResource instanceof XBResourceInfo){
                    XBResourceInfo xbResourceInfo = (XBResourceInfo) xbResource;
                    AudioAlbum audioAlbum = new AudioAlbum(-1);
                    audioAlbum.setName("单曲");
                    audioAlbum.setOrid("f2bad3d750e04cfc9907284c5d381d38");
                    // The AudioBean is rebuilt from the info object's type, orid, name and
                    // duration, and the album's name is used for its album-name argument.
                    AudioBean audioBean = new AudioBean(xbResourceInfo.getResType(),xbResourceInfo.getOrid(),
                            xbResourceInfo.getName(),
                            audioAlbum.getName(),xbResourceInfo.getDuration());
                    audioAlbum.addItem(audioBean);
                    TingPlayAct.startInsetAudio(audioAlbum,0,context,false,true);
                    return;
                }else if(xbResource instanceof AudioBean){
                    AudioBean audioBean = (AudioBean) xbResource;
                    AudioAlbum audioAlbum = new AudioAlbum(-1);
                    audioAlbum.setName("单曲");
                    audioAlbum.setOrid("f2bad3d750e04cfc9907284c5d381d38");
                    audioAlbum.addItem(audioBean);
                    TingPlayAct.startInsetAudio(audioAlbum,0,context,false,true);
                }
                break;
            case XbResourceType.XBRESTYPE_ERGE_VIDEO:
                if(isSeries){
                    // Video song series open the same album screen as audio series, again with the
                    // series bit restored.
                    AudioAlbumDetailActivity.startAlbumDetailActivity(context, xbResource.getOrid(), xbResource.getName(), XBRESTYPE_MARK_SERIES | type);
                    return;
                }
                // The -1 and null arguments are the extra type and orid that startVideo forwards
                // to the stream player.
                startVideo(context, xbResource, -1, null);
                break;

            case XbResourceType.XBRESTYPE_VIDEO :
            case XbResourceType.XBRESTYPE_VIDEO_SINGLE :
            case XbResourceType.XBRESTYPE_VIDEO_TVSERIES :
            case XbResourceType.XBRESTYPE_VIDEO_SMALL :
                if(isSeries){
                    // Unlike the audio branches, this passes the original getResType() with its
                    // series bit still set.
                    XingVideoSeriesDetailActivity.startCurActivity(context, xbResource.getResType(), xbResource.getOrid(), xbResource.getName());
                }else{
                    startVideo(context, xbResource, -1, null);
                }
                break;
            case XbResourceType.XBRESTYPE_HUIBEN :
                // A picture-book series has no branch, so it opens nothing.
                if(!isSeries) {
                    OpenHuibenAct.open(context, xbResource.getOrid());
                }
                break;
            case XbResourceType.XBRESTYPE_GOODS :
                if(!isSeries) {
                    // The goods page URL is the server prefix, then the orid, then ".html". The
                    // options entry links to the orders page.
                    intent = new Intent(context, WebAct.class);
                    intent.putExtra("title", "宝贝详情");
                    intent.putExtra("jsEnabled", true);
                    intent.putExtra("finishAni", 5);
                    intent.putExtra("url", com.lorvobex.ting.common.Constant.SERVER_URL_PREFIX + xbResource.getOrid() + ".html");
                    intent.putExtra("optionTitle", "我的订单");
                    long time = System.currentTimeMillis();
                    long uid = Manager.getIdentify().getUid();
                    // The orders link carries the user id, the current time in milliseconds and an
                    // MD5 digest over a fixed prefix joined with uid and time. For example, uid 42
                    // at t=1000 gives "?u=42&t=1000&c=" followed by MD5(prefix + "42*1000").
                    intent.putExtra("optionUrl", com.lorvobex.ting.common.Constant.MY_ORDERS_URL+"?u="+ uid + "&t="
                            + time + "&" + "c=" + StringUtil.MD5("YOUR_APP_ID`" + uid + "*" + time));

                    // This is an opaque ARGB colour, the same one used by the other WebAct
                    // launches in this class.
                    intent.putExtra("titleColor", 0xFF506FA5);
                }
                break;
            case XbResourceType.XBRESTYPE_GROUP :
                if(!isSeries) {
                    intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("com.lorvobex.group.activity.INTENT_GROUPID", xbResource.getOrid());
                }
                break;
            case XbResourceType.XBRESTYPE_TOPIC :
                if(!isSeries) {
                    intent = new Intent(context, GroupTopicDetail.class);
                    intent.putExtra("com.lorvobex.group.activity.GroupTopicDetail.INTENT_TOPICID", xbResource.getOrid());
                }
                break;
            case XbResourceType.XBRESTYPE_BAIKE :
                // Encyclopedia entries open their detail screen whether or not the series bit is
                // set.
                intent = new Intent(context, BaikeDetailActivity.class);
                intent.putExtra("com.lorvobex.baike.acticity.BaikeDetailActivity.INTENT_BAIKEID", xbResource.getOrid());
                break;
            case XbResourceType.XBRESTYPE_WEB :
                // openType stays 0 for any bean that is not a WebBean, so the page opens in the
                // in-app WebAct. Any nonzero value hands the URL to ACTION_VIEW for whatever app
                // handles it. If no app does, the exception is caught in the final block.
                int openType = 0;
                if(xbResource instanceof WebBean){
                    openType = ((WebBean) xbResource).getOpenType();
                }
                if(openType == 0) {
                    intent = new Intent(context, WebAct.class);
                    intent.putExtra("title", xbResource.getName());
                    intent.putExtra("jsEnabled", true);
                    intent.putExtra("finishAni", 5);
                    intent.putExtra("url", xbResource.getWebOpenUrl());
                    intent.putExtra("titleColor", 0xFF506FA5);
                }else{
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");

                    Uri content_url = Uri.parse(xbResource.getWebOpenUrl());
                    intent.setData(content_url);

                }

                break;
            case XbResourceType.XBRESTYPE_ACTIVITIES :
                if(!isSeries) {
                    // Activity-type resources open the topic detail screen and pass their orid
                    // under the topic-id key.
                    intent = new Intent(context, GroupTopicDetail.class);
                    intent.putExtra("com.lorvobex.group.activity.GroupTopicDetail.INTENT_TOPICID", xbResource.getOrid());
                }
                break;
            case XbResourceType.XBRESTYPE_COURSE:
                // The course screen gets no extras from the resource.
                intent = new Intent(context, ECloudGradeDetailAct.class);
                break;
            case XbResourceType.XBRESTYPE_EXTERN_LINK:
                // startMoreLink starts its own screen after a request, so the intent stays null
                // here.
                startMoreLink(context, xbResource);
                break;
            case XbResourceType.XBRESTYPE_SPECIAL:
                // In this branch the resource must be a SpecialBean, because the cast is
                // unconditional.
                SpecialBean specialBean = (SpecialBean)xbResource;
                intent = new Intent(context, SpecialActivity.class);
                intent.putExtra("com.lorvobex.special.activity.SpecialActivity.INTENT_ORID", xbResource.getOrid());
                intent.putExtra("com.lorvobex.special.activity.SpecialActivity.INTENT_NAME", xbResource.getName());
                intent.putExtra("com.lorvobex.special.activity.SpecialActivity.TOPCITYPE",specialBean.getTopicType());
                Bundle bundle = new Bundle();
                // The whole bean also travels in the bundle under "SPECIAL", in addition to the
                // separate orid, name and topic-type extras.
                bundle.putSerializable("SPECIAL",xbResource);
                intent.putExtras(bundle);
                break;
            case XbResourceType.XBRESTYPE_CLASS:
                // A parent-class series opens the list by orid. A single class goes through the
                // price and login checks in dealOpenClass.
                if(isSeries){
                    intent = new Intent(context, ParentClassListActivity.class);
                    intent.putExtra("orid",xbResource.getOrid());
                }else {
                    dealOpenClass(context, xbResource);
                }
                break;
            case XbResourceType.XBRESTYPE_AD :
                // Ads build and start their own WebAct intent. On failure they show a browser-open
                // message instead of the generic message used by the final block.
                intent = new Intent(context, WebAct.class);
                intent.putExtra("title", xbResource.getName());
                intent.putExtra("jsEnabled", true);
                intent.putExtra("finishAni", 5);
                intent.putExtra("url", xbResource.getWebOpenUrl());
                intent.putExtra("titleColor", 0xFF506FA5);
                if(!(context instanceof Activity)){
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                }catch(ActivityNotFoundException e){
                    Toast.makeText(context, "浏览器打开失败！", Toast.LENGTH_SHORT).show();
                }
                // 已在此处启动，不再重复启动
                intent = null;
                break;
            default:
                // Any normal type without a case, such as plain XBRESTYPE_ERGE, XBRESTYPE_IMAGE or
                // XBRESTYPE_TEXT, shows this message and opens nothing.
                Toast.makeText(context, "该内容故事无法打开~", Toast.LENGTH_SHORT).show();
                break;

        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if(intent != null) {
            if(!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            }catch(ActivityNotFoundException e){
                Toast.makeText(context, context.getString(R.string.toast_super_tip), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Opens one parent-class item. The item must have base type XBRESTYPE_CLASS and be a
     * ParentClassBean, otherwise an error message is shown. A paid item with no login prompts a
     * login. A price of exactly 0 goes straight to the external link. Any other price, including a
     * negative one or a paid item with the user logged in, fetches open-class data first. That
     * data decides between the link and the purchase screen.
     */
    public static void dealOpenClass(final Context context,XbResource xbResource){
        if(getBaseType(xbResource.getResType()) == XBRESTYPE_CLASS && xbResource instanceof ParentClassBean){
            if(xbResource.getSprice() > 0 && !Manager.accountInfo.isLogin()){
                if(context instanceof Activity) {
                    // Login can only be started from an Activity. Any other context gets a message
                    // instead.
                    doLogin((Activity)context);
                }else{
                    MiguToast.showToast(context,"该资源为收费内容，请登录后查看是否有权限查看...");
                }

            }else if(xbResource.getSprice() == 0){
                startMoreLink(context,xbResource);

            }else{
                final ParentClassBean parentClassBean = (ParentClassBean)xbResource;
                final ArrayList<Object> data = new ArrayList<>();
                Handler handler = null;
                // The handler exists only when this is called on the main thread. Otherwise it
                // stays null, and the non-Activity failure message below is never shown.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // The no-argument Handler binds to the current looper, which is the main one
                    // here, so messages sent from the pool task are shown on the main thread.
                    handler = new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            if(msg.what ==MSG_SHOW_TOAST){
                                MiguToast.showToast(context,(String) msg.obj);
                            }
                            super.handleMessage(msg);
                        }
                    };
                }
                final Handler finalHandler1 = handler;
                ManagerInterface.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // getOpenClassData fills data, and its first element is then cast to
                        // SpecialBean. The response code is used only to choose the failure
                        // message.
                        ResponseMessage rm = ResourceService.getOpenClassData(parentClassBean,data);
                        final int  code = HttpClient.analyzeResponseResult(rm);
                        if(null != data && data.size()>0){
                            SpecialBean specialBean = (SpecialBean) data.get(0);
                            // The package's state, orid, name, price and old price are copied onto
                            // the class bean, so both the link screen and the purchase screen
                            // receive them.
                            parentClassBean.setSpecialState(specialBean.getState());
                            parentClassBean.setSpecialOrid(specialBean.getOrid());
                            parentClassBean.setSpecialName(specialBean.getName());
                            parentClassBean.setSpecialPrice(specialBean.getSprice());
                            parentClassBean.setSpecialTotalPrice(specialBean.getOldPrice());
                            // Only states 1 and 4 open the content directly. Every other state
                            // sends the user to the purchase screen with both beans.
                            if(parentClassBean.getSpecialState() ==1|| parentClassBean.getSpecialState()==4){
                                startMoreLink(context,parentClassBean);
                            }else{
                                Intent intent = new Intent(context, ClassBuyActivity.class);
                                intent.putExtra("classBean",parentClassBean);
                                intent.putExtra("special",specialBean);
                                if(!(context instanceof Activity)){
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                context.startActivity(intent);
                            }
                        }else if(context instanceof Activity){
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 0 表示网络请求失败
                                    String msg = code == 0 ? "网络连接异常，请检测一下网络..." : context.getString(R.string.toast_super_tip);
                                    // A code of 0 shows the network message. Any other code shows
                                    // the generic toast_super_tip string.
                                    MiguToast.showToast(context,msg);
                                }
                            });

                        }else{
                            // This builds the same message as the Activity branch, but delivers it
                            // through the main-thread handler, because a plain context has no
                            // runOnUiThread.
                            final String msg = code == 0 ? "网络连接异常，请检测一下网络..." : context.getString(R.string.toast_super_tip);
                            // With no handler, which happens when the call came from another
                            // thread, the message is dropped.
                            if(finalHandler1 != null)
                             finalHandler1.obtainMessage(MSG_SHOW_TOAST,msg).sendToTarget();
                        }
                    }
                });
            }


        }else{
            Toast.makeText(context, "参数错误，请联系客服~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the SSO login on the Activity's UI thread. Both the AuthnHelper and the Handler that
     * receives its results are created there.
     */
    public static void doLogin(Activity activity){
        activity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // 创建对象并传入上下文
                final AuthnHelper authnHelper = new AuthnHelper(activity);
                // The Handler is created inside the UI-thread Runnable, so SSO callbacks arrive on
                // the main looper. Messages that doMiguSSOHandler does not consume fall through to
                // default handling.
                Handler mHandlerSSO = new Handler() {
                    public void handleMessage(Message msg) {
                        boolean isDo = UserService.doMiguSSOHandler(msg, authnHelper, activity);
                        if (!isDo) {
                            super.handleMessage(msg);
                        }
                    }
                };
                UserService.getInstance().doMiguSSO(authnHelper, mHandlerSSO);
            }
        });
    }

    /**
     * This is the message code that dealOpenClass's handler matches to show a toast.
     */
    private final static int MSG_SHOW_TOAST = 1;
    /**
     * Requests the link details for one resource into an ExternalLinkUtils object. On success it
     * opens WebAct with the returned title and URL and attaches the utils object for sharing. The
     * request and the launch both happen inside the pool task. FLAG_ACTIVITY_NEW_TASK is always
     * added because the context can be of any kind. A failure shows a message only when the
     * context is an Activity.
     */
    public static void startMoreLink(final Context context,XbResource xbResource){
        final Context linkContext = context;
        final ExternalLinkUtils externalLinkUtils = new ExternalLinkUtils();
        final String orid = xbResource.getOrid();
        final int resType = xbResource.getResType();
        // The base type is taken from the raw code without checkOldType. An old class code 22
        // (0x16) gives base 0x10 here, not XBRESTYPE_CLASS, so only new-style codes get
        // usePageTitle.
        final int baseType = getBaseType(resType);
        ManagerInterface.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ResponseMessage rm = ResourceService.moreLink(orid, resType, 0, externalLinkUtils);
                final int  code = HttpClient.analyzeResponseResult(rm);
                // 1 表示请求成功
                if(code == ResponseMessage.ANALYZE_RESULT_OK) {
                    Intent intent = new Intent(linkContext, WebAct.class);
                    intent.putExtra("title", externalLinkUtils.getShareTitle());
                    intent.putExtra("jsEnabled", true);
                    intent.putExtra("finishAni", 5);
                    intent.putExtra("url", externalLinkUtils.getLinkUrl());
                    intent.putExtra("titleColor", 0xFF506FA5);
                    // When sharing is on but the server gave no share icon, the resource's
                    // thumbnail URL is used. This is set before the utils object is attached to
                    // the intent.
                    if(externalLinkUtils.getIsShare().equals("1")
                            && (externalLinkUtils.getShareIcon() == null
                            || externalLinkUtils.getShareIcon().equals(""))){
                        externalLinkUtils.setShareIcon(xbResource.getThumbUrl(false));
                    }
                    //父母课堂需要使用页面标题
                    if(baseType == XBRESTYPE_CLASS){
                        intent.putExtra("usePageTitle", true);
                    }
                    intent.putExtra("linkUtils", externalLinkUtils);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    linkContext.startActivity(intent);

                }else if(context instanceof Activity){
                    Activity act = (Activity)context;
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MiguToast.showToast(context,"网络连接失败，请检查网络……");
                        }
                    });

                }

            }
        });

    }


    /**
     * Chooses a player by the bean's play type. Normal streams and web-based types both first send
     * the stop action to this app's music service, so audio does not keep playing under the video.
     * Only the stream player receives xbresType and orid. Callers in this class pass -1 and null.
     * Any other play type shows an unsupported-video message.
     */
    public static void startVideo(Context context, XbResource xbResource, int xbresType, String orid){
        if(xbResource.getVideoPlayType() == XbResource.VIDEO_PLAYTYPE_NORMAL) {
            Intent intent = new Intent("com.lorvobex.migu.musicservice.action.STOP");
            // setPackage limits the stop action to this app's own package, so no other app's
            // service receives it.
            intent.setPackage(context.getPackageName());
            context.startService(intent);
            VideoPlayStreamActivity.startCurActivity(context, xbResource.getResType(), xbResource.getOrid(), xbResource.getName(), xbresType, orid);
        }else if(xbResource.getVideoPlayType() == XbResource.VIDEO_PLAYTYPE_YOUKU || xbResource.getVideoPlayType() == XbResource.VIDEO_PLAYTYPE_WEB) {
            Intent intent = new Intent("com.lorvobex.migu.musicservice.action.STOP");
            intent.setPackage(context.getPackageName());
            context.startService(intent);
            VideoPlayWebActivity.startCurActivity(context, xbResource.getResType(), xbResource.getOrid(), xbResource.getName());
        }else{
            Toast.makeText(context, "当前版本不支持该类型视频", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Wraps a caller-supplied list in a new album with a fixed name and starts playback at
     * position. The orid is a random UUID with its dashes removed, which leaves 32 hex characters,
     * so each call creates a distinct album id.
     */
    public static void startTingTingActivity(Context context,int albumType, ArrayList<AudioBean> audios, int position){
        AudioAlbum audioAlbum = new AudioAlbum(albumType);
        audioAlbum.setName("搜索列表");
        audioAlbum.setOrid(UUID.randomUUID().toString().replace("-",""));
        audioAlbum.setAudios(audios);
        TingPlayAct.startPlay(audioAlbum,position,context,false,true);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only when the context is not an Activity, as in the other
     * launchers.
     */
    public static void startXingbiAct(Context context){
        Intent intent = new Intent(context,XingbiAct.class);
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Always opens the group detail screen for one fixed group orid.
     */
    public static void openActivitys(Context context){
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("com.lorvobex.group.activity.INTENT_GROUPID", "74458a07325a45889aa22d7094d39bdf");
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    //旧版资源类型，用于新老版本兼容
    public static class OldType{
        /**
         * These codes run consecutively from 0 to 22, and checkOldType maps each of them. Any
         * value in that range is treated as old, including XBRESTYPE_DEFAULT (0), which becomes
         * XBRESTYPE_IMAGE.
         */
        public  static final int XBRESTYPE_IMG = 0;//图片
        public  static final int XBRESTYPE_XINGBOOK = 1;//绘本
        public  static final int XBRESTYPE_XINGGOODS = 2;//商品
        public  static final int XBRESTYPE_GROUP = 3;//圈子
        public  static final int XBRESTYPE_TOPIC = 4;//话题
        public  static final int XBRESTYPE_XINGTINGTING = 5;//星听听
        public  static final int XBRESTYPE_XINGVIDEO = 6;//影院
        public  static final int XBRESTYPE_XINGCINEMA = 7;//影院电影
        public  static final int XBRESTYPE_XINGCOURSE = 8;//课程
        public  static final int XBRESTYPE_XINGBAIKE = 9;//百科
        public  static final int XBRESTYPE_TINGSERIAL = 10;//听听连载
        public  static final int XBRESTYPE_CHANGELINE = 11;//彩蛋跳转
        public  static final int XBRESTYPE_STRESS = 12;//语录情绪
        public  static final int XBRESTYPE_WEB = 13;//网页
        public  static final int XBRESTYPE_ACTIVITY = 14;//活动
        public  static final int XBRESTYPE_XINGBOOKSERIES = 15;//绘本系列
        public  static final int XBRESTYPE_BABYMUSIC = 16;//宝宝音乐
        public  static final int XBRESTYPE_LISTENSTORY = 17;//睡前故事
        public  static final int XBRESTYPE_BABYMUSICALBUM = 18;//宝宝音乐类别
        public  static final int XBRESTYPE_LISTENSTORYALBUM = 19;//睡前故事类别
        public  static final int XBRESTYPE_PICTUREAUDIO=20;           //图文识别
        public  static final int XBRESTYPE_SPECIAL = 21; //包月包
        public  static final int XBRESTYPE_CLASS = 22; //父母课堂
    }

    public static int getSeriesType(int type){
        // Converts an old code, then sets the series bit; for example, old code 1 gives 0x30 |
        // 0x8000 = 0x8030.
        return XBRESTYPE_MARK_SERIES | checkOldType(type);
    }

    /**
     * Values outside 0 to 22 are returned unchanged, which is how new-style codes pass through.
     * Several old codes become series codes; for example, 7 becomes 0x8060 and 19 becomes 0x8050.
     */
    public static int checkOldType(int oldType){
        int newType = oldType;
        //线上原始的（之前）的资源类型
        switch (oldType){
            case OldType.XBRESTYPE_IMG:
                newType = XBRESTYPE_IMAGE;
                break;
            case OldType.XBRESTYPE_XINGBOOK:
                newType = XBRESTYPE_XINGBOOK;
                break;
            case OldType.XBRESTYPE_XINGGOODS:
                newType = XBRESTYPE_GOODS;
                break;
            case OldType.XBRESTYPE_GROUP:
                newType = XBRESTYPE_GROUP;
                break;
            case OldType.XBRESTYPE_TOPIC:
                newType = XBRESTYPE_TOPIC;
                break;
            case OldType.XBRESTYPE_XINGTINGTING:
                newType = XBRESTYPE_TINGTING;
                break;
            case OldType.XBRESTYPE_XINGVIDEO:
                newType = XBRESTYPE_VIDEO;
                break;
            case OldType.XBRESTYPE_XINGCINEMA:
                newType = XBRESTYPE_VIDEO | XBRESTYPE_MARK_SERIES;
                break;
            case OldType.XBRESTYPE_XINGCOURSE:
                newType = XBRESTYPE_COURSE;
                break;
            case OldType.XBRESTYPE_XINGBAIKE:
                newType = XBRESTYPE_BAIKE;
                break;
            case OldType.XBRESTYPE_TINGSERIAL:
                newType = XBRESTYPE_TINGTING | XBRESTYPE_MARK_SERIES;
                break;
            case OldType.XBRESTYPE_CHANGELINE:
                newType = XBRESTYPE_TEXT_RETURN;
                break;
            case OldType.XBRESTYPE_STRESS:
                newType = XBRESTYPE_TEXT_STRESS;
                break;
            case OldType.XBRESTYPE_WEB:
                newType = XBRESTYPE_WEB;
                break;
            case OldType.XBRESTYPE_ACTIVITY:
                newType = XBRESTYPE_ACTIVITIES;
                break;
            case OldType.XBRESTYPE_XINGBOOKSERIES:
                newType = XBRESTYPE_XINGBOOK | XBRESTYPE_MARK_SERIES;
                break;
            case OldType.XBRESTYPE_BABYMUSIC:
                newType = XBRESTYPE_ERGE_NORMAL;
                break;
            case OldType.XBRESTYPE_LISTENSTORY:
                newType = XBRESTYPE_TINGTING;
                break;
            case OldType.XBRESTYPE_BABYMUSICALBUM:
                newType = XBRESTYPE_ERGE_NORMAL|XBRESTYPE_MARK_SERIES;
                break;
            case OldType.XBRESTYPE_LISTENSTORYALBUM:
                newType = XBRESTYPE_TINGTING|XBRESTYPE_MARK_SERIES;
                break;
            case OldType.XBRESTYPE_PICTUREAUDIO:
                newType = XBRESTYPE_HUIBEN;
                break;
            case OldType.XBRESTYPE_SPECIAL:
                newType = XBRESTYPE_SPECIAL;
                break;
            case OldType.XBRESTYPE_CLASS:
                newType = XBRESTYPE_CLASS;
                break;

        }
        return newType;
    }

    /**
     * Returns an empty bean for a type code so that parsed data can be filled in. For single story
     * books, isNetData chooses between the store bean and the shelf bean. A non-series code with
     * no bean class returns null, so callers must check for null.
     */
    public static XbResource getResourceBean(int resType,boolean isNetData){
        int oldType = resType;
        resType = checkOldType(oldType);
        // 判断是否是系列
        boolean isSeries = isSeriesType(resType);
        // The switch uses the base type, so subtypes share their category's case: 0x41 and 0x42
        // both create AudioBean or AudioAlbum under XBRESTYPE_ERGE.
        int type = getBaseType(resType);
        int childType = getChildType(resType);
        XbResource xbResource = null;
        switch (type){
            case XBRESTYPE_IMAGE :
                break;
            case XBRESTYPE_XINGBOOK :
                if(isSeries){
                    xbResource = new XingBookSeries();
                }else if(isNetData){
                    xbResource = new XingBookStoreBean(resType);
                }else{
                    xbResource = new XingBookShelfBean(resType);
                }
                break;
            case XBRESTYPE_ERGE :
                if(isSeries){
                    xbResource = new AudioAlbum(resType);
                }else{
                    xbResource = new AudioBean(resType);
                }
                break;
            case XBRESTYPE_TINGTING:
                if(isSeries){
                    xbResource = new AudioAlbum(resType);
                }else{
                    xbResource = new AudioBean(resType);
                }
                break;
            case XBRESTYPE_VIDEO :
                if(isSeries){
                    xbResource = new XbResourceSeries(resType);
                }else{
                    // A single video bean gets only the child bits; for example, 0x61 gives
                    // VideoBean(1) and plain 0x60 gives VideoBean(0).
                    xbResource = new VideoBean(childType);
                }
                break;
            case XBRESTYPE_HUIBEN :
                if(isSeries){
                    // A picture-book series is built as a Topic.
                    xbResource = new Topic();
                }else{
                    xbResource = new HuibenBean(resType);
                }
                break;
            case XBRESTYPE_TEXT :
                break;
            case XBRESTYPE_GOODS :
                break;
            case XBRESTYPE_GROUP :
                xbResource = new Group();
                break;
            case XBRESTYPE_TOPIC :
                xbResource = new Topic();
                break;
            case XBRESTYPE_BAIKE :
                xbResource = new BaikeBean(resType);
                break;
            case XBRESTYPE_WEB :
                xbResource = new WebBean(resType);
                break;
            case XBRESTYPE_COURSE:
                break;
            case XBRESTYPE_ACTIVITIES :
                xbResource = new HuodongBean(resType);
                break;
            case XBRESTYPE_AD :
                xbResource = new AdBean(resType);
                break;
            case XBRESTYPE_SPECIAL:
                xbResource = new SpecialBean(resType);
                break;
            case XBRESTYPE_CLASS:
                xbResource = new ParentClassBean(resType);
                break;
        }
        // 如果是系列，则默认生成XbResourceSeries对象
        if(isSeries && xbResource == null){
            // This fallback covers series codes that get no bean above, such as image, text, goods
            // or course series, and series codes with no case at all.
            xbResource = new XbResourceSeries(resType);
        }
        return xbResource;
    }

    /**
     * This tests only the 0x8000 bit, so mixed codes (0xC000) and -1 also count as series.
     */
    public static boolean isSeriesType(int type){
        return (type & XBRESTYPE_MARK_SERIES) == XBRESTYPE_MARK_SERIES;
    }

    public static int getNormalType(int type){
        // For example, 0x8062 gives 0x62. No old-code conversion is done here.
        return type & XBRESTYPE_MARK_NORMAL;
    }

    //资源类型大类
    public static int getBaseType(int type){
        // For example, 0x8062 gives 0x60, and XBRESTYPE_EXTERN_LINK 0xE1 gives 0xE0, the same as
        // XBRESTYPE_WEB.
        return type & XBRESTYPE_MARK_BASE;
    }
    //资源类型小类
    public static int getChildType(int type){
        // For example, 0x62 gives 2. A base code such as 0x60 gives 0.
        return type & XBRESTYPE_MARK_CHILD;
    }

    /**
     * Compares the raw type exactly, with no conversion or masking. Series codes, old codes and
     * XBRESTYPE_ERGE_VIDEO therefore return -1. The lookups go through the caller's
     * DatabaseHelper.
     */
    public static int getDownstate(DatabaseHelper helper,int type,String orid){
        int result = -1;
        if(type == XBRESTYPE_XINGBOOK)
            result = helper.getShelfBookDownState(orid);
        else if(type == XBRESTYPE_ERGE)
            result = helper.getLocalAudiodownState(orid,type);
        else if(type == XBRESTYPE_ERGE_NORMAL)
            result = helper.getLocalAudiodownState(orid,type);
        else if(type == XBRESTYPE_TINGTING)
            result = helper.getLocalAudiodownState(orid,type);
        return result;
    }

    public static boolean sameBaseType(int type1,int type2){
        // Old codes are not converted here, so 5 (base 0) and 0x50 do not match, while 0x41 and
        // 0x42 do.
        return getBaseType(type1) == getBaseType(type2);
    }

    public static boolean isInclude(int parentType,int childType){
        // getBaseType never keeps the series bit. This is therefore true only when parentType is a
        // plain base code and childType is a non-series code in that category. For example,
        // isInclude(0x60, 0x62) is true, but isInclude(0x8060, 0x8062) is false.
        return (isSeriesType(parentType) == isSeriesType(childType)) && (parentType == getBaseType(childType));
    }

    public static int getMixedType(int type){
        // For example, 0x30 becomes 0xC030. getNormalType still gives 0x30, and isSeriesType
        // becomes true.
        return XBRESTYPE_MARK_MIXED | type;
    }
}
