// Stand-in for the device's media store (the "media" authority), which Robolectric lacks: pictures
// inserted into it are written under one folder (DCIM/MyApp/... inside it), and queries list them.
package com.cocos.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    public static File folder = new File("target/gallery");
    private final List<ContentValues> pictures = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues picture = new ContentValues(values);
        long id = pictures.size() + 1;
        String relative = values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH) ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : "DCIM/Camera";
        File file = new File(new File(folder, relative), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        file.getParentFile().mkdirs();
        picture.put(MediaStore.MediaColumns._ID, id);
        picture.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        picture.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        picture.put(MediaStore.MediaColumns.BUCKET_ID, (long) file.getParentFile().getAbsolutePath().hashCode());
        picture.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        pictures.add(picture);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Selection, its arguments and the sort order are ignored, so every picture comes back, newest
     * first. A column with no value gives 0 rather than null. The platform's media store applies
     * the filter and order and leaves such columns null.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = pictures.size() - 1; i >= 0; i--) {
            ContentValues picture = pictures.get(i);
            File file = new File(picture.getAsString(MediaStore.MediaColumns.DATA));
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                Object value = picture.get(column);
                if (column.equals(MediaStore.MediaColumns.SIZE)) {
                    value = file.length();
                } else if (column.equals(MediaStore.Files.FileColumns.MEDIA_TYPE)) {
                    value = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                } else if (value == null && !column.equals(MediaStore.MediaColumns.DISPLAY_NAME)) {
                    value = 0;
                }
                row.add(column, value);
            }
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > pictures.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(pictures.get((int) id - 1).getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * Deleting here, as updating below, changes nothing and reports no rows, unlike the platform's
     * media store.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
