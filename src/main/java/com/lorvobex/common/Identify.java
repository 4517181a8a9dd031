/*
 * Keeps the app's user and device identity in one private SharedPreferences file. load() parses a
 * comma-joined record under "identify" into fields, or builds fresh device-derived values when the
 * record is missing or malformed; save() and several setters write the record back through
 * toString(). The same file also holds the member list with its check time, the minimum-version
 * pair, shipping address, guide flag, icon details and price type. load() must run after
 * construction and before the getters give stored values, and it ends by calling check() to fill
 * the model, OS and language strings.
 */
package com.lorvobex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.VIPMember;
import com.lorvobex.group.helper.JoinedGroup;
import com.lorvobex.park.helper.CollectedRes;
import com.lorvobex.park.helper.RecommendedRes;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.service.UserService;
import com.lorvobex.xingbook.helper.PurchasedXingBook;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class Identify {
    private Context context;
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private long uid = 0L;
    private String uname = "";
    private int mid = 0;
    private Version version;
    private int currentThemeId = 0;
    private int latestThemeId = 0;
    private String did = "";
    private String sid = "";
    private String key = "";
    private String imei = "";
    private int useCount = 0;
    private long lastOpen = 0l;
    private long lastClose = 0l;
    private String model = "";
    private String os = "";
    private String language = "";
    /**
     * Set when this instance is created, not when load() runs; save() copies it into lastOpen, so
     * lastOpen holds the start of the previous session once reloaded.
     */
    private long thisOpen = System.currentTimeMillis();
    private String mgs = "";
    private String usericon_detail_child = null;
    private String usericon_detail_parent = null;

    //apn
    private String apn;
    //最近检查的成员
    public int[] memberList;
    /**
     * Millis of the last setMemberList call; onUserChange resets it to 0 so the next
     * chackMemberInfo sees a different day and queries again.
     */
    public long memberChecktime = 0;
    //show guide
    private boolean showGuide = true;
    public String token;
    public long tokenTime;
    public String passid;
    public String shippingAddress;
    private int deviceOsCode;

    /**
     * Only wires up the preferences file and static version data; stored values stay at their
     * defaults until load() is called. The one editor is shared by every write, and each write
     * commits synchronously.
     */
    public Identify(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("_openread", Context.MODE_PRIVATE);
        spEditor = sp.edit();
        version = new Version();
        version.setVersionId(Constant.APP_TYPE);
        version.setPid(Constant.PID);
        deviceOsCode = Build.VERSION.SDK_INT;
    }

    @Override
    public String toString() {
        // Field order here must match the indexes load() reads (0 = uid … 13 = passid), and no
        // field may contain a comma, since load() splits the record on commas.
        StringBuilder sb = new StringBuilder();
        sb.append(uid).append(',');
        sb.append(uname).append(',');
        sb.append(mid).append(',');
        // A did equal to the fifteen-zero literal is written as an empty field, so load() derives
        // it again.
        sb.append(did != null && !"000000000000000".equals(did) ? did : "").append(
                ',');
        sb.append(sid).append(',');
        sb.append(useCount).append(',');
        sb.append(lastOpen).append(',');
        sb.append(lastClose).append(',');
        sb.append(key).append(',');
        sb.append(currentThemeId).append(',');
        sb.append(imei).append(',');
        sb.append(token).append(',');
        sb.append(tokenTime).append(',');
        sb.append(passid);
        return sb.toString();
    }

    /**
     * The age limit is 1000*60*60*24*30 = 2,592,000,000 ms, about 30 days; the long literal 1000l
     * keeps the product from overflowing int. A zero stamp, or a null or empty token, fails at
     * once.
     */
    public boolean checkToken() {
        return tokenTime > 0 && token != null && !"".equals(token)
                && ((System.currentTimeMillis() - tokenTime) < 1000l * 60 * 60 * 24 * 30);
    }

    //load
    public void load() {
        String content = sp.getString("identify", null);
        boolean _initContentValue = false;
        if (content != null) {
            String[] sa;
            try {
                // The -1 limit keeps trailing empty fields, so "5,a,0,d,,1,0,0,k,0,i,,0," still
                // gives 14 entries even though sid, token and passid are empty.
                sa = content.split("" + ',', -1);
                // Fewer than 10 fields counts as no record and falls through to the fresh-identity
                // branch below.
                if (sa.length >= 10) {
                    uid = Long.parseLong(sa[0]);
                    uname = sa[1];
                    mid = Integer.parseInt(sa[2]);
                    did = sa[3];
                    if (did == null || "".equals(did)
                            || "000000000000".equals(did)) {
                        did = getDeviceId();
                    }
                    sid = sa[4];
                    // Each load adds one, so the count tracks launches; it reaches storage only on
                    // the next save().
                    useCount = Integer.parseInt(sa[5]) + 1;
                    lastOpen = Long.parseLong(sa[6]);
                    lastClose = Long.parseLong(sa[7]);
                    key = sa[8];
                    currentThemeId = Integer.parseInt(sa[9]);
                    // Length checks accept shorter records: 10 fields give only the core values,
                    // 11 add imei, and 14 add the token fields. A 12- or 13-field record leaves
                    // token null and tokenTime 0.
                    if (sa.length >= 11) {
                        imei = sa[10];
                        if ("".equals(imei)) {
                            imei = getDeviceImei();
                        }
                    }
                    if (sa.length >= 14) {
                        token = sa[11];
                        tokenTime = Long.parseLong(sa[12]);
                        passid = sa[13];

                    }
                    // A NumberFormatException skips this line, so the whole identity is rebuilt
                    // below even if some fields were already parsed.
                    _initContentValue = true;
                }
            } catch (NumberFormatException nfe) {
            }
        }
        // Fresh identity: the key is the MD5 of the device id plus a fixed suffix, and the record
        // is committed at once so the next launch parses it. A parsed record keeps its stored key
        // even if its did was replaced above.
        if (!_initContentValue) {
            uid = 0;
            uname = "";
            mid = 0;
            did = getDeviceId();
            key = StringUtil.MD5(did + "lM(0%");
            sid = "";
            useCount = 1;
            lastOpen = 0l;
            lastClose = 0l;
            imei = getDeviceImei();
            token = "";
            tokenTime = 0l;
            passid = "";
            spEditor.putString("identify", toString());
            spEditor.commit();
        }
        shippingAddress = sp.getString("ShippingAddress", null);
        showGuide = sp.getBoolean("showguideview", true);


        usericon_detail_child = sp.getString("usericondetailforchild", null);
        usericon_detail_parent = sp.getString("usericondetailforparent", null);

        // Stored as "time,mid,mid,…", e.g. "1700,3,7" gives memberList {3,7} and memberChecktime
        // 1700. A lone time leaves memberList as it was.
        String members = sp.getString("members", null);

        if (members != null) {
            String[] s_members = members.split(",");
            //第一个位置是时间，其后是mid
            if (s_members.length > 1) {
                //数量等于（总量-1）
                memberList = new int[s_members.length - 1];
                //因为第一个位置是时间，所以i>0
                for (int i = (s_members.length - 1); i > 0; i--) {
                    memberList[i - 1] = StringUtil.toInt(s_members[i], 0);
                }
                //时间
                memberChecktime = StringUtil.toLong(s_members[0], 0);
            } else if (s_members.length > 0) {
                //否则只有时间
                memberChecktime = StringUtil.toLong(s_members[0], 0);
            }
        } else {
            memberList = null;
        }

        //新旧版本号
        try {
            // Version code and label come from the installed package; a lookup failure leaves 0
            // and an empty label.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version.setVersionCode(packageInfo.versionCode);
            version.setVersionLab(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setVersionCode(0);
            version.setVersionLab("");
        }
        //系统判断
        content = sp.getString("version_mini", null);
        // The stored pair is "mini,lastUpdate". A minimum below the built-in floor resets both to
        // that floor, turns the guide back on and commits; with no pair stored, the floor is
        // written.
        if (content != null) {
            String[] sa;
            sa = content.split("" + ',');
            long _versionMini = Long.parseLong(sa[0]);
            long _lastUpdate = Long.parseLong(sa[1]);
            //最低版本号为20160811
            if (_versionMini < 20160811) {
                onFristOpen();
                version.setVersionMini(20160811);
                version.setLastUpdate(20160811);
                //更新sp文件
                spEditor.putString("version_mini", version.getVersionMini() + "," + version.getLastUpdate());
                spEditor.putBoolean("showguideview", true);
                showGuide = true;

                spEditor.commit();
            } else {
                version.setVersionMini(_versionMini);
                version.setLastUpdate(_lastUpdate);
            }
        } else {
            version.setVersionMini(20160811);
            version.setLastUpdate(20160811);
            spEditor.putString("version_mini", version.getVersionMini() + "," + version.getLastUpdate());
            spEditor.commit();
        }
        // Device strings are rebuilt on every load rather than stored.
        check();
    }

    /**
     * Uses the telephony device id, and falls back to getVirtualDid when the service is absent or
     * the id is null, empty or the fifteen-zero value.
     */
    private String getDeviceImei() {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String did = tm.getDeviceId();
            if (did == null || "".equals(did)
                    || "000000000000000".equals(did)) {
                did = getVirtualDid();
            }
            return did;
        }
        return getVirtualDid();
    }

    /**
     * Strips ':', '.' and '-' from the MAC, e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". An
     * unusable MAC passes through getDeviceImei and may end in getVirtualDid.
     */
    private String getDeviceId() {
        WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        String macAddr = wm.getConnectionInfo().getMacAddress();
        // An invalid MAC falls back to the IMEI (from Android 6 every device reports 02:00:00:00:00:00)
        if (macAddr == null || "".equals(macAddr)
                || "000000000000".equals(macAddr.replaceAll("[:\\.-]", ""))
                || "020000000000".equals(macAddr.replaceAll("[:\\.-]", ""))) {
            return getDeviceImei();
        } else {
            return macAddr.replaceAll("[:\\.-]", "");
        }
    }

    //save
    public void save() {
        // Stamps both session times before serialising, so every setter that calls save() also
        // updates them.
        lastOpen = thisOpen;
        lastClose = System.currentTimeMillis();
        spEditor.putString("identify", toString());
        spEditor.commit();
    }

    //赋值时间和成员集合
    //save member
    public void setMemberList(String members) {
        // The stored form matches what load() parses: members "3,7" at time T become "T,3,7", and
        // null becomes just "T" with memberList cleared.
        memberChecktime = System.currentTimeMillis();
        if (members != null) {
            //按逗号分割，每个位置存储一个对应值
            String[] ms = members.split(",");
            //mid数量
            memberList = new int[ms.length];
            for (int i = ms.length - 1; i >= 0; i--) {
                memberList[i] = StringUtil.toInt(ms[i], 0);
            }
        } else {
            memberList = null;
        }
        if (members != null) {
            spEditor.putString("members", memberChecktime + "," + members);
        } else {
            spEditor.putString("members", memberChecktime + "");
        }
        spEditor.commit();
    }

    //member check
    public boolean isSuchMember(int member) {
        // Linear scan; with no list loaded it answers false.
        boolean isMember = false;
        if (memberList == null) {
            return false;
        }
        for (int temp : memberList) {
            if (member == temp) {
                isMember = true;
                break;
            }
        }
        return isMember;
    }

    /**
     * True as soon as any target appears in memberList; a null list or null targets gives false.
     */
    public boolean isSuchMember(int[] targets) {
        if (memberList == null || targets == null) {
            return false;
        }
        for (int target : targets) {
            for (int mem : memberList) {
                if (target == mem) {
                    return true;
                }
            }
        }
        return false;
    }

    //检查用户信息
    public boolean chackMemberInfo() {
        // The server is asked only when the day string of the last check differs from today's; on
        // the same day it returns true without a request. Otherwise the answer is true only when
        // analyzeResponseResult yields 1 or 3.
        boolean ret = true;
        String es = StringUtil.toDateString(memberChecktime);
        String now = StringUtil.toDateString(System.currentTimeMillis());

        if (!es.equals(now)) {
            ArrayList<VIPMember> vl = new ArrayList<VIPMember>();
            //发送请求 获取用户信息到vl里。
            ResponseMessage rm = UserService.getInstance().getSuberMembers(vl);
            int result = HttpClient.analyzeResponseResult(rm);

            ret = result == 1
                    || result == 3;
        }

        return ret;
    }

    /**
     * Clears the per-user caches, marks joined groups for refresh and zeroes the check time so
     * member data is fetched again for the new user.
     */
    private void onUserChange() {
        PurchasedXingBook.clear();
        CollectedRes.clear();
        RecommendedRes.clear();
        JoinedGroup.clear();
        JoinedGroup.needRefresh = true;
        memberChecktime = 0L;
    }

    /**
     * Sets both halves of the version pair to newVer and commits them in the form load() reads.
     */
    public void miniUpdate(long newVer) {
        version.setVersionMini(newVer);
        version.setLastUpdate(newVer);
        spEditor.putString("version_mini", version.getVersionMini() + "," + version.getLastUpdate());
        spEditor.commit();
    }

    /**
     * One builder is reused and emptied between values, giving strings like "Maker_Model",
     * "android_<release>" and "en_US".
     */
    private void check() {
        StringBuilder sb = new StringBuilder();
        model = sb.append(Build.MANUFACTURER).append('_').append(Build.MODEL).toString();
        os = sb.delete(0, sb.length()).append("android_").append(Build.VERSION.RELEASE).toString();
        Locale locale = context.getResources().getConfiguration().locale;
        language = sb.delete(0, sb.length()).append(locale.getLanguage()).append('_').append(locale.getCountry()).toString();
    }

    /**
     * While did is empty, makes a random id: the first 12 of the 32 hex digits of a UUID without
     * hyphens, the same length as a stripped MAC. Once did is set, that value is returned instead.
     */
    private String getVirtualDid() {
        return "".equals(did) ? UUID.randomUUID().toString().replaceAll("-", "").substring(0, 12) : did;
    }

    public long getUid() {
        return uid;
    }

    /**
     * The comparison happens before assignment, so setting the same uid keeps the caches; save()
     * runs either way.
     */
    public void setUid(long uid) {
        if (this.uid != uid) {
            onUserChange();
        }
        this.uid = uid;
        save();
    }

    public String getUname() {
        return uname;
    }

    /**
     * Not persisted here; the new name is stored on the next save().
     */
    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
        save();
    }

    public String getDid() {
        return did;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Like uname, kept in memory until some later save().
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getKey() {
        return key;
    }

    public int getUseCount() {
        return useCount;
    }

    public long getLastOpen() {
        return lastOpen;
    }

    public long getLastClose() {
        return lastClose;
    }

    public String getApn() {
        return apn;
    }

    public String getModel() {
        return model;
    }

    public String getOs() {
        return os;
    }

    public String getLanguage() {
        return language;
    }

    public Version getVersion() {
        return version;
    }

    public void setLatestThemeId(int latestThemeId) {
        this.latestThemeId = latestThemeId;
    }

    /**
     * latestThemeId is only set in memory, so this reads false until setLatestThemeId raises it
     * above the current theme.
     */
    public boolean hasNewTheme() {
        return latestThemeId > currentThemeId;
    }

    public int getCurrentThemeId() {
        return currentThemeId;
    }

    /**
     * Persists the whole record, including currentThemeId, without changing any field first.
     */
    public void themeSaved() {
        save();
    }

    public void setCurrentThemeId(int currentThemeId) {
        this.currentThemeId = currentThemeId;
        save();
    }

    public int getDeviceOsCode() {
        return deviceOsCode;
    }

    public void savePrice(int pricetype) {
        spEditor.putInt("price", pricetype);
        spEditor.commit();
    }

    /**
     * Falls back to Constant.pricetype when no price was ever saved.
     */
    public int loadPrice() {
        return sp.getInt("price", Constant.pricetype);

    }

    private void onFristOpen() {
    }


    /**
     * Null is ignored, and an unchanged address skips the commit.
     */
    public void setShippingAddress(String addr) {
        if (addr != null) {
            if (!addr.equals(shippingAddress)) {
                shippingAddress = addr;
                spEditor.putString("ShippingAddress", addr);
                spEditor.commit();
            }
        }
    }


    /**
     * Writes only the preference; the showGuide field is refreshed on the next load().
     */
    public void setShowGuide(boolean showGuide) {
        spEditor.putBoolean("showguideview", showGuide);
        spEditor.commit();
    }


    public boolean isShowGuide() {
        return false;
    }


    public String getUsericon_detail_child() {
        return usericon_detail_child;
    }

    /**
     * A null value is passed to putString, which removes the key, so the next load() reads null
     * again.
     */
    public void setUsericon_detail_child(String usericon_detail_child) {
        this.usericon_detail_child = usericon_detail_child;
        spEditor.putString("usericondetailforchild", usericon_detail_child);
        spEditor.commit();
    }


    public String getUsericon_detail_parent() {
        return usericon_detail_parent;
    }


    public void setUsericon_detail_parent(String usericon_detail_parent) {
        this.usericon_detail_parent = usericon_detail_parent;
        spEditor.putString("usericondetailforparent", usericon_detail_parent);
        spEditor.commit();
    }

    /**
     * Reads from the same file as the identity keys, so names like "identify" or "members" here
     * reach the internal records.
     */
    public String getSPValue(String key) {
        return sp.getString(key, null);
    }

    public void removeSPItem(String key) {
        spEditor.remove(key);
        spEditor.commit();
    }

    /**
     * Writes into the same file, so reusing a key that load() parses replaces that record.
     */
    public void saveSP(String key, String value) {
        spEditor.putString(key, value);
        spEditor.commit();
    }

    public boolean hasNewVersion() {
        return false;
    }

    /**
     * Builds a query fragment, e.g. uid 42 and mid 3 give "yhc=42&pid=…&ver=…&mid=3&aid=…", with
     * the pid, version and app type filled in from the version object and Constant.
     */
    public String getUrlAddInfo() {
        StringBuilder addInfo = new StringBuilder();
        addInfo.append("yhc=").append(getUid());
        addInfo.append("&pid=").append(getVersion().getPid());
        addInfo.append("&ver=").append(getVersion().getVer());
        addInfo.append("&mid=").append(getMid());
        addInfo.append("&aid=").append(Constant.APP_TYPE);
        return addInfo.toString();
    }

    public String getImei() {
        return imei;
    }

    public String getMgs() {
        return mgs;
    }

    public void setMgs(String mgs) {
        this.mgs = mgs;
    }
}
