/*
 * Keeps one shared set of pop-up dialog settings, filled by parsing a comma-separated key=value
 * string. getInstance creates the single instance on first call, and dealDialogInfo overwrites
 * only fields whose keys appear, so initial defaults or values from earlier calls remain for
 * absent keys.
 */
package com.lorvobex.migu.bean;

import cn.tallenix.xbook.util.StringUtil;

/*dialog_param: 逗号分隔的 key=value
        * 1. t:触发时间
        * 2. i:弹出框图标 资源orid
        * 3. g:触发时间间隔
        * 4. pic_orid:弹出框的图片资源orid
        * 5. frequency:显示频次
        * 6. button_text：按钮文字
        * 7.width:弹出框的宽度，默认542
        * 8.length:弹出框的高度，默认685
     * */
public class FirstDialogBean {
    public static FirstDialogBean instance;
    public int t=-1;
    public String i;		//资源orid
    public int g=0;
    public String imageUrl="";
    public String params = "";
    public int frequency;
    public String buttonText = "";
    public int width = 542;
    public int height = 685;

    public static  FirstDialogBean getInstance(){
        if(instance==null){
            instance = new FirstDialogBean();
        }
        return instance;
    }

    public void dealDialogInfo(String str){

        // The raw string goes into the field before the local array of the same name shadows it.
        params = str;
        String[] params = str.split(",");
        for(int k=0;k<params.length;k++){
            // Each entry must contain "="; the key is the text before the first one and the value
            // is everything after, so "t=5" yields key "t" and value "5".
            int index = params[k].indexOf("=");

            String keyString = params[k].substring(0, index);

            // The defaults passed to toInt match the fields' initial values, e.g. -1 for t and 542
            // for width; keys not matched below are ignored.
            if(keyString.equals("t")){
                t =StringUtil.toInt(params[k].substring(index+1),-1);
            }else if(keyString.equals("i")){
                i = params[k].substring(index+1);
            }else if(keyString.equals("g")){
                g = StringUtil.toInt(params[k].substring(index+1),0);
            }else if(keyString.equals("pic_orid")){
                String temp = params[k].substring(index+1);
                imageUrl  = temp==null?"":temp;
            }else  if(keyString.equals("frequency")){
                        frequency = StringUtil.toInt(params[k].substring(index+1),0);
            }else if(keyString.equals("button_text")){
                String temp = params[k].substring(index+1);
                buttonText = temp == null ? "" : temp;
            }else if(keyString.equals("width")){
                width = StringUtil.toInt(params[k].substring(index+1),542);
            }else if(keyString.equals("length")){
                height = StringUtil.toInt(params[k].substring(index+1),685);
            }
        }
    }
}
