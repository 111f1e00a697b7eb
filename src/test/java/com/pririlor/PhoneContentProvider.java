/*
 * Serves whatever content authority it is registered under, using SQLite tables made on demand in
 * memory. table() turns a URI path into a table name and adds any missing column before a query,
 * insert, update or delete runs. A trailing all-digit segment is read as a row id and added to the
 * selection, so an item URI addresses one row of its collection's table. Query also scans the
 * selection and sort order for identifiers, so SQL that names a column never written still runs.
 */
package com.pririlor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A phone content provider for tests (the calendar, the media store): each content path, less a
 * trailing row id, is a table in an in-memory database whose columns are added as they are written
 * or asked for.
 */
public class PhoneContentProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri, String... columns) {
        // Every all-digit segment is left out and other non-word characters become underscores, so
        // a path such as /events/7 gives the table t_events.
        String t = "t";
        for (String segment : uri.getPathSegments()) {
            if (!segment.matches("\\d+")) {
                t += "_" + segment.replaceAll("\\W", "_");
            }
        }
        // A new table starts with only _id, and every other column comes from the loop below.
        db.execSQL("create table if not exists " + t + " (_id integer primary key autoincrement)");
        for (String c : columns) {
            Cursor info = db.rawQuery("pragma table_info(" + t + ")", null);
            boolean has = false;
            while (info.moveToNext()) {
                has |= info.getString(1).equalsIgnoreCase(c);
            }
            info.close();
            // Only plain word names are added, without a type, so a projection entry such as
            // count(*) leaves the table as it is.
            if (!has && c.matches("\\w+")) {
                db.execSQL("alter table " + t + " add column " + c);
            }
        }
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String t = table(uri, projection == null ? new String[0] : projection);
        for (String clause : new String[]{selection, sortOrder}) {
            for (String word : clause == null ? new String[0] : clause.split("[^\\w]+")) {
                // Words from the listed SQL keywords are skipped, and any other identifier becomes
                // a column. For example, "dtstart>=? and deleted=0" adds dtstart and deleted.
                if (word.matches("[a-zA-Z_]\\w*") && !word.matches("(?i)and|or|not|null|is|like|in|asc|desc")) {
                    table(uri, word);
                }
            }
        }
        if (hasId(uri)) {
            // For .../events/5 with the selection deleted=0, this gives "_id=5 and (deleted=0)".
            // The parentheses keep an "or" in the caller's selection from escaping the id test.
            selection = "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " and (" + selection + ")");
        }
        return db.query(t, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String t = table(uri, values.keySet().toArray(new String[0]));
        // Inserts into the collection's table and appends the new row id, or -1 on failure, to the
        // given URI.
        return ContentUris.withAppendedId(uri, db.insert(t, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String t = table(uri, values.keySet().toArray(new String[0]));
        if (hasId(uri)) {
            selection = "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " and (" + selection + ")");
        }
        return db.update(t, values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String t = table(uri);
        if (hasId(uri)) {
            selection = "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " and (" + selection + ")");
        }
        return db.delete(t, selection, args);
    }

    private static boolean hasId(Uri uri) {
        // Only an all-digit last segment counts as a row id, so /events has none.
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
