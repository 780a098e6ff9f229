/*
 * Finds date and time expressions in a Spannable using fixed regular expressions (numeric,
 * English, localized "western" and Korean). Each match becomes a DateLinkSpec tagged with a
 * numeric type. Overlapping matches are pruned, and the survivors replace overlapping hypertext
 * spans in the caller's list as new SpenTextSpan entries. Patterns built from localized strings
 * are compiled by setWesternDateTimeFormat and ResourceString.init whenever the device language
 * differs from the cached mLanguage. applyLink turns scheme-prefixed match text into a
 * "year/month/day time" string on an InternalURLSpan, and toDate parses such strings into a Date.
 * All state is static and shared by every call.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

import android.content.Context;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.samsung.android.spen.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members. The WESTERN pattern fields and KOREAN_DATE_KEYWORD_PATTERN stay null
 * until addLinks first runs setWesternDateTimeFormat, which calls ResourceString.init.
 */
public class DateTimeLinkify {

    /**
     * Bit tested in the mask passed to addLinks. Only when this bit is set are any patterns run; a
     * mask of 0 makes addLinks return false before doing any work.
     */
    public static final int DATE_TIME = 0x10;

    /**
     * Replaced with a new span on every applyLink call, so it always refers to the span that
     * applyLink created most recently.
     */
    private static InternalURLSpan mInternalURLSpan;
    /**
     * Renders mModifiedTime as the date part of every string that applyLink builds for relative
     * expressions. Its slash-separated year/month/day order matches what toDate expects.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Fixed to the US locale so its three-letter output, such as "Mon", can be matched as a prefix
     * of the English names in mArrDayOfWeek to find today's index.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.US);
    /**
     * Base time in milliseconds from which relative expressions are resolved. The keyword and
     * weekday converters add whole days to it in place, so each shift stays in effect for every
     * later conversion that reads it.
     */
    private static long mModifiedTime;
    /**
     * Language code cached by addLinks. Null forces the localized patterns to be built on the
     * first call; after that they are rebuilt only when the device language changes.
     */
    private static String mLanguage = null;
    /**
     * Assigned on every addLinks call and cleared by releaseObject. applyLink hands it to each
     * InternalURLSpan, and toDate reads the system date-format setting through it, so both need
     * addLinks to have run first.
     */
    private static Context mContext;
    /**
     * Index 0 is Sunday and index 6 is Saturday, all lowercase. The weekday converters compute day
     * distances from these indexes, and ResourceString.getEnglishWeekDay maps localized names onto
     * them by position.
     */
    static String[] mArrDayOfWeek = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    /**
     * applyLink chooses its conversion by the prefix the url starts with, and strips that prefix
     * before converting the rest. Each prefix pairs with one kind of match: date only, time only,
     * date then time, time then date, keyword, or weekday.
     */
    private static final String STANDARD_DATE_TIME_1_SCHEME = "standard_date_time_1://";
    private static final String STANDARD_DATE_TIME_2_SCHEME = "standard_data_time_2://";
    private static final String STANDARD_DATE_TIME_3_SCHEME = "standard_date_time_3://";
    private static final String STANDARD_DATE_TIME_4_SCHEME = "standard_date_time_4://";
    private static final String ENGLISH_DATE_TIME_1_SCHEME = "english_date_time_1://";
    private static final String ENGLISH_DATE_TIME_2_SCHEME = "english_date_time_2://";
    private static final String ENGLISH_DATE_TIME_3_SCHEME = "english_date_time_3://";
    private static final String ENGLISH_DATE_TIME_4_SCHEME = "english_date_time_4://";
    private static final String ENGLISH_DATE_TIME_5_SCHEME = "english_date_time_5://";
    private static final String KOREAN_DATE_TIME_1_SCHEME = "korean_date_time_1://";
    private static final String KOREAN_DATE_TIME_2_SCHEME = "korean_date_time_2://";
    private static final String KOREAN_DATE_TIME_3_SCHEME = "korean_date_time_3://";
    private static final String KOREAN_DATE_TIME_4_SCHEME = "korean_date_time_4://";
    private static final String KOREAN_DATE_TIME_5_SCHEME = "korean_date_time_5://";
    private static final String KOREAN_DATE_TIME_6_SCHEME = "korean_date_time_6://";
    private static final String WESTERN_DATE_TIME_1_SCHEME = "western_date_time_1://";
    private static final String WESTERN_DATE_TIME_2_SCHEME = "western_date_time_2://";
    private static final String WESTERN_DATE_TIME_3_SCHEME = "western_date_time_3://";
    private static final String WESTERN_DATE_TIME_4_SCHEME = "western_date_time_4://";
    private static final String WESTERN_DATE_TIME_5_SCHEME = "western_date_time_5://";

    // FORMAT RULE
    private static final String STANDARD_YEAR_FORMAT = "(18|19|20|21)\\d{2}";
    /**
     * The two-digit alternatives come before the single digit, so "12" is taken whole rather than
     * stopping at "1". The same ordering is used in the day format below.
     */
    private static final String STANDARD_MONTH_FORMAT = "([1][0-2]|[1-9]|[0][1-9])";
    private static final String STANDARD_DAY_FORMAT = "([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])";
    /**
     * Accepts three time shapes: 13-24 with minutes, such as "14:30"; an hour with am or pm and an
     * optional space, such as "9 pm"; or hour:minute with an optional am or pm, such as "09:05am".
     * Minutes may be one digit.
     */
    private static final String STANDARD_TIME_FORMAT = "(((([1][3-9])|([2][0-4]))[\\:]([0-5][0-9]|[1-9]))|(([0-1][0-9]|[1-9])[ ]?[aApP][mM])" +
        "|(([0-1][0-9]|[1-9])[\\:]([0-5][0-9]|[1-9])([ ]?[aApP][mM])?))";
    /**
     * Joins a date and a time: one space or comma, then an optional space. This accepts " ", ",",
     * ", " and two spaces, so converters that split on a single space may see a comma on the token
     * before it.
     */
    private static final String SEPERATOR_FORMAT = "[ \\,][ ]?";

    /**
     * These localized formats stay null until setWesternDateTimeFormat fills them from resource
     * strings.
     */
    private static String WESTERN_MONTH_DAY_FORMAT;
    private static String WESTERN_DAY_MONTH_FORMAT;
    private static String WESTERN_TIME_KEYWORD_FORMAT;
    private static String WESTERN_DATE_KEYWORD_FORMAT;
    private static String WESTERN_DAY_KEYWORD_FORMAT;

    /**
     * Set by ResourceString.init from the localized weekday format string.
     */
    private static String KOREAN_DAY_KEYWORD_FORMAT;

    private static String KOREAN_TIME_KEYWORD_FORMAT;

    private static String KOREAN_DATE_KEYWORD_FORMAT;

    /**
     * A day number followed by a month name, grouped by month length: 31-day months allow days up
     * to 31, 30-day months up to 30, and February up to 28. Ordinal suffixes (st, nd, rd, th) are
     * optional. 29 February is accepted only with a following four-digit year that passes the
     * leap-year rule: a century divisible by four, or a non-zero last two digits divisible by
     * four.
     */
    private static final String ENGLISH_DAY_MONTH_FORMAT = "((0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
        "|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?)) " +
        "((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?))" +
        "|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
        "|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?) " +
        "((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?))" +
        "|(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
        "|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?)) (February|Feb[\\.\\,]?)" +
        "|29(th)? (February|Feb[\\.\\,]?) ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))";

    /**
     * The month-first mirror of the day-month format. It uses the same month groups, day limits
     * and ordinal suffixes, and the same leap-year check on the year that follows 29 February.
     */
    private static final String ENGLISH_MONTH_DAY_FORMAT = "(((J(anuary|uly)|Ma(rch|y)|August|(Octo|Decem)ber)|" +
        "((J(an|ul)|Ma(r|y)|Aug|Oct|Dec)[\\.\\,]?)) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
        "|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|3(0(th)?|1(st)?))" +
        "|((April|June|(Sept|Nov)ember)|((Apr|Jun|Sep|Nov)[\\.\\,]?)) " +
        "(0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
        "|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)|30(th)?)" +
        "|(February|Feb[\\.\\,]?) (0[1-9]|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
        "|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))" +
        "|(February|Feb[\\.\\,]?)29(th)? ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}" +
        "(0[48]|[2468][048]|[13579][26])))";

    /**
     * A part-of-day word followed by h:mm, with the hour range tied to the word: morning 6-11,
     * afternoon 12 or 1-5, evening 6-10, night 8-12. For example, "evening 7:30" matches but
     * "morning 3:00" does not.
     */
    private static final String ENGLISH_TIME_KEYWORD_FORMAT = "((([mM]orning) ([0][6-9]|[1][0-1]|[6-9])" +
        "(\\:)([0-5][0-9]|[1-9]))|(([aA]fternoon) ([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9]))|(([eE]vening) " +
        "([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9]))|(([nN]ight) ([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])))";

    /**
     * Today, tonight or tomorrow, with the first letter in either case.
     */
    private static final String ENGLISH_DATE_KEYWORD_FORMAT = "([tT](onight|oday|omorrow))";

    private static final String ENGLISH_DAY_KEYWORD_FORMAT = "(([sS](unday|aturday))|([mM]onday)" +
        "|([tT](uesday|hursday))|([wW]ednesday)|([fF]riday))";

    /**
     * An hour from 0 to 24 followed by the Korean hour marker, then an optional space and a minute
     * followed by the minute marker. The minute part is optional, so an hour alone also matches.
     */
    private static final String KOREAN_TIME_FORMAT = "((([0-1][0-9]|[1-9]|([2][0-4]))시)[ ]?(([0-5][0-9]|[1-9])분)?)";

    /**
     * A four-digit year, month and day, each followed by its Korean marker, with a single space
     * between the parts.
     */
    private static final String KOREAN_DATE_FORMAT = "(18|19|20|21)\\d{2}년 ([1][0-2]|[1-9]|[0][1-9])월 ([1-2][0-9]|[3][0-1]|[1-9]|[0][1-9])일";

    /**
     * Three slash orders: year/month/day, month/day/year and day/month/year. A string whose first
     * two fields are both 12 or less matches the month/day/year branch; toDate later decides which
     * of those fields is the month.
     */
    public static final Pattern STANDARD_ONLY_DATE_PATTERN = Pattern
        .compile("(((18|19|20|21)\\d{2}\\/([1][0-2]|[1-9]|[0][1-9])\\/([1-2][0-9]" +
            "|[3][0-1]|[1-9]|[0][1-9]))|(([1][0-2]|[1-9]|[0][1-9])\\/([1-2][0-9]" +
            "|[3][0-1]|[1-9]|[0][1-9])\\/(18|19|20|21)\\d{2})|(([1-2][0-9]" +
            "|[3][0-1]|[1-9]|[0][1-9])\\/([1][0-2]|[1-9]|[0][1-9])\\/(18|19|20|21)\\d{2}))");

    public static final Pattern STANDARD_ONLY_TIME_PATTERN = Pattern
        .compile(STANDARD_TIME_FORMAT);

    /**
     * Date, separator, time, with the same three date orders as the date-only pattern. For
     * example, "Y/3/21, 9:30 pm" matches its first branch, where Y stands for a four-digit year.
     */
    public static final Pattern STANDARD_DATE_TIME_PATTERN = Pattern
        .compile("((" + STANDARD_YEAR_FORMAT + "\\/" + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_DAY_FORMAT +
            SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")|(" + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_DAY_FORMAT +
            "\\/" + STANDARD_YEAR_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")|(" + STANDARD_DAY_FORMAT +
            "\\/" + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_YEAR_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + "))");

    /**
     * Time first, then the separator and a date in any of the three slash orders.
     */
    public static final Pattern STANDARD_TIME_DATE_PATTERN = Pattern
        .compile("((" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + STANDARD_YEAR_FORMAT + "\\/" + STANDARD_MONTH_FORMAT +
            "\\/" + STANDARD_DAY_FORMAT + ")|(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + STANDARD_MONTH_FORMAT +
            "\\/" + STANDARD_DAY_FORMAT + "\\/" + STANDARD_YEAR_FORMAT + ")|(" + STANDARD_TIME_FORMAT +
            SEPERATOR_FORMAT + STANDARD_DAY_FORMAT + "\\/" + STANDARD_MONTH_FORMAT + "\\/" + STANDARD_YEAR_FORMAT + "))");

    /**
     * A month-day or day-month phrase, one space, then a four-digit year.
     */
    public static final Pattern ENGLISH_ONLY_DATE_PATTERN = Pattern
        .compile("((" + ENGLISH_MONTH_DAY_FORMAT + "|" + ENGLISH_DAY_MONTH_FORMAT + ") "
        + STANDARD_YEAR_FORMAT + ")");

    public static final Pattern ENGLISH_DATE_TIME_PATTERN = Pattern
        .compile("((" + ENGLISH_MONTH_DAY_FORMAT + "|" + ENGLISH_DAY_MONTH_FORMAT + ") "
        + STANDARD_YEAR_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")");

    public static final Pattern ENGLISH_TIME_DATE_PATTERN = Pattern
        .compile("(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + "(" + ENGLISH_MONTH_DAY_FORMAT + "|"
        + ENGLISH_DAY_MONTH_FORMAT + ") " + STANDARD_YEAR_FORMAT + ")");

    /**
     * The date keyword, optionally followed by the separator and a numeric time. This way "today"
     * alone and "today 9:30" both match as one span.
     */
    public static final Pattern ENGLISH_DATE_KEYWORD_PATTERN = Pattern
        .compile("(" + ENGLISH_DATE_KEYWORD_FORMAT + "(" + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")?)");

    /**
     * A weekday name, the separator, then either a numeric time or a part-of-day phrase such as
     * "Monday morning 9:15".
     */
    public static final Pattern ENGLISH_TIME_KEYWORD_PATTERN = Pattern
        .compile("(" + ENGLISH_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + "(" + STANDARD_TIME_FORMAT + "|"
        + ENGLISH_TIME_KEYWORD_FORMAT + "))");

    /**
     * The five western patterns are compiled only in setWesternDateTimeFormat, from localized
     * month, weekday and keyword strings.
     */
    public static Pattern WESTERN_ONLY_DATE_PATTERN;

    public static Pattern WESTERN_DATE_TIME_PATTERN;

    public static Pattern WESTERN_TIME_DATE_PATTERN;

    public static Pattern WESTERN_DATE_KEYWORD_PATTERN;

    public static Pattern WESTERN_TIME_KEYWORD_PATTERN;

    /**
     * The Korean date alone, wrapped in a group.
     */
    public static final Pattern KOREAN_ONLY_DATE_PATTERN = Pattern
        .compile("(" + KOREAN_DATE_FORMAT + ")");

    /**
     * A Korean date, the separator, then a time written either with Korean markers or in the
     * numeric form.
     */
    public static final Pattern KOREAN_DATE_TIME_PATTERN = Pattern
        .compile("(" + KOREAN_DATE_FORMAT + SEPERATOR_FORMAT + "(" + KOREAN_TIME_FORMAT +
            "|" + STANDARD_TIME_FORMAT + "))");

    public static final Pattern KOREAN_TIME_DATE_PATTERN = Pattern
        .compile("((" + KOREAN_TIME_FORMAT + "|" + STANDARD_TIME_FORMAT + ")" +
            SEPERATOR_FORMAT + KOREAN_DATE_FORMAT + ")");

    /**
     * Compiled only in ResourceString.init, because it embeds the localized today and tomorrow
     * strings.
     */
    public static Pattern KOREAN_DATE_KEYWORD_PATTERN;

    // Built again by ResourceString.init() once the Korean keyword formats are set
    public static Pattern KOREAN_TIME_KEYWORD_PATTERN = Pattern
        .compile("((" + KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")|((" +
            KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + ")?" + KOREAN_TIME_KEYWORD_FORMAT + ")|(" +
            KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + KOREAN_TIME_FORMAT + "))");

    /**
     * A Korean-marker time with no date.
     */
    public static final Pattern KOREAN_ONLY_TIME_PATTERN = Pattern
        .compile("(" + KOREAN_TIME_FORMAT + ")");

    /**
     * Stores context before the mask test, so even a zero mask replaces mContext. Matches are
     * gathered, pruned, and then merged into spanList, which is edited in place. Returns true only
     * when at least one date link survives pruning; in that case its spans have been added.
     * context must not be null, because its resources are read for the language.
     */
    public static final boolean addLinks(Spannable text, int mask, Context context,
                                   ArrayList<SpenTextSpan> spanList) {
        mContext = context;
        if (mask == 0) {
            return false;
        }

        // Patterns are rebuilt before mLanguage is updated. A language switch therefore recompiles
        // the western and Korean patterns and reloads the localized strings before any gathering
        // starts.
        if (mLanguage == null ||
            !mLanguage.equals(mContext.getResources().getConfiguration().locale.getLanguage())) {
            setWesternDateTimeFormat();
            mLanguage = mContext.getResources().getConfiguration().locale.getLanguage();
        }

        // Collects matches from every pattern, and these overlap heavily. For example, "Y/3/21
        // 9:30" is matched by the date-only, the time-only and the date-time patterns, and
        // pruneOverlaps reduces them to the longest span.
        ArrayList<DateLinkSpec> links = new ArrayList<>();

        // Standard patterns
        if ((mask & DATE_TIME) != 0) {
            // The number passed to gatherLinks identifies the pattern. It is copied into each
            // DateLinkSpec and later reaches the span through setDateTimeType.
            gatherLinks(links, text, STANDARD_ONLY_DATE_PATTERN, 1);
            gatherLinks(links, text, STANDARD_ONLY_TIME_PATTERN, 2);
            gatherLinks(links, text, STANDARD_DATE_TIME_PATTERN, 3);
            gatherLinks(links, text, STANDARD_TIME_DATE_PATTERN, 4);

            // English patterns
            gatherLinks(links, text, ENGLISH_ONLY_DATE_PATTERN, 5);
            gatherLinks(links, text, ENGLISH_DATE_TIME_PATTERN, 7);
            gatherLinks(links, text, ENGLISH_TIME_DATE_PATTERN, 8);
            gatherLinks(links, text, ENGLISH_DATE_KEYWORD_PATTERN, 9);
            gatherLinks(links, text, ENGLISH_TIME_KEYWORD_PATTERN, 10);

            // cs, da, de and es get only the numeric and English patterns. fr adds the five
            // western patterns. Other languages fall through to the Korean check.
            if (!("cs".equals(mLanguage)) && !("da".equals(mLanguage)) &&
                !("de".equals(mLanguage)) && !("es".equals(mLanguage))) {

                // Only the French language code reaches the western patterns.
                if ("fr".equals(mLanguage)) { // French
                    gatherLinks(links, text, WESTERN_ONLY_DATE_PATTERN, 17);
                    gatherLinks(links, text, WESTERN_DATE_TIME_PATTERN, 18);
                    gatherLinks(links, text, WESTERN_TIME_DATE_PATTERN, 19);
                    gatherLinks(links, text, WESTERN_DATE_KEYWORD_PATTERN, 20);
                    gatherLinks(links, text, WESTERN_TIME_KEYWORD_PATTERN, 21);

                } else if (!("hr".equals(mLanguage)) && !("it".equals(mLanguage)) &&
                    !("lv".equals(mLanguage)) && !("lt".equals(mLanguage)) && !("hu".equals(mLanguage)) &&
                    !("nl".equals(mLanguage)) && !("pl".equals(mLanguage)) &&
                    !("pt".equals(mLanguage)) && !("ro".equals(mLanguage)) && !("sk".equals(mLanguage)) &&
                    !("sl".equals(mLanguage)) && !("fi".equals(mLanguage)) && !("sv".equals(mLanguage)) &&
                    !("tr".equals(mLanguage)) && !("el".equals(mLanguage)) && !("bg".equals(mLanguage)) &&
                    !("ru".equals(mLanguage)) && !("sr".equals(mLanguage)) && !("uk".equals(mLanguage)) &&
                    mLanguage.equals(Locale.KOREAN.getLanguage())) {

                    // Korean patterns
                    gatherLinks(links, text, KOREAN_ONLY_DATE_PATTERN, 11);
                    // Only the Korean language code reaches these patterns, because the last
                    // condition of the branch requires equality with it.
                    gatherLinks(links, text, KOREAN_DATE_TIME_PATTERN, 13);
                    gatherLinks(links, text, KOREAN_TIME_DATE_PATTERN, 14);
                    gatherLinks(links, text, KOREAN_DATE_KEYWORD_PATTERN, 15);
                    gatherLinks(links, text, KOREAN_TIME_KEYWORD_PATTERN, 16);
                    // When two patterns match exactly the same range, the stable sort keeps them
                    // in gathering order and pruneOverlaps drops the later one. So the call order
                    // in this method decides which type wins a tie.
                    gatherLinks(links, text, KOREAN_ONLY_TIME_PATTERN, 12);
                }
            }
        }

        // After this call the list is sorted by start, and no kept span lies inside another.
        pruneOverlaps(links);
        if (links.size() == 0) {
            return false;
        }

        // Clears old hypertext spans that collide with each new date range, before any date span
        // is added. This keeps the new spans from being matched against each other.
        for (DateLinkSpec link : links) {
            // Remove exist and overlap link span
            int dateStart = link.mStart;
            int dateEnd = link.mEnd;

            // Mask 3 selects old spans whose hypertext type has bit 1 or bit 2 set, and whose
            // start or end falls within the date range.
            ArrayList<SpenTextSpan> oldSpanList = getHyperSpans(dateStart, dateEnd, 3, spanList);
            final int oldLen = oldSpanList.size();
            for (int j = oldLen - 1; j >= 0; j--) {
                int oldStart = oldSpanList.get(j).getStart();
                int oldEnd = oldSpanList.get(j).getEnd();
                // Two cases are removed: an old span lying wholly inside the date range, and an
                // old span that starts at or before the date and reaches its start. For a date at
                // 10-20, a span at 12-18 and a span at 5-15 are both removed.
                if (dateStart <= oldStart && oldEnd <= dateEnd) { // Matched at outside.
                    spanList.remove(oldSpanList.get(j));
                } else if (oldStart <= dateStart && dateStart <= oldEnd) { // Matched at overlap.
                    spanList.remove(oldSpanList.get(j));
                }
            }
        }

        // Store the date spans in the span list.
        for (DateLinkSpec link : links) {
            // Every date link gets the same constructor arguments and hypertext type. Only the
            // date-time type varies, carrying the pattern code from gathering.
            SpenTextSpan span = new SpenTextSpan(16, link.mStart, link.mEnd, 2);
            span.setHypertextType(5);
            span.setDateTimeType(link.mType);
            spanList.add(span);
        }

        return true;
    }

    /**
     * An endpoint test, inclusive at both ends. For the range 10-20, a span at 15-25 is found by
     * its start and a span at 5-15 by its end. A span at 5-25, which encloses the whole range, is
     * not returned.
     */
    private static ArrayList<SpenTextSpan> getHyperSpans(int start, int end, int hypertextType,
                                                         ArrayList<SpenTextSpan> spanList) {

        ArrayList<SpenTextSpan> findSpanList = new ArrayList<>();
        int s;
        int e;

        for (SpenTextSpan span : spanList) {
            // A bitwise test, so a span qualifies when it shares any bit with the requested type.
            if ((span.getHypertextType() & hypertextType) == 0) {
                continue;
            }

            s = span.getStart();
            e = span.getEnd();

            if (start <= s && s <= end) {
                findSpanList.add(span);
            } else if (start <= e && e <= end) {
                findSpanList.add(span);
            }
        }

        return findSpanList;
    }

    /**
     * Drops both stored contexts. mLanguage and the loaded strings and patterns are kept, so the
     * next addLinks with the same language reuses them without reloading.
     */
    public static void releaseObject() {
        ResourceString.releaseObject();
        mContext = null;
    }

    /**
     * Chooses a conversion by the url's scheme prefix and builds a time string, mostly in
     * "year/month/day time" form. Date-only forms and keywords without a time are flagged as
     * all-day. A url with no known prefix is passed on unchanged. The resulting span is attached
     * as exclusive-exclusive, so text typed at either edge does not extend it.
     */
    private static final void applyLink(String url, int start, int end, Spannable text) {

        String sTime = new String(url);
        Boolean isAllDay = false;
        mInternalURLSpan = new InternalURLSpan(mContext);

        // A date alone becomes midnight of that date; for example "Y/3/21" becomes "Y/3/21 00:00"
        // and is marked all-day.
        if (sTime.startsWith(STANDARD_DATE_TIME_1_SCHEME)) {
            isAllDay = true;
            sTime = sTime.substring(STANDARD_DATE_TIME_1_SCHEME.length()) + " 00:00";

        } else if (sTime.startsWith(STANDARD_DATE_TIME_2_SCHEME)) {
            // A time alone is given the date of mModifiedTime as a prefix, for example "9:30"
            // becomes "<base date> 9:30".
            sTime = sTime.substring(STANDARD_DATE_TIME_2_SCHEME.length());
            sTime = new StringBuffer(dateFormat.format(mModifiedTime))
                .append(' ').append(sTime).toString();

        } else if (sTime.startsWith(STANDARD_DATE_TIME_3_SCHEME)) {
            sTime = sTime.substring(STANDARD_DATE_TIME_3_SCHEME.length());

        } else if (sTime.startsWith(STANDARD_DATE_TIME_4_SCHEME)) {
            sTime = sTime.substring(STANDARD_DATE_TIME_4_SCHEME.length());
            // Lowercases the text, joins am or pm to its number, turns commas into spaces and
            // collapses whitespace, leaving two tokens. For example "9 am, D" yields "9am" and
            // "D", and the swap below gives "D 9am".
            String[] temp = sTime.toLowerCase(Locale.US).replace(" am", "am").replace(" pm", "pm")
                    .replace(",", " ").trim().replaceAll("\\s+", " ").split(" ");
            sTime = temp[1] + " " + temp[0];

        } else if (sTime.startsWith(ENGLISH_DATE_TIME_1_SCHEME)) {
            isAllDay = true;
            String month = "";
            String day = "";
            // Commas and dots are removed first, so "Mar." and "Mar," reach the built-in getMonth
            // as "Mar".
            String[] temp = sTime.substring(ENGLISH_DATE_TIME_1_SCHEME.length()).replace(",", "").replace(".", "").split(" ");

            for (int i = 0; i < 2; i++) {
                // Only tokens 0 and 1 are tested for a month name, which covers both the
                // month-first and day-first orders. Math.abs(i - 1) picks the other of the two
                // tokens as the day.
                if (0 < getMonth(temp[i])) {
                    month = Integer.toString(getMonth(temp[i]));
                    day = temp[Math.abs(i - 1)];
                    // A day of three or more characters loses its last two characters, the ordinal
                    // suffix: "21st" becomes "21" and "5th" becomes "5", while "05" is kept. If
                    // neither token is a month, month and day stay empty.
                    if (3 <= day.length()) {
                        day = day.substring(0, day.length() - 2);
                    }
                    break;
                }
            }
            // The year is always token 2. For example "21st Mar Y" becomes "Y/3/21 00:00".
            String year = temp[2];
            sTime = year + "/" + month + "/" + day + " 00:00";

        } else if (sTime.startsWith(ENGLISH_DATE_TIME_2_SCHEME)) {
            sTime = englishDateTime2Scheme(sTime);

        } else if (sTime.startsWith(ENGLISH_DATE_TIME_3_SCHEME)) {
            sTime = englishDateTime3Scheme(sTime);

        } else if (sTime.startsWith(ENGLISH_DATE_TIME_4_SCHEME)) {
            sTime = sTime.substring(ENGLISH_DATE_TIME_4_SCHEME.length());
            String[] temp = sTime.split(" ");
            // "tomorrow" advances mModifiedTime by one day (86,400,000 ms) before the date is
            // formatted. The shift is written to the shared field, so it stays in effect for later
            // conversions.
            if (sTime.toLowerCase(Locale.US).startsWith("tomorrow")) {
                mModifiedTime += 1000 * 60 * 60 * 24L;
            }

            // A bare keyword has no time token. "tonight" becomes 8 pm; "today" and "tomorrow"
            // become midnight and are marked all-day.
            if (temp.length == 1) {
                if (sTime.toLowerCase(Locale.US).startsWith("tonight")) {
                    sTime = dateFormat.format(mModifiedTime) + " 8pm";
                } else {
                    sTime = dateFormat.format(mModifiedTime) + " 00:00";
                    isAllDay = true;
                }
            } else {
                // With a time present, every token after the keyword is kept. For example
                // "tomorrow 9:30" becomes "<base date + 1 day> 9:30".
                sTime = dateFormat.format(mModifiedTime);
                StringBuffer sbTime = new StringBuffer(sTime);
                for (int i = 1; i < temp.length; i++) {
                    sbTime = sbTime.append(' ');
                    sbTime = sbTime.append(temp[i]);
                }
                sTime = sbTime.toString();
            }

        } else if (sTime.startsWith(ENGLISH_DATE_TIME_5_SCHEME)) {
            sTime = englishDateTime5Scheme(sTime, dateFormat, dayFormat);

        } else if (sTime.startsWith(KOREAN_DATE_TIME_1_SCHEME)) {
            isAllDay = true;
            // The Korean year and month markers, each followed by a space, become slashes, and the
            // day marker is dropped. The result is then set to midnight and marked all-day.
            sTime = sTime.substring(KOREAN_DATE_TIME_1_SCHEME.length()).replace("년 ", "/").replace("월 ", "/").replace("일", "");
            sTime = sTime + " 00:00";

        } else if (sTime.startsWith(KOREAN_DATE_TIME_2_SCHEME)) {
            //korean_date_time_2://2010년 4월 1일 11시25분
            sTime = sTime.substring(KOREAN_DATE_TIME_2_SCHEME.length()).replace("년 ", "/").replace("월 ", "/")
                    .replace("일 ", " ").replace("시", ":").replace("분", "");

        } else if (sTime.startsWith(KOREAN_DATE_TIME_3_SCHEME)) {
            //10:25 2010년 4월 1일
            sTime = sTime.substring(KOREAN_DATE_TIME_3_SCHEME.length()).replace("년 ", "/").replace("월 ", "/")
                    .replace("일", " ").replace("시", ":").replace("분", "");
            // After the replacements, the four-digit year begins four characters before the first
            // slash. The text before it, minus the one separator character, is the time, and it is
            // moved after the date. toDate collapses the doubled space that this leaves.
            int sepIndex = sTime.indexOf('/') - 4;
            sTime = sTime.substring(sepIndex, sTime.length()) + " " + sTime.substring(0, sepIndex - 1);

        } else if (sTime.startsWith(KOREAN_DATE_TIME_4_SCHEME)) {
            // "hour marker + space" is replaced first, so "9시 30분" becomes "9:30". The bare hour
            // marker is replaced afterwards, so "9시" becomes "9:", which toDate completes with
            // "00". Doing it the other way round would leave "9: 30", which splits into extra
            // tokens.
            sTime = sTime.substring(KOREAN_DATE_TIME_4_SCHEME.length()).replace("시 ", ":").replace("분", "").replace("시", ":");
            String[] temp = sTime.split(" ");
            // The Korean tomorrow string is compared as is, with no case folding, and shifts the
            // base time forward one day.
            if (sTime.startsWith(ResourceString.mTomorrow)) {
                mModifiedTime += 1000 * 60 * 60 * 24L;
            }

            // Unlike the English and western keyword forms, a single token here always becomes
            // midnight all-day; there is no tonight case.
            if (temp.length == 1) {
                sTime = dateFormat.format(mModifiedTime) + " 00:00";
                isAllDay = true;
            } else {
                sTime = dateFormat.format(mModifiedTime);
                StringBuilder sb = new StringBuilder();
                sb.append(sTime);
                for (int i = 1; i < temp.length; i++) {
                    sb.append(" ");
                    sb.append(temp[i]);
                }
                sTime = sb.toString();
            }

        } else if (sTime.startsWith(KOREAN_DATE_TIME_5_SCHEME)) {
            //오전 11:25
            sTime = koreanDateTime5Scheme(sTime, dateFormat, dayFormat);

        } else if (sTime.startsWith(KOREAN_DATE_TIME_6_SCHEME)) {
            // A Korean time alone gets the same hour and minute replacement, prefixed with the
            // base date.
            sTime = sTime.substring(KOREAN_DATE_TIME_6_SCHEME.length()).replace("시 ", ":").replace("분", "").replace("시", ":");
            sTime = dateFormat.format(mModifiedTime) + " " + sTime;

        } else if (sTime.startsWith(WESTERN_DATE_TIME_1_SCHEME)) {
            isAllDay = true;
            String month = "";
            String day = "";
            // No punctuation is stripped before the split, because ResourceString.getMonth itself
            // accepts an abbreviation followed by "." or ",".
            String[] temp = sTime.substring(WESTERN_DATE_TIME_1_SCHEME.length()).split(" ");

            for (int i = 0; i < 2; i++) {
                if (0 < ResourceString.getMonth(temp[i])) {
                    month = Integer.toString(ResourceString.getMonth(temp[i]));
                    day = temp[Math.abs(i - 1)];
                    if (3 <= day.length()) {
                        day = day.substring(0, day.length() - 2);
                    }
                    break;
                }
            }
            String year = temp[2];
            sTime = year + "/" + month + "/" + day + " 00:00";

        } else if (sTime.startsWith(WESTERN_DATE_TIME_2_SCHEME)) {
            sTime = westernDateTime2Scheme(sTime);

        } else if (sTime.startsWith(WESTERN_DATE_TIME_3_SCHEME)) {
            sTime = westernDateTime3Scheme(sTime);

        } else if (sTime.startsWith(WESTERN_DATE_TIME_4_SCHEME)) {
            sTime = sTime.substring(WESTERN_DATE_TIME_4_SCHEME.length());
            String[] temp = sTime.split(" ");
            // Both sides are lowercased with the US locale, so the localized keyword matches
            // whatever its case in the text.
            if (sTime.toLowerCase(Locale.US).startsWith(ResourceString.mTomorrow.toLowerCase(Locale.US))) {
                mModifiedTime += 1000 * 60 * 60 * 24L;
            }

            if (temp.length == 1) {
                // The localized tonight keyword maps to 8 pm, as in the English keyword branch.
                if (sTime.toLowerCase(Locale.US).startsWith(ResourceString.mTonight.toLowerCase(Locale.US))) {
                    sTime = dateFormat.format(mModifiedTime) + " 8pm";
                } else {
                    sTime = dateFormat.format(mModifiedTime) + " 00:00";
                    isAllDay = true;
                }
            } else {
                sTime = dateFormat.format(mModifiedTime);
                StringBuffer sbTime = new StringBuffer(sTime);
                for (int i = 1; i < temp.length; i++) {
                    sbTime = sbTime.append(' ');
                    sbTime = sbTime.append(temp[i]);
                }
                sTime = sbTime.toString();
            }

        } else if (sTime.startsWith(WESTERN_DATE_TIME_5_SCHEME)) {
            sTime = westernDateTime5Scheme(sTime, dateFormat, dayFormat);
        }

        // The span stores the raw string; InternalURLSpan.getTime adds the "time:" prefix when the
        // string is read back.
        mInternalURLSpan.setTimeString(sTime);
        mInternalURLSpan.setAllDay(isAllDay);
        text.setSpan(mInternalURLSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The date comes first in this form: tokens 0 and 1 are the day and month in either order,
     * token 2 is the year, and tokens from 3 on are the time. For example "21st Mar Y 9:30"
     * becomes "Y/3/21 9:30". A comma separator stays attached to the year token, and toDate later
     * turns it into a space.
     */
    private static String westernDateTime2Scheme(String sTime) {
        String month = "";
        String day = "";
        String[] temp = sTime.substring(WESTERN_DATE_TIME_2_SCHEME.length()).split(" ");

        for (int i = 0; i < 2; i++) {
            if (0 < ResourceString.getMonth(temp[i])) {
                month = Integer.toString(ResourceString.getMonth(temp[i]));
                day = temp[Math.abs(i - 1)];
                if (3 <= day.length()) {
                    day = day.substring(0, day.length() - 2);
                }
                break;
            }
        }
        String year = temp[2];
        sTime = year + "/" + month + "/" + day;
        StringBuffer sbTime = new StringBuffer(sTime);
        for (int i = 3; i < temp.length; i++) {
            sbTime = sbTime.append(' ');
            sbTime = sbTime.append(temp[i]);
        }
        sTime = sbTime.toString();
        return sTime;
    }

    /**
     * Same token layout as the western version, but month names are resolved by the built-in
     * English getMonth. That method accepts "Mar", "Mar." and "Mar,", so no punctuation is
     * stripped here.
     */
    private static String englishDateTime2Scheme(String sTime) {
        String month = "";
        String day = "";
        String[] temp = sTime.substring(ENGLISH_DATE_TIME_2_SCHEME.length()).split(" ");

        for (int i = 0; i < 2; i++) {
            if (0 < getMonth(temp[i])) {
                month = Integer.toString(getMonth(temp[i]));
                day = temp[Math.abs(i - 1)];
                if (3 <= day.length()) {
                    day = day.substring(0, day.length() - 2);
                }
                break;
            }
        }
        String year = temp[2];
        sTime = year + "/" + month + "/" + day;
        StringBuffer sbTime = new StringBuffer(sTime);
        for (int i = 3; i < temp.length; i++) {
            sbTime = sbTime.append(' ');
            sbTime = sbTime.append(temp[i]);
        }
        sTime = sbTime.toString();
        return sTime;
    }

    /**
     * Time-first form. The year is the last token and the month is searched backwards from the
     * second-to-last token; the day is the token beside the month that is not the year. The leading
     * temp.length - 3 tokens form the time and are appended after the date.
     */
    private static String westernDateTime3Scheme(String sTime) {
        String month = "";
        String day = "";
        String[] temp = sTime.substring(WESTERN_DATE_TIME_3_SCHEME.length()).split(" ");

        // The scan stops at index 1, so token 0 is never tested as a month; it always belongs to
        // the time.
        for (int i = temp.length - 2; 0 < i; i--) {
            if (0 < ResourceString.getMonth(temp[i])) {
                month += ResourceString.getMonth(temp[i]);
                // With n tokens, a month at n-2 gives a day at n-3, and a month at n-3 gives a day
                // at n-2. For example "10:30 pm Mar 21st Y" has n = 5: the month is found at 2,
                // the day index is 10 - 5 - 2 = 3, giving "21st", so the result is "Y/3/21 10:30
                // pm".
                day = temp[2 * temp.length - 5 - i];
                if (3 <= day.length()) {
                    day = day.substring(0, day.length() - 2);
                }
                break;
            }
        }
        String year = temp[temp.length - 1];
        sTime = year + "/" + month + "/" + day;
        StringBuffer sbTime = new StringBuffer(sTime);
        for (int i = 0; i < temp.length - 3; i++) {
            sbTime = sbTime.append(' ');
            sbTime = sbTime.append(temp[i]);
        }
        sTime = sbTime.toString();
        return sTime;
    }

    /**
     * The English counterpart of westernDateTime3Scheme, using the same token arithmetic but
     * resolving month names with the built-in getMonth.
     */
    private static String englishDateTime3Scheme(String sTime) {
        String month = "";
        String day = "";
        String[] temp = sTime.substring(ENGLISH_DATE_TIME_3_SCHEME.length()).split(" ");

        // Month names are searched backwards from the second-to-last token. The day index follows
        // the same 2n-5-i rule as the western version.
        for (int i = temp.length - 2; 0 < i; i--) {
            if (0 < getMonth(temp[i])) {
                month += getMonth(temp[i]);
                day = temp[2 * temp.length - 5 - i];
                if (3 <= day.length()) {
                    day = day.substring(0, day.length() - 2);
                }
                break;
            }
        }
        // The last token is taken as the year. The first n-3 tokens are the time, and they are
        // appended after the date.
        String year = temp[temp.length - 1];
        sTime = year + "/" + month + "/" + day;
        StringBuffer sbTime = new StringBuffer(sTime);
        for (int i = 0; i < temp.length - 3; i++) {
            sbTime = sbTime.append(' ');
            sbTime = sbTime.append(temp[i]);
        }
        sTime = sbTime.toString();
        return sTime;
    }

    /**
     * Moves mModifiedTime forward to the next occurrence of the named weekday, then appends a
     * time. A part-of-day word decides whether "pm" is added.
     */
    private static String westernDateTime5Scheme(String sTime, SimpleDateFormat dateFormat,
                                                 SimpleDateFormat dayFormat) {
        int curDayIndex = -1;
        int newDayIndex = -1;
        int i;

        // dayFormat uses the US locale. curDayIndex is found only when that abbreviation is a
        // prefix of one of the English names in mArrDayOfWeek.
        String sCurDay = dayFormat.format(mModifiedTime);
        // Token 0 is the localized weekday. getEnglishWeekDay turns it into the lowercase English
        // name so it can be compared with mArrDayOfWeek.
        String[] temp = sTime.substring(WESTERN_DATE_TIME_5_SCHEME.length()).split(" ");
        String weekday = ResourceString.getEnglishWeekDay(temp[0]);
        temp[0] = weekday;
        for (i = 0; i < mArrDayOfWeek.length; i++) {
            if (temp[0].toLowerCase(Locale.US).equals(mArrDayOfWeek[i])) {
                newDayIndex = i;
            }
            if (mArrDayOfWeek[i].startsWith(sCurDay.toLowerCase(Locale.US))) {
                curDayIndex = i;
            }
        }
        // The day distance is always counted forward. For example, with today Friday (5) and
        // target Monday (1), delta is -4, so 3 days are added. The same weekday gives 0, which
        // means today. delta stays between -6 and 6 here, so the int product peaks at 518,400,000
        // and fits.
        int delta = newDayIndex - curDayIndex;
        if (delta > 0) {
            mModifiedTime += 1000 * 60 * 60 * 24 * delta;
        } else if (delta < 0) {
            mModifiedTime += 1000 * 60 * 60 * 24 * (delta + 7);
        }
        sTime = dateFormat.format(mModifiedTime);

        // The localized morning word keeps the hour as is, while afternoon, evening and night
        // append "pm". Any other token 1 is treated as a numeric time, and all tokens from 1 on
        // are appended.
        if (temp[1].equalsIgnoreCase(ResourceString.mMorning)) {
            sTime += " " + temp[2];
        } else if (temp[1].equalsIgnoreCase(ResourceString.mAfternoon) ||
            temp[1].equalsIgnoreCase(ResourceString.mEvening) ||
            temp[1].equalsIgnoreCase(ResourceString.mNight)) {
            sTime = sTime + " " + temp[2] + "pm";
        } else {
            StringBuffer sbTime = new StringBuffer(sTime);
            for (i = 1; i < temp.length; i++) {
                sbTime = sbTime.append(' ');
                sbTime = sbTime.append(temp[i]);
            }
            sTime = sbTime.toString();
        }
        return sTime;
    }

    /**
     * Handles a Korean part-of-day time that may be preceded by a weekday. When a weekday is
     * present, the base time moves forward to it and the keyword is token 1; otherwise the keyword
     * is token 0.
     */
    private static String koreanDateTime5Scheme(String sTime, SimpleDateFormat dateFormat,
                                                SimpleDateFormat dayFormat) {
        int curDayIndex = -1;
        int newDayIndex = -1;
        String sTimeKeyword;
        int i;

        String sCurDay = dayFormat.format(mModifiedTime);
        // The hour marker plus space becomes a colon, and the minute and bare hour markers are
        // removed. For example "9시 30분" becomes "9:30" and "9시" becomes "9".
        String[] temp = sTime.substring(KOREAN_DATE_TIME_5_SCHEME.length())
                .replace(ResourceString.mHour + " ", ":").replace(ResourceString.mMinute, "")
                .replace(ResourceString.mHour, "").split(" ");
        String weekday = ResourceString.getEnglishWeekDay(temp[0]);
        // getEnglishWeekDay returns its input unchanged when no localized weekday matches. A
        // changed value therefore signals that token 0 is a weekday.
        if (!(temp[0].equals(weekday))) {
            temp[0] = weekday;
            for (i = 0; i < mArrDayOfWeek.length; i++) {
                if (temp[0].toLowerCase(Locale.US).equals(mArrDayOfWeek[i])) {
                    newDayIndex = i;
                }
                if (mArrDayOfWeek[i].startsWith(sCurDay.toLowerCase(Locale.US))) {
                    curDayIndex = i;
                }
            }
            // The same forward-only day shift as the other weekday converters: a negative distance
            // wraps by adding 7.
            int delta = newDayIndex - curDayIndex;
            if (delta > 0) {
                mModifiedTime += 1000 * 60 * 60 * 24 * delta;
            } else if (delta < 0) {
                mModifiedTime += 1000 * 60 * 60 * 24 * (delta + 7);
            }
            sTimeKeyword = temp[1];
        } else {
            sTimeKeyword = temp[0];
        }

        StringBuffer sbTime;
        sTime = dateFormat.format(mModifiedTime);

        // The three morning words append the tokens from index 1 on as is. Afternoon, evening and
        // tonight append them followed by " pm". When the keyword matches none of these words,
        // only the date is returned, with no time.
        if (sTimeKeyword.equals(ResourceString.mMorning) ||
            sTimeKeyword.equals(ResourceString.mKrMorning2) ||
            sTimeKeyword.equals(ResourceString.mKrMorning3)) {
            sbTime = new StringBuffer(sTime);
            for (i = 1; i < temp.length; i++) {
                sbTime = sbTime.append(' ');
                sbTime = sbTime.append(temp[i]);
            }
            sTime = sbTime.toString();
        } else if (sTimeKeyword.equals(ResourceString.mAfternoon) ||
            sTimeKeyword.equals(ResourceString.mEvening) ||
            sTimeKeyword.equals(ResourceString.mTonight)) {
            for (i = 1; i < temp.length; i++) {
                sTime = sTime + " " + temp[i];
            }
            sTime = sTime + " pm";
        }
        return sTime;
    }

    /**
     * The English weekday converter. It compares token 0, lowercased, with mArrDayOfWeek directly,
     * and matches the part-of-day words morning, afternoon, evening and night in any case.
     */
    private static String englishDateTime5Scheme(String sTime, SimpleDateFormat dateFormat,
                                                 SimpleDateFormat dayFormat) {
        int curDayIndex = -1;
        int newDayIndex = -1;
        int i;

        String sCurDay = dayFormat.format(mModifiedTime);
        String[] temp = sTime.substring(ENGLISH_DATE_TIME_5_SCHEME.length()).split(" ");
        for (i = 0; i < mArrDayOfWeek.length; i++) {
            if (temp[0].toLowerCase(Locale.US).equals(mArrDayOfWeek[i])) {
                newDayIndex = i;
            }
            if (mArrDayOfWeek[i].startsWith(sCurDay.toLowerCase(Locale.US))) {
                curDayIndex = i;
            }
        }
        // A distance of 0 keeps today's date; a negative distance wraps forward by adding 7 days.
        int delta = newDayIndex - curDayIndex;
        if (delta > 0) {
            mModifiedTime += 1000 * 60 * 60 * 24 * delta;
        } else if (delta < 0) {
            mModifiedTime += 1000 * 60 * 60 * 24 * (delta + 7);
        }

        sTime = dateFormat.format(mModifiedTime);
        StringBuffer sbTime = new StringBuffer(sTime);

        // Morning keeps the hour unchanged, for example "Monday morning 9:15" becomes "<date>
        // 9:15". Afternoon, evening and night append "pm". Any other token 1 is kept with the rest
        // of the tokens as a numeric time.
        if (temp[1].equalsIgnoreCase("morning")) {
            sbTime = sbTime.append(' ');
            sTime = sbTime.append(temp[2]).toString();
        } else if (temp[1].equalsIgnoreCase("afternoon") ||
            temp[1].equalsIgnoreCase("evening") ||
            temp[1].equalsIgnoreCase("night")) {
            sbTime = sbTime.append(' ');
            sTime = sbTime.append(temp[2]).append("pm").toString();
        } else {
            for (i = 1; i < temp.length; i++) {
                sbTime = sbTime.append(' ');
                sbTime = sbTime.append(temp[i]);
            }
            sTime = sbTime.toString();
        }

        return sTime;
    }

    /**
     * Returns a new default-locale instance on each call, so toDate never parses through the
     * shared static formatters.
     */
    private static DateFormat getDateFormat(String pattern) {
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat;
    }

    /**
     * Normalizes a string such as "3/21/Y 9:05 pm" into five tokens (year, month, day, hour,
     * minute) and parses it as yyyy/MM/dd HH:mm. Null input returns the current time. Non-numeric
     * fields throw NumberFormatException, a subclass of the declared IllegalArgumentException. A
     * string that parses but fails the final format also returns the current time.
     */
    public static Date toDate(String dateStr) throws IllegalArgumentException {
        String s = dateStr;
        Date d = new Date();
        Date dFormat;
        if (s == null) {
            dFormat = d;
        } else {
            s = s.toLowerCase(Locale.US);
            boolean isPM = false;
            // The am or pm marker is removed and remembered. Only the pm flag changes the hour
            // later.
            if (s.contains("pm")) {
                s = s.replace("pm", "");
                isPM = true;
            } else if (s.contains("am")) {
                s = s.replace("am", "");
            }
            s = s.trim().replace('/', ' ');
            // A time with no colon gets ":00", and a time ending in a colon gets "00". So "9" and
            // "9:" both end with minutes 00 and still split into five tokens.
            if (!s.contains(":")) {
                s = s + ":00";
            } else if (s.endsWith(":")) {
                s = s + "00";
            }
            s = s.replace(':', ' ').replace(',', ' ').trim().replaceAll("\\s+", " ");
            String[] dateStrArr = s.split(" ");
            String[] newDateStrArr = new String[5];

            // Five tokens are expected. More than five makes this copy throw, and fewer leave null
            // slots that the padding loop below dereferences.
            System.arraycopy(dateStrArr, 0, newDateStrArr, 0, dateStrArr.length);

            // A first token shorter than four characters means the year is not first, so the year
            // is taken from token 2. If token 1 is above 12, the order is month/day; if token 0 is
            // above 12, it is day/month. For example, "3 21 Y" gives month 3 and day 21.
            if (dateStrArr[0].length() < 4) {
                newDateStrArr[0] = dateStrArr[2];
                if (Integer.parseInt(dateStrArr[1]) > 12) {
                    newDateStrArr[1] = dateStrArr[0];
                    newDateStrArr[2] = dateStrArr[1];
                } else if (Integer.parseInt(dateStrArr[0]) > 12) {
                    newDateStrArr[1] = dateStrArr[1];
                    newDateStrArr[2] = dateStrArr[0];
                } else {
                    newDateStrArr[1] = dateStrArr[0];
                    newDateStrArr[2] = dateStrArr[1];
                    // When both leading fields are 12 or less, month/day is assumed unless the
                    // system date-format setting is exactly "dd-MM-yyyy"; in that case the two are
                    // swapped.
                    String curDateFormat = android.provider.Settings.System.getString(
                        mContext.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
                    if (curDateFormat != null && curDateFormat.equals("dd-MM-yyyy")) {
                        newDateStrArr[1] = dateStrArr[1];
                        newDateStrArr[2] = dateStrArr[0];
                    }
                }
            }
            // Pads month, day, hour and minute to two digits, for example "3" becomes "03". The
            // year slot is skipped.
            for (int i = 1; i < newDateStrArr.length; i++) {
                if (newDateStrArr[i].length() == 1) {
                    newDateStrArr[i] = "0" + newDateStrArr[i];
                }
            }
            if (isPM) {
                int hour = Integer.parseInt(newDateStrArr[3]);
                // 12 pm stays 12 while 9 pm becomes 21. The trace "3/21/Y 9:05 pm" ends as
                // "Y/03/21 21:05".
                if (hour < 12) {
                    hour += 12;
                }
                newDateStrArr[3] = "" + hour;
            }
            String newDateStr = (newDateStrArr[0] + "/" + newDateStrArr[1] + "/" + newDateStrArr[2] +
            " " + newDateStrArr[3] + ":" + newDateStrArr[4]).trim();
            // SimpleDateFormat parses leniently by default, so out-of-range fields roll over. For
            // example, an hour of 24 becomes 00:00 of the next day.
            DateFormat dateFormat = getDateFormat("yyyy/MM/dd HH:mm");
            try {
                dFormat = dateFormat.parse(newDateStr);
                "Asia/Shanghai".equals(android.text.format.Time.getCurrentTimezone());
            } catch (ParseException e) {
                dFormat = d;
            }
        }
        return dFormat;
    }

    private static final String makeUrl(String url, String[] prefixes) {

        boolean hasPrefix = false;

        for (int i = 0; i < prefixes.length; i++) {
            if (url.regionMatches(true, 0, prefixes[i], 0, prefixes[i].length())) {
                hasPrefix = true;

                // Fix capitalization if necessary
                if (!url.regionMatches(false, 0, prefixes[i], 0, prefixes[i].length())) {
                    url = prefixes[i] + url.substring(prefixes[i].length());
                }

                break;
            }
        }

        if (!hasPrefix) {
            url = prefixes[0] + url;
        }

        return url;
    }

    /**
     * find() moves past each match, so one pattern yields non-overlapping ranges. Ranges from
     * different patterns can still overlap until pruneOverlaps runs.
     */
    private static final void gatherLinks(ArrayList<DateLinkSpec> links,
                                          Spannable s, Pattern pattern, int type) {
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

    private static final void pruneOverlaps(ArrayList<DateLinkSpec> links) {
        // Sorts by start ascending and, at equal starts, by end descending, so the longer of two
        // spans starting together comes first. Identical ranges compare equal and keep their
        // gathering order.
        Comparator<DateLinkSpec> c = new Comparator<DateLinkSpec>() {
            @Override
            public final int compare(DateLinkSpec a, DateLinkSpec b) {
                if (a.mStart < b.mStart) {
                    return -1;
                }
                if (a.mStart > b.mStart) {
                    return 1;
                }
                if (a.mEnd < b.mEnd) {
                    return 1;
                }
                if (a.mEnd > b.mEnd) {
                    return -1;
                }
                return 0;
            }
        };
        Collections.sort(links, c);
        int len = links.size();
        int i = 0;
        // Sweeps adjacent pairs. After a removal the index is not advanced, so the survivor is
        // compared with its new neighbour before the sweep moves on.
        while (i < len - 1) {
            DateLinkSpec a = links.get(i);
            DateLinkSpec b = links.get(i + 1);
            int remove = -1;

            // The sort guarantees a.mStart <= b.mStart, so this tests whether b starts before a
            // ends.
            if ((a.mStart <= b.mStart) && (a.mEnd > b.mStart)) {
                // b lying wholly inside a is dropped. A partial overlap drops the shorter span;
                // for example [0,10) against [5,18) drops [0,10). Two overlapping spans of equal
                // length are both kept.
                if (b.mEnd <= a.mEnd) {
                    remove = i + 1;
                } else if ((a.mEnd - a.mStart) > (b.mEnd - b.mStart)) {
                    remove = i + 1;
                } else if ((a.mEnd - a.mStart) < (b.mEnd - b.mStart)) {
                    remove = i;
                }

                if (remove != -1) {
                    links.remove(remove);
                    len--;
                    continue;
                }
            }

            i++;
        }
    }

    /**
     * Exact, case-sensitive English month names: the full name, the three-letter abbreviation, or
     * the abbreviation followed by "." or ",". May has only its full name. Anything else returns
     * -1, which callers test with 0 < result.
     */
    static int getMonth(String sMonth) {
        int month = -1;
        if (sMonth.equals("January") || sMonth.equals("Jan") ||
            sMonth.equals("Jan.") || sMonth.equals("Jan,")) {
            month = 1;
        } else if (sMonth.equals("February") || sMonth.equals("Feb") ||
            sMonth.equals("Feb.") || sMonth.equals("Feb,")) {
            month = 2;
        } else if (sMonth.equals("March") || sMonth.equals("Mar") ||
            sMonth.equals("Mar.") || sMonth.equals("Mar,")) {
            month = 3;
        } else if (sMonth.equals("April") || sMonth.equals("Apr") ||
            sMonth.equals("Apr.") || sMonth.equals("Apr,")) {
            month = 4;
        } else if (sMonth.equals("May")) {
            month = 5;
        } else if (sMonth.equals("June") || sMonth.equals("Jun") ||
            sMonth.equals("Jun.") || sMonth.equals("Jun,")) {
            month = 6;
        } else if (sMonth.equals("July") || sMonth.equals("Jul") ||
            sMonth.equals("Jul.") || sMonth.equals("Jul,")) {
            month = 7;
        } else if (sMonth.equals("August") || sMonth.equals("Aug") ||
            sMonth.equals("Aug.") || sMonth.equals("Aug,")) {
            month = 8;
        } else if (sMonth.equals("September") || sMonth.equals("Sep") ||
            sMonth.equals("Sep.") || sMonth.equals("Sep,")) {
            month = 9;
        } else if (sMonth.equals("October") || sMonth.equals("Oct") ||
            sMonth.equals("Oct.") || sMonth.equals("Oct,")) {
            month = 10;
        } else if (sMonth.equals("November") || sMonth.equals("Nov") ||
            sMonth.equals("Nov.") || sMonth.equals("Nov,")) {
            month = 11;
        } else if (sMonth.equals("December") || sMonth.equals("Dec") ||
            sMonth.equals("Dec.") || sMonth.equals("Dec,")) {
            month = 12;
        }
        return month;
    }

    /**
     * Loads the localized strings through ResourceString.init, which also builds the Korean
     * keyword patterns. It then builds the western formats and compiles the five western patterns.
     * The localized strings are spliced into the regex unescaped, so any characters in a
     * translation act as regex syntax.
     */
    private static void setWesternDateTimeFormat() {
        ResourceString.init(mContext);
        String monthJan = ResourceString.mMonth01;
        String monthFeb = ResourceString.mMonth02;
        String monthMar = ResourceString.mMonth03;
        String monthApr = ResourceString.mMonth04;
        String monthMay = ResourceString.mMonth05;
        String monthJun = ResourceString.mMonth06;
        String monthJul = ResourceString.mMonth07;
        String monthAug = ResourceString.mMonth08;
        String monthSep = ResourceString.mMonth09;
        String monthOct = ResourceString.mMonth10;
        String monthNov = ResourceString.mMonth11;
        String monthDec = ResourceString.mMonth12;

        String monthJan_abb = ResourceString.mMonth01_abb;
        String monthFeb_abb = ResourceString.mMonth02_abb;
        String monthMar_abb = ResourceString.mMonth03_abb;
        String monthApr_abb = ResourceString.mMonth04_abb;
        String monthMay_abb = ResourceString.mMonth05_abb;
        String monthJun_abb = ResourceString.mMonth06_abb;
        String monthJul_abb = ResourceString.mMonth07_abb;
        String monthAug_abb = ResourceString.mMonth08_abb;
        String monthSep_abb = ResourceString.mMonth09_abb;
        String monthOct_abb = ResourceString.mMonth10_abb;
        String monthNov_abb = ResourceString.mMonth11_abb;
        String monthDec_abb = ResourceString.mMonth12_abb;

        // Localized months are grouped by length in the same way as the English format: 31-day
        // months allow days up to 31, 30-day months up to 30, and February up to 28. 29 February
        // needs a following leap year.
        WESTERN_MONTH_DAY_FORMAT = "(((" + monthJan + "|" + monthJul + "|" + monthMar + "|" + monthMay + "|" + monthAug + "|" + monthOct + "|" + monthDec + ")|((" + monthJan_abb + "|" + monthJul_abb + "|" + monthMar_abb + "|" + monthMay_abb + "|" + monthAug_abb + "|" + monthOct_abb + "|" + monthDec_abb + ")[\\.\\,]?)" + ") (0[1-9]" +
            "|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
            "|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
            "|3(0(th)?|1(st)?))|((" + monthApr + "|" + monthJun + "|" + monthSep + "|" + monthNov + ")|((" + monthApr_abb + "|" + monthJun_abb + "|" + monthSep_abb + "|" + monthNov_abb + ")[\\.\\,]?)) " +
            "(0[1-9]" +
            "|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
            "|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
            "|30(th)?)|(" + monthFeb + "|" + monthFeb_abb + "[\\.\\,]?) " +
            "(0[1-9]" +
            "|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
            "|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?))" +
            "|(" + monthFeb + "|" + monthFeb_abb + "[\\.\\,]?)" + "29(th)? " +
            "((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))";

        // The day-first mirror of the month-day format, with the same month groups and day limits.
        WESTERN_DAY_MONTH_FORMAT = "((0[1-9]" +
            "|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
            "|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
            "|3(0(th)?|1(st)?)) (("
            + monthJan + "|" + monthJul + "|" + monthMar + "|" + monthMay + "|" + monthAug + "|" + monthOct + "|" + monthDec + ")|((" + monthJan_abb + "|" + monthJul_abb + "|" + monthMar_abb + "|" + monthMay_abb + "|" + monthAug_abb + "|" + monthOct_abb + "|" + monthDec_abb + ")[\\.\\,]?))" +
            "|(0[1-9]" +
            "|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
            "|[1][0-9](th)?|[2]([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
            "|30(th)?) (("
            + monthApr + "|" + monthJun + "|" + monthSep + "|" + monthNov + ")|((" + monthApr_abb + "|" + monthJun_abb + "|" + monthSep_abb + "|" + monthNov_abb + ")[\\.\\,]?))" +
            "|(0[1-9]" +
            "|([1](st)?|[2](nd)?|[3](rd)?|[4-90](th)?)" +
            "|[1][0-9](th)?|2([1](st)?|[2](nd)?|[3](rd)?|[4-80](th)?)) (" + monthFeb + "|" + monthFeb_abb + "[\\.\\,]?)" +
            "|29(th)? (" + monthFeb + "|" + monthFeb_abb + "[\\.\\,]?) ((0[48]|[2468][048]|[13579][26])00|[0-9]{2}(0[48]|[2468][048]|[13579][26])))";

        // Lists each keyword both as written in resources and lowercased with the US locale, so a
        // capitalized resource also matches its lowercase form in the text.
        WESTERN_DATE_KEYWORD_FORMAT = "" +
            "((" + ResourceString.mTonight + "|" + ResourceString.mToday + "|" + ResourceString.mTomorrow +
            "|" + ResourceString.mTonight.toLowerCase(Locale.US) + "|" + ResourceString.mToday.toLowerCase(Locale.US) +
            "|" + ResourceString.mTomorrow.toLowerCase(Locale.US) +
            "))";

        // Uses the weekday names only as written in resources, with no lowercase variants, so the
        // case must match exactly.
        WESTERN_DAY_KEYWORD_FORMAT = "((" + ResourceString.mDay01 +
            "|" + ResourceString.mDay02 +
            "|" + ResourceString.mDay03 +
            "|" + ResourceString.mDay04 +
            "|" + ResourceString.mDay05 +
            "|" + ResourceString.mDay06 +
            "|" + ResourceString.mDay07 +
            "))";

        // Uses the same hour ranges as the English part-of-day format: morning 6-11, afternoon 12
        // or 1-5, evening 6-10, night 8-12. Each word is accepted as written or lowercased.
        WESTERN_TIME_KEYWORD_FORMAT = "" +
            "(((" + ResourceString.mMorning + "|" + ResourceString.mMorning.toLowerCase(Locale.US) + ") ([0][6-9]|[1][0-1]|[6-9])" +
            "(\\:)([0-5][0-9]|[1-9]))|((" + ResourceString.mAfternoon + "|" + ResourceString.mAfternoon.toLowerCase(Locale.US)
            + ") ([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9]))|((" + ResourceString.mEvening + "|" + ResourceString.mEvening.toLowerCase(Locale.US)
            + ") ([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9]))|((" + ResourceString.mNight + "|" + ResourceString.mNight.toLowerCase(Locale.US)
            + ") ([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])))";

        // Each pattern below mirrors its English counterpart, with the localized month and keyword
        // formats substituted.
        WESTERN_ONLY_DATE_PATTERN = Pattern.compile("(" + "(" + WESTERN_MONTH_DAY_FORMAT + "|" + WESTERN_DAY_MONTH_FORMAT + ") " + STANDARD_YEAR_FORMAT + ")");

        WESTERN_DATE_TIME_PATTERN = Pattern.compile("(" + "(" + WESTERN_MONTH_DAY_FORMAT + "|" + WESTERN_DAY_MONTH_FORMAT + ") " + STANDARD_YEAR_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")");

        WESTERN_TIME_DATE_PATTERN = Pattern.compile("(" + STANDARD_TIME_FORMAT + SEPERATOR_FORMAT + "(" + WESTERN_MONTH_DAY_FORMAT + "|" + WESTERN_DAY_MONTH_FORMAT + ") " + STANDARD_YEAR_FORMAT + ")");

        WESTERN_DATE_KEYWORD_PATTERN = Pattern.compile("(" + WESTERN_DATE_KEYWORD_FORMAT + "(" + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")?" + ")");

        WESTERN_TIME_KEYWORD_PATTERN = Pattern.compile("(" + WESTERN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + "(" + STANDARD_TIME_FORMAT + "|" + WESTERN_TIME_KEYWORD_FORMAT + ")" + ")");
    }

    /**
     * Holds the localized strings that the western and Korean patterns and their converters
     * compare against. Every field is null until init runs.
     */
    static class ResourceString {
        static Context mContext;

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

        static String mDay01;
        static String mDay02;
        static String mDay03;
        static String mDay04;
        static String mDay05;
        static String mDay06;
        static String mDay07;

        static String mDay01_abb;
        static String mDay02_abb;
        static String mDay03_abb;
        static String mDay04_abb;
        static String mDay05_abb;
        static String mDay06_abb;
        static String mDay07_abb;

        static String mTonight;
        static String mToday;
        static String mTomorrow;

        static String mMorning;
        static String mAfternoon;
        static String mEvening;
        static String mNight;

        static String mHour;
        static String mMinute;
        static String mKrMorning2;
        static String mKrMorning3;
        static String mDayFormat;
        static String mTimePm;

        /**
         * Loads every string first, then builds the Korean keyword formats from them, then
         * compiles the two Korean keyword patterns. This order is required because each step reads
         * the fields set by the previous one.
         */
        public static void init(Context context) {
            mContext = context;

            mMonth01 = mContext.getString(R.string.composer_date_month_01);
            mMonth02 = mContext.getString(R.string.composer_date_month_02);
            mMonth03 = mContext.getString(R.string.composer_date_month_03);
            mMonth04 = mContext.getString(R.string.composer_date_month_04);
            mMonth05 = mContext.getString(R.string.composer_date_month_05);
            mMonth06 = mContext.getString(R.string.composer_date_month_06);
            mMonth07 = mContext.getString(R.string.composer_date_month_07);
            mMonth08 = mContext.getString(R.string.composer_date_month_08);
            mMonth09 = mContext.getString(R.string.composer_date_month_09);
            mMonth10 = mContext.getString(R.string.composer_date_month_10);
            mMonth11 = mContext.getString(R.string.composer_date_month_11);
            mMonth12 = mContext.getString(R.string.composer_date_month_12);

            mMonth01_abb = mContext.getString(R.string.month01_abb);
            mMonth02_abb = mContext.getString(R.string.month02_abb);
            mMonth03_abb = mContext.getString(R.string.month03_abb);
            mMonth04_abb = mContext.getString(R.string.month04_abb);
            mMonth05_abb = mContext.getString(R.string.month05_abb);
            mMonth06_abb = mContext.getString(R.string.month06_abb);
            mMonth07_abb = mContext.getString(R.string.month07_abb);
            mMonth08_abb = mContext.getString(R.string.month08_abb);
            mMonth09_abb = mContext.getString(R.string.month09_abb);
            mMonth10_abb = mContext.getString(R.string.month10_abb);
            mMonth11_abb = mContext.getString(R.string.month11_abb);
            mMonth12_abb = mContext.getString(R.string.month12_abb);

            mDay01 = mContext.getString(R.string.day01);
            mDay02 = mContext.getString(R.string.day02);
            mDay03 = mContext.getString(R.string.day03);
            mDay04 = mContext.getString(R.string.day04);
            mDay05 = mContext.getString(R.string.day05);
            mDay06 = mContext.getString(R.string.day06);
            mDay07 = mContext.getString(R.string.day07);

            mTonight = mContext.getString(R.string.tonight);
            mToday = mContext.getString(R.string.today);
            mTomorrow = mContext.getString(R.string.tomorrow);

            mMorning = mContext.getString(R.string.morining);
            mAfternoon = mContext.getString(R.string.afternoon);
            mEvening = mContext.getString(R.string.evening);
            mNight = mContext.getString(R.string.night);

            mHour = mContext.getString(R.string.kr_hour);
            mMinute = mContext.getString(R.string.kr_minute);
            mKrMorning2 = mContext.getString(R.string.kr_morning2);
            // The localized am string is stored as a third morning word, so koreanDateTime5Scheme
            // treats it the same as the other morning words.
            mKrMorning3 = mContext.getString(R.string.time_am);

            mDayFormat = mContext.getString(R.string.kr_day_format);
            mTimePm = mContext.getString(R.string.time_pm);

            // Wraps the localized weekday-format string as a single group, so it can stand before
            // a time in the Korean keyword pattern.
            KOREAN_DAY_KEYWORD_FORMAT = "(" + mDayFormat + ")";
            // Each Korean part-of-day word has its own hour range, written either with the hour
            // marker and an optional minute marker, or as h:mm. The ranges are: mKrMorning2 1-5,
            // mMorning 6-11, mKrMorning3 6-11, mTimePm 12 or 1-5, mEvening 6-10, and mTonight
            // 8-12.
            KOREAN_TIME_KEYWORD_FORMAT = "(" + "((" + mKrMorning2 + ") (([0][1-5]|[1-5])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|([0][1-5]|[1-5])(\\:)([0-5][0-9]|[1-9])" + "))|((" + mMorning + ") (([0][6-9]|[1][0-1]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])" + "))|((" + mKrMorning3 + ") (([0][6-9]|[1][0-1]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|([0][6-9]|[1][0-1]|[6-9])(\\:)([0-5][0-9]|[1-9])" + "))|((" + mTimePm + ") (([0][1-5]|[1][2]|[1-5])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|([0][1-5]|[1][2]|[1-5])(\\:)([0-5][0-9]|[1-9])" + "))|((" + mEvening + ") (([0][6-9]|[1][0]|[6-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|([0][6-9]|[1][0]|[6-9])(\\:)([0-5][0-9]|[1-9])" + "))|((" + mTonight + ") (([0][8-9]|[1][0-2]|[8-9])" + mHour + "([ ]([0-5][0-9]|[1-9])" + mMinute + ")?|([0][8-9]|[1][0-2]|[8-9])(\\:)([0-5][0-9]|[1-9])" + "))" + ")";

            // Today or tomorrow followed by the separator and a required time, in either the
            // Korean or the numeric form.
            KOREAN_DATE_KEYWORD_FORMAT = "" +
                "((" + mToday + "|" + mTomorrow +
                ")[ \\,][ ]?" +
                "(" + KOREAN_TIME_FORMAT + "|" + STANDARD_TIME_FORMAT +
                ")" + ")";

            // Appends a second optional separator and time after the keyword format, which already
            // ends in a time.
            KOREAN_DATE_KEYWORD_PATTERN = Pattern.compile("(" + KOREAN_DATE_KEYWORD_FORMAT
                + "(" + SEPERATOR_FORMAT + "(" + KOREAN_TIME_FORMAT +
                "|" + STANDARD_TIME_FORMAT + ")" + ")" +
                "?" + ")");
            KOREAN_TIME_KEYWORD_PATTERN = Pattern
                .compile("((" + KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + STANDARD_TIME_FORMAT + ")|((" +
                    KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + ")?" + KOREAN_TIME_KEYWORD_FORMAT + ")|(" +
                    KOREAN_DAY_KEYWORD_FORMAT + SEPERATOR_FORMAT + KOREAN_TIME_FORMAT + "))");
        }

        /**
         * The localized counterpart of the English getMonth. It matches each month's full name,
         * its abbreviation, or the abbreviation followed by "." or ",", case-sensitively, and
         * returns -1 when nothing matches.
         */
        public static int getMonth(String sMonth) {
            int month = -1;
            if (sMonth.equals(mMonth01) || sMonth.equals(mMonth01_abb) ||
                sMonth.equals(mMonth01_abb + ".") || sMonth.equals(mMonth01_abb + ",")) {
                month = 1;
            } else if (sMonth.equals(mMonth02) || sMonth.equals(mMonth02_abb) ||
                sMonth.equals(mMonth02_abb + ".") || sMonth.equals(mMonth02_abb + ",")) {
                month = 2;
            } else if (sMonth.equals(mMonth03) || sMonth.equals(mMonth03_abb) ||
                sMonth.equals(mMonth03_abb + ".") || sMonth.equals(mMonth03_abb + ",")) {
                month = 3;
            } else if (sMonth.equals(mMonth04) || sMonth.equals(mMonth04_abb) ||
                sMonth.equals(mMonth04_abb + ".") || sMonth.equals(mMonth04_abb + ",")) {
                month = 4;
            } else if (sMonth.equals(mMonth05) || sMonth.equals(mMonth05_abb) ||
                sMonth.equals(mMonth05_abb + ".") || sMonth.equals(mMonth05_abb + ",")) {
                month = 5;
            } else if (sMonth.equals(mMonth06) || sMonth.equals(mMonth06_abb) ||
                sMonth.equals(mMonth06_abb + ".") || sMonth.equals(mMonth06_abb + ",")) {
                month = 6;
            } else if (sMonth.equals(mMonth07) || sMonth.equals(mMonth07_abb) ||
                sMonth.equals(mMonth07_abb + ".") || sMonth.equals(mMonth07_abb + ",")) {
                month = 7;
            } else if (sMonth.equals(mMonth08) || sMonth.equals(mMonth08_abb) ||
                sMonth.equals(mMonth08_abb + ".") || sMonth.equals(mMonth08_abb + ",")) {
                month = 8;
            } else if (sMonth.equals(mMonth09) || sMonth.equals(mMonth09_abb) ||
                sMonth.equals(mMonth09_abb + ".") || sMonth.equals(mMonth09_abb + ",")) {
                month = 9;
            } else if (sMonth.equals(mMonth10) || sMonth.equals(mMonth10_abb) ||
                sMonth.equals(mMonth10_abb + ".") || sMonth.equals(mMonth10_abb + ",")) {
                month = 10;
            } else if (sMonth.equals(mMonth11) || sMonth.equals(mMonth11_abb) ||
                sMonth.equals(mMonth11_abb + ".") || sMonth.equals(mMonth11_abb + ",")) {
                month = 11;
            } else if (sMonth.equals(mMonth12) || sMonth.equals(mMonth12_abb) ||
                sMonth.equals(mMonth12_abb + ".") || sMonth.equals(mMonth12_abb + ",")) {
                month = 12;
            }
            return month;
        }

        /**
         * Maps a localized weekday name to the lowercase English name at the same index, so mDay01
         * gives "sunday". Unmatched input is returned unchanged, which koreanDateTime5Scheme
         * relies on to tell whether a weekday was present.
         */
        static String getEnglishWeekDay(String weekday) {
            if (weekday.equals(mDay01)) {
                weekday = DateTimeLinkify.mArrDayOfWeek[0];
            } else if (weekday.equals(mDay02)) {
                weekday = DateTimeLinkify.mArrDayOfWeek[1];
            } else if (weekday.equals(mDay03)) {
                weekday = DateTimeLinkify.mArrDayOfWeek[2];
            } else if (weekday.equals(mDay04)) {
                weekday = DateTimeLinkify.mArrDayOfWeek[3];
            } else if (weekday.equals(mDay05)) {
                weekday = DateTimeLinkify.mArrDayOfWeek[4];
            } else if (weekday.equals(mDay06)) {
                weekday = DateTimeLinkify.mArrDayOfWeek[5];
            } else if (weekday.equals(mDay07)) {
                weekday = DateTimeLinkify.mArrDayOfWeek[6];
            }
            return weekday;
        }

        /**
         * Drops only the context; the loaded strings stay in place for the patterns and converters
         * that use them.
         */
        public static void releaseObject() {
            mContext = null;
        }
    }

    /**
     * Clickable span that carries the normalized time string built by applyLink and the all-day
     * flag.
     */
    public static class InternalURLSpan extends ClickableSpan implements ParcelableSpan {

        String mTime;
        String mDesc;
        boolean mIsAllDay;
        /**
         * The context passed in by applyLink, taken from the static context set in addLinks.
         */
        Context mContext;

        public InternalURLSpan(Context context) {
            super();
            mContext = context;
        }

        public void setTimeString(String time) {
            this.mTime = time;
        }

        public void setDescription(String desc) {
            this.mDesc = desc;
        }

        public void setAllDay(boolean isAllDay) {
            this.mIsAllDay = isAllDay;
        }

        /**
         * Adds the "time:" prefix to the stored string, so "<date> 9:30" is read back as
         * "time:<date> 9:30".
         */
        public String getTime() {
            return "time:" + mTime;
        }

        public boolean getAllDay() {
            return this.mIsAllDay;
        }

        @Override
        public int getSpanTypeId() {
            return 0;
        }

        @Override
        public int getSpanTypeIdInternal() {
            return 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        @Override
        public void writeToParcelInternal(Parcel dest, int flags) {

        }

        @Override
        public void onClick(View widget) {

        }

        /**
         * Defers to ClickableSpan, which applies the link color and underline to the covered text.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
        }
    }
}
