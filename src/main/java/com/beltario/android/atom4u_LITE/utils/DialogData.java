/*
 * Carries the figures of one conversion run as a plain value holder: counts of converted and
 * failed items, summed file sizes and times, the current item's sizes and position, and lists of
 * paths and times. Each field has a matching getter and setter that read or write it directly,
 * with no checks and no derived values. Lists are stored and returned by reference, so a caller
 * that changes a list it passed in or received also changes what this object reports.
 */
package com.beltario.android.atom4u_LITE.utils;

import java.util.ArrayList;
import java.util.List;

public class DialogData {
	
	private int dConvertedCount;
	private int dFailedCount;
	private long dOrgFileSizeSum;
	private long dAtomFileSizeSum;
	private long dConvertTime;
	private long dOrgConvertTimeSum;
	private long dAtomConvertTimeSum;

	public int getdConvertedCount() {
		return dConvertedCount;
	}

	public void setdConvertedCount(int dConvertedCount) {
		this.dConvertedCount = dConvertedCount;
	}

	public int getdFailedCount() {
		return dFailedCount;
	}

	public void setdFailedCount(int dFailedCount) {
		this.dFailedCount = dFailedCount;
	}

	public long getdOrgFileSizeSum() {
		return dOrgFileSizeSum;
	}

	public void setdOrgFileSizeSum(long dOrgFileSizeSum) {
		this.dOrgFileSizeSum = dOrgFileSizeSum;
	}

	public long getdAtomFileSizeSum() {
		return dAtomFileSizeSum;
	}

	public void setdAtomFileSizeSum(long dAtomFileSizeSum) {
		this.dAtomFileSizeSum = dAtomFileSizeSum;
	}

	public long getdOrgConvertTimeSum() {
		return dOrgConvertTimeSum;
	}

	public void setdOrgConvertTimeSum(long dOrgConvertTimeSum) {
		this.dOrgConvertTimeSum = dOrgConvertTimeSum;
	}

	public long getdAtomConvertTimeSum() {
		return dAtomConvertTimeSum;
	}

	public void setdAtomConvertTimeSum(long dAtomConvertTimeSum) {
		this.dAtomConvertTimeSum = dAtomConvertTimeSum;
	}

	public long getdConvertTime() {
		return dConvertTime;
	}

	public void setdConvertTime(long dConvertTime) {
		this.dConvertTime = dConvertTime;
	}

	public long getDcurrAtomsize() {
		return dcurrAtomsize;
	}

	public void setDcurrAtomsize(long dcurrAtomsize) {
		this.dcurrAtomsize = dcurrAtomsize;
	}

	public long getDcurrJpegsize() {
		return dcurrJpegsize;
	}

	public void setDcurrJpegsize(long dcurrJpegsize) {
		this.dcurrJpegsize = dcurrJpegsize;
	}

	private long dcurrAtomsize;

	private long dcurrJpegsize;

	private List<Long> dAtomTimeList;

	public List<Long> getdAtomTimeList() {
		return dAtomTimeList;
	}

	public void setdAtomTimeList(List<Long> dAtomTimeList) {
		this.dAtomTimeList = dAtomTimeList;
	}
//JPEG 타임스탬프
	private List<Long> dJpegTimeList;

	public List<Long> getdJpegTimeList() {
		return dJpegTimeList;
	}

	public void setdJpegTimeList(List<Long> dJpegTimeList) {
		this.dJpegTimeList = dJpegTimeList;
	}
//image count
	private int dImageCount;

	public int getdImageCount() {
		return dImageCount;
	}

	public void setdImageCount(int dImageCount) {
		this.dImageCount = dImageCount;
	}

	/**
	 * Nothing here bounds this value against dImageCount or against the sizes of the lists.
	 */
	private int dCurPosition;

	public int getdCurPosition() {
		return dCurPosition;
	}

	public void setdCurPosition(int dCurPosition) {
		this.dCurPosition = dCurPosition;
	}
//path sring of motion defenition atoms
	private List<String> dAtomList;

	public List<String> getdAtomList() {
		return dAtomList;
	}

	public void setdAtomList(List<String> dAtomList) {
		this.dAtomList = dAtomList;
	}
//path string of jpegs
	private List<String> dJpegList;

	public List<String> getdJpegList() {
		return dJpegList;
	}

	public void setdJpegList(List<String> dJpegList) {
		this.dJpegList = dJpegList;
	}
	
	/**
	 * Takes every field, including the four lists. No argument is checked, so null lists stay
	 * null.
	 */
	public DialogData(int dConvertedCount, int dFailedCount, 
			long dOrgFileSizeSum, long dAtomFileSizeSum, 
			long dOrgConvertTimeSum, long dAtomConvertTimeSum,
			long dConvertTime, long dcurrAtomsize, 
			long dcurrJpegsize, int dImageCount, int dCurPosition, List<String> dAtomList, List<String> dJpegList, List<Long> dAtomTimeList, List<Long> dJpegTimeList) {
		super();
		this.dConvertedCount = dConvertedCount;
		this.dFailedCount = dFailedCount;
		this.dOrgFileSizeSum = dOrgFileSizeSum;
		this.dAtomFileSizeSum = dAtomFileSizeSum;
		this.dOrgConvertTimeSum = dOrgConvertTimeSum;
		this.dAtomConvertTimeSum = dAtomConvertTimeSum;
		this.dConvertTime = dConvertTime;
		this.dcurrAtomsize = dcurrAtomsize;
		this.dcurrJpegsize = dcurrJpegsize;
		this.dAtomTimeList = dAtomTimeList;
		this.dJpegTimeList = dJpegTimeList;
		this.dImageCount = dImageCount;
		this.dCurPosition = dCurPosition;
		this.dAtomList = dAtomList;
		this.dJpegList = dJpegList;
	}
	
	/**
	 * Sets neither dOrgConvertTimeSum nor dAtomConvertTimeSum, which stay 0, and leaves
	 * dAtomTimeList and dJpegTimeList null. Callers of those getters must therefore handle null
	 * after this constructor is used.
	 */
	public DialogData(int dConvertedCount, int dFailedCount, 
			long dOrgFileSizeSum, long dAtomFileSizeSum,
			long dConvertTime, long dcurrAtomsize, 
			long dcurrJpegsize, int dImageCount, int dCurPosition, 
			ArrayList<String> dAtomList, ArrayList<String> dJpegList) {
		super();
		this.dConvertedCount = dConvertedCount;
		this.dFailedCount = dFailedCount;
		this.dOrgFileSizeSum = dOrgFileSizeSum;
		this.dAtomFileSizeSum = dAtomFileSizeSum;
		this.dConvertTime = dConvertTime;
		this.dcurrAtomsize = dcurrAtomsize;
		this.dcurrJpegsize = dcurrJpegsize;
		this.dImageCount = dImageCount;
		this.dCurPosition = dCurPosition;
		this.dAtomList = dAtomList;
		this.dJpegList = dJpegList;

	}
}
