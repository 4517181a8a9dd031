package com.lorvobex.park.fragment;

/**
 * Home page "我的乐园". The home page only checks for this type; nothing creates it.
 */
public class MyLeyuanFragment {
}
