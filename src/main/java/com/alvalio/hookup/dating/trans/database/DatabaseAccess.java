/*
 * Copies a packaged SQLite database from a zipped raw resource into the app's database path, then
 * hands out a writable connection under reference counting. Every instance uses one static
 * DatabaseHelper, created once. Each instance keeps its own open counter and database handle.
 * Callers run installDatabase before openDatabase and pair each openDatabase with a closeDatabase,
 * and the last close shuts the connection.
 */
package com.alvalio.hookup.dating.trans.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alvalio.hookup.dating.trans.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

public class DatabaseAccess {

    public static final String TABLE_COUNTRY = "country";
    public static final String TABLE_STATE = "state";
    public static final String TABLE_CITY = "city";
    public static final String TABLE_MESSAGE = "message";
    public static final String TABLE_FRIEND = "friend";
    // Log Constants
    protected static String TAG = "DatabaseService";
    /**
     * Static, so the helper built with the first instance's context serves every later instance.
     */
    private static DatabaseHelper mDbHelper;
    // Database name and version.
    private final String DATABASE_NAME = "bustr.db";
    private final int DATABASE_VERSION = 1;
    public SQLiteDatabase mDatabase;
    protected Context mContext;
    protected File databaseFile;
    private int mDBRawResource = R.raw.bustr;
    /**
     * Counts openDatabase calls on this instance that no closeDatabase has yet matched.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public DatabaseAccess(Context cxt) {
        mContext = cxt;
        // This path is where installDatabase checks for the file and where the unzipped bytes are
        // written.
        databaseFile = cxt.getDatabasePath("bustr.db");
        initDbHelper();
    }

    private synchronized void initDbHelper()
    {
        if( mDbHelper == null ) {
            mDbHelper = new DatabaseHelper(mContext, "bustr.db", 1);
        }
    }

    public synchronized void installDatabase() {
        // Creates the parent directories so that FileOutputStream can create the file inside them.
        if (!databaseFile.getParentFile().exists()) {
            databaseFile.getParentFile().mkdirs();
        }

        // Unzips only when the file is absent, so an existing database and its data are never
        // overwritten.
        if (!databaseFile.exists()) {
            unzipDatabaseFromRaw();
        }
        else
        {
            initDbHelper();
        }
    }

    public synchronized DatabaseAccess openDatabase() throws SQLException {
        // Only the first opener fetches the handle. After three opens and two closes the count is
        // 1 and the connection stays open.
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDbHelper.getWritableDatabase();
        }
        if( mDatabase == null ) {
            mDatabase = mDbHelper.getWritableDatabase();
        }

        return this;
    }

    // Closes the DataBase.
    public synchronized void closeDatabase() {
        // Only the close that brings the count back to zero closes the connection; earlier closes
        // just decrement it.
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();

        }
    }

    // Unpacks the zipped database from the raw resource into the database path.
    private void unzipDatabaseFromRaw() {
        String outFilename = databaseFile.getPath();

        byte[] buffer = new byte[1024];
        InputStream myInput = null;
        OutputStream myOutput = null;
        ZipInputStream zis = null;

        try {
            myInput = mContext.getResources().openRawResource( mDBRawResource);
            myOutput = new FileOutputStream(outFilename);

            zis = new ZipInputStream(new BufferedInputStream(myInput));
            // Only the first zip entry is read, because reads through zis return -1 at the end of
            // that entry.
            zis.getNextEntry();
            BufferedInputStream fis = new BufferedInputStream(zis);
            while(true) {
                int bytesRead = fis.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                myOutput.write(buffer, 0, bytesRead);
            }
            myOutput.flush();
            myOutput.close();

        } catch (IOException e) {
            // Failures are logged, not thrown, so the caller carries on with an incomplete file or
            // none.
            Log.e(TAG, "Init database failed: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                // Closing zis also closes the raw stream it wraps, so myInput is closed directly
                // only when the zip wrapper was never built.
                if (zis != null) {
                    zis.close();
                } else if (myInput != null) {
                    myInput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (myOutput != null) {
                    myOutput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
