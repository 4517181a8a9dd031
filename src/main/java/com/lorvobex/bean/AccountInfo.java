/*
 * Holds the signed-in user's profile: identity, phone and email binding states, balance, child
 * details, share quota and the parent and child head images. Head images load lazily: each getter
 * calls loadHeadBitmap only while its cache is empty, which decodes the saved file or falls back
 * to a bundled default, rounds it and recycles the image it replaces. Birthdays and the last-share
 * day are packed as year*10000 + month*100 + day integers, read by the date formatters and
 * checkShareBookCount. Static name formatters turn tagged raw user names into display text, and
 * setSuberId keeps the shared identity's uid in step.
 */
package com.lorvobex.bean;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvobex.common.Constant;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

public class AccountInfo {

	public static final int UNBOUND	= 0;
	public static final int BOUND	= 1;

	public static final int RETURN_TYPE_INT = 3;
	
	public static final String DEFAULT_STRING			= "-";

	/**
	 * '#' separates a third-party tag from the rest of a user name; a '#' after the first
	 * character marks the name as third-party.
	 */
	public static final char UNAME_SNS_TAG 		= '#';
	public static final String UNAME_QQ_TAG 	= "qq#";
	public static final String UNAME_SINA_TAG	= "sa#";
	public static final String UNAME_WEIXIN_TAG	= "wx#";
	public static final String UNAME_MIGU_TAG	= "mg#";
	
	public static final int USER_PARENT = 0;
	public static final int USER_CHILD = 1;

	public static final int USERSTATE_ANON = 0;
	public static final int USERSTATE_REGISTERED = 1;
	
	public static final int GENDER_UNKOWN = 0;
	public static final int GENDER_BOY = 1;
	public static final int GENDER_GIRL = 2;
	
	/**
	 * Results of checkShareBookCount: 1 means a share is still open today, 0 means today's share
	 * is used, -1 means the total quota is used up.
	 */
	public static final int SHARE_BOOK_HAS_CHANGE_TODAY 	= 1;
	public static final int SHARE_BOOK_NO_CHANCE_TODAY		= 0;
	public static final int SHARE_BOOK_NO_CHANCE_FOREVER	= -1;

	public int currentUserRole 				= USER_PARENT;

	// 用户基本信息
	private long suberId;
	public String userName 			= null;// 用户名
	public int userState 			= USERSTATE_ANON;		// 注册状态
	public String pwd 				= null;// 密码
	public String baohuPwd			= null;
	public String mdn 				= null;// 手机号
	/**
	 * mdnState and emailState hold UNBOUND or BOUND; isComplete needs both to be bound.
	 */
	public int mdnState 			= UNBOUND;
	public String email 			= null;// 邮箱
	public int emailState 			= UNBOUND;

	/**
	 * Held in hundredths, so 1205 formats as "12.05元" in getBalanceStr.
	 */
	public int balance;
	public int point;
	public int grade;

	/**
	 * Packed as year*10000 + month*100 + day; 0 means not set and makes the formatters use their
	 * defaults.
	 */
	public int birthday 			= 0;
	public int parentGender			= GENDER_UNKOWN;
	public int childGender			= GENDER_UNKOWN;
	public String childName			= null;

	/**
	 * Set only when a saved head file decodes; the bundled default never sets them, and nothing
	 * here resets them.
	 */
	public boolean hasParentHead	= false;
	public boolean hasChildHead		= false;
	
	public boolean hasNewGift 		= false;
	public int bookNum 				= 0;
	public long memberOverdue 		= 0L;

	public long inviterId			= 0;
	public String inviterName		= null;
	
	public String friendInfo 		= null;
	
	public String payMsisdn			= null;
	
	/**
	 * shareBookCount is compared against shareBookTotalCount, and shareBooklast holds the packed
	 * day of the last share.
	 */
	public int shareBookCount		= 0;
	public int shareBookTotalCount	= 0;
	public int shareBooklast		= 0;

	public String userIcon_detail_parent = null;
	public String userIcon_detail_child = null;

	/**
	 * Cached rounded heads; loadHeadBitmap recycles the previous one before replacing it, while
	 * the plain setters do not.
	 */
	private Bitmap parentHeadBitmap;
	private Bitmap childHeadBitmap;

	/**
	 * Reads PATH_USER_ICON plus "c.jpg" or "p.jpg"; when that decode yields null the bundled
	 * default drawable is used and the has-head flag is left alone.
	 */
	public void loadHeadBitmap(boolean child, Resources resources) {
		Bitmap bm = decodeHeadBitmap(new StringBuilder(Constant.PATH_USER_ICON)
			.append(child ? "c.jpg" : "p.jpg").toString());
		
		if (bm == null) {
			if (child) {
				bm = Manager.decodeBitmap(resources, R.drawable.user_head_default_child);
			} else {
				bm = Manager.decodeBitmap(resources, R.drawable.user_head_default_parent);
			}
		} else {
			if (child) {
				hasChildHead = true;
			} else {
				hasParentHead = true;
			}
		};
		
		// If even the default is null or has zero width, the cached image stays unchanged.
		if (bm != null && bm.getWidth() > 0) {
			Bitmap head = ImageHelper.getRoundedCornerBitmap(bm, 164.0f/2, 164, true);
			
			// When rounding returns null the unrounded image is kept; otherwise the source is
			// recycled because only the rounded copy is cached.
			if (head == null) {
				head = bm;
			} else {
				bm.recycle();
			}
			
			// The old cached bitmap is recycled before the swap, so anyone still holding it must
			// not draw it afterwards.
			if (child) {
				if (childHeadBitmap != null && !childHeadBitmap.isRecycled()) {
					childHeadBitmap.recycle();
				}
				
				childHeadBitmap = head;
			} else {
				if (parentHeadBitmap != null && !parentHeadBitmap.isRecycled()) {
					parentHeadBitmap.recycle();
				}
				
				parentHeadBitmap = head;
			}
		}
	};
	
    public String getBalanceStr() {
		StringBuilder sb = new StringBuilder();
		sb.append(balance / 100).append('.');
		int fen = balance % 100;
		if (fen < 10) {
			sb.append(0);
		}
		sb.append(fen).append("元");

		return sb.toString();
	}
    
	public String getParentGenderStr() {
		String sex;

		if (parentGender == GENDER_BOY) {
			sex = "星爸";
		} else if (parentGender == GENDER_GIRL) {
			sex = "星妈";
		} else {
			sex = "未设置";
		}
		
		return sex;
	}
	
	public String getChildGenderStr() {
		String sex;

		if (childGender == GENDER_BOY) {
			sex = "男孩";
		} else if (childGender == GENDER_GIRL) {
			sex = "女孩";
		} else {
			sex = "未设置";
		}

		return sex;
	}
	
	public String getChildName() {
		return (childName==null || childName.isEmpty()) ? "故事" : childName;
	}
	
	/**
	 * Builds a gender word, '-', then an age; a birthday of 0 shows the fixed default "3岁".
	 */
	public String getChildInfoStr() {
		StringBuilder sb = new StringBuilder();
		
		if (childGender == GENDER_BOY) {
			sb.append("男宝");
		} else if (childGender == GENDER_GIRL) {
			sb.append("女宝");
		} else {
			sb.append("宝宝");
		}
		
		sb.append('-');
		
		if (birthday == 0) {
			sb.append("3岁");
		} else {
			int year = birthday;
			int b_year = year / 10000;
			year %= 10000;
			
			int b_month = year / 100;
			int b_day = year % 100;
			
			Calendar self = Calendar.getInstance();
			int s_year = self.get(Calendar.YEAR);
			int s_month = self.get(Calendar.MONTH) + 1;
			int s_day = self.get(Calendar.DAY_OF_MONTH);
			
			int y = s_year - b_year;
			int m = s_month - b_month;
			int d = s_day - b_day;
			
			// Borrows a year when the birth month is still ahead, or it is the birth month and the
			// day is still ahead.
			if (m < 0 || ((m == 0) && d < 0)) {
				m += 12;
				--y;
			}
			
			// Borrows the length of the previous month, with February at 28 days, or 29 in leap
			// years (every fourth year, but centuries only when divisible by 400).
			if (d < 0) {
				--m;
				
				if (--s_month == 0) {
					s_month = 12;
				}
				
				int days = 31;
				switch (s_month) {
				case 2:
					days = 28;
					if (s_year % 100 == 0) {
						if (s_year % 400 == 0) {
							days = 29;
						}
					} else if (s_year % 4 == 0) {
						days = 29;
					}
					break;
				case 4:
				case 6:
				case 9:
				case 11:
					days = 30;
					break;
				}
				
				d += days;
			}
			
			// Under a year shows months, if any, then days, such as 3 months 4 days giving
			// "3个月4天". From one year up shows years and months; with zero months, days appear only
			// at exactly one year ("1岁零4天"), and zero months and days gives the birthday greeting.
			if (y <= 0) {
				if (m > 0) {
					sb.append(m).append("个月");
				}
				sb.append(d).append("天");
			} else {
				sb.append(y).append("岁");
				if (m > 0) {
					sb.append(m).append("个月");
				} else if (d > 0) {
					if (y <= 1) {
						sb.append("零").append(d).append("天");
					}
				} else {
					sb.append("生日快乐");
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Zero-pads month and day, so month 3 and day 7 give "<year>-03-07".
	 */
	public String getBirthdayStr() {

		if (birthday == 0) {
			return "未设置";
		}

		StringBuilder sb = new StringBuilder();
		int year = birthday;
		
		sb.append(year / 10000).append('-');
		year %= 10000;
		
		int month = year / 100;
		if (month < 10) {
			sb.append('0').append(month);
		} else {
			sb.append(month);
		}
		sb.append('-');
		int day = year % 100;
		if (day < 10) {
			sb.append('0').append(day);
		} else {
			sb.append(day);
		}
		
		return sb.toString();
	}

	public long getSuberId() {
		return suberId;
	}

	/**
	 * Only a real change is pushed to the shared identity's uid.
	 */
	public void setSuberId(long suberId) {
		if (this.suberId != suberId) {
			this.suberId = suberId;
			Manager.getIdentify().setUid(suberId);
		}
	}
	
	/**
	 * Requires a registered account, a name without the qq, sina or weixin prefix and without '#'
	 * after its first character (so "mg#" names fail too), and both email and phone bound.
	 */
	public boolean isComplete() {
		return userState != USERSTATE_ANON
				&& userName != null
				&& !userName.startsWith(UNAME_QQ_TAG)
				&& !userName.startsWith(UNAME_SINA_TAG)
				&& !userName.startsWith(UNAME_WEIXIN_TAG)
				&& userName.indexOf(UNAME_SNS_TAG) <= 0
				&& emailState != UNBOUND
				&& mdnState != UNBOUND;
	}
	
	/**
	 * Checks the total quota first, so once shareBookCount reaches shareBookTotalCount, or the
	 * total is 0, it returns -1 whatever the date; otherwise it compares today's packed day with
	 * shareBooklast.
	 */
	public int checkShareBookCount() {
		int count = 1;
		
		if (shareBookCount >= shareBookTotalCount) {
			count = -1;
		} else {
			Calendar c = Calendar.getInstance();
			int date = c.get(Calendar.YEAR) * 10000
			 + (c.get(Calendar.MONTH) + 1) * 100
			 + c.get(Calendar.DAY_OF_MONTH);
			
			if (date == shareBooklast) {
				count = 0;
			}
		}
		
		return count;
	}
	
	/**
	 * Decodes with the target density set to the screen dpi so the decoder scales the image;
	 * returns null if the file is missing or reading fails, since both exceptions are swallowed.
	 */
	private Bitmap decodeHeadBitmap(String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = Math.round(Manager.getScreenDpi(null)
			/ (Manager.getUiScaleX(null) / 480 * 164));
		options.inTargetDensity = Manager.getScreenDpi(null);
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inScaled = true;
		
		Bitmap bitmap = null;
		File file = new File(fileName);
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(fis, null, options);
				fis.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}

		return bitmap;
	}
	
	/**
	 * Expects exactly "parent,child" and must not be null; any other part count leaves both fields
	 * as they were.
	 */
	public void setUserIconDetail(String icon_detail) {
		String[] icon_array = icon_detail.split(",");
		if (icon_array.length == 2) {
			userIcon_detail_parent = icon_array[0];
			userIcon_detail_child = icon_array[1];
		}
	}
	
	// 显示给别人或显示在自己的地方的名字，如 %s,的TA
	public String getUserName() {
		return getUserName(userName);
	}
	
	// 原始名字
	public boolean hasUserDefinedUserName() {
		// False for null, empty, the "-" placeholder, or any name containing '#'.
		return ! (userName == null || "".equals(userName)||"-".equals(userName)|| userName.indexOf('#') != -1 ) ;
	}
	
	public boolean isLogin() {
		return userState == USERSTATE_REGISTERED;
	}
	
	/**
	 * Branch order matters: "mg#" is tested before the general '#' check, because "mg#..." has '#'
	 * at index 2 and would otherwise get the generic third-party text. A qq or weixin name of
	 * length 35 gets generic online text; other lengths show the rest of the name with a suffix.
	 */
	public static String getUserName(String userName) {
		
		String uname;
		
		if (userName == null || "".equals(userName)||"-".equals(userName)) {
			uname = "星爸星妈";
		} else if (userName.startsWith("qq#")) {
			if (userName.length() == 35) {
				uname = "QQ账号在线";
			} else {
				uname =  new StringBuilder(userName.substring("qq#".length(), userName.length()))
					.append("(QQ)").toString();
			}
		} else if (userName.startsWith("sa#")) {
			uname = "新浪账号在线";
		} else if (userName.startsWith("wx#")) {
			if (userName.length() == 35) {
				uname = "微信账号在线";
			} else {
				uname =  new StringBuilder(userName.substring(7, userName.length()))
					.append("(微信)").toString();
			}
		} else if (userName.startsWith("mg#")) {
			uname = userName.substring("mg#".length());
		} else if (userName.indexOf('#') > 0) {
			uname = "第三方账号在线";
		} else {
			uname = userName;
		}
		
		return uname;
	}
	
	// 显示给别的账户的名字，避免xxx@xxx.com
	public static String getOtherName(String userName) {
		String uname;
		
		if (userName == null || "".equals(userName)||"-".equals(userName)) {
			uname = "星爸星妈";
		} else if (userName.startsWith("qq#")) {
			if (userName.length() == 35) {
				uname = "QQ用户";
			} else {
				uname =  new StringBuilder(userName.substring("qq#".length(), userName.length()))
					.append("(QQ)").toString();
			}
		} else if (userName.startsWith("sa#")) {
			uname = "新浪用户";
		} else if (userName.startsWith("wx#")) {
			if (userName.length() == 35) {
				uname = "微信用户";
			} else {
				uname =  new StringBuilder(userName.substring(7, userName.length()))
					.append("(微信)").toString();
			}
		} else if (userName.indexOf('#') > 0) {
			uname = "第三方用户";
		} else {
			uname = userName;
		}
		
		return uname;
	}

	public interface OnHeadImageChangedListener {
		void OnHeadImageChanged();
	}

	/**
	 * Loads only while nothing is cached; an existing cached bitmap is returned as is.
	 */
	public Bitmap getParentHeadBitmap(Resources res) {
		if (parentHeadBitmap == null) {
			loadHeadBitmap(false, res);
		};
		return parentHeadBitmap;
	}

	public Bitmap getChildHeadBitmap(Resources res) {
		if (childHeadBitmap == null) {
			loadHeadBitmap(true, res);
		};
		return childHeadBitmap;
	}

	public void setParentHeadBitmap(Bitmap parentHeadBitmap) {
		this.parentHeadBitmap = parentHeadBitmap;
	}

	public void setChildHeadBitmap(Bitmap childHeadBitmap) {
		this.childHeadBitmap = childHeadBitmap;
	}

	/**
	 * Returns the cache without triggering a load, so the result may be null.
	 */
	public Bitmap getParentHeadBitmapCanNull() {
		return parentHeadBitmap;
	}

	public Bitmap getChildHeadBitmapCanNull() {
		return childHeadBitmap;
	}
	
}
