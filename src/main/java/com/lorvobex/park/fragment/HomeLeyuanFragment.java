package com.lorvobex.park.fragment;

/**
 * Home page "成长天地". The home page only checks for this type; nothing creates it.
 */
public class HomeLeyuanFragment {
}
