package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the phone's media store (authority "media") over one folder of pictures: each
 * sub-folder is an album, each image file in it a row of the external images. The internal
 * images are none.
 */
public class MediaProvider extends ContentProvider {
    private final File cartella;

    public MediaProvider(File cartella) {
        this.cartella = cartella;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        File[] album = this.cartella.listFiles(File::isDirectory);
        if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri) || album == null) {
            return cursor;
        }
        Arrays.sort(album);
        for (File cartellaAlbum : album) {
            File[] files = cartellaAlbum.listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (options.outMimeType == null) {
                    continue;
                }
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add("_data", file.getAbsolutePath());
                row.add("bucket_display_name", cartellaAlbum.getName());
                row.add("date_modified", String.valueOf(file.lastModified() / 1000));
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
