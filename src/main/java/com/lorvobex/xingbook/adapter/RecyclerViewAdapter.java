package com.lorvobex.xingbook.adapter;

/**
 * Adapter type of a field of the package page that is never set.
 */
public class RecyclerViewAdapter {
}
