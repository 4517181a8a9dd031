/*
 * Carries the outcome of one server request: the HTTP-style status code given at construction,
 * plus the result code, user id, did and sid read from an XML element's attributes in setResult.
 * The result codes below are the values callers compare getResult() against. setResult also keeps
 * the app-wide identity in step, because a non-null sid differing from the one Manager holds
 * replaces it. The message, obj and uuidTag slots are filled by callers through their setters and
 * are not touched by setResult.
 */
package com.lorvobex.park.net;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.common.Manager;

import org.xml.sax.Attributes;

/**
 * 响应结果数据
 */
public class ResponseMessage {

    // 请求成功
    public static final int RESULT_OK = 0;
    // 错误的请求
    public static final int RESULT_BAD_REQUEST = 102;
    // 未授权
    public static final int RESULT_UNAUTHORIZED = 103;
    // 参数无效
    public static final int RESULT_PARAM_INVALID = 1006;
    // 没有登录
    public static final int RESULT_UNLOGIN = 2004;
    // 本设备上限
    public static final int RESULT_DEVICE_UPPERLIMIT = 2016;
    // 未注册
    public static final int RESULT_UNREG = 2024;
    // 余额不足
    public static final int RESULT_INSUFFICIENT = 2030;
    // 已上架
    public static final int RESULT_HASLOAD_SERIAL = 7007;
    public static final int RESULT_NO_BOOK = 4007;
    // 已上架
    public static final int RESULT_HASLOAD_CINEMAVIDEO = 7009;
    // 已上架
    public static final int RESULT_HASLOAD_BOOK = 4006;
    // 已上架
    public static final int RESULT_HASLOAD_COURSE = 8002;
    // 上报阅读记录更新失败
    public static final int RESULT_READLOG_UPDATE_FAILED = 5000;
    // 未知错误
    public static final int RESULT_UNKOWN_ERROR = -1;

    /**
     * Analysis outcome codes, a separate set from the RESULT_ codes; ANALYZE_RESULT_ERROR and
     * RESULT_OK are both 0, so a value must only be compared with constants from its own set.
     */
    public static final int ANALYZE_RESULT_ERROR = 0;
    public static final int ANALYZE_RESULT_OK = 1;
    public static final int ANALYZE_RESULT_FAILED = 2;
    public static final int ANALYZE_RESULT_CACHE_OK = 3;

    /**
     * Fixed user-facing text for a failed network load.
     */
    public static final String NET_ERROR_USECACHE_TOAST = "网络数据加载失败，请稍后再试！";

    /**
     * Guidance texts shown when an entered card number is of the wrong card type, one per type,
     * and, in the last one, when its state is wrong.
     */
    public static final String CARD_TYPEERROR_COURSECARD_USEINFO = "·您输入的卡号为“课程卡”卡号，请返回主界面，依次进入>>『乐园（顶部中间选项）』>>『故事课』>>『兑换』，进行课程兑换！\n·如有疑问请咨询客服（QQ：10001000、电话：400-000-0000）";
    public static final String CARD_TYPEERROR_XINGCARD_USEINFO = "·您输入的卡号为“故事卡”卡号，请返回主界面，依次进入>>『我』>>『余额』>>『故事卡充值』，进行充值！\n·如有疑问请咨询客服（QQ：10001000、电话：400-000-0000）";
    public static final String CARD_TYPEERROR_MEMBERCARD_USEINFO = "·您输入的卡号为“会员卡”卡号，请返回主界面，依次进入>>『我』>>『会员』>>『会员卡激活』，进行激活！\n·如有疑问请咨询客服（QQ：10001000、电话：400-000-0000）";
    public static final String CARD_STATEERROR_INFO = "·您输入的卡号状态有误，请提供卡号给客服进行处理（QQ：10001000、电话：400-000-0000）";

    /**
     * Starts as RESULT_BAD_REQUEST, so a response whose setResult never ran, or ran with null
     * attributes, reads as a bad request rather than success.
     */
    private int result = RESULT_BAD_REQUEST;
    private long uid = 0;
    private String did = null;
    private String sid = null;
    private String message = null;
    private int statusCode = 0;
    private Object obj = null;

    private String uuidTag = null;

    public ResponseMessage(final int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Null attributes leave every field at its default; a missing or unparsable "result" falls
     * back to RESULT_BAD_REQUEST and "uid" to 0, as passed to StringUtil.
     */
    public void setResult(final Attributes attr) {
        if (null != attr) {
            result = StringUtil.toInt(attr.getValue("result"), RESULT_BAD_REQUEST);
            uid = StringUtil.toLong(attr.getValue("uid"), 0);
            did = attr.getValue("did");
            sid = attr.getValue("sid");
            // Only a sid present in the response and different from the stored one is written back
            // to the shared identity.
            if (null != sid) {
                String nsid = Manager.getIdentify().getSid();
                if (!sid.equals(nsid)) {
                    Manager.getIdentify().setSid(sid);
                }
            }
        }
    }

    public void setMessage(final String msg) {
        message = msg;
    }

    public int getResult() {
        return result;
    }

    public long getUid() {
        return uid;
    }

    public String getDid() {
        return did;
    }

    public String getSid() {
        return sid;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(final Object obj) {
        this.obj = obj;
    }

    public String getUuidTag() {
        return uuidTag;
    }

    public void setUuidTag(String uuidTag) {
        this.uuidTag = uuidTag;
    }
}
