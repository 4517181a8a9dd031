/*
 * Holds one billing response: descriptions, a verification type from the four VERIFY_TYPE
 * constants, and result codes and URLs for the verify, submit and order steps. All fields are
 * public and unchecked.
 */
package com.lorvobex.park.bean;

public class RdoInfo {
	public static final int VERIFY_TYPE_SMS = 0;      //0：短信验证
	public static final int VERIFY_TYPE_WAP_NO_PIC = 1;   //1：基于wap的验证，没图片验证码
	public static final int VERIFY_TYPE_WAP_SEL_PIC = 2;   //2：基于wap的验证，选择图片验证码
	public static final int VERIFY_TYPE_WAP_IPT_PIC = 3;   //3：基于wap的验证，接口输入图片验证码
	
	public String businessDesc;      //计费描述（仅参考，具体以RDO页描述为准）
	public String priceDesc;         //价格描述（仅参考，具体以RDO页描述为准）
	public int verifType;          //0：短信验证；1：基于wap的验证，没图片验证码
	public int verifyResultCode;       //和“verifType”关联，如“verifType=0”，响应接口“getSMSVerifyCode”，返回验证码图片url地址；如“verifType=1”，此参数无效
	public String verifyCodeUrl;
	public int submitResultCode;
	public String submitUrl;
	public int orderResultCode;
	public String getSMSVerifyCodeUrl;     //当“verifType=0”，响应“getSMSVerifyCode”接口，返回短信验证码url地址，作为下发短信和校验短信的请求地址
}
