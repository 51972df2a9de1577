/*
 * Opens and creates the memo database through SQLiteOpenHelper, which calls onCreate to build the
 * tables and seed rows when the file does not exist. openDataBase opens a second read-write handle
 * to the same file, and close shuts both that handle and the helper's own connection. The cursor
 * factory passed in the constructor applies only to the helper's own connection, while the handle
 * from openDataBase is opened with no factory. With version 1 and an empty onUpgrade, SCHEMA is
 * only applied to a file that is being created.
 */
package kr.co.cysara.www.daily_memo;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Opens daily_memo.db, the file the Drive backup uploads and restores. A new file gets the memo
 * tables, the one memo_credit row and the Korean public holidays. Its cursors hold one whole
 * memo_content chunk (2,097,152 characters, up to 3 bytes each).
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "daily_memo.db";
    private static final int DB_VERSION = 1;
    /**
     * 8 MiB is 8,388,608 bytes. A 2,097,152-character chunk at 3 bytes per character is 6,291,456
     * bytes, which leaves room for the row's other columns.
     */
    private static final long CURSOR_WINDOW_SIZE = 8 * 1024 * 1024;
    /**
     * memo is keyed by user, year, day and seq. memo_content adds seq2 to that key, so one memo's
     * content can span several chunk rows.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE memo (userID INTEGER, year INTEGER, day INTEGER, seq INTEGER, color TEXT, content TEXT, "
                    + "metaData TEXT DEFAULT '', remark TEXT DEFAULT '', disp_order INTEGER, delFlag TEXT DEFAULT 'N', "
                    + "PRIMARY KEY (userID, year, day, seq))",
            "CREATE TABLE memo_content (userID INTEGER, year INTEGER, day INTEGER, seq INTEGER, seq2 INTEGER, content TEXT, "
                    + "PRIMARY KEY (userID, year, day, seq, seq2))",
            "CREATE TABLE memo_credit (count TEXT)",
            "CREATE TABLE holidayMaster (locale TEXT, date TEXT, name TEXT)"
    };
    // 대한민국 공휴일 (대체공휴일 포함): yyyyMMdd, 이름
    private static final String[] KOREAN_HOLIDAYS = {
            "20260101", "New Year's Day", "20260216", "Seollal", "20260217", "Seollal", "20260218", "Seollal",
            "20260301", "Independence Movement Day", "20260302", "Substitute holiday", "20260505", "Children's Day",
            "20260524", "Buddha's Birthday", "20260525", "Substitute holiday", "20260603", "Local elections",
            "20260606", "Memorial Day", "20260815", "Liberation Day", "20260817", "Substitute holiday",
            "20260924", "Chuseok", "20260925", "Chuseok", "20260926", "Chuseok", "20260928", "Substitute holiday",
            "20261003", "National Foundation Day", "20261005", "Substitute holiday", "20261009", "Hangul Day",
            "20261225", "Christmas Day",
            "20270101", "New Year's Day", "20270205", "Seollal", "20270206", "Seollal", "20270207", "Seollal",
            "20270208", "Substitute holiday", "20270301", "Independence Movement Day", "20270505", "Children's Day",
            "20270513", "Buddha's Birthday", "20270606", "Memorial Day", "20270815", "Liberation Day",
            "20270816", "Substitute holiday", "20270914", "Chuseok", "20270915", "Chuseok", "20270916", "Chuseok",
            "20271003", "National Foundation Day", "20271004", "Substitute holiday", "20271009", "Hangul Day",
            "20271011", "Substitute holiday", "20271225", "Christmas Day", "20271227", "Substitute holiday"
    };
    private final Context mContext;
    private SQLiteDatabase mDataBase;

    public DataBaseHelper(Context context) {
        // Each cursor from the helper's connection gets its own CursorWindow of
        // CURSOR_WINDOW_SIZE, so a whole content chunk fits in one window.
        super(context, DB_NAME, (db, driver, editTable, query) -> {
            SQLiteCursor cursor = new SQLiteCursor(driver, editTable, query);
            cursor.setWindow(new CursorWindow(DB_NAME, CURSOR_WINDOW_SIZE));
            return cursor;
        }, DB_VERSION);
        mContext = context;
    }

    // 데이터베이스 파일이 없으면 생성
    public void createDataBase() throws IOException {
        // Opening the database runs onCreate for a missing file. The returned handle is not kept
        // here and stays owned by the helper until close.
        getReadableDatabase();
    }

    public void openDataBase() {
        // Expects the file to exist, so createDataBase must run first. OPEN_READWRITE without
        // CREATE fails on a missing file, and this handle uses the default cursor window.
        mDataBase = SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        // openDataBase may never have been called, so the handle can still be null.
        if (mDataBase != null) {
            mDataBase.close();
        }
        super.close();
    }

    public String getDatabasePath() {
        return mContext.getDatabasePath(DB_NAME).getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        ContentValues credit = new ContentValues();
        // Putting an explicit NULL gives insert a column to write. Empty ContentValues would need
        // a nullColumnHack, and this way memo_credit gets its single row.
        credit.putNull("count");
        db.insert("memo_credit", null, credit);
        // The array alternates date and name, so i steps by 2 and reads entry i as a yyyyMMdd date
        // and entry i + 1 as its name. The array length must stay even, or the last pass reads
        // past the end.
        for (int i = 0; i < KOREAN_HOLIDAYS.length; i += 2) {
            ContentValues holiday = new ContentValues();
            holiday.put("locale", "ko");
            holiday.put("date", KOREAN_HOLIDAYS[i]);
            holiday.put("name", KOREAN_HOLIDAYS[i + 1]);
            db.insert("holidayMaster", null, holiday);
        }
    }

    /**
     * No migration steps exist, so raising DB_VERSION would call this and change nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
