/*
 * Wraps one path string with a File built from it, plus per-item state for a list: selection, a
 * conversion flag and progress, an output path and two sizes. set() is the single place that
 * rebinds the path, so it rebuilds the File and recomputes origFileSize together, and the
 * constructor goes through it. The query helpers delegate either to the File or to the raw string,
 * and mostly return false, 0 or null when those are null.
 */
package com.beltario.android.atom4u_LITE.struct;

import java.io.File;
import java.util.Locale;

public class PathString {
	public static final String upper_dir_str = "..";
	
	private boolean isSelected = false;
	private boolean isConverted = false;
	private int mConvertingProgress = 0;
	protected String mOrgPath;
	protected String mDstPath;
	private int mDataType;
	private File mFileInfo;
	public long origFileSize = 0;
	public long atomFileSize = 0;
	
	public PathString(String path, int dataType) {
		this.set(path, dataType);
	}
	
	/**
	 * Accepts every path, so isSelectable() depends only on mOrgPath being non-null.
	 */
	private boolean isSelectable(String path){
	    return true;
	}
	
	public void setAtomPath(String file){
	    mDstPath = file;
	}
	
	public String getAtomAbsolutePath(){
	    return mDstPath;
	}
	
	public String toString(){
		return mOrgPath;
	}
	
	/**
	 * Directories and missing paths give 0, because File.isFile() is false for them.
	 */
	public long getFileSize(){
	    long mFileSize = 0;
	    if (mFileInfo.isFile()){
	        mFileSize = mFileInfo.length();
	    }
	    return mFileSize;
	}
	
	public boolean isSelectable(){
		return (mOrgPath!= null)?isSelectable(mOrgPath):false;
	}
	
	//properties
	public void setSelect(boolean flag){
		this.isSelected = flag;
	}
	
	public boolean isSelected(){
		return isSelected;
	}
	
	public void setConvertProgress(int progress){
	    this.mConvertingProgress = progress;
	}
	
	public int getConvertProgress(){
	    return mConvertingProgress;
	}
	
	public void setConvert(boolean flag){
	    this.isConverted = flag;
	}
	
	public boolean isConverted(){
	    return isConverted;
	}
	
	public boolean available() {
        return (isSelectable() || isUpperDir());
	}
	
	public String getName() {
        return mFileInfo.getName();
    }
	public void set(String path, int dataType){
		mOrgPath = path;
		mFileInfo = new File(path);
		mDataType = dataType;
		// Read once here, so origFileSize does not follow later changes to the file on disk.
		origFileSize = this.getFileSize();
	}
	
	public int getDataType(){
		return mDataType;
	}
	
	/**
	 * Overloads Object.equals rather than overriding it, so lists and maps that compare PathString
	 * objects do not use it.
	 */
	public boolean equals(String path){
		return (mOrgPath!= null && path != null)?mOrgPath.equals(path):false;
	}
	
	/**
	 * True only for the literal "..", not for a longer path that ends with it.
	 */
	public boolean isUpperDir(){
		return (mOrgPath!= null) && mOrgPath.equals(upper_dir_str);
	}
	
	public String getAbsolutePath(){
	    return mFileInfo.getAbsolutePath();
	}
	
	public String getParent(){
		return mFileInfo != null? mFileInfo.getParent():null;
	}
	
	public boolean isFile(){
		return mFileInfo != null? mFileInfo.isFile():false;
	}
	
	public boolean exists(){
		return mFileInfo != null? mFileInfo.exists():false;
	}
	
	public boolean isDirectory(){
	    return mFileInfo != null? mFileInfo.isDirectory():false;
	}
	
	public int length(){
		return mOrgPath != null? mOrgPath.length():0;
	}
	
	public boolean endsWith(String s){
		return mOrgPath != null? mOrgPath.endsWith(s):false;
	}
	
	public String toLowerCase(){
		return mOrgPath != null? mOrgPath.toLowerCase(Locale.getDefault()):null;
	}
	
	public String toUpperCase(){
	    return mOrgPath != null? mOrgPath.toUpperCase(Locale.getDefault()):null;
	}
}
