package com.pririlor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's calendar provider (authority com.android.calendar) for tests: each path segment is a
 * table in an in-memory database whose columns are added as they are written or asked for.
 */
public class PhoneCalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri, String... columns) {
        String t = uri.getPathSegments().get(0);
        db.execSQL("create table if not exists " + t + " (_id integer primary key autoincrement)");
        for (String c : columns) {
            Cursor info = db.rawQuery("select * from " + t + " limit 0", null);
            boolean has = info.getColumnIndex(c) >= 0;
            info.close();
            if (!has && c.matches("\\w+")) {
                db.execSQL("alter table " + t + " add column " + c);
            }
        }
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String t = table(uri, projection == null ? new String[0] : projection);
        if (selection != null) {
            for (String word : selection.split("[^\\w]+")) {
                if (word.matches("[a-zA-Z_]\\w*") && !word.matches("(?i)and|or|not|null|is|like|in")) {
                    table(uri, word);
                }
            }
        }
        if (uri.getPathSegments().size() > 1) {
            selection = "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " and (" + selection + ")");
        }
        return db.query(t, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String t = table(uri, values.keySet().toArray(new String[0]));
        return ContentUris.withAppendedId(uri, db.insert(t, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String t = table(uri, values.keySet().toArray(new String[0]));
        if (uri.getPathSegments().size() > 1) {
            selection = "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " and (" + selection + ")");
        }
        return db.update(t, values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String t = table(uri);
        if (uri.getPathSegments().size() > 1) {
            selection = "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " and (" + selection + ")");
        }
        return db.delete(t, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
