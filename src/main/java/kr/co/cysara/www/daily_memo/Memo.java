/*
 * Holds one memo row: a key made of user id, year, day of year and sequence number, plus its
 * content, metadata and remark text, and a helper that renders the date as "yyyy.MM.dd".
 */
package kr.co.cysara.www.daily_memo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Memo {
    private int userId;
    private int year;
    private int dayOfYear;
    private int seq;
    private String content;
    private String metaData;
    private String remark;

    public Memo(int userId, int year, int dayOfYear, int seq, String content, String metaData, String remark) {
        this.userId = userId;
        this.year = year;
        this.dayOfYear = dayOfYear;
        this.seq = seq;
        this.content = content;
        this.metaData = metaData;
        this.remark = remark;
    }

    /**
     * Sets the year, then the day of year, on a lenient calendar, so year 2024 with day 60 gives
     * "2024.02.29", and an out-of-range day rolls into the neighbouring year.
     */
    public String getFormattedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(calendar.getTime());
    }

    public String getContent() {
        return content;
    }
    public int getDayOfYear() {
        return dayOfYear;
    }
    public String getMetaData() {
        return metaData;
    }
    public String getRemark() {
        return remark;
    }
    public int getSeq() {
        return seq;
    }
    public int getUserId() {
        return userId;
    }
    public int getYear() {
        return year;
    }

}
