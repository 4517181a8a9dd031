package com.lorvobex.park.fragment;

/**
 * Home page "每日推荐". The home page only checks for this type; nothing creates it.
 */
public class HomeTodayFragment {
}
