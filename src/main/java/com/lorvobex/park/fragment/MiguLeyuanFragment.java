package com.lorvobex.park.fragment;

/**
 * Home page "乐园". The home page only checks for this type; nothing creates it.
 */
public class MiguLeyuanFragment {
}
