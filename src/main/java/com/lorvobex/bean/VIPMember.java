/*
 * Serializable data holder for one membership tier, with its id, name, price, an expiration value
 * and a brief text.
 */
package com.lorvobex.bean;

import java.io.Serializable;

public class VIPMember implements Serializable {
        private static final long serialVersionUID = 48553622910370753L;
        public int id;
        //vip名称
        public String name;
        //会员卡价格
        public int price;
        public long expiration;
        public String brief;

    }
