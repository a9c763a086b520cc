/*
 * Static date helpers that format, parse and compare dates and build labels for a seven-day strip.
 * Many helpers read the current time into a Calendar set to GMT+8 and build unpadded
 * year-month-day text by hand. The SimpleDateFormat-based ones use the JVM default zone and the
 * widths of their patterns. get7week chains the pieces: getSevendate lists seven unpadded dates
 * from today. Each date is matched against StringDate_ and getAfterYMDayString_ to pick the today,
 * tomorrow and day-after labels, and the rest go through getWeekMonthDate. The static fields year,
 * month, day and week are shared by every caller and are overwritten by many of the Calendar-based
 * methods.
 */
package com.selrano.paizhuli.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MyDateUtil {
    /**
     * Scratch values shared across the class; a method that writes them and then concatenates them
     * returns only what it just wrote, so their content after a call reflects the last such call.
     */
    private static String year;
    private static String month;
    private static String day;
    private static String week;

    /**
     * Shared pattern instances; timeFormat and dateTimeFormat back getTime, formatDateTime and
     * getDateTime.
     */
    private static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Counts full years from the year difference, then subtracts one if this year's birth month
     * and day are still ahead. Example: difference 30, now month 5 day 19, birth month 5 day 20,
     * so the result is 29. A null or future birthday gives 0.
     */
    public static int getAgeByBirthday(Date birthday) {

        if (birthday == null) {
            return 0;
        }

        Calendar cal = Calendar.getInstance();
        if (cal.getTime().before(birthday)) {
            return 0;
        }

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        // The same Calendar is reused for the birthday, so the current fields must be read before
        // this call replaces them.
        cal.setTime(birthday);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;

    }

    /**
     * Subtracts whole years from now, keeping month, day and time of day; a negative age moves the
     * result into the future.
     */
    public static Date getBirthDayByAge(int age) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -age);
        return c.getTime();
    }

    public static String getTime() {
        return timeFormat.format(new Date());
    }

    /**
     * A null date is not caught here, unlike getStrDate.
     */
    public static String formatDateTime(Date date) {
        return dateTimeFormat.format(date);
    }

    public static String getDateTime() {
        return dateTimeFormat.format(new Date());
    }

    /**
     * Builds a fresh formatter per call in the default zone. getMonth and getDay likewise pad to
     * two digits, such as 03, unlike the unpadded GMT+8 helpers below.
     */
    public static String getYear() {
        SimpleDateFormat    sDateFormat =new SimpleDateFormat("yyyy");
        return sDateFormat.format(new    Date());
    }

    public static String getMonth() {
        SimpleDateFormat    sDateFormat =new SimpleDateFormat("MM");
        return sDateFormat.format(new    Date());
    }

    public static String getDay() {
        SimpleDateFormat    sDateFormat =new SimpleDateFormat("dd");
        return sDateFormat.format(new    Date());
    }

    /**
     * Formats with any pattern. Every exception, such as one from a null date or an illegal
     * pattern, is swallowed and the empty string is returned.
     */
    public static String getStrDate(Date date,String dateFormat) {
        String dateString = "";
        try {
            // 设置日期格式
            SimpleDateFormat df = new SimpleDateFormat(dateFormat);
            dateString = df.format(date);
        } catch (Exception e){

        }
        return dateString;
    }

    public static String getStrDate(Date date) {
        return getStrDate(date, "yyyy-MM-dd");
    }
    public static String getStrDateTime(Date date) {
        return getStrDate(date, "yyyy-MM-dd HH:mm:ss");
    }
    public static String getStrDateTime(Date date,String format) {
        return getStrDate(date, format);
    }

    /**
     * Picks the pattern by length alone: exactly 10 characters parse as yyyy-MM-dd, anything else
     * as yyyy-MM-dd HH:mm:ss. A 9-character date with a one-digit month therefore goes to the
     * datetime pattern, fails, and yields null.
     */
    public static Date strToDate(String dateString){
        if (dateString == null) return null;
        String modeString = "yyyy-MM-dd";
        if(dateString.length() != 10)
            modeString = "yyyy-MM-dd HH:mm:ss";
        Date date = null;
        SimpleDateFormat df = new SimpleDateFormat(modeString);
        try {
            date = df.parse(dateString);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * 获取时间
     * xx月xx日
     */
    public static String getDateString(){
        // Calendar months are 0-based, hence the +1; values stay unpadded, so month 3 day 7 yields
        // a one-digit month and day.
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        MyDateUtil.month = String.valueOf(ca.get(Calendar.MONTH) + 1);
        MyDateUtil.day = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        return MyDateUtil.month+ "月" + MyDateUtil.day + "日";
    }

    /**
     * Same reading as getDateString but joined with a hyphen, so month 3 day 7 gives 3-7.
     */
    public static String getDateString_(){
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        MyDateUtil.month = String.valueOf(ca.get(Calendar.MONTH) + 1);
        MyDateUtil.day = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        return MyDateUtil.month+ "-" + MyDateUtil.day ;
    }
    /**
     * 获取年份
     * xxxx
     */
    public static String getYearString_(){
        // Also overwrites the shared year field before returning it.
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        MyDateUtil.year = String.valueOf(ca.get(Calendar.YEAR));

        return MyDateUtil.year;
    }
    /**
     * 获取时间
     * xxxx-xx-xx
     */
    public static String StringDate_(){
        // Unpadded year-month-day in GMT+8; get7week compares getSevendate entries against this
        // exact form, so padding must stay the same in both.
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        MyDateUtil.year = String.valueOf(ca.get(Calendar.YEAR));
        MyDateUtil.month = String.valueOf(ca.get(Calendar.MONTH) + 1);
        MyDateUtil.day = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        return MyDateUtil.year+ "-" + MyDateUtil.month + "-" + MyDateUtil.day ;
    }
    /**
     * 获取时间
     * xx-xx
     */
    public static String StringMDay_(){
        // Month-day in GMT+8, used as the second line of the today label in get7week.
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        MyDateUtil.year = String.valueOf(ca.get(Calendar.YEAR));
        MyDateUtil.month = String.valueOf(ca.get(Calendar.MONTH) + 1);
        MyDateUtil.day = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        return MyDateUtil.month+ "-" + MyDateUtil.day ;
    }

    /**
     * 获取时间
     * xxxx年xx月xx日
     */
    public static String StringDate(){
        // Unpadded year, month and day joined by the Chinese year, month and day characters.
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        MyDateUtil.year = String.valueOf(ca.get(Calendar.YEAR));
        MyDateUtil.month = String.valueOf(ca.get(Calendar.MONTH) + 1);
        MyDateUtil.day = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        return MyDateUtil.year+ "年" + MyDateUtil.month + "月" + MyDateUtil.day + "日";
    }

    /**
     * 获取星期
     * @return
     */
    public static String getWeekString(){
        // Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a weekday label. It
        // reads the default zone, not GMT+8 as the neighbouring helpers do.
        Calendar c = Calendar.getInstance();
        MyDateUtil.week = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if("1".equals(MyDateUtil.week)){
            MyDateUtil.week ="周天";
        }else if("2".equals(MyDateUtil.week)){
            MyDateUtil.week ="周一";
        }else if("3".equals(MyDateUtil.week)){
            MyDateUtil.week ="周二";
        }else if("4".equals(MyDateUtil.week)){
            MyDateUtil.week ="周三";
        }else if("5".equals(MyDateUtil.week)){
            MyDateUtil.week ="周四";
        }else if("6".equals(MyDateUtil.week)){
            MyDateUtil.week ="周五";
        }else if("7".equals(MyDateUtil.week)){
            MyDateUtil.week ="周六";
        }
        return MyDateUtil.week;
    }

//    将时间转换为星期
    public static String getWeek(String timesamp){
        // Parses yyyy-MM-dd text. If parsing fails, the stack trace is printed and cal keeps the
        // current time, so today's weekday is returned instead.
        String typeString= "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal=Calendar.getInstance();
        try {
            cal.setTime(format.parse(timesamp));
        } catch (ParseException e) {
            e.printStackTrace();
        }  //输入类型为String 类型

        switch (cal.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.SUNDAY:
                typeString += "周天";
                break;
            case Calendar.MONDAY:
                typeString += "周一";
                break;
            case Calendar.TUESDAY:
                typeString += "周二";
                break;
            case Calendar.WEDNESDAY:
                typeString += "周三";
                break;
            case Calendar.THURSDAY:
                typeString += "周四";
                break;
            case Calendar.FRIDAY:
                typeString += "周五";
                break;
            case Calendar.SATURDAY:
                typeString += "周六";
                break;
        }
        return typeString;
    }

    /**
     * Same lookup as getWeek, but appends a newline and the parsed date's unpadded month-day;
     * get7week uses it for every day past the first three.
     */
    public static String getWeekMonthDate(String timesamp){
        String typeString= "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal=Calendar.getInstance();
        try {
            cal.setTime(format.parse(timesamp));
        } catch (ParseException e) {
            e.printStackTrace();
        }  //输入类型为String 类型

        switch (cal.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.SUNDAY:
                typeString += "周天"+"\n"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
                break;
            case Calendar.MONDAY:
                typeString += "周一"+"\n"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
                break;
            case Calendar.TUESDAY:
                typeString += "周二"+"\n"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
                break;
            case Calendar.WEDNESDAY:
                typeString += "周三"+"\n"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
                break;
            case Calendar.THURSDAY:
                typeString += "周四"+"\n"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
                break;
            case Calendar.FRIDAY:
                typeString += "周五"+"\n"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
                break;
            case Calendar.SATURDAY:
                typeString += "周六"+"\n"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
                break;
        }
        return typeString;
    }

    /**
     * Seven dates starting today in GMT+8 as unpadded year-month-day. ca.add carries over month
     * and year, so a start on the last day of a month continues with day 1 of the next.
     */
    public static List<String> getSevendate() {
        List<String> listDate = new ArrayList<>();
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        for (int i = 0; i < 7; i++) {
            year = String.valueOf(ca.get(Calendar.YEAR));
            month = String.valueOf(ca.get(Calendar.MONTH) + 1);
            MyDateUtil.day = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
            listDate.add(year+"-"+month+"-"+MyDateUtil.day);
            ca.add(Calendar.DATE, 1);
        }
        return listDate;
    }

    /**
     * Turns the seven dates into display labels: today, tomorrow and the day after get fixed words
     * plus month-day, and the rest get weekday plus month-day.
     */
    public static List<String> get7week() {
        List<String> list = new ArrayList<>();
        List<String> listDate = getSevendate();
        for (String date: listDate){
            // Today's string is recomputed on each pass and must share getSevendate's unpadded
            // form for the match to hit; a mismatch would drop the entry to getWeekMonthDate.
            if(date.equals(StringDate_())){
                list.add("今天"+"\n"+StringMDay_());
            }else if(date.equals(MyDateUtil.getAfterYMDayString_(1))){
                list.add("明天"+"\n"+MyDateUtil.getAfterMDayString_(1));
            }else if(date.equals(MyDateUtil.getAfterYMDayString_(2))){
                list.add("后天"+"\n"+MyDateUtil.getAfterMDayString_(2));
            }else{
                list.add(MyDateUtil.getWeekMonthDate(date));
            }
        }
        return list;
    }

    /**
     * 设置日历<p>
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static Calendar setCalendar (int year ,int month , int day) {
        Calendar ca  = Calendar.getInstance();

        // month is taken 1-based and converted to Calendar's 0-based field; hour, minute and
        // second keep their current values.
        ca.set(year, month -1 , day);
        return ca;
    }

    /**
     * 当前日期减去一定的天数<p>
     * @param cl 当前的日历
     * @param deleteDay 减去的天数
     */
    public static Calendar getBeforeDay (Calendar cl, int deleteDay) {
        // Mutates and returns the caller's Calendar. The lenient calendar normalises a day below
        // 1: DATE 3 minus 5 sets -2, which lands on the 28th of a 30-day previous month.
        cl.set(Calendar.DATE, cl.get(Calendar.DATE) - deleteDay);
        return cl;
    }

    /**
     * 日期加上一定的天数<p>
     * @return 返回添加后的日历
     */
    public static Calendar getAfterDay (int add) {
        // Stores today's month and day in the shared fields before shifting, then returns a
        // calendar add days ahead; a negative add goes back.
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        MyDateUtil.month = String.valueOf(ca.get(Calendar.MONTH) + 1);
        MyDateUtil.day = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        ca.set(Calendar.DATE, ca.get(Calendar.DATE) + add);
        return ca;
    }

    /**
     * 获取时间
     * xx-xx
     */
    public static String getAfterDayString(int add){
        // Like getAfterDay, but returns the shifted month-day unpadded.
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        MyDateUtil.month = String.valueOf(ca.get(Calendar.MONTH) + 1);
        MyDateUtil.day = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        ca.set(Calendar.DATE, ca.get(Calendar.DATE) + add);
        return (ca.get(Calendar.MONTH) + 1)+ "-" + ca.get(Calendar.DATE);
    }
    /**
     * 获取时间
     * xxxx年xx月xx日
     */
    public static String getAfterYMDayString(int add){
        // Shifted date joined by the Chinese year, month and day characters, unpadded.
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        MyDateUtil.year = String.valueOf(ca.get(Calendar.YEAR));
        MyDateUtil.month = String.valueOf(ca.get(Calendar.MONTH) + 1);
        MyDateUtil.day = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        ca.set(Calendar.DATE, ca.get(Calendar.DATE) + add);
        return ca.get(Calendar.YEAR)+ "年" + (ca.get(Calendar.MONTH) + 1) + "月" + ca.get(Calendar.DATE) + "日";
    }
    /**
     * 获取时间
     * xxxx-xx-xx
     */
    public static String getAfterYMDayString_(int add){
        // Shifted date as unpadded year-month-day, the form getSevendate produces, so get7week can
        // match tomorrow with 1 and the day after with 2.
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        MyDateUtil.year = String.valueOf(ca.get(Calendar.YEAR));
        MyDateUtil.month = String.valueOf(ca.get(Calendar.MONTH) + 1);
        MyDateUtil.day = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        ca.set(Calendar.DATE, ca.get(Calendar.DATE) + add);
        return ca.get(Calendar.YEAR)+ "-" + (ca.get(Calendar.MONTH) + 1) + "-" + ca.get(Calendar.DATE) ;
    }
    /**
     * 获取时间
     * xx-xx
     */
    public static String getAfterMDayString_(int add){
        // Shifted month-day, used as the second line of the tomorrow and day-after labels in
        // get7week.
        Calendar ca = Calendar.getInstance();
        ca.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        MyDateUtil.year = String.valueOf(ca.get(Calendar.YEAR));
        MyDateUtil.month = String.valueOf(ca.get(Calendar.MONTH) + 1);
        MyDateUtil.day = String.valueOf(ca.get(Calendar.DAY_OF_MONTH));
        ca.set(Calendar.DATE, ca.get(Calendar.DATE) + add);
        return (ca.get(Calendar.MONTH) + 1)+ "-" + ca.get(Calendar.DATE) ;
    }

    /**
     * 专门时间显示计划
     * @param times 毫秒
     * @return mm:ss
     */
    public static String showTheTimer(long times){
        // Integer division drops leftover milliseconds: 125000 ms gives 125 s, minute 2, second 5,
        // so 02:05. Minutes are not capped, so 6000 s gives 100:00. -999 ms truncates to 0 s and
        // takes the first branch, while -1000 ms or below falls to 00:00.
        String timeStr;
        long totalSeconds = times / 1000;
        if (totalSeconds >= 0) {
            long minute = totalSeconds / 60;
            long second = totalSeconds % 60;
            timeStr = (minute < 10?"0"+minute+":":minute+":")+(second < 10?"0"+second:""+second);
        } else {
            timeStr = "00:00";
        }
        return timeStr;
    }

    /**
     * 比较两个日期之间的大小
     *
     * @param DATE1
     * @param DATE2
     * @param format
     * @return
     */
    public static int compare_date(String DATE1, String DATE2,String format) {
        // Parses both strings with the given pattern and returns 1 when the first is later, -1
        // when it is earlier, 0 when they are equal. A parse failure prints the stack trace and
        // also returns 0, so a 0 result alone does not prove the dates are equal.
        DateFormat df = new SimpleDateFormat(format);
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1在dt2后");
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    public static void main(String[] args) {
    }
}
