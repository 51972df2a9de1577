/*
 * Stores memos in SQLite through DataBaseHelper. Each memo row in memo is keyed by userID, year,
 * day-of-year and seq and holds its attributes (color, remark, disp_order, delFlag, metaData). Its
 * text lives in memo_content, split into chunks of 2,097,152 characters ordered by seq2. mDataBase
 * is assigned only in open(), so open() must run before any method that uses it. Writes split text
 * through saveContentInChunks and loadContent joins it back, which the listing and search methods
 * call once per row. migrateMemoContent moves text still held in memo.content into chunks, and
 * other methods supply CalendarDay lists for memo dates and holidays and an AESUtil-encrypted
 * credit count.
 */
package kr.co.cysara.www.daily_memo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataBaseAdapter {
    /**
     * Used to encrypt in saveMemoCredit and to decrypt in getMemoCredit, so both must see the same
     * value; a stored credit written under another key fails to decrypt and getMemoCredit then
     * returns 0.
     */
    private static final String AES_KEY = "YOUR_AES_KEY";
    /**
     * Stays null until open(); every method that queries through this field fails if called before
     * then.
     */
    private SQLiteDatabase mDataBase;
    private DataBaseHelper mDbHelper;
    private Context mContext;

    // 데이터베이스 초기화
    public DataBaseAdapter(Context context) {
        // Only builds the helper; no database file is created or opened here.
        this.mContext = context;
        mDbHelper = new DataBaseHelper(mContext);
    }

    // 데이터베이스 생성
    public DataBaseAdapter createDatabase() throws SQLException {
        // An IOException is rethrown as an Error, which is unchecked and is not the declared
        // SQLException, so a caller catching SQLException will not catch it.
        try {
            mDbHelper.createDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    // 데이터베이스 열기
    public DataBaseAdapter open() throws SQLException {
        // The helper is opened and closed again, then mDataBase is taken from getReadableDatabase;
        // the update, insert and delete calls elsewhere all go through this handle.
        mDbHelper.openDataBase();
        mDbHelper.close();
        mDataBase = mDbHelper.getReadableDatabase();
        return this;
    }

    // 데이터베이스 닫기
    public void close() {
        mDbHelper.close();
    }

    // MetaData 값 업데이트
    public void updateMemoMetaData(int userId, int year, int day, int seq, String metaData) {
        // Only metaData is written; it is the column that searchMemos and countMemos match
        // against. No matching key leaves the table unchanged.
        ContentValues values = new ContentValues();
        values.put("metaData", metaData);
        
        mDataBase.update("memo", values, "userID = ? AND year = ? AND day = ? AND seq = ?", 
            new String[]{String.valueOf(userId), String.valueOf(year), String.valueOf(day), String.valueOf(seq)});
    }

    // 메모 존재 여부 확인 메서드
    public boolean isMemoExist(int userId, int year, int day, int seq) {
        // delFlag is not checked, so a memo marked "X" still counts as existing.
        String[] args = {String.valueOf(userId), String.valueOf(year), String.valueOf(day), String.valueOf(seq)};
        Cursor cursor = mDataBase.query("memo", null, "userID = ? AND year = ? AND day = ? AND seq = ?", args, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    // 다음 메모 순번 가져오기
    public int getNextSeq(int userId, int year, int day) {
        // MAX covers deleted rows too, so a seq is not handed out again after its memo is flagged;
        // with seqs 1, 2 and 5 present the result is 6.
        Cursor cursor = mDataBase.rawQuery("SELECT MAX(seq) FROM memo WHERE userID = ? AND year = ? AND day = ?", 
            new String[]{String.valueOf(userId), String.valueOf(year), String.valueOf(day)});
            
        // With no matching rows MAX is NULL, and the > 0 test keeps this default of 1, as it also
        // does when the largest seq is 0 or below.
        int nextSeq = 1;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            nextSeq = cursor.getInt(0) + 1;
        }
        cursor.close();
        return nextSeq;
    }

    // 국가 코드 및 휴일 마스터 정보 가져오기
    public List<CalendarDay> getHolidayMasterList(String locale) {
        List<CalendarDay> holidays = new ArrayList<>();
        // Holiday rows are filtered only by locale, so the list covers every year stored for it.
        Cursor cursor = mDataBase.rawQuery("SELECT * FROM holidayMaster WHERE locale = ?", new String[]{locale});
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String date = cursor.getString(1);  // 두 번째 열 값은 yyyyMMdd 형식의 날짜
                int year = Integer.parseInt(date.substring(0, 4));
                // The month is turned into a zero-based index, matching getAllMemoDates, which
                // passes Calendar.MONTH; month digits "03" become 2.
                int month = Integer.parseInt(date.substring(4, 6)) - 1;
                int day = Integer.parseInt(date.substring(6, 8));
                holidays.add(CalendarDay.from(year, month, day));
            }
            cursor.close();
        }
        return holidays;
    }

    // 기존방식 메모 호출
    public String loadContentold(int userID, int year, int day, int seq) {
        // Reads the content column of memo directly through the helper's readable database instead
        // of mDataBase; when no row matches, the empty string is returned.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String content = "";
        Cursor cursor = db.rawQuery("SELECT content FROM memo WHERE userID = ? AND year = ? AND day = ? AND seq = ?",
                new String[]{String.valueOf(userID), String.valueOf(year), String.valueOf(day), String.valueOf(seq)});
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndexOrThrow("content");
            content = cursor.getString(index);
        }
        cursor.close();
        return content;
    }

    // 메모 데이터를 가진 모든 날짜 가져오기
    public List<CalendarDay> getAllMemoDates() {
        List<CalendarDay> memoDates = new ArrayList<>();

        // 삭제되지 않은 메모를 가져옵니다
        String selection = "delFlag != ?";
        // Under SQL comparison rules a NULL delFlag makes "delFlag != ?" unknown, so such rows are
        // left out along with those flagged "X".
        String[] selectionArgs = {"X"};

        // There is no DISTINCT, so a day holding several memos adds the same CalendarDay once per
        // memo.
        Cursor cursor = mDataBase.query(
                "memo",
                new String[]{"year", "day"},
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        if (cursor != null) {
            int yearColumnIndex = cursor.getColumnIndex("year");
            int dayColumnIndex = cursor.getColumnIndex("day");

            if (yearColumnIndex != -1 && dayColumnIndex != -1) {
                while (cursor.moveToNext()) {
                    int year = cursor.getInt(yearColumnIndex);
                    int dayOfYear = cursor.getInt(dayColumnIndex);

                    // Calendar 객체 생성
                    Calendar tempCalendar = Calendar.getInstance();
                    tempCalendar.set(Calendar.YEAR, year);
                    // The day column is a day-of-year that Calendar resolves into month and day;
                    // day 60 gives month index 2, day 1 in a common year, and month index 1, day
                    // 29 in a leap year.
                    tempCalendar.set(Calendar.DAY_OF_YEAR, dayOfYear);

                    CalendarDay date = CalendarDay.from(year, tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DAY_OF_MONTH));
                    memoDates.add(date);
                }
            } else {
                Log.e("DataBaseAdapter", "One or more columns not found");
            }
            cursor.close();
        }

        return memoDates;
    }

    // 메모 크래딧 저장
    public void saveMemoCredit(int credit) {
        String encryptedCredit;
        try {
            // The credit is stored as an encrypted string; if encryption throws, the method
            // returns and nothing is written.
            encryptedCredit = AESUtil.encrypt(String.valueOf(credit), AES_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        ContentValues values = new ContentValues();
        // The update below has no where clause, so it rewrites every row of memo_credit; it never
        // inserts, so with an empty table the credit is not stored.
        values.put("count", encryptedCredit);

        // 기존 레코드를 업데이트
        mDataBase.update("memo_credit", values, null, null);
    }

    // 메모 크래딧 가져오기
    public int getMemoCredit() {
        // Only the first row is read, matching saveMemoCredit, which writes the same value to all
        // rows.
        Cursor cursor = mDataBase.query(
                "memo_credit",
                new String[]{"count"},
                null,
                null,
                null,
                null,
                null
        );

        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("count");
            // An empty table also reaches the else branch, so both a missing column and a missing
            // row log the same message and return 0.
            if (columnIndex != -1 && cursor.moveToFirst()) {
                String encryptedCredit = cursor.getString(columnIndex);
                cursor.close();

                try {
                    // A decryption or integer-parse failure is printed and falls through to the
                    // return of 0.
                    String decryptedCredit = AESUtil.decrypt(encryptedCredit, AES_KEY);
                    return Integer.parseInt(decryptedCredit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("DataBaseAdapter", "Column 'count' not found");
            }
            cursor.close();
        } else {
            Log.e("DataBaseAdapter", "Cursor is null or empty");
        }
        return 0;
    }

    // 메모 삭제
    public void updateDelFlag(int userId, int year, int day, int seq, String delFlag) {
        // Flagging a memo "X" hides it from getAllMemoDates, getMemosByDate, searchMemos and
        // countMemos; the memo row and its memo_content chunks stay in the database.
        ContentValues values = new ContentValues();
        values.put("delFlag", delFlag);

        String selection = "userID=? AND year=? AND day=? AND seq=?";
        String[] selectionArgs = {
                String.valueOf(userId),
                String.valueOf(year),
                String.valueOf(day),
                String.valueOf(seq)
        };

        mDataBase.update("memo", values, selection, selectionArgs);
    }

    // 별표 변경 함수
    public void updateMemoRemark(Memo memo, String newRemark) {
        // remark is the first sort key in getMemosByDate and the search methods, so changing it
        // moves the memo within those lists.
        ContentValues values = new ContentValues();
        // 전달받은 값으로 remark 설정
        values.put("remark", newRemark);

        String whereClause = "userID=? AND year=? AND day=? AND seq=?";
        String[] whereArgs = {
                String.valueOf(memo.getUserId()),
                String.valueOf(memo.getYear()),
                String.valueOf(memo.getDayOfYear()),
                String.valueOf(memo.getSeq())
        };

        // The key comes from the Memo object, with getDayOfYear matched against the day column.
        mDataBase.update("memo", values, whereClause, whereArgs);
    }

    // 기존 메모 데이터를 새로운 구조(memo_content)로 변환하는 메서드
    public void migrateMemoContent() {
        Cursor cursor = null;
        try {
            // LENGTH() 함수를 사용해 content 길이와 함께 가져오기
            String[] columns = {"userID", "year", "day", "seq", "LENGTH(content) AS contentLength"};
            // LENGTH on text counts characters and SUBSTR in migrateLargeContent takes character
            // positions, so the chunk count and chunk bounds agree.
            String selection = "content IS NOT NULL"; // content가 있는 메모만 대상
            cursor = mDataBase.query("memo", columns, selection, null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // For each row the chunks are written before content is cleared; a row whose
                    // content is the empty string has length 0, gets no chunks, and is still
                    // cleared.
                    int userID = cursor.getInt(cursor.getColumnIndexOrThrow("userID"));
                    int year = cursor.getInt(cursor.getColumnIndexOrThrow("year"));
                    int day = cursor.getInt(cursor.getColumnIndexOrThrow("day"));
                    int seq = cursor.getInt(cursor.getColumnIndexOrThrow("seq"));
                    int contentLength = cursor.getInt(cursor.getColumnIndexOrThrow("contentLength")); // 문자열 길이 가져오기

                    // content를 2MB 단위로 분할하여 memo_content에 저장
                    migrateLargeContent(userID, year, day, seq, contentLength);
                    // memo 테이블 데이터 지우는 메서드
                    clearMemoContent(userID, year, day, seq);
                }
            }
        } catch (Exception e) {
            // An exception ends the loop; rows already cleared stay migrated, and rows not yet
            // reached still have content and are picked up by a later call. VACUUM runs after this
            // block either way.
            Log.e("DataBaseAdapter", "Error migrating content: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // VACUUM 실행해 저장 공간 최적화
        mDataBase.execSQL("VACUUM");
    }

    // content를 2MB 단위로 분할 저장하는 메서드
    private void migrateLargeContent(int userID, int year, int day, int seq, int contentLength) {
        // 2MB = 2097152, contentLength 기반으로 분할 처리 횟수 계산
        int chunks = (int) Math.ceil((double) contentLength / 2097152);
        // Chunks are read through the helper's readable database but inserted through mDataBase.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // chunks = ceil(contentLength / 2097152); a length of 5,000,000 gives 3 passes.
        for (int i = 0; i < chunks; i++) {
            // 문자열 기반으로 2MB씩 분할하여 처리
            String[] columns = {"SUBSTR(content, ?, ?) AS contentChunk"};
            // SUBSTR positions are 1-based: for length 5,000,000 the starts are 1, 2097153 and
            // 4194305 and the lengths are 2097152, 2097152 and 805696. The first two arguments
            // bind to the SUBSTR placeholders, which come before the WHERE placeholders in the
            // query text.
            String[] selectionArgs = {
                    String.valueOf(i * 2097152 + 1), // 시작 위치 (1부터 시작)
                    String.valueOf(Math.min(2097152, contentLength - (i * 2097152))), // 분할할 크기 (마지막 청크 고려)
                    String.valueOf(userID),
                    String.valueOf(year),
                    String.valueOf(day),
                    String.valueOf(seq)
            };

            String selection = "userID = ? AND year = ? AND day = ? AND seq = ?";
            // The chunk is cut inside SQLite, so the whole content value is never loaded into
            // memory at once.
            Cursor chunkCursor = db.rawQuery("SELECT " + columns[0] + " FROM memo WHERE " + selection, selectionArgs);
            // SUBSTR(column, start, length)

            if (chunkCursor != null && chunkCursor.moveToFirst()) {
                String contentChunk = chunkCursor.getString(chunkCursor.getColumnIndexOrThrow("contentChunk"));
                // Removing any chunk already stored under this seq2 keeps a repeated migration
                // from leaving duplicate chunks.
                db.delete("memo_content", "userID = ? AND year = ? AND day = ? AND seq = ? AND seq2 = ?", new String[]{String.valueOf(userID), String.valueOf(year), String.valueOf(day), String.valueOf(seq), String.valueOf(i)});
                ContentValues contentValues = new ContentValues();
                contentValues.put("userID", userID);
                contentValues.put("year", year);
                contentValues.put("day", day);
                contentValues.put("seq", seq);
                contentValues.put("seq2", i); // i 번째 분할
                contentValues.put("content", contentChunk);
                mDataBase.insert("memo_content", null, contentValues); // memo_content에 분할된 데이터 삽입
                chunkCursor.close();
            }
        }
    }

    // 저장완료된 데이터를 지우는 메서드
    private void clearMemoContent(int userID, int year, int day, int seq) {
        ContentValues clearValues = new ContentValues();
        // Setting content to NULL takes the row out of the "content IS NOT NULL" selection, so the
        // next migration skips it.
        clearValues.put("content", (String) null);

        String whereClause = "userID = ? AND year = ? AND day = ? AND seq = ?";
        String[] whereArgs = {String.valueOf(userID), String.valueOf(year), String.valueOf(day), String.valueOf(seq)};

        mDataBase.update("memo", clearValues, whereClause, whereArgs);
    }

    // 메모 저장 시 chunk 단위로 분할 저장하는 메서드
    private void saveContentInChunks(int userID, int year, int day, int seq, String content) {
        // The same size as the migration's 2097152, so migrated and newly saved memos share one
        // chunk layout.
        final int CHUNK_SIZE = 2 * 1024 * 1024;  // 2MB 설정
        // Java string length counts UTF-16 chars; a 3,000,000-char text gives 2 chunks, [0,
        // 2097152) and [2097152, 3000000). An empty text gives 0 chunks, and loadContent then
        // returns "".
        int totalSeq = (int) Math.ceil((double) content.length() / CHUNK_SIZE);  // 전체 chunk 수 계산
        for (int i = 0; i < totalSeq; i++) {
            int start = i * CHUNK_SIZE;
            int end = Math.min(content.length(), (i + 1) * CHUNK_SIZE);
            // end is capped at the text length so the last chunk may be shorter than CHUNK_SIZE.
            String chunk = content.substring(start, end);
            ContentValues contentValues = new ContentValues();
            contentValues.put("userID", userID);
            contentValues.put("year", year);
            contentValues.put("day", day);
            contentValues.put("seq", seq);
            contentValues.put("seq2", i);  // chunk 순서
            contentValues.put("content", chunk);  // content chunk 저장
            mDataBase.insert("memo_content", null, contentValues);  // 분할된 content 저장
        }
    }
    //  memo 저장 (insert)
    public void insertMemo(int userID, int year, int day, int seq, String color, String content, String remark, int dispOrder, String delFlag) {
        // The memo row is written without a content column; the text goes only to memo_content.
        ContentValues values = new ContentValues();
        values.put("userID", userID);
        values.put("year", year);
        values.put("day", day);
        values.put("seq", seq);
        values.put("color", color);
        values.put("remark", remark);
        values.put("disp_order", dispOrder);
        values.put("delFlag", delFlag);

        // The memo row and its chunks are separate inserts with no surrounding transaction.
        mDataBase.insert("memo", null, values);  // memo 테이블에 데이터 삽입
        // 긴 content를 chunk 단위로 저장하는 메서드 호출
        saveContentInChunks(userID, year, day, seq, content);
    }

    // memo 업데이트 메서드 (update)

    public void updateMemo(int userID, int year, int day, int seq, String color, String content, String remark, int dispOrder, String delFlag) {
        // metaData is not touched here; updateMemoMetaData sets it separately.
        ContentValues values = new ContentValues();
        values.put("color", color);
        values.put("remark", remark);
        values.put("disp_order", dispOrder);
        values.put("delFlag", delFlag);

        String whereClause = "userID = ? AND year = ? AND day = ? AND seq = ?";
        // memo_content has the same key columns, so this clause and these arguments are reused
        // below to delete every old chunk before the new ones are saved. Without that delete,
        // stale chunks with higher seq2 would be appended by loadContent.
        String[] whereArgs = {String.valueOf(userID), String.valueOf(year), String.valueOf(day), String.valueOf(seq)};
        mDataBase.update("memo", values, whereClause, whereArgs);  // memo 테이블 업데이트

        // 기존 content를 삭제
        mDataBase.delete("memo_content", whereClause, whereArgs);

        // 새로운 content를 chunk 단위로 저장
        saveContentInChunks(userID, year, day, seq, content);
    }


    // 분할된 content를 조합하여 전체 데이터를 불러오는 메서드
    public String loadContent(int userID, int year, int day, int seq) {
        // Chunks are joined in seq2 order to rebuild the text written by saveContentInChunks or
        // migrateLargeContent.
        StringBuilder fullContent = new StringBuilder(); // 데이터를 저장할 StringBuilder
        SQLiteDatabase db = mDbHelper.getReadableDatabase(); // 데이터베이스 읽기용 객체 생성
        Cursor cursor = null; // Cursor 객체

        try {
            // SQL 쿼리 실행 (content 가져오기)
            String query = "SELECT content FROM memo_content WHERE userID = ? AND year = ? AND day = ? AND seq = ? ORDER BY seq2 ASC";
            // A key with no chunks yields the empty string.
            String[] selectionArgs = {String.valueOf(userID), String.valueOf(year), String.valueOf(day), String.valueOf(seq)};
            cursor = db.rawQuery(query, selectionArgs); // 쿼리 실행

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String chunk = cursor.getString(cursor.getColumnIndexOrThrow("content")); // 각 chunk 가져오기
                    fullContent.append(chunk); // 데이터 조합
                }
            }
        } catch (Exception e) {
            // On an error the text appended so far is still returned, so a failure mid-read gives
            // a truncated string rather than an exception.
            Log.e("loadContent", "Error while loading content: " + e.getMessage()); // 예외 처리
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fullContent.toString();
    }


    // 특정 날짜에 해당하는 메모 목록 가져오기
    public List<Memo> getMemosByDate(int userId, int year, int dayOfYear) {
        List<Memo> memos = new ArrayList<>();
        // userID, year, day, delFlag를 기반으로 메모를 조회
        String selection = "userID = ? AND year = ? AND day = ? AND delFlag != ?";
        // "X" is the deleted flag set through updateDelFlag; as in getAllMemoDates, rows with a
        // NULL delFlag are also excluded.
        String[] selectionArgs = {
                String.valueOf(userId),
                String.valueOf(year),
                String.valueOf(dayOfYear),
                "X"
        };

        // seq와 필요한 필드만 가져오도록 쿼리 최적화
        String[] columns = {"seq", "metaData", "remark"};

        // remark 내림차순으로 먼저 정렬하고, 그 다음 날짜와 순번으로 정렬
        Cursor cursor = mDataBase.query("memo", columns, selection, selectionArgs, null, null,
                "remark DESC, year DESC, day DESC, seq ASC");

        // year and day are fixed by the filter, so within one day rows are ordered by remark
        // descending, then seq ascending.
        if (cursor != null) {
            int seqIndex = cursor.getColumnIndexOrThrow("seq");
            int metaDataIndex = cursor.getColumnIndexOrThrow("metaData");
            int remarkIndex = cursor.getColumnIndexOrThrow("remark");

            while (cursor.moveToNext()) {
                try {
                    int seq = cursor.getInt(seqIndex);
                    String metaData = cursor.getString(metaDataIndex);
                    String remark = cursor.getString(remarkIndex);
                    // Each memo triggers its own memo_content query; a failure there or in reading
                    // the row skips only that memo.
                    String content = loadContent(userId, year, dayOfYear, seq);

                    // 새로운 Memo 객체 생성 및 리스트에 추가
                    Memo memo = new Memo(userId, year, dayOfYear, seq, content, metaData, remark);
                    memos.add(memo);
                } catch (Exception e) {
                    Log.e("DataBaseAdapter", "Error loading memo. Skipping this memo. Error: " + e.getMessage());
                    // 에러가 발생한 메모는 건너뛰고 다음 메모로 진행
                }
            }
            cursor.close();
        }
        return memos;
    }

    // metaData에서 문자열 검색 함수 (대소문자 구분 없음)
    public List<Memo> searchMemos(String query) {
        // No userID filter is applied, so results can span all users. SQLite LIKE ignores case
        // only for ASCII letters by default, and a % or _ inside query acts as a wildcard.
        List<Memo> memos = new ArrayList<>();
        String selection = "metaData LIKE ? AND delFlag != ?";
        String[] selectionArgs = {"%" + query + "%", "X"};
        // 필요한 필드만 가져오도록 쿼리 최적화 (컬럼을 명시적으로 지정)
        String[] columns = {"userID", "year", "day", "seq", "metaData", "remark"};
        // remark 내림차순으로 먼저 정렬하고, 그 다음 날짜와 순번으로 정렬
        Cursor cursor = mDataBase.query("memo", columns, selection, selectionArgs, null, null,
                "remark DESC, year DESC, day DESC, seq ASC");

        if (cursor != null) {
            int userIdIndex = cursor.getColumnIndexOrThrow("userID");
            int yearIndex = cursor.getColumnIndexOrThrow("year");
            int dayOfYearIndex = cursor.getColumnIndexOrThrow("day");
            int seqIndex = cursor.getColumnIndexOrThrow("seq");
            int metaDataIndex = cursor.getColumnIndexOrThrow("metaData");
            int remarkIndex = cursor.getColumnIndexOrThrow("remark");

            while (cursor.moveToNext()) {
                try {
                    int userId = cursor.getInt(userIdIndex);
                    int year = cursor.getInt(yearIndex);
                    int dayOfYear = cursor.getInt(dayOfYearIndex);
                    int seq = cursor.getInt(seqIndex);
                    String metaData = cursor.getString(metaDataIndex);
                    String remark = cursor.getString(remarkIndex);
                    String content = loadContent(userId, year, dayOfYear, seq);
                    // 새로운 Memo 객체 생성 및 리스트에 추가
                    Memo memo = new Memo(userId, year, dayOfYear, seq, content, metaData, remark);
                    memos.add(memo);

                } catch (Exception e) {
                    Log.e("DataBaseAdapter", "Error loading memo. Skipping this memo. Error: " + e.getMessage());
                    // 에러가 발생한 메모는 건너뛰고 다음 메모로 진행
                }
            }
            cursor.close();
        }
        return memos;
    }

    // metaData에서 문자열 검색 함수 (대소문자 구분 없음)
    // 페이징 방식
    public List<Memo> searchMemos(String query, int limit, int offset) {
        List<Memo> memos = new ArrayList<>();
        String selection = "metaData LIKE ? AND delFlag != ?";
        String[] selectionArgs = {"%" + query + "%", "X"};
        // SQLite reads "a,b" as offset a, count b; offset 20 with limit 10 gives "20,10", the 21st
        // to 30th matches in the same order searchMemos uses.
        String limitClause = offset + "," + limit; // SQL의 LIMIT시작인덱스는 0부터 시작이다.
        String[] columns = {"userID", "year", "day", "seq", "metaData", "remark"};
        // 메모 정보를 먼저 가져오고, content는 loadContent를 통해 따로 조회
        Cursor cursor = mDataBase.query("memo",columns, selection, selectionArgs, null, null,
                "remark DESC, year DESC, day DESC, seq ASC", limitClause);

        if (cursor != null) {
            int userIdIndex = cursor.getColumnIndexOrThrow("userID");
            int yearIndex = cursor.getColumnIndexOrThrow("year");
            int dayOfYearIndex = cursor.getColumnIndexOrThrow("day");
            int seqIndex = cursor.getColumnIndexOrThrow("seq");
            int metaDataIndex = cursor.getColumnIndexOrThrow("metaData");
            int remarkIndex = cursor.getColumnIndexOrThrow("remark");

            while (cursor.moveToNext()) {
                try {
                    int userId = cursor.getInt(userIdIndex);
                    int year = cursor.getInt(yearIndex);
                    int dayOfYear = cursor.getInt(dayOfYearIndex);
                    int seq = cursor.getInt(seqIndex);
                    String metaData = cursor.getString(metaDataIndex);
                    String remark = cursor.getString(remarkIndex);
                    String content = loadContent(userId, year, dayOfYear, seq);
                    // 새로운 Memo 객체 생성 및 리스트에 추가
                    Memo memo = new Memo(userId, year, dayOfYear, seq, content, metaData, remark);
                    memos.add(memo);

                } catch (Exception e) {
                    Log.e("DataBaseAdapter", "Error loading memo: " + e.getMessage());
                }
            }
            cursor.close();
        }
        return memos;
    }

    // 검색 결과의 총 개수를 반환하는 메서드
    public int countMemos(String query) {
        int count = 0;
        // Uses the same filter as both searchMemos variants, so this count is the total the paged
        // version splits into pages. COUNT(*) always returns one row, so an empty match gives 0.
        String selection = "metaData LIKE ? AND delFlag != ?";
        String[] selectionArgs = {"%" + query + "%", "X"};
        String[] columns = {"COUNT(*) AS count"};

        Cursor cursor = mDataBase.query("memo", columns, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int countIndex = cursor.getColumnIndexOrThrow("count");
                count = cursor.getInt(countIndex);
            }
            cursor.close();
        }
        return count;
    }


}
