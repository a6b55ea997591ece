/*
 * Asks the platform media scanner to index a newly written file, so that it appears in the device
 * media store. The MIME type comes from the file type: images are sent as JPEG and movies as any
 * video type. One static completion listener, set beforehand, is shared by every scan request.
 */
package com.beltario.device;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.beltario.android.atom4u.app.Atom4uActivity;
import com.beltario.android.atom4u_LITE.config.GlobalValue;

public final class BeltarioMediaScannerManager {
    /**
     * Static and shared by all callers. It stays null until the setter is called, and scans made
     * before that get no completion callback.
     */
    protected static MediaScannerConnectionOnScanCompletedListener mMediaScannerConnectionOnScanCompletedListener = null;

    /**
     * Nothing happens unless the context is an Atom4uActivity. A file type that is neither image
     * nor movie leaves the MIME type null.
     */
    static public void    updateMediaScanner( Context context, String file_path, int file_type ) {
        if (context != null) {
            if (context instanceof Atom4uActivity) {
                String mime_type = null;
                if (file_type == GlobalValue.BELTARIO_DATATYPE_IMAGE) {
                    mime_type = "image/jpeg";
                } else if (file_type == GlobalValue.BELTARIO_DATATYPE_MOVIE) {
                    mime_type = "video/*";
                }

                MediaScannerConnection.scanFile(context, new String[]{file_path}, new String[]{mime_type}, mMediaScannerConnectionOnScanCompletedListener);
            }
        }
    }

    static public void    setMediaScannerConnectionOnScanCompletedListener(MediaScannerConnectionOnScanCompletedListener listener)  {
        mMediaScannerConnectionOnScanCompletedListener = listener;
    }

    protected class MediaScannerConnectionOnScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted( String path, Uri uri ) {
        }
    }
}
