package com.lorvobex.park.fragment;

/**
 * Home page "我的". The home page only checks for this type; nothing creates it.
 */
public class HomeMineFragment {
}
