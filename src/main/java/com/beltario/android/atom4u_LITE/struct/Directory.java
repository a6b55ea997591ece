/*
 * Holds an ordered list of PathString entries below one path and tracks their selection as a
 * group. Entries are appended with addSubItem and read back by position, so each index-taking
 * method expects 0 ≤ idx < getSubItemSize() and lets ArrayList throw otherwise. Selection lives on
 * each entry: setDirSelect changes it in bulk, and getSelectState reduces it to one of the three
 * SELECTED_ constants.
 */
package com.beltario.android.atom4u_LITE.struct;

import java.util.ArrayList;

public class Directory extends PathString{
	public static final int SELECTED_ALL = 0;
	public static final int SELECTED_SOME = 1;
	public static final int SELECTED_NONE = 2;
	private ArrayList<PathString> mSubPaths = new ArrayList<PathString>();
	
	public Directory(String path, int dataType) {
		super(path,dataType);
	}
	
	/**
	 * Returns the new size, so the added entry sits at the returned value minus one. Duplicates
	 * are kept.
	 */
	public int addSubItem(PathString subPath){
        mSubPaths.add(subPath);
        return mSubPaths.size();
	}
	
	public int getSubItemSize(){
	    int count = mSubPaths.size();
	    
	    return count;
	}
   
	public int getRealSubItemSize(){
	    int count = 0;
	    
	    for(PathString mItem : mSubPaths){
	        count++;
	    }
	    return count;
	}
	  
	public int getSubItemSelectedCount(){
        int cnt = 0;
        for(PathString mItem : mSubPaths){
            if (mItem.isSelected())
                cnt++;
        }
        return cnt;
    }
	
	public String getSubItemPathToString(int pos){
        return mSubPaths.get(pos).toString();
    }
	
	/**
	 * Returns the first entry whose isSelectable() is true, or null when the list is empty or no
	 * entry qualifies.
	 */
	public PathString getDelegateSubItemPathToString(){
        PathString mItem = null;
        for(PathString item : mSubPaths){
            if (item.isSelectable()){
                mItem = item;
                break;
            }
        }
        return mItem;
    }
	
	public boolean available(int idx){
        return mSubPaths != null ? mSubPaths.get(idx).available() : false;
    }
	
	public PathString getSubItemPath(int pos){
        return mSubPaths.get(pos);
    }
	
	public boolean subItemIsFile(int idx){
        return mSubPaths.get(idx).isFile();
    }
	
	public boolean subItemIsDirectory(int idx){
        return mSubPaths.get(idx).isDirectory();
    }
	
	public boolean subItemIsUpperDir(int idx){
        return mSubPaths.get(idx).isUpperDir();
    }
	
	/**
	 * Returns the internal list itself, so changes made through it change this directory.
	 */
	public ArrayList<PathString> getSubItemList(){
        return mSubPaths;
    }
	
	/**
	 * Only selectable entries are set. The result counts those whose state actually flipped; for
	 * example, with two of three already selected, flag true gives 1.
	 */
	public int setDirSelect(boolean flag){
        int cnt = 0;
        for(PathString item : mSubPaths){
	        if (item.isSelectable()){
	            if (item.isSelected() != flag){
	                cnt++;
	            }
	            item.setSelect(flag);
	        }
	    }
	    return cnt;
	}	    
	
	public void setSubItemSelect(int idx, boolean flag){
		mSubPaths.get(idx).setSelect(flag);
	}
	
	public int getSelectState(){
		int selstate;
		int cnt=0;
		for(PathString item : mSubPaths){
	        if (item.isSelected()){
	            cnt++;
	        }
	    }
		// An empty list gives cnt 0 and so SELECTED_NONE, never SELECTED_ALL.
		if (cnt > 0 && cnt < mSubPaths.size()){
			selstate = SELECTED_SOME;
		}else if(cnt == 0){
			selstate = SELECTED_NONE;
		}
		else{
			selstate = SELECTED_ALL;
		}
		return selstate;
	}
}
