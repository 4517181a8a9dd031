/*
 * A resource model whose default type is XbResourceType.XBRESTYPE_CLASS. It carries honor, pay
 * time, listen count and a group of special-area purchase fields. parserList13Data fills these
 * fields from one comma-separated string. The other parser overrides do nothing, and
 * getDownloadResouceBean returns null. ClassBuyActivity sets specialState to 1 on this bean after
 * a purchase completes.
 */
package com.lorvobex.parentclass.Bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.service.download.DownloadResouceBean;

public class ParentClassBean extends XbResource {

    public ParentClassBean() {
        super(XbResourceType.XBRESTYPE_CLASS);
    }

    public ParentClassBean(int type) {
        super(type);
    }

    private String honor = "";

    private String payTime = "";

    private String listenNum = "";

    private String specialOrid = "";

    //以下为专区属性
    private int specialTotalPrice = 0;
    private int specialPrice = 0;
    private String specialName = "";
    private int specialState = 0;//0为未购买，1为已购买，2为免费

    private String classKeyID = "";

    public String getClassKeyID() {
        return classKeyID;
    }

    public void setClassKeyID(String classKeyID) {
        this.classKeyID = classKeyID;
    }

    public String getHonor() {
        return honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getListenNum() {
        return listenNum;
    }

    public void setListenNum(String listenNum) {
        this.listenNum = listenNum;
    }

    public String getSpecialOrid() {
        return specialOrid;
    }

    public void setSpecialOrid(String specialOrid) {
        this.specialOrid = specialOrid;
    }

    public int getSpecialTotalPrice() {
        return specialTotalPrice;
    }

    public void setSpecialTotalPrice(int specialTotalprice) {
        this.specialTotalPrice = specialTotalprice;
    }

    public int getSpecialPrice() {
        return specialPrice;
    }

    public void setSpecialPrice(int specialPrice) {
        this.specialPrice = specialPrice;
    }

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public int getSpecialState() {
        return specialState;
    }

    public void setSpecialState(int specialState) {
        this.specialState = specialState;
    }


    @Override
    public void parserList13Data(String info) {
        // String.split drops trailing empty fields, so a string that ends in commas yields a
        // shorter array than its comma count suggests.
        String[] infos = info.split(",");
        // The three setters run in order. For an input such as "a,b", honor and payTime are set,
        // the out-of-bounds exception on infos[2] is swallowed, and listenNum keeps its previous
        // value.
        try {
            setHonor(infos[0]);
            setPayTime(infos[1]);
            setListenNum(infos[2]);
        } catch (ArrayIndexOutOfBoundsException e) {

        }
        //手机APP获取家长课堂资源列表的专区数据增加给所有资源，然后判断是否需要使用字段
        if (infos.length > 3) {
            // Indices 3 to 8 are read in order. An exception at any index keeps the values already
            // set and skips the rest. For example, "h,p,n,id,100" sets specialOrid and
            // specialTotalPrice, then stops at infos[5].
            try {
                setSpecialOrid(infos[3]);
                // The numeric fields pass their current value to StringUtil.toInt together with
                // the text.
                setSpecialTotalPrice(StringUtil.toInt(infos[4], specialTotalPrice));
                setSpecialPrice(StringUtil.toInt(infos[5], specialPrice));
                setSpecialName(infos[6]);
                setSpecialState(StringUtil.toInt(infos[7], specialState));
                setClassKeyID(infos[8]);
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }
    }


    /**
     * Left empty, so list-14 data is ignored for this resource type.
     */
    @Override
    public void parserList14Data(String info) {

    }

    /**
     * Left empty, so qita data is ignored as well.
     */
    @Override
    public void parserQita(String qInfo) {
    }

    /**
     * Returns null, so this resource supplies no download bean.
     */
    @Override
    public DownloadResouceBean getDownloadResouceBean() {
        //下载
        return null;
    }


}
