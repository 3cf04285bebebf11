/*
 * Answers media-store query, insert, update and delete calls from an in-memory SQLite database,
 * taking the table from the second path segment and one row's id from a fourth.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * Stand-in for the device's media store (authority "media"): audio and video rows in an in-memory
 * SQLite database, answering query, insert and update on content://media/external/{audio,video}/media.
 */
public class MediaStoreStub extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Registers the store under "media" for the running Robolectric app.
     */
    public static MediaStoreStub install() {
        return Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table video (_id integer primary key autoincrement, _display_name text, duration integer default 0,"
                + " _size integer default 0, date_modified integer default 0, width integer default 0, height integer default 0,"
                + " mime_type text, resolution text, bucket_display_name text, _data text)");
        db.execSQL("create table audio (_id integer primary key autoincrement, _display_name text, title text, artist text,"
                + " album text, date_added integer default 0, bucket_display_name text, _data text)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static boolean hasId(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    /**
     * A uri ending in an id narrows the selection to that row; the id is the last argument.
     */
    private static String where(Uri uri, String selection) {
        if (!hasId(uri)) return selection;
        return selection == null ? "_id=?" : "(" + selection + ") and _id=?";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) return selectionArgs;
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = uri.getLastPathSegment();
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, whereas the platform media provider reports a MIME type for
        // its media uris.
        return null;
    }
}
