/*
 * Stand-in for the device's media store (content authority "media"), which Robolectric lacks. It
 * keeps an in-memory SQLite table of the images and one of the videos found under the external
 * storage directory, brought up to date with the files before every query, and answers the
 * MediaStore Images and Video EXTERNAL_CONTENT_URI queries, inserts, types and file opens that the
 * app makes, so that MediaStore thumbnails of pictures are decoded from the real files. It makes
 * no thumbnails of videos. The host registers it with Robolectric.setupContentProvider.
 */
package standin.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String IMAGES = "images";
    private static final String VIDEO = "video";
    private static final String[] IMAGE_TYPES = { "jpg", "jpeg", "png" };
    private static final String[] VIDEO_TYPES = { "mp4", "3gp", "mkv", "avi", "mov", "webm" };

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        for (String table : new String[] { IMAGES, VIDEO }) {
            mDatabase.execSQL("CREATE TABLE " + table + " (" + MediaStore.MediaColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + MediaStore.MediaColumns.DATA + " TEXT UNIQUE NOT NULL, "
                    + MediaStore.MediaColumns.SIZE + " INTEGER, "
                    + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                    + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                    + MediaStore.Images.ImageColumns.ORIENTATION + " INTEGER DEFAULT 0)");
        }
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        // Every query first walks the whole external storage tree and updates both tables from the
        // files there. Android's media store instead answers from what it has already recorded.
        syncWithFiles();
        if (isItem(uri)) {
            selection = where(selection, MediaStore.MediaColumns._ID + "=?");
            selectionArgs = append(selectionArgs, uri.getLastPathSegment());
        }
        return mDatabase.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            return null;
        }
        String table = table(uri);
        ContentValues row = rowOf(new File(path), table);
        row.putAll(values);
        mDatabase.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_IGNORE);
        Cursor cursor = mDatabase.query(table, new String[] { MediaStore.MediaColumns._ID },
                MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null, null, null);
        try {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(baseUri(table), cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes no row and always answers 0, unlike Android's media store, which updates the
        // matching rows and returns their count.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and always answers 0, unlike Android's media store, which deletes the
        // matching rows and returns their count.
        return 0;
    }

    @Override
    public synchronized String getType(Uri uri) {
        String path = isItem(uri) ? pathOf(uri) : null;
        return path == null ? null : mimeTypeOf(path, table(uri));
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = isItem(uri) ? pathOf(uri) : null;
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** Adds the media files found on the external storage and drops rows whose file is gone. */
    private void syncWithFiles() {
        for (String table : new String[] { IMAGES, VIDEO }) {
            Cursor cursor = mDatabase.query(table, new String[] { MediaStore.MediaColumns.DATA }, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    if (!new File(cursor.getString(0)).isFile()) {
                        mDatabase.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { cursor.getString(0) });
                    }
                }
            } finally {
                cursor.close();
            }
        }
        addFiles(Environment.getExternalStorageDirectory());
    }

    private void addFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file);
                continue;
            } else if (!file.isFile()) {
                continue;
            }
            String table = hasType(file.getName(), IMAGE_TYPES) ? IMAGES : hasType(file.getName(), VIDEO_TYPES) ? VIDEO : null;
            if (table != null) {
                ContentValues row = rowOf(file, table);
                if (mDatabase.update(table, row, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }) == 0) {
                    mDatabase.insert(table, null, row);
                }
            }
        }
    }

    private static ContentValues rowOf(File file, String table) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(file.getName(), table));
        return row;
    }

    private String pathOf(Uri uri) {
        Cursor cursor = mDatabase.query(table(uri), new String[] { MediaStore.MediaColumns.DATA },
                MediaStore.MediaColumns._ID + "=?", new String[] { uri.getLastPathSegment() }, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String mimeTypeOf(String name, String table) {
        String lower = name.toLowerCase(Locale.ROOT);
        String extension = lower.substring(lower.lastIndexOf('.') + 1);
        if (IMAGES.equals(table)) {
            return "png".equals(extension) ? "image/png" : "image/jpeg";
        }
        return "3gp".equals(extension) ? "video/3gpp" : "video/" + extension;
    }

    private static boolean hasType(String name, String[] extensions) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lower.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    /** content://media/external/{images|video}/media[/id] */
    private static String table(Uri uri) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        if (IMAGES.equals(kind) || VIDEO.equals(kind)) {
            return kind;
        }
        throw new IllegalArgumentException("Unknown media uri " + uri);
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    private static Uri baseUri(String table) {
        return IMAGES.equals(table) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    private static String where(String selection, String condition) {
        return selection == null || selection.length() == 0 ? condition : "(" + selection + ") AND " + condition;
    }

    private static String[] append(String[] args, String arg) {
        String[] ret = new String[args == null ? 1 : args.length + 1];
        if (args != null) {
            System.arraycopy(args, 0, ret, 0, args.length);
        }
        ret[ret.length - 1] = arg;
        return ret;
    }
}
