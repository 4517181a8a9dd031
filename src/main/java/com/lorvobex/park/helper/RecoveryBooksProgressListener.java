package com.lorvobex.park.helper;

/**
 * The progress listener DatabaseHelper.recoveryBooks takes (it reports nothing to it).
 */
public interface RecoveryBooksProgressListener {
}
