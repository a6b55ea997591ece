/*
 * Keeps one shared, process-wide holder for the image and movie folder lists, the user's selected
 * paths and the save type. startScan hands both folder lists to a background scanner thread.
 * getDirList then serves one list or the other, based on the mode set by setDataMode. Callers
 * reach every piece of state through getInstance, so all screens see the same lists.
 */
package com.beltario.android.multimedia;

import android.content.ContentResolver;

import com.beltario.android.atom4u_LITE.struct.Directory;
import com.beltario.android.atom4u_LITE.struct.PathString;

import java.util.ArrayList;
import java.util.List;

public class BeltarioMultimediaDataManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BeltarioMultimediaDataManager mUniqueInstance = null;

    private int mSaveType = 0;                                          // Save type
    private int mDataMode = 0;                                          // Image or Movie

    private List<Directory> mMovieDirList = new ArrayList<Directory>(); // Holds a folder list about folders that have movies
    private List<Directory> mImageDirList = new ArrayList<Directory>(); // Holds a folder list about folders that have images
    private List<PathString> mSelectedPathList = new ArrayList<PathString>();
    /**
     * A thread object can be started only once, so startScan replaces it with a fresh scanner for
     * every rescan.
     */
    private BeltarioMultimediaDataScanner mMultimediaScanner = new BeltarioMultimediaDataScanner();

    private BeltarioMultimediaDataManager() { }

    /**
     * The null check is repeated inside the lock so that two threads racing past the first check
     * still create only one instance.
     */
    public static BeltarioMultimediaDataManager getInstance() {
        if (mUniqueInstance == null) {
            synchronized (BeltarioMultimediaDataManager.class) {
                if (mUniqueInstance == null) {
                    mUniqueInstance = new BeltarioMultimediaDataManager();
                }
            }
        }
        return mUniqueInstance;
    }

    /**
     * A never-started scanner (state NEW) is started directly. Otherwise a scanner that is not yet
     * interrupted is interrupted and replaced by a new one. If it is already interrupted, no scan
     * starts. Each scan gets the same two list objects.
     */
    public void startScan(ContentResolver resolver) {
        if(mMultimediaScanner.getState() == Thread.State.NEW) {
            mMultimediaScanner.startScanning(resolver, mMovieDirList, mImageDirList);
        }else{
            if(!mMultimediaScanner.isInterrupted()) {
                mMultimediaScanner.interrupt();
                mMultimediaScanner = null;
                mMultimediaScanner = new BeltarioMultimediaDataScanner();
                mMultimediaScanner.startScanning(resolver, mMovieDirList, mImageDirList);
            }
        }
    }

    public void stopScan() {
        mMultimediaScanner.stopScanning();
    }

    public void setDataMode(int mode) { // 0 : Image, 1 : Movie
        mDataMode = mode;
    }

    /**
     * Returns null for any mode other than 0 or 1.
     */
    public List<Directory> getDirList() {
        if (mDataMode == 0) return getImageDirList();
        else if (mDataMode == 1) return getMovieDirList();
        else return null;
    }

    private List<Directory> getImageDirList() { return mImageDirList; }

    private List<Directory> getMovieDirList() { return mMovieDirList; }

    public List<PathString> getSelectedList() { return mSelectedPathList; }

    public PathString getSelectedListAt(int index) { return mSelectedPathList.get(index); }

    /**
     * Returns the list size after appending, so the first add to an empty list returns 1.
     * Duplicates are appended again.
     */
    public int addSelectedList(PathString item) {
        mSelectedPathList.add(item);
        return mSelectedPathList.size();
    }

    public void setSaveType(int saveType) { mSaveType = saveType; }

    public int getSaveType() { return mSaveType; }
}
