package com.lorvobex.park.fragment;

/**
 * Home page "圈子". The home page only checks for this type; nothing creates it.
 */
public class HomeGroupFragment {
}
