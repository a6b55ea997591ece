/*
 * Integer codes for the app's screen states, passed in pairs to changeState as from and to. The
 * explorer substate codes reuse 0 and 1, so they form a separate range.
 */
package com.beltario.android.atom4u.app;

/**
 * Atom4U앱의 화면 전환을 위한 상태들이 정의된 파일 
 */
public final class Atom4uStates {
	/**
	 * Atom4u가 사용하는 상태들 
	 */
	public static final int ATOM4U_INTRO = 0;
	public static final int ATOM4U_MENU = 1;
	public static final int ATOM4U_EXPLORER = 2;
	public static final int ATOM4U_RESULT = 3; 
	public static final int ATOM4U_HELP = 4; 
	public static final int ATOM4U_CROP = 5;
	public static final int ATOM4U_CROP_DONE = 6;

	/**
	 * Atom4u Explorer의 하위 상태들 
	 */
	public static final int ATOM4U_EXPLORER_IMAGE = 0;
	public static final int ATOM4U_EXPLORER_MOVIE = 1;
}
