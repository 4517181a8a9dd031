/*
 * Callback pair receiving a string and index to collect or uncollect.
 */
package com.lorvobex.ting.interfaces;

public interface ITingCollect {
    void collect(String ting, int index);

    void cancleCollect(String ting, int index);
}
