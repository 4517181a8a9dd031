/*
 * Base for flippable player pages: each subclass answers a left or right flip with one of the
 * CHECK_RESULT codes, nothing, play or list.
 */
package com.lorvobex.ting.fragment;

import com.lorvobex.park.fragment.BaseFragment;

import java.io.Serializable;

public abstract class TingPlayFlipFragment extends BaseFragment implements Serializable{
	private static final long serialVersionUID = 8425545179707139931L;
	public static final int CHECK_RESULT_NOTHING=0;
	public static final int CHECK_RESULT_PLAY=1;
	public static final int CHECK_RESULT_LIST=2;
		
	public abstract int checkLeftFlip();
	public abstract int checkRightFlip();
}
