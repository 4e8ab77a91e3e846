/*
 * Supplies the schema for the local database: a friend table, a message table and a unique index
 * on messages, all created in onCreate. Every statement uses IF NOT EXISTS, so running it against
 * a database that already has these objects leaves them as they are. onUpgrade is empty, so a
 * version change alters no schema.
 */
package com.alvalio.hookup.dating.trans.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private Context mContext;
    private static final String CREATE_FRIEND_TABLE = "CREATE TABLE IF NOT EXISTS " + DatabaseAccess.TABLE_FRIEND + " "
            + "(_id INTEGER PRIMARY KEY NOT NULL DEFAULT 0, "
            + "uid TEXT NOT NULL DEFAULT '', "
            + "account TEXT NOT NULL DEFAULT '', "
            + "birthday TEXT NOT NULL DEFAULT '', "
            + "headimg TEXT NOT NULL DEFAULT '', "
            + "nickname TEXT NOT NULL DEFAULT '', "
            + "gender INTEGER NOT NULL DEFAULT 1, "
            + "relationship INTEGER NOT NULL DEFAULT 0, "
            + "match_time TEXT NOT NULL DEFAULT '', "
            + "active INTEGER NOT NULL DEFAULT 0, "
            + "verify INTEGER NOT NULL DEFAULT 1, "
            + "vip_status INTEGER NOT NULL DEFAULT 0)";

    private static final String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + DatabaseAccess.TABLE_MESSAGE + " (msgid INTEGER  NOT NULL DEFAULT 0, "
            + "sender INTEGER  NOT NULL DEFAULT 0, "
            + "receiver INTEGER  NOT NULL DEFAULT 0, "
            + "time TEXT NOT NULL DEFAULT '', "
            + "message TEXT NOT NULL DEFAULT '', "
            + "is_read INTEGER NOT NULL DEFAULT 0, "
            + "extended TEXT NOT NULL DEFAULT '')";

    /**
     * An insert whose sender, receiver, message and time all match an existing row breaks this
     * index and is rejected under default conflict handling.
     */
    private static final String CREATE_MESSAGE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS idx_message ON " + DatabaseAccess.TABLE_MESSAGE + "(sender, receiver, message, time)";
    public DatabaseHelper(Context context, String name, int version) {
        // A null cursor factory means default cursors. The version is compared with the stored one
        // to choose between onCreate and onUpgrade.
        super(context, name, null, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_FRIEND_TABLE);
        sqLiteDatabase.execSQL(CREATE_MESSAGE_TABLE);

        // The index comes after the message table because it refers to that table.
        sqLiteDatabase.execSQL(CREATE_MESSAGE_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
