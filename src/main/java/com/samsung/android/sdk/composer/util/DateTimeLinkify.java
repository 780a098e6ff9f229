/*
 * Finds dates and times in a Spannable with regular expressions and records each match as a
 * SpenTextSpan in a list the caller supplies. addLinks first rebuilds the locale-dependent
 * patterns whenever the UI language changes: setWesternDateTimeFormat calls ResourceString.init,
 * which loads localized words and builds the Korean keyword patterns, then builds the western
 * ones. It then runs gatherLinks over the fixed standard and English patterns, plus a French or
 * Korean set chosen by language. pruneOverlaps keeps the longer of overlapping matches, existing
 * spans that clash with a match are dropped, and one new span per match is appended. The static
 * pattern fields and mLanguage are shared by every call.
 */
package com.samsung.android.sdk.composer.util;

import android.content.Context;
import android.text.Spannable;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.engine.hyperlink.DateLinkSpec;
import com.samsung.android.spen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static state and static methods, so every caller shares the same compiled patterns
 * and the same cached language.
 */
public class DateTimeLinkify {
    /**
     * English weekday names, each with an upper- or lower-case first letter, e.g. "Monday" or
     * "monday".
     */
    private static final String ENGLISH_DAY_KEYWORD_FORMAT = "(([sS](unday|aturday))|([mM]onday)|([tT](uesday|hursday))|([wW]ednesday)|([fF]riday))";
    /**
     * Matches "tonight", "today" or "tomorrow" with an optional capital T.
     */
    private static final String ENGLISH_DATE_KEYWORD_FORMAT = "([tT](onight|oday|omorrow))";
    /**
     * A period word, a space, then h:mm with an hour range tied to the word: morning 6–11,
     * afternoon 12 or 1–5, evening 6–10, night 8–12. Minutes are 00–59 or a single 1–9, so
     * "evening 7:30" and "evening 7:5" match but "evening 11:30" does not.
     */
    private static final String ENGLISH_TIME_KEYWORD_FORMAT = "((([mM]orning) ([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9]))|(([aA]fternoon) ([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9]))|(([eE]vening) ([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9]))|(([nN]ight) ([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])))";
    /**
     * Month then day, with months grouped by length: the 31-day group accepts days up to 31, the
     * 30-day group up to 30, and the February group stops at 28. Full names or abbreviations are
     * accepted, an abbreviation may carry a dot or comma, and days may take st/nd/rd/th, e.g.
     * "Mar. 1st".
     */
    private static final String ENGLISH_MONTH_DAY_FORMAT = "(((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?)) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))|((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?)) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)|(February|Feb[\\.\\,]?) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))|(February|Feb[\\.\\,]?)29(th)? ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))";
    /**
     * The day-first mirror of the month-day format, with the same per-month day limits, e.g. "1st
     * March" or "30 Nov.".
     */
    private static final String ENGLISH_DAY_MONTH_FORMAT = "((0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?)) ((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?))|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?) ((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?))|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?)) (February|Feb[\\.\\,]?)|29(th)? (February|Feb[\\.\\,]?) ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))";

    /**
     * One space or comma, optionally followed by one more space, so " ", ",", ", " and two spaces
     * all separate a date from a time.
     */
    private  static final String SEPERATOR_FORMAT = "[ \\,][ ]?";

    /**
     * These three western formats are filled by setWesternDateTimeFormat from localized resources
     * and stay null until that has run.
     */
    private static String WESTERN_DAY_KEYWORD_FORMAT;
    private static String WESTERN_DATE_KEYWORD_FORMAT;
    private static String WESTERN_TIME_KEYWORD_FORMAT;

    /**
     * Each of the two separators in a date is chosen on its own, so "2013/03-01" matches as well
     * as "2013/03/01".
     */
    private static final String DATE_SEPERATOR = "(\\/|\\-|\\.)";
    /**
     * Four-digit years from 1800 to 2199.
     */
    private static final String STANDARD_YEAR_FORMAT = "(18|19|20|21)\\d{2}";
    /**
     * Month 1–12, with or without a leading zero.
     */
    private static final String STANDARD_MONTH_FORMAT = "([1][0-2]|[1-9]|[0][1-9])";
    /**
     * Day 1–31, with or without a leading zero. The limit does not depend on the month, so
     * "02/31/2013" still matches the standard patterns.
     */
    private static final String STANDARD_DAY_FORMAT = "([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])";
    /**
     * Three alternatives: 13–24 with minutes and no marker ("13:05"), an hour with am/pm and an
     * optional space ("7pm", "7 PM"), or h:mm with an optional am/pm ("9:30 am").
     */
    private static final String STANDARD_TIME_FORMAT = "(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))";
    /**
     * Built in setWesternDateTimeFormat with the same structure as the English month-day and
     * day-month formats, but using localized month names.
     */
    private static String WESTERN_MONTH_DAY_FORMAT;
    private static String WESTERN_DAY_MONTH_FORMAT;
    
    /**
     * A year, month and day, each followed by its Korean unit and separated by single spaces, e.g.
     * "2013년 3월 1일".
     */
    private static final String KOREAN_DATE_FORMAT = STANDARD_YEAR_FORMAT + "년 " + STANDARD_MONTH_FORMAT + "월 " + STANDARD_DAY_FORMAT + "일";
    /**
     * Built only in ResourceString.init, from the kr_day_format resource.
     */
    private static String KOREAN_DAY_KEYWORD_FORMAT;
    private static String KOREAN_DATE_KEYWORD_FORMAT;
    /**
     * An hour from 0 to 24 followed by 시, then optionally a space and 1–59 minutes followed by 분,
     * e.g. "3시 30분" or "14시".
     */
    private static final String KOREAN_TIME_FORMAT = "((([0-1][0-9]|[1-9]|([2][0-4]))시)[ ]?(([0-5][0-9]|[1-9])분)?)";
    /**
     * Built only in ResourceString.init, because it embeds the localized period and unit words.
     */
    private static String KOREAN_TIME_KEYWORD_FORMAT;

    /**
     * A static cache of localized words. Each init call overwrites every field it assigns, so the
     * values always reflect the Context passed last.
     */
    static class ResourceString {
        static String mDayFormat;
        static String mDay01;
        static String mDay02;
        static String mDay03;
        static String mDay04;
        static String mDay04_abb;
        static String mDay05;
        static String mDay06;
        static String mDay07;
        static String mDay01_abb;
        static String mDay02_abb;
        static String mDay03_abb;
        static String mDay05_abb;
        static String mDay06_abb;
        static String mDay07_abb;
        static String mMonth01;
        static String mMonth02;
        static String mMonth03;
        static String mMonth04;
        static String mMonth05;
        static String mMonth06;
        static String mMonth07;
        static String mMonth08;
        static String mMonth09;
        static String mMonth10;
        static String mMonth11;
        static String mMonth12;
        static String mMonth01_abb;
        static String mMonth02_abb;
        static String mMonth03_abb;
        static String mMonth04_abb;
        static String mMonth05_abb;
        static String mMonth06_abb;
        static String mMonth07_abb;
        static String mMonth08_abb;
        static String mMonth09_abb;
        static String mMonth10_abb;
        static String mMonth11_abb;
        static String mMonth12_abb;
        static String mTonight;
        static String mMinute;
        static String mHour;
        static String mToday;
        static String mTomorrow;
        static String mMorning;
        static String mAfternoon;
        static String mEvening;
        static String mNight;
        static String mKrMorning2;
        static String mKrMorning3;
        static String mTimePm;

        /**
         * Create strings for time from the current locale.
         */
        public static void init(Context context) {

            // The twelve month resources are read in calendar order. The western formats pick them
            // by index to form the 31-day, 30-day and February groups, so month01..month12 must
            // really be January..December.
            ResourceString.mMonth01 = context.getString(R.string.composer_date_month_01);
            ResourceString.mMonth02 = context.getString(R.string.composer_date_month_02);
            ResourceString.mMonth03 = context.getString(R.string.composer_date_month_03);
            ResourceString.mMonth04 = context.getString(R.string.composer_date_month_04);
            ResourceString.mMonth05 = context.getString(R.string.composer_date_month_05);
            ResourceString.mMonth06 = context.getString(R.string.composer_date_month_06);
            ResourceString.mMonth07 = context.getString(R.string.composer_date_month_07);
            ResourceString.mMonth08 = context.getString(R.string.composer_date_month_08);
            ResourceString.mMonth09 = context.getString(R.string.composer_date_month_09);
            ResourceString.mMonth10 = context.getString(R.string.composer_date_month_10);
            ResourceString.mMonth11 = context.getString(R.string.composer_date_month_11);
            ResourceString.mMonth12 = context.getString(R.string.composer_date_month_12);
            ResourceString.mMonth01_abb = context.getString(R.string.month01_abb);
            ResourceString.mMonth02_abb = context.getString(R.string.month02_abb);
            ResourceString.mMonth03_abb = context.getString(R.string.month03_abb);
            ResourceString.mMonth04_abb = context.getString(R.string.month04_abb);
            ResourceString.mMonth05_abb = context.getString(R.string.month05_abb);
            ResourceString.mMonth06_abb = context.getString(R.string.month06_abb);
            ResourceString.mMonth07_abb = context.getString(R.string.month07_abb);
            ResourceString.mMonth08_abb = context.getString(R.string.month08_abb);
            ResourceString.mMonth09_abb = context.getString(R.string.month09_abb);
            ResourceString.mMonth10_abb = context.getString(R.string.month10_abb);
            ResourceString.mMonth11_abb = context.getString(R.string.month11_abb);
            ResourceString.mMonth12_abb = context.getString(R.string.month12_abb);

            // The seven day names feed WESTERN_DAY_KEYWORD_FORMAT.
            ResourceString.mDay01 = context.getString(R.string.day01);
            ResourceString.mDay02 = context.getString(R.string.day02);
            ResourceString.mDay03 = context.getString(R.string.day03);
            ResourceString.mDay04 = context.getString(R.string.day04);
            ResourceString.mDay05 = context.getString(R.string.day05);
            ResourceString.mDay06 = context.getString(R.string.day06);
            ResourceString.mDay07 = context.getString(R.string.day07);

            // These keyword words are used in both the western keyword formats and the Korean time
            // keyword format.
            ResourceString.mTonight = context.getString(R.string.tonight);
            ResourceString.mToday = context.getString(R.string.today);
            ResourceString.mTomorrow = context.getString(R.string.tomorrow);

            ResourceString.mMorning = context.getString(R.string.morining);
            ResourceString.mAfternoon = context.getString(R.string.afternoon);
            ResourceString.mEvening = context.getString(R.string.evening);
            ResourceString.mNight = context.getString(R.string.night);

            // The hour and minute unit words, and the extra period words below, appear only in the
            // Korean keyword formats built at the end of init.
            ResourceString.mHour = context.getString(R.string.kr_hour);
            ResourceString.mMinute = context.getString(R.string.kr_minute);
            ResourceString.mKrMorning2 = context.getString(R.string.kr_morning2);
            ResourceString.mKrMorning3 = context.getString(R.string.time_am);
            ResourceString.mDayFormat = context.getString(R.string.kr_day_format);
            ResourceString.mTimePm = context.getString(R.string.time_pm);

            // These Korean formats and the two Korean keyword patterns are built here, so they hold
            // usable values only after init has run.
            KOREAN_DAY_KEYWORD_FORMAT = "(" + mDayFormat + ")";
            // Six alternatives, each a period word, a space, then either "<hour><mHour>" with an
            // optional " <minute><mMinute>" or h:mm. Hour ranges depend on the word: mKrMorning2
            // 1–5, mMorning and mKrMorning3 6–11, mTimePm 12 or 1–5, mEvening 6–10, mTonight 8–12.
            KOREAN_TIME_KEYWORD_FORMAT = "(((" + mKrMorning2+ ") (([0][1-5]|[1-5])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|([0][1-5]|[1-5])(\\:)([0-5][0-9]|[1-9])))|((" + mMorning + ") (([0][6-9]|[1][0-1]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])))|((" + mKrMorning3 + ") (([0][6-9]|[1][0-1]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])))|((" + mTimePm + ") (([0][1-5]|[1][2]|[1-5])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9])))|((" + mEvening + ") (([0][6-9]|[1][0]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9])))|((" + mTonight + ") (([0][8-9]|[1][0-2]|[8-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9]))))";
            // mToday or mTomorrow, a separator, then a required time in either the Korean
            // hour/minute form or STANDARD_TIME_FORMAT.
            KOREAN_DATE_KEYWORD_FORMAT = "((" + mToday + "|" + mTomorrow + ")[ \\,][ ]?(((([0-1][0-9]|[1-9]|([2][0-4]))시)[ ]?(([0-5][0-9]|[1-9])분)?)|(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))))";
            // The compiled pattern appends one more optional separator and time after the keyword
            // format, so a keyword followed by two times can be matched as a single link.
            KOREAN_DATE_KEYWORD_PATTERN = Pattern.compile("(" + KOREAN_DATE_KEYWORD_FORMAT + "([ \\,][ ]?(((([0-1][0-9]|[1-9]|([2][0-4]))시)[ ]?(([0-5][0-9]|[1-9])분)?)|(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))))?)");
            // Built with the same expression as the field initializer of
            // KOREAN_TIME_KEYWORD_PATTERN, here from the KOREAN_DAY_KEYWORD_FORMAT just assigned.
            // A weekday may be followed by a standard time or a Korean time, or the weekday may be
            // left out before a Korean period keyword.
            KOREAN_TIME_KEYWORD_PATTERN = Pattern.compile(
                    "(" + "(" + KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")" + "|"
                            + "((" + KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + ")?" + KOREAN_TIME_KEYWORD_FORMAT + ")" + "|"
                            + "(" + KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + KOREAN_TIME_FORMAT + ")" + ")");
        }
    }

    /*
     * Builds the locale-dependent western patterns from the string resources of the current locale.
     */
    private static void setWesternDateTimeFormat(Context context) {
        // Must run first, since every local below and the keyword formats read the fields that
        // init fills.
        ResourceString.init(context);
        final String month01 = ResourceString.mMonth01;
        final String month02 = ResourceString.mMonth02;
        final String month03 = ResourceString.mMonth03;
        final String month04 = ResourceString.mMonth04;
        final String month05 = ResourceString.mMonth05;
        final String month06 = ResourceString.mMonth06;
        final String month07 = ResourceString.mMonth07;
        final String month08 = ResourceString.mMonth08;
        final String month09 = ResourceString.mMonth09;
        final String month10 = ResourceString.mMonth10;
        final String month11 = ResourceString.mMonth11;
        final String month12 = ResourceString.mMonth12;

        final String month01_abb = ResourceString.mMonth01_abb;
        final String month02_abb = ResourceString.mMonth02_abb;
        final String month03_abb = ResourceString.mMonth03_abb;
        final String month04_abb = ResourceString.mMonth04_abb;
        final String month05_abb = ResourceString.mMonth05_abb;
        final String month06_abb = ResourceString.mMonth06_abb;
        final String month07_abb = ResourceString.mMonth07_abb;
        final String month08_abb = ResourceString.mMonth08_abb;
        final String month09_abb = ResourceString.mMonth09_abb;
        final String month10_abb = ResourceString.mMonth10_abb;
        final String month11_abb = ResourceString.mMonth11_abb;
        final String month12_abb = ResourceString.mMonth12_abb;
        
        // Indices 01, 07, 03, 05, 08, 10 and 12 form the 31-day group, 04, 06, 09 and 11 the
        // 30-day group, and 02 gets days only up to 28, exactly as in ENGLISH_MONTH_DAY_FORMAT.
        // Abbreviations may again carry a dot or comma.
        WESTERN_MONTH_DAY_FORMAT = "((("
                                            + month01 + "|" + month07 + "|" + month03 + "|" + month05 + "|" + month08 + "|" + month10 + "|" + month12 
                                            + ")|(("
                                            +  month01_abb + "|" + month07_abb + "|" + month03_abb + "|" + month05_abb + "|" + month08_abb + "|" + month10_abb + "|" + month12_abb 
                                            + ")[\\.\\,]?))" + " "
                                            + "(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))|"
                                                    + "((" + month04 + "|" + month06 + "|" + month09 + "|" + month11 + ")|(("
                                                    + month04_abb + "|" + month06_abb + "|" + month09_abb + "|" + month11_abb
                                                    + ")[\\.\\,]?))" + " "
                                                    + "(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)|("
                                            + month02 + "|" + month02_abb + "[\\.\\,]?)" + " "
                                            + "(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))|(" + month02 + "|" + month02_abb + "[\\.\\,]?)" + "29(th)? ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))";

        // The day-first mirror, using the same month grouping and day limits.
        WESTERN_DAY_MONTH_FORMAT = "((0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?)) "
                                            + "(("
                                            + month01 + "|" + month07 + "|" + month03 + "|" + month05 + "|" + month08 + "|" + month10 + "|" + month12 + ")" + "|"
                                            + "(("
                                            + month01_abb + "|" + month07_abb + "|" + month03_abb + "|" + month05_abb + "|" + month08_abb + "|" + month10_abb + "|" + month12_abb
                                            + ")[\\.\\,]?))|"

                                            + "(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?) "
                                            + "(("
                                            + month04 + "|" + month06 + "|" + month09 + "|" + month11 + ")|(("
                                            + month04_abb + "|" + month06_abb + "|" + month09_abb + "|" + month11_abb
                                            + ")[\\.\\,]?))|"

                                            + "(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?)) "
                                            + "(" + month02 + "|" + month02_abb + "[\\.\\,]?)|"

                                            + "29(th)? " + "(" + month02 + "|" + month02_abb + "[\\.\\,]?) ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))";
        
        // Each keyword is accepted as the resource spells it and in its Locale.US lower-case form,
        // so a resource capitalised as "Today" also yields "today".
        WESTERN_DATE_KEYWORD_FORMAT = "((" + ResourceString.mTonight + "|" + ResourceString.mToday + "|" + ResourceString.mTomorrow + "|"
                + ResourceString.mTonight.toLowerCase(Locale.US) + "|" + ResourceString.mToday.toLowerCase(Locale.US) + "|"
                + ResourceString.mTomorrow.toLowerCase(Locale.US) + "))";
        
        // Day names are accepted only as the resources spell them. Unlike the other western
        // keywords, no lower-case copies are added.
        WESTERN_DAY_KEYWORD_FORMAT = "((" + ResourceString.mDay01 + "|" + ResourceString.mDay02 + "|" + ResourceString.mDay03 
                + "|" + ResourceString.mDay04 + "|"                
                + ResourceString.mDay05 + "|" + ResourceString.mDay06
                + "|" + ResourceString.mDay07 + "))";
        
        // Same hour ranges per period word as ENGLISH_TIME_KEYWORD_FORMAT: morning 6–11, afternoon
        // 12 or 1–5, evening 6–10, night 8–12. Each word is also accepted in lower case.
        WESTERN_TIME_KEYWORD_FORMAT = "(((" + ResourceString.mMorning + "|" + ResourceString.mMorning.toLowerCase(Locale.US) + ") ([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9]))|"
                + "((" + ResourceString.mAfternoon + "|" + ResourceString.mAfternoon.toLowerCase(Locale.US) + ") ([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9]))|"
                + "((" + ResourceString.mEvening + "|" + ResourceString.mEvening.toLowerCase(Locale.US) + ") ([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9]))|"
                + "((" + ResourceString.mNight + "|" + ResourceString.mNight.toLowerCase(Locale.US) + ") ([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9]))"
                + ")";

        // These five western patterns are built the same way as the five English patterns, but on
        // the localized formats. A date must end with a space and a year from 1800 to 2199.
        WESTERN_ONLY_DATE_PATTERN = Pattern.compile("(" + "(" + WESTERN_MONTH_DAY_FORMAT + "|" + WESTERN_DAY_MONTH_FORMAT + ")" + " " + "(18|19|20|21)\\d{2})");
        WESTERN_DATE_TIME_PATTERN = Pattern.compile("(" + "(" +  WESTERN_MONTH_DAY_FORMAT + "|" + WESTERN_DAY_MONTH_FORMAT + ")" + " " + "(18|19|20|21)\\d{2}[ \\,][ ]?(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?)))");
        WESTERN_TIME_DATE_PATTERN = Pattern.compile("("
                                                            + "(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))"
                                                            + "[ \\,][ ]?"
                                                            + "(" + WESTERN_MONTH_DAY_FORMAT + "|" + WESTERN_DAY_MONTH_FORMAT + ")"
                                                            + " " +"(18|19|20|21)\\d{2})");
        WESTERN_DATE_KEYWORD_PATTERN = Pattern.compile("(" + WESTERN_DATE_KEYWORD_FORMAT + "([ \\,][ ]?(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?)))?)");
        // A weekday, a separator, then either a standard time or a period-word time.
        WESTERN_TIME_KEYWORD_PATTERN = Pattern.compile("("+ WESTERN_DAY_KEYWORD_FORMAT + "[ \\,][ ]?((((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))|" + WESTERN_TIME_KEYWORD_FORMAT + "))");
    }

    /**
     * Standard date format
     * "yyyy/MM/dd", "MM/dd/yyyy", "dd/MM/yyyy"
     * "yyyy-MM-dd", "MM-dd-yyyy", "dd-MM-yyyy"
     * "yyyy.MM.dd", "MM.dd.yyyy", "dd.MM.yyyy"
     */
    public static final Pattern STANDARD_ONLY_DATE_PATTERN = Pattern.compile(
              "(" 
            +      "(" + STANDARD_YEAR_FORMAT + DATE_SEPERATOR + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_DAY_FORMAT + ")"
            + "|"  + "(" + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_DAY_FORMAT + DATE_SEPERATOR + STANDARD_YEAR_FORMAT + ")"
            +  "|" + "(" + STANDARD_DAY_FORMAT + DATE_SEPERATOR + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_YEAR_FORMAT + ")"
            + ")");
    
    /**
     * Finds times anywhere in the text, including the time part inside a longer date-time. Those
     * shorter matches are later removed by pruneOverlaps.
     */
    public static final Pattern STANDARD_ONLY_TIME_PATTERN = Pattern.compile(STANDARD_TIME_FORMAT);
    /**
     * A standard date in any of the three orders, a separator, then a standard time, e.g.
     * "2013/03/01 10:30".
     */
    public static final Pattern STANDARD_DATE_TIME_PATTERN = Pattern.compile( 
              "("
            +     "(" + STANDARD_YEAR_FORMAT + DATE_SEPERATOR + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_DAY_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")"
            + "|" + "(" + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_DAY_FORMAT + DATE_SEPERATOR + STANDARD_YEAR_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")"
            + "|" + "(" + STANDARD_DAY_FORMAT + DATE_SEPERATOR + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_YEAR_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")"
            + ")");

    /**
     * The time-first mirror, e.g. "10:30, 03-01-2013".
     */
    public static final Pattern STANDARD_TIME_DATE_PATTERN = Pattern.compile(
            "("
            +     "(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + STANDARD_YEAR_FORMAT + DATE_SEPERATOR + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_DAY_FORMAT + ")"
            + "|" + "(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_DAY_FORMAT + DATE_SEPERATOR + STANDARD_YEAR_FORMAT + ")"
            + "|" + "(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + STANDARD_DAY_FORMAT + DATE_SEPERATOR + STANDARD_MONTH_FORMAT + DATE_SEPERATOR + STANDARD_YEAR_FORMAT + ")"
            + ")");

    /**
     * English format with optional st, nd, rd, th suffixes
     * Ex : March 1st 2013, Mar. 1st 2013, 1st March 2013
     */
    public static final Pattern ENGLISH_ONLY_DATE_PATTERN = Pattern.compile( "("
            + "(" + ENGLISH_MONTH_DAY_FORMAT + "|" + ENGLISH_DAY_MONTH_FORMAT + ")" + " " + "(18|19|20|21)\\d{2})");
    
    /**
     * An English date and year, then a separator and a standard time, e.g. "March 1st 2013, 9:30
     * am".
     */
    public static final Pattern ENGLISH_DATE_TIME_PATTERN = Pattern.compile(
            "(" + "(" +  ENGLISH_MONTH_DAY_FORMAT + "|" + ENGLISH_DAY_MONTH_FORMAT + ")" + " " + "(18|19|20|21)\\d{2}[ \\,][ ]?(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?)))");
    
    /**
     * A standard time, a separator, then an English date and year, e.g. "7pm 1 Mar 2013".
     */
    public static final Pattern ENGLISH_TIME_DATE_PATTERN = Pattern.compile(
            "("
            + "(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))"
            + "[ \\,][ ]?"
            + "(" + ENGLISH_MONTH_DAY_FORMAT + "|" + ENGLISH_DAY_MONTH_FORMAT + ")"
            + " " + "(18|19|20|21)\\d{2})");
       
    /**
     * Keyword date format
     * tonight, today, tomorrow with an optional time
     */
    public static final Pattern ENGLISH_DATE_KEYWORD_PATTERN = Pattern.compile(
            "(" + ENGLISH_DATE_KEYWORD_FORMAT + "(" + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")?)");
    
    /**
     * A weekday, a separator, then a standard time or a period-word time, e.g. "Monday 3pm" or
     * "Friday, evening 7:30".
     */
    public static final Pattern ENGLISH_TIME_KEYWORD_PATTERN = Pattern.compile(
            "(" + ENGLISH_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + "("+ STANDARD_TIME_FORMAT + "|" 
                    +  ENGLISH_TIME_KEYWORD_FORMAT + "))");
    
    /*-------------------------------------------- Korea language --------------------------------------------*/
    public static final Pattern KOREAN_ONLY_DATE_PATTERN = Pattern.compile("(" + KOREAN_DATE_FORMAT + ")");
    /**
     * A Korean date, a separator, then a Korean or a standard time.
     */
    public static final Pattern KOREAN_DATE_TIME_PATTERN = Pattern.compile("(" + KOREAN_DATE_FORMAT + SEPERATOR_FORMAT + "(" + KOREAN_TIME_FORMAT + "|" + STANDARD_TIME_FORMAT + "))");
    /**
     * A Korean or a standard time, a separator, then a Korean date.
     */
    public static final Pattern KOREAN_TIME_DATE_PATTERN = Pattern.compile("(("+ KOREAN_TIME_FORMAT + "|" + STANDARD_TIME_FORMAT + ")" + SEPERATOR_FORMAT + KOREAN_DATE_FORMAT + ")");

    /*------------------- keyword date formats --------------------------*/
    public static Pattern KOREAN_DATE_KEYWORD_PATTERN;
    /**
     * Recompiled by ResourceString.init each time the language changes. After that point it holds
     * the version built from the loaded resources.
     */
    public static Pattern KOREAN_TIME_KEYWORD_PATTERN = Pattern.compile(
            "(" + "(" + KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")" + "|"
                    + "((" + KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + ")?" + KOREAN_TIME_KEYWORD_FORMAT + ")" + "|"
                    + "(" + KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + KOREAN_TIME_FORMAT + ")" + ")");
    /**
     * A bare Korean time. It is gathered last in the Korean branch, so it loses any tie with an
     * identical range found earlier.
     */
    public static final Pattern KOREAN_ONLY_TIME_PATTERN = Pattern.compile("(" + KOREAN_TIME_FORMAT + ")");
    /*-------------------------------------------------------------------------------------------*/
    
    public static Pattern WESTERN_DATE_KEYWORD_PATTERN;
    /**
     * These western patterns are null until the first addLinks call has run
     * setWesternDateTimeFormat.
     */
    public static Pattern WESTERN_TIME_KEYWORD_PATTERN;
    public static Pattern WESTERN_ONLY_DATE_PATTERN;
    public static Pattern WESTERN_TIME_DATE_PATTERN;
    public static Pattern WESTERN_DATE_TIME_PATTERN;

    /**
     * The only mask bit addLinks checks. A mask without it still rebuilds patterns but gathers
     * nothing and returns false.
     */
    public static final int DATE_TIME = 0x10;

    /**
     * The language the current locale-dependent patterns were built for. It is null until the
     * first addLinks call, so that call always builds them.
     */
    private static String mLanguage = null;

    /**
     * Returns true only when at least one date/time link was found. In that case spanList is
     * changed in place: clashing spans are removed and one span is added per link.
     */
    public final static boolean addLinks(Spannable text, int mask, Context context, ArrayList<SpenTextSpan> spanList) {
        // Returns before touching resources or patterns.
        if (mask == 0) return false;
       
        // Rebuilds all localized patterns only on the first call or when the locale's language
        // code differs from the cached one, so repeated calls in one language reuse the compiled
        // patterns.
        if (mLanguage == null || !mLanguage.equals(context.getResources().getConfiguration().locale.getLanguage())) {
            setWesternDateTimeFormat(context);
           // Recorded only after the rebuild, so the cache matches the patterns now in the fields.
           mLanguage = context.getResources().getConfiguration().locale.getLanguage();
        }
    
        ArrayList<DateLinkSpec> links = new ArrayList<DateLinkSpec>();
    
        //pattern add.
        if ((mask & DATE_TIME) != 0) {
            // Gathering order matters. For identical ranges the stable sort in pruneOverlaps keeps
            // the match gathered first, so a range found by both type 1 and type 5 stays type 1.
            // The numbers passed here become each span's date-time type.
            gatherLinks(links, text, STANDARD_ONLY_DATE_PATTERN, 1);
            gatherLinks(links, text, STANDARD_ONLY_TIME_PATTERN, 2);
            gatherLinks(links, text, STANDARD_DATE_TIME_PATTERN, 3);
            gatherLinks(links, text, STANDARD_TIME_DATE_PATTERN, 4);
            gatherLinks(links, text, ENGLISH_ONLY_DATE_PATTERN, 5);
            gatherLinks(links, text, ENGLISH_DATE_TIME_PATTERN, 7);
            gatherLinks(links, text, ENGLISH_TIME_DATE_PATTERN, 8);
            gatherLinks(links, text, ENGLISH_DATE_KEYWORD_PATTERN, 9);
            gatherLinks(links, text, ENGLISH_TIME_KEYWORD_PATTERN, 10);
            
            // Language-specific patterns are added only for "fr" (western set, types 17–21) and
            // Korean (types 11–16). The other listed languages use only the standard and English
            // patterns gathered above.
            if("cs".equals(mLanguage) || "da".equals(mLanguage)) {
            } else if("de".equals(mLanguage)) {
            } else if("es".equals(mLanguage)) {
            } else if("fr".equals(mLanguage)) {
                gatherLinks(links, text, WESTERN_ONLY_DATE_PATTERN, 17);
                gatherLinks(links, text, WESTERN_DATE_TIME_PATTERN, 18);
                gatherLinks(links, text, WESTERN_TIME_DATE_PATTERN, 19);
                gatherLinks(links, text, WESTERN_DATE_KEYWORD_PATTERN, 20);
                gatherLinks(links, text, WESTERN_TIME_KEYWORD_PATTERN, 21);
            } else if("hr".equals(mLanguage) || "it".equals(mLanguage)) {
            } else if("lv".equals(mLanguage) || "lt".equals(mLanguage)) {
            } else if("hu".equals(mLanguage)) {
            } else if("nl".equals(mLanguage)) {
            } else if("pl".equals(mLanguage) || "pt".equals(mLanguage)) {
            } else if("ro".equals(mLanguage) || "sk".equals(mLanguage)) {
            } else if("sl".equals(mLanguage)) {
            } else if("fi".equals(mLanguage) || "sv".equals(mLanguage)) {
            } else if("tr".equals(mLanguage)) {
            } else if("el".equals(mLanguage)) {
            } else if("bg".equals(mLanguage)) {
            } else if("ru".equals(mLanguage) || "sr".equals(mLanguage)) {
            } else if("uk".equals(mLanguage)) {
            } else if(mLanguage.equals(Locale.KOREAN.getLanguage())) {
                // Korean matches are tagged 11 to 16, with the bare time (12) gathered after the
                // keyword patterns.
                gatherLinks(links, text, KOREAN_ONLY_DATE_PATTERN, 11);
                gatherLinks(links, text, KOREAN_DATE_TIME_PATTERN, 13);
                gatherLinks(links, text, KOREAN_TIME_DATE_PATTERN, 14);
                gatherLinks(links, text, KOREAN_DATE_KEYWORD_PATTERN, 15);
                gatherLinks(links, text, KOREAN_TIME_KEYWORD_PATTERN, 16);
                gatherLinks(links, text, KOREAN_ONLY_TIME_PATTERN, 12);
            }
        }
    
        //pruneOverlaps
        pruneOverlaps(links);
    
        // An empty result leaves spanList untouched.
        if (links.size() == 0) {
            return false;
        }

        // Before adding, each surviving link clears existing spans that clash with it. A span
        // lying inside the link, or containing the link's start, is removed. Example with link
        // [10,20]: [12,18] and [5,12] are removed, [15,25] is kept.
        for( DateLinkSpec spec : links) {
            int start = spec.mStart;
            int end = spec.mEnd;
            
            // Mask 3 selects spans whose hypertext type shares a bit with 3. The spans added below
            // use type 5, and 5 & 3 = 1, so date links from an earlier call are found and
            // replaced.
            ArrayList<SpenTextSpan> findList = getHyperSpans(start, end, 3, spanList);
            int findListSize = findList.size();
            for (int i = findListSize - 1; i >= 0; i--) {
                int s = findList.get(i).getStart();
                int e = findList.get(i).getEnd();
                if (start <= s && e <= end ) {
                    // the existing span lies inside the new link.
                    spanList.remove(findList.get(i));
                } else if (s <= start && start <= e ) {
                    // the new link starts inside the existing span.
                    spanList.remove(findList.get(i));
                }
            }
        }

        // Runs only after every removal pass, so no new span can be removed by a later link's
        // cleanup.
        for( DateLinkSpec spec : links) {
            SpenTextSpan span = new SpenTextSpan(16, spec.mStart, spec.mEnd, 2);
            span.setHypertextType(5);
            // Stores the number of the pattern that produced the surviving match.
            span.setDateTimeType(spec.mType);
            spanList.add(span);
        }
    
        return true;
    }

    /**
     * Returns the spans whose type shares a bit with hypertexType and whose start or end falls in
     * [start, end], bounds included. A span that covers the whole range from outside, e.g. [5,25]
     * around [10,20], is not returned.
     */
    private static ArrayList<SpenTextSpan> getHyperSpans(int start, int end, int hypertexType, ArrayList<SpenTextSpan> spanList) {
        ArrayList<SpenTextSpan> findSpanList = new ArrayList<SpenTextSpan>();
        for (SpenTextSpan span : spanList) {
            if ((span.getHypertextType() & hypertexType) != 0) {
                int s = span.getStart();
                int e = span.getEnd();
                // Inclusive bounds mean a span merely touching the range, such as one ending
                // exactly at start, is also returned.
                if (start <= s && s <= end ) {
                    // the existing span starts inside the range
                    findSpanList.add(span);
                } else if (start <= e && e <= end) {
                    // the existing span ends inside the range
                    findSpanList.add(span);
                }
            }
        }
    
        return findSpanList;
    }

    /**
     * Save to links array that matched patterns
     */
    private static final void gatherLinks(ArrayList<DateLinkSpec> links,
            Spannable s, Pattern pattern, int type) {
        // find() scans left to right and resumes after each match, so one pattern never yields
        // overlapping matches. Overlaps arise only between different patterns.
        Matcher m = pattern.matcher(s);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            DateLinkSpec spec = new DateLinkSpec();
            spec.mType = type;
            spec.mStart = start;
            spec.mEnd = end;

            links.add(spec);
        }
    }
    
    /**
     * Prunes overlap conditions
     */
    private static final void pruneOverlaps(ArrayList<DateLinkSpec> links) {
        // Orders by start ascending and, for equal starts, by end descending, so the longer match
        // at a position comes first. Example: [0,16] sorts before [0,10].
        Comparator<DateLinkSpec> c = new Comparator<DateLinkSpec>() {
            public final int compare(DateLinkSpec spec1, DateLinkSpec spec2) {
                if (spec1.mStart < spec2.mStart) return -1;
                if (spec1.mStart > spec2.mStart) return 1;
                if (spec1.mEnd < spec2.mEnd) return 1;
                if (spec1.mEnd > spec2.mEnd) return -1;
                return 0;
            }
        };
    
        // Collections.sort is stable, so specs comparing equal keep their gathering order, and the
        // earlier one survives the pruning below.
        Collections.sort(links, c);
    
        int len = links.size();
        int i = 0;
    
        // Compares only neighbouring specs. After a removal the same index is checked again
        // against its new neighbour.
        while (i < len - 1) {
            DateLinkSpec spec1 = links.get(i);
            DateLinkSpec spec2 = links.get(i + 1);
            int remove = -1;
            
            // After the sort this holds for every neighbouring pair.
            if (spec1.mStart <= spec2.mStart) {    //overlap condition
                if (spec1.mEnd > spec2.mStart) {
                    // The next match lies inside the current one and is dropped. For "2013/03/01
                    // 10:30", [0,16] removes [0,10] and then [11,16], leaving one type 3 link.
                    if (spec2.mEnd <= spec1.mEnd) {
                        remove = i + 1;
                    } else if ((spec1.mEnd - spec1.mStart) > (spec2.mEnd - spec2.mStart)) {    //keep longer pattern.
                        remove = i + 1;
                    } else if ((spec1.mEnd - spec1.mStart) < (spec2.mEnd - spec2.mStart)) {    //keep longer pattern.
                        remove = i;
                    }
                    
                    // Equal-length partial overlaps such as [0,10] and [5,15] set no removal, so
                    // both stay and the loop advances.
                    if (remove != -1) {
                        links.remove(remove);
                        len--;
                        continue;
                    }
                }
            }
            
            // Reached when the pair does not overlap or neither match was removed.
            i++;
        }
    }

}
