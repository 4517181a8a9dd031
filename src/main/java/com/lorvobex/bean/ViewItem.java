package com.lorvobex.bean;

/**
 * One item of a Series (Series only holds a list of them).
 */
public class ViewItem {
}
