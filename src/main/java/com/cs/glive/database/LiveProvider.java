/*
 * Content provider that exposes three SQLite tables, message, user_info and firebase_topic, under
 * the authority "com.cs.glive". Each operation maps the matched URI code to a table, delegates to
 * LiveDatabaseHelper or SQLiteDatabase, and then calls notifyChange. Cursors from query are
 * registered on their URI, so observers learn of later writes. The "user_info/#" pattern is
 * registered, but every switch sends it to the default branch, which throws like any unknown URI.
 */
package com.cs.glive.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Process;

import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.utils.LogUtils;

public class LiveProvider extends ContentProvider {


    /**
     * NO_MATCH makes any URI that is not registered return -1, which lands in the default branch
     * of each switch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int CODE_MESSAGE = 1;
    private static final int CODE_TOPIC = 2;
    private static final int CODE_USER_INFO = 3;
    private static final int CODE_USER_INFO_ID = 4;
    
    static {
        URI_MATCHER.addURI("com.cs.glive", "message", CODE_MESSAGE);
        URI_MATCHER.addURI("com.cs.glive", "firebase_topic", CODE_TOPIC);
        URI_MATCHER.addURI("com.cs.glive", "user_info", CODE_USER_INFO);
        // "#" matches a numeric path segment.
        URI_MATCHER.addURI("com.cs.glive", "user_info/#", CODE_USER_INFO_ID);
    }

    private LiveDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database is opened later by the first getReadableDatabase or
        // getWritableDatabase call.
        dbHelper = new LiveDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        // Logging the process id shows which process serves each call.
        LogUtils.logDebug("LiveProvider", "query: " + Process.myPid());

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case CODE_MESSAGE:
                qb.setTables("message");
                break;
            case CODE_USER_INFO:
                qb.setTables("user_info");
                break;
            case CODE_TOPIC:
                qb.setTables("firebase_topic");
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Selection, arguments and sort order pass through unchanged, with no grouping, so callers
        // may append LIMIT and OFFSET to the sort order.
        Cursor c = qb.query(sqLiteDatabase, projection, selection, selectionArgs, null,null, sortOrder);

        if (c == null) {
            LogUtils.logError("LiveProvider", "query: failed");
        } else if (getContext() != null) {
            // Registers the cursor for change notifications on this URI, so notifyChange calls
            // from insert, update or delete reach its observers.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }
    
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case CODE_MESSAGE:
                return "vnd.android.cursor.dir/message";
            case CODE_TOPIC:
                return "vnd.android.cursor.dir/firebase_topic";
            case CODE_USER_INFO:
                return "vnd.android.cursor.dir/user_info";
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        LogUtils.logDebug("LiveProvider", "insert: " + Process.myPid());
        long rowId;
        Uri baseUri;
        switch (URI_MATCHER.match(uri)) {
            case CODE_MESSAGE:
                rowId = dbHelper.insertRow("message", values);
                baseUri = AppConstants.LiveUris.MESSAGE_URI;
                break;
            case CODE_USER_INFO:
                // A user_info insert becomes an upsert keyed on _userid; if the values carry no
                // _userid, the bound argument is null.
                String[] args = new String[]{values.getAsString("_userid")};
                rowId = dbHelper.insertOrUpdateRow("user_info", values,
                        "_userid=?", args);
                baseUri = AppConstants.LiveUris.USER_INFO_URI;
                break;
            case CODE_TOPIC:
                rowId = dbHelper.insertRow("firebase_topic", values);
                baseUri = AppConstants.LiveUris.TOPIC_URI;
                break;
            default:
                throw new IllegalArgumentException("Cannot insert from URL: " + uri);
        }

        // Builds the base URI plus the row id, e.g. row 42 gives the message URI ending in /42,
        // which LiveDataStore.addMessages parses back into the bean.
        Uri notifyUri = ContentUris.withAppendedId(baseUri, rowId);

        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(notifyUri, null);
        }
        return notifyUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtils.logDebug("LiveProvider", "delete: " + Process.myPid());
        int count;
        // A null selection deletes every row in the chosen table.
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case CODE_MESSAGE:
                count = sqLiteDatabase.delete("message", selection, selectionArgs);
                break;
            case CODE_USER_INFO:
                count = sqLiteDatabase.delete("user_info", selection, selectionArgs);
                break;
            case CODE_TOPIC:
                count = sqLiteDatabase.delete("firebase_topic", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }

        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtils.logDebug("LiveProvider", "update: " + Process.myPid());
        int count;
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case CODE_MESSAGE:
                count = sqLiteDatabase.update("message", values, selection, selectionArgs);
                break;
            case CODE_USER_INFO:
                count = sqLiteDatabase.update("user_info", values, selection, selectionArgs);
                break;
            case CODE_TOPIC:
                count = sqLiteDatabase.update("firebase_topic", values, selection, selectionArgs);
                break;
            default:
                // Unlike the other operations, an unknown URI here throws
                // UnsupportedOperationException instead of IllegalArgumentException.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }
}
