/*
 * Scans the media store on its own thread, images first and then videos, asking only for each
 * file's path in ascending order. Files are grouped into one Directory per parent folder, with the
 * folders in order of their first path. The caller's two lists are replaced only when both scans
 * finish without a stop and without a failed query; otherwise they keep their old contents.
 * stopScanning sets a flag that is checked between rows and discards any partial result.
 */
package com.beltario.android.multimedia;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.beltario.android.atom4u_LITE.config.GlobalValue;
import com.beltario.android.atom4u_LITE.struct.Directory;
import com.beltario.android.atom4u_LITE.struct.PathString;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the media store's images and videos in the background into one Directory per folder,
 * each holding a PathString per file. The given lists are replaced once a scan is complete.
 */
public class BeltarioMultimediaDataScanner extends Thread {
    private ContentResolver mResolver;
    private List<Directory> mMovieDirList;
    private List<Directory> mImageDirList;
    /**
     * Volatile, so a stop set on the caller's thread is seen by the scan thread between rows.
     */
    private volatile boolean mStopped = false;

    public void startScanning(ContentResolver resolver, List<Directory> movieDirList, List<Directory> imageDirList) {
        mResolver = resolver;
        mMovieDirList = movieDirList;
        mImageDirList = imageDirList;
        // A Thread starts only once; a second startScanning on the same instance throws
        // IllegalThreadStateException.
        start();
    }

    public void stopScanning() {
        mStopped = true;
        interrupt();
    }

    @Override
    public void run() {
        List<Directory> images = scan(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, GlobalValue.BELTARIO_DATATYPE_IMAGE);
        List<Directory> movies = scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, GlobalValue.BELTARIO_DATATYPE_MOVIE);
        // Null stands for a failed query or a stop, so nothing partial ever reaches the lists.
        if (mStopped || images == null || movies == null) {
            return;
        }
        // The contents are replaced in place, so code holding these list objects sees the new
        // folders.
        mImageDirList.clear();
        mImageDirList.addAll(images);
        mMovieDirList.clear();
        mMovieDirList.addAll(movies);
    }

    private List<Directory> scan(Uri uri, int dataType) {
        Map<String, Directory> folders = new LinkedHashMap<String, Directory>();
        // Sorting by path keeps each folder's files together and in name order: /a/x.jpg,
        // /a/z.jpg, /b/y.jpg gives folders /a then /b.
        Cursor cursor = mResolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null,
                MediaStore.MediaColumns.DATA + " ASC");
        if (cursor == null) {
            return null;
        }
        try {
            while (!mStopped && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String parent = path == null ? null : new File(path).getParent();
                // Rows with no path, or a bare name such as "x.jpg" with no parent, are skipped.
                if (parent == null) {
                    continue;
                }
                Directory dir = folders.get(parent);
                if (dir == null) {
                    dir = new Directory(parent, dataType);
                    folders.put(parent, dir);
                }
                dir.addSubItem(new PathString(path, dataType));
            }
        } finally {
            // The cursor is closed on a stop and on an exception alike.
            cursor.close();
        }
        // The map's values are copied into a new list in insertion order.
        return mStopped ? null : new ArrayList<Directory>(folders.values());
    }
}
