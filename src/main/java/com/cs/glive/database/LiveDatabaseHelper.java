/*
 * Creates and upgrades the app's local SQLite store "live.db" (schema version 8), which holds user
 * profiles in user_info, pushed messages in message and topic names in firebase_topic. A fresh
 * install gets the full version-8 schema from onCreate in one step. An existing install goes
 * through runMigrations, which applies one Migration per version step. Each Migration wrapper
 * delegates to a private method that runs its own transaction and reports success as a boolean.
 * Other classes in the package write rows through insertRow and insertOrUpdateRow, which both open
 * the writable database on demand.
 */
package com.cs.glive.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveDatabaseHelper extends SQLiteOpenHelper {
    private SQLiteQueryBuilder queryBuilder = null;
    /**
     * Holds the result of the most recent migration step; onCreate resets it to true because a
     * fresh schema needs no migration.
     */
    private boolean upgradeOk = true;

    /**
     * Package-private, so instances come from within com.cs.glive.database; the version number 8
     * passed to super is what makes SQLiteOpenHelper choose between onCreate and onUpgrade.
     */
    LiveDatabaseHelper(final Context context) {
        super(context, "live.db", null, 8);
        queryBuilder = new SQLiteQueryBuilder();
        // Opening the writable database here forces creation or upgrade to happen during
        // construction rather than on the first insert.
        this.getWritableDatabase();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        LogUtils.logDebug("LiveDataBaseHelper", "onCreate: ");
        upgradeOk = true;
        db.execSQL("create table if not exists user_info (_userid VARCHAR(20) PRIMARY"
                + " KEY,phone_number VARCHAR(20), user_name VARCHAR(20) NOT"
                + " NULL,birth VARCHAR(20),country TEXT,gender VARCHAR(10) NOT NULL,avatar_url"
                + " TEXT,follow_count LONG,fan_count"
                + " LONG,send_coin LONG,income_coin LONG,has_followed INT,level INT NOT"
                + " NULL,anchor_level INT NOT NULL,personal_profile VARCHAR(100),is_refuse_stranger_msg INT,is_hide_location INT,"
                + "relative TEXT,issue_anchor_title TEXT,anchor_title TEXT );");
        // The column list must match what rebuildMessageTable plus addMessageColumns leave behind,
        // so that fresh and upgraded installs read rows the same way.
        db.execSQL("create table if not exists message(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "icon text, title text, content text, intent text, test INTEGER, "
                + "receiver_id text, message_id text, status INTEGER, display_style text, "
                + "time_stamp INTEGER, type text, uuid text, sender_id text, sender_name text, "
                + "sender_icon text, btn_cancel text, btn_sure text, banner text, "
                + "handler_type INTEGER, show_way_dialog INTEGER, show_way_message INTEGER, "
                + "show_way_notification INTEGER, read INTEGER, attach_str text, json text "
                + ");");
        db.execSQL("create table if not exists firebase_topic(topic text primary key);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db,
                          final int oldVersion,
                          final int newVersion) {
        // Kept as a thin wrapper so that all the version arithmetic lives in runMigrations.
        runMigrations(db, oldVersion, newVersion);
    }

    /**
     * Applies the step migrations for every version from oldVersion up to newVersion, in order.
     */
    private void runMigrations(final SQLiteDatabase db,
                               final int oldVersion,
                               final int newVersion) {
        // Rejects versions outside the range the list below can serve: 1 to 8, not going
        // backwards. In that case it logs the error and returns with no schema change.
        if (oldVersion < 1 || oldVersion > newVersion || newVersion > 8) {
            LogUtils.logError("LiveDataBaseHelper", "onUpgrade() false oldVersion = "
                    + oldVersion
                    + ", newVersion = " + newVersion);
            return;
        }

        // The list index is the step: entry i upgrades version i+1 to i+2, so new migrations must
        // be appended at the end and the 8 in the constructor and the bound above raised with
        // them.
        List<Migration> migrations = new ArrayList<>();
        migrations.add(new RecreateUserInfoMigration());
        migrations.add(new AddAnchorLevelMigration());
        migrations.add(new RebuildMessageTableMigration());
        migrations.add(new AddMessageColumnsMigration());
        migrations.add(new AddProfileColumnsMigration());
        migrations.add(new AddRelativeColumnMigration());
        migrations.add(new AddAnchorTitleColumnsMigration());
        // Worked example: oldVersion 3 and newVersion 8 give i = 2..6, running
        // RebuildMessageTable, AddMessageColumns, AddProfileColumns, AddRelativeColumn and
        // AddAnchorTitleColumns; equal versions run nothing.
        for (int i = oldVersion - 1; i < newVersion - 1; ++i) {
            upgradeOk = migrations.get(i).apply(db);
            // Stops at the first failing step and throws, so later steps never run against a
            // schema they do not expect; the exception leaves onUpgrade, so the helper does not
            // record the new version.
            if (upgradeOk == false) {
                String msg = "update database has exception in " + i + ", when " + migrations.get(i).toString();
                throw new RuntimeException(msg);
            }
        }
        migrations.clear();
    }


    /**
     * Returns the new row id; db.insert reports failure as -1, which is turned into an
     * SQLException so callers never get a negative id.
     */
    long insertRow(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        long rowId = db.insert(table, null, values);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row");
        }
        return rowId;
    }

    /**
     * The insert is tried first; on a constraint conflict CONFLICT_IGNORE skips it and returns -1,
     * and the same values then update the rows matched by whereClause and whereArgs.
     */
    long insertOrUpdateRow(String table, ContentValues values, String whereClause,
                           String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        long rowId = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowId == -1) {
            // In this branch the result is the number of rows updated, not a row id, so with a
            // where clause matching one row a caller gets 1 here.
            rowId = db.update(table, values, whereClause, whereArgs);
        }
        return rowId;
    }

    /**
     * Step 1 to 2: drops user_info with all its rows and recreates it with the version-2 columns;
     * later steps add anchor_level, country, profile, relative and title columns on top.
     */
    private boolean recreateUserInfo(SQLiteDatabase db) {
        boolean bOkay = false;
        db.beginTransaction();
        try {
            db.execSQL("drop table if exists user_info");
            db.execSQL("CREATE TABLE user_info (_userid VARCHAR(20) PRIMARY"
                    + " KEY,phone_number VARCHAR(20), user_name VARCHAR(20) NOT"
                    + " NULL,birth VARCHAR(20),gender VARCHAR(10) NOT NULL,avatar_url"
                    + " TEXT,follow_count LONG,fan_count"
                    + " LONG,send_coin LONG,income_coin LONG,has_followed INT,level INT NOT "
                    + "NULL);");
            // The flag is set only after both statements succeed; any exception skips it, and
            // endTransaction then rolls back.
            bOkay = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return bOkay;
    }

    private boolean addAnchorLevel(SQLiteDatabase db) {
        boolean bOkay = false;
        db.beginTransaction();
        try {
            // SQLite will not add a NOT NULL column to a table unless it has a non-null default,
            // so DEFAULT 0 also gives every existing user row the value 0.
            db.execSQL("ALTER TABLE user_info ADD anchor_level INT NOT NULL DEFAULT 0");
            bOkay = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return bOkay;
    }

    /**
     * Step 3 to 4: rebuilds message with a new auto-increment id and moves each old id into
     * message_id, keeping the rows' content.
     */
    private boolean rebuildMessageTable(SQLiteDatabase db) {
        boolean bOkay = false;
        db.beginTransaction();
        Cursor cursor = null;
        try {
            String fallbackTableName = "_temp_message";
            // The old table is renamed, not dropped, so its rows stay readable while the new table
            // is created under the original name.
            db.execSQL("ALTER TABLE message RENAME TO " + fallbackTableName + ";");
            db.execSQL("create table if not exists message(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "icon text, title text, content text, intent text, test INTEGER, "
                    + "receiver_id text, message_id text, status INTEGER, json text "
                    + ");");
            // The old table's id goes into message_id, and fresh ids are assigned by AUTOINCREMENT
            // as each row is copied.
            db.execSQL("INSERT INTO message(icon, title, content, intent, json, status, receiver_id, test, message_id) SELECT icon, title, content, intent, json, status, receiver_id, test, id FROM " + fallbackTableName + ";");
            cursor = db.rawQuery("select count(*) from message", null);
            cursor.moveToFirst();
            // Sets the AUTOINCREMENT counter to the copied row count, for example 5 rows copied
            // gives seq 5 and the next insert gets id 6.
            db.execSQL("UPDATE sqlite_sequence SET seq = " + cursor.getLong(0) + " WHERE name = 'message';");
            db.execSQL("DROP TABLE " + fallbackTableName);
            db.setTransactionSuccessful();
            bOkay = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        // If the rebuild failed and rolled back, message is dropped and recreated empty, so the
        // step still succeeds at the cost of the stored messages; false is returned only if this
        // second attempt fails too.
        if (!bOkay) {
            db.beginTransaction();
            try {
                db.execSQL("drop table if exists message");
                db.execSQL(
                        "create table if not exists message(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "icon text, title text, content text, intent text, test INTEGER, "
                                + "receiver_id text, message_id text, status INTEGER, json text "
                                + ");");
                db.setTransactionSuccessful();
                bOkay = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        return bOkay;
    }

    /**
     * Step 4 to 5: adds 16 message columns and country on user_info, then fills the new message
     * columns for existing rows in the same transaction.
     */
    private boolean addMessageColumns(SQLiteDatabase db) {
        long begin = System.currentTimeMillis();

        boolean bOkay = false;
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE message ADD display_style text");
            // NOT NULL columns carry DEFAULT 0 because SQLite requires a default when adding such
            // a column to a table that may already hold rows.
            db.execSQL("ALTER TABLE message ADD time_stamp INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE message ADD type text");
            db.execSQL("ALTER TABLE message ADD uuid text");
            db.execSQL("ALTER TABLE message ADD sender_id text");
            db.execSQL("ALTER TABLE message ADD sender_name text");
            db.execSQL("ALTER TABLE message ADD sender_icon text");
            db.execSQL("ALTER TABLE message ADD btn_sure text");
            db.execSQL("ALTER TABLE message ADD btn_cancel text");
            db.execSQL("ALTER TABLE message ADD banner text");
            db.execSQL("ALTER TABLE message ADD handler_type INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE message ADD show_way_message INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE message ADD show_way_dialog INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE message ADD show_way_notification INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE message ADD read INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE message ADD attach_str text");
            db.execSQL("ALTER TABLE user_info ADD country text");

            // Read the existing rows back so the new columns can be filled from them
            List<BaseMessageBean> oldMessages = new ArrayList<>();
            String msgTable = "message";
            // The query runs inside the open transaction, so it sees the columns just added even
            // though they are still uncommitted.
            Cursor cursor = db.query(msgTable, null, null, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String messageId = cursor.getString(
                                    cursor.getColumnIndex("message_id"));
                            BaseMessageBean.Builder builder = new BaseMessageBean.Builder(messageId);
                            builder.setJson(
                                    cursor.getString(cursor.getColumnIndex("json")));
                            builder.setTitle(
                                    cursor.getString(cursor.getColumnIndex("title")));
                            builder.setContent(
                                    cursor.getString(cursor.getColumnIndex("content")));
                            builder.setIcon(
                                    cursor.getString(cursor.getColumnIndex("icon")));
                            // The handler type is passed as -1 together with the old intent
                            // string; how the bean uses the pair is decided inside
                            // BaseMessageBean.Builder.
                            builder.setHandlerType(-1,
                                    cursor.getString(cursor.getColumnIndex("intent")));
                            builder.setStatus(
                                    cursor.getInt(cursor.getColumnIndex("status")));
                            builder.setReceiverId(
                                    cursor.getString(cursor.getColumnIndex("receiver_id")));
                            builder.setTest(
                                    intToBool(cursor.getInt(cursor.getColumnIndex("test"))));
                            BaseMessageBean message = builder.build();
                            // The row's own id is set after build so the update below can find the
                            // row again with "id=?".
                            message.setId(cursor.getLong(cursor.getColumnIndex("id")));
                            oldMessages.add(message);

                        } while (cursor.moveToNext());
                    }
                } catch (Exception ignore) {
                } finally {
                    cursor.close();
                }
            }

            if (oldMessages.isEmpty() == false) {
                // One ContentValues is reused and cleared for each message, so nothing from the
                // previous row leaks into the next update.
                ContentValues values = new ContentValues();
                for (BaseMessageBean message : oldMessages) {
                    values.clear();

                    String[] whereArgs = new String[]{String.valueOf(message.getId())};
                    values.put("display_style", message.getDisplayStyle());
                    values.put("time_stamp", message.getTimestamp());
                    values.put("type", message.getType());
                    values.put("uuid", message.getUuid());
                    values.put("sender_id", message.getSenderId());
                    values.put("sender_icon", message.getSenderIcon());
                    values.put("sender_name", message.getSenderName());
                    values.put("btn_cancel", message.getCancelButtonText());
                    values.put("btn_sure", message.getOkButtonText());
                    values.put("banner", message.getBanner());
                    values.put("handler_type", message.getHandlerType());
                    values.put("show_way_message", boolToInt(message.isShowInMsgList()));
                    values.put("show_way_dialog", boolToInt(message.isShowInDialog()));
                    values.put("show_way_notification",
                            boolToInt(message.isShowInNotificationBar()));
                    // The read column takes the result of isUnread(), turned into 1 or 0 by
                    // boolToInt.
                    values.put("read", boolToInt(message.isUnread()));
                    values.put("attach_str", message.getAttach());
                    db.update(msgTable, values, "id=?", whereArgs);
                }

            }

            db.setTransactionSuccessful();
            bOkay = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return bOkay;
    }

    private boolean addProfileColumns(SQLiteDatabase db) {
        boolean bOkay = false;
        db.beginTransaction();
        try {
            // Step 5 to 6: adds the profile text and two flags; the flags default to 0 so existing
            // users keep NOT NULL values.
            db.execSQL("ALTER TABLE user_info ADD personal_profile text");
            db.execSQL("ALTER TABLE user_info ADD is_hide_location INT NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE user_info ADD is_refuse_stranger_msg INT NOT NULL DEFAULT 0");
            bOkay = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return bOkay;
    }

    /**
     * Step 6 to 7: adds relative as nullable text, so existing rows get null.
     */
    private boolean addRelativeColumn(SQLiteDatabase db) {
        boolean bOkay = false;
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE user_info ADD relative text");
            bOkay = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return bOkay;
    }

    /**
     * Step 7 to 8: both title columns are nullable text and are added in one transaction, so
     * either both are added or neither is.
     */
    private boolean addAnchorTitleColumns(SQLiteDatabase db) {
        boolean bOkay = false;
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE user_info ADD issue_anchor_title text");
            db.execSQL("ALTER TABLE user_info ADD anchor_title text");
            bOkay = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return bOkay;
    }

    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Only 1 maps to true; 0, 2 or -1 all give false, so stored flags must be written through
     * boolToInt.
     */
    public static boolean intToBool(int value) {
        return value == 1;
    }

    /**
     * One upgrade step; apply returns false instead of throwing so runMigrations can report which
     * step failed.
     */
    abstract class Migration {
        abstract boolean apply(SQLiteDatabase db);
    }

    /**
     * The step classes are inner, not static, so each can call the enclosing helper's private
     * migration method directly.
     */
    class RecreateUserInfoMigration extends Migration {
        @Override
        boolean apply(SQLiteDatabase db) {
            return recreateUserInfo(db);
        }
    }

    class AddAnchorLevelMigration extends Migration {
        @Override
        boolean apply(SQLiteDatabase db) {
            return addAnchorLevel(db);
        }
    }

    class RebuildMessageTableMigration extends Migration {
        @Override
        boolean apply(SQLiteDatabase db) {
            return rebuildMessageTable(db);
        }
    }

    class AddMessageColumnsMigration extends Migration {
        @Override
        boolean apply(SQLiteDatabase db) {
            return addMessageColumns(db);
        }
    }

    class AddProfileColumnsMigration extends Migration {
        @Override
        boolean apply(SQLiteDatabase db) {
            return addProfileColumns(db);
        }
    }

    class AddRelativeColumnMigration extends Migration {
        @Override
        boolean apply(SQLiteDatabase db) {
            return addRelativeColumn(db);
        }
    }

    class AddAnchorTitleColumnsMigration extends Migration {
        @Override
        boolean apply(SQLiteDatabase db) {
            return addAnchorTitleColumns(db);
        }
    }

}
