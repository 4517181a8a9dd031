package com.lorvobex.park.fragment;

/**
 * A page shown in HomeActivity's content area. HomeActivity swaps the pages with a fragment
 * transaction, so every implementation must also be a support Fragment.
 */
public interface IHomeFragment {
	/**
	 * Loads the page's data again, e.g. after HomeActivity's loading view reported a failure and
	 * was tapped.
	 */
	public void relaod();
}
