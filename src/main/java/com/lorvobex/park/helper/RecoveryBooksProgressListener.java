package com.lorvobex.park.helper;

/**
 * Told by DatabaseHelper.recoveryBooks how far the recovery of shelf books has come.
 */
public interface RecoveryBooksProgressListener {

	/**
	 * @param done  books handled so far
	 * @param total books to handle
	 */
	void onRecoveryProgress(int done, int total);
}
