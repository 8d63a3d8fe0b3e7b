/*
 * Keeps each picture's classification label in one SQLite table keyed by path, so a path holds at
 * most one label at a time. Reads load the whole table into a map. Writes insert-or-replace or
 * delete one path at a time, and notMeme is a shortcut that stores NOT_MEME for a Photo.
 */
package it.zaldetro.memeorganizer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.zaldetro.memeorganizer.utilities.Photo;

import java.util.HashMap;

/**
 * One table of classified pictures: each path with its label, "MEME" or "NOT_MEME".
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "immagini";

    public DBHelper(Context context) {
        super(context, "memeorganizer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making path the primary key is what lets CONFLICT_REPLACE in salvaImmagine overwrite a
        // row instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, label TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public HashMap<String, String> caricaImmaginiClassificate() {
        HashMap<String, String> classificazioni = new HashMap<>();
        // There is no selection and no ordering, so every row is read, and the returned HashMap
        // has no defined order.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"path", "label"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            classificazioni.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return classificazioni;
    }

    // A path classified again replaces its earlier label.
    public void salvaImmagine(String path, String label) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("label", label);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteImmagine(String path) {
        // A path that is not in the table deletes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "path = ?", new String[]{path});
    }

    public void notMeme(Photo photo) {
        // This replaces a MEME label if the path already had one, so the photo stays labelled
        // NOT_MEME on later loads.
        salvaImmagine(photo.getPath(), "NOT_MEME");
    }
}
