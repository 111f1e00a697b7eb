/*
 * Keeps phone contacts in an in-memory SQLite database with two tables, raw contacts and their
 * data rows. Each provider call picks one table from the URI's path: the RawContacts content path
 * selects raw_contacts, and every other path selects data. Query, insert, update and delete pass
 * the selection and its arguments straight to SQLite, so callers write SQL against these column
 * names.
 */
package com.gardevik.im.view;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/** The phone's contacts for tests: raw contacts and their data rows in an in-memory table, under ContactsContract's authority. */
public class PhoneContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path opens a database held only in memory, so rows last only as long as this
        // provider instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        // Data rows point at their raw contact through raw_contact_id; no foreign key is declared
        // on it.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        // Only an exact path match selects raw_contacts, so a RawContacts URI with a row id
        // appended has a different path and maps to data.
        return ContactsContract.RawContacts.CONTENT_URI.getPath().equals(uri.getPath()) ? "raw_contacts" : "data";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite needs a nullable column name to insert a row from empty values: account_type for
        // raw_contacts, mimetype for data. The new row id, or -1 on failure, is appended to the
        // caller's URI.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), "raw_contacts".equals(table(uri)) ? "account_type" : "mimetype", values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
