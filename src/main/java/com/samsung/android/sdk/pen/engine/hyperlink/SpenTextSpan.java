package com.samsung.android.sdk.pen.engine.hyperlink;

import android.graphics.Color;

import com.samsung.android.sdk.pen.util.SpenError;

import java.util.HashMap;

/**
 * Class to import/export TextSpanInfos information.<br>
 * TextSpanInfo includes specific data of text: its type, position, expansion type,
 * style arguments and custom data.
 */
public class SpenTextSpan {
	/**
	 * Define text span is not set
	 */
	public static final int TYPE_NONE = 0;
	
	/** Define type for span which affect bold mSpanningStyle 
	 * @see #SpenTextSpan(int)
	 */
	public static final int TYPE_BOLD = 11;
	/** Define type for span which affect italic mSpanningStyle 
	 * @see #SpenTextSpan(int)
	 */
	public static final int TYPE_ITALIC = 12;
	/** Define type for span which affect underline mSpanningStyle 
	 * @see #SpenTextSpan(int)
	 */
	public static final int TYPE_UNDERLINE = 13;
	/** Define type for span which affect foreground color mSpanningStyle.<br>
	 * foreground color can be set with {@link #setForegroundColor(int) setForegroundColor}.
	 * @see #SpenTextSpan(int)
	 */
	public static final int TYPE_FOREGROUND_COLOR = 14;
    /** Define type for span which affect size mSpanningStyle.<br>
     * font size can be set with {@link #setFontSize(float) setFontSize}.
     * @see #SpenTextSpan(int)
     */
	public static final int TYPE_FONT_SIZE = 15;
    /** Define type for span which includes semantic data.<br>
     * hypertext type and semantic type can be set with {@link #setHypertextType(int) setHypertextType},
     * {@link #setDateTimeType(int) setDateTimeType}, {@link #setCustomData(int, String) setCustomData}.
     * @see #SpenTextSpan(int)
     */
	public static final int TYPE_HYPERTEXT = 16;
	
	/** @hide */
	public static final int DATETIME_TYPE_NONE = 0;
	
	/** @hide */
	public static final int DATETIME_TYPE_STANDARD_DATE = 1;
	/** @hide */
	public static final int DATETIME_TYPE_STANDARD_TIME = 2;
	/** @hide */
	public static final int DATETIME_TYPE_STANDARD_DATE_TIME = 3;
	/** @hide */
	public static final int DATETIME_TYPE_STANDARD_TIME_DATE = 4;
	
	/** @hide */
	public static final int DATETIME_TYPE_ENGLISH_DATE = 5;
	/** @hide */
	public static final int DATETIME_TYPE_ENGLISH_TIME = 6;
	/** @hide */
	public static final int DATETIME_TYPE_ENGLISH_DATE_TIME = 7;
	/** @hide */
	public static final int DATETIME_TYPE_ENGLISH_TIME_DATE = 8;
	/** @hide */
	public static final int DATETIME_TYPE_ENGLISH_KEYWORD_DATE = 9;
	/** @hide */
	public static final int DATETIME_TYPE_ENGLISH_KEYWORD_TIME = 10;
	
	/** @hide */
	public static final int DATETIME_TYPE_KOREAN_DATE = 11;
	/** @hide */
	public static final int DATETIME_TYPE_KOREAN_TIME = 12;
	/** @hide */
	public static final int DATETIME_TYPE_KOREAN_DATE_TIME = 13;
	/** @hide */
	public static final int DATETIME_TYPE_KOREAN_TIME_DATE = 14;
	/** @hide */
	public static final int DATETIME_TYPE_KOREAN_KEYWORD_DATE = 15;
	/** @hide */
	public static final int DATETIME_TYPE_KOREAN_KEYWORD_TIME = 16;
	
	/** @hide */
	public static final int DATETIME_TYPE_WESTERN_DATE = 17;
	/** @hide */
	public static final int DATETIME_TYPE_WESTERN_DATE_TIME = 18;
	/** @hide */
	public static final int DATETIME_TYPE_WESTERN_TIME_DATE = 19;
	/** @hide */
	public static final int DATETIME_TYPE_WESTERN_KEYWORD_DATE = 20;
	/** @hide */
	public static final int DATETIME_TYPE_WESTERN_KEYWORD_TIME = 21;

    /**
     * HYPERTEXT_TYPE none.
     * @see #setHypertextType(int)
     */
    public static final int HYPERTEXT_TYPE_NONE = 0;
    /**
     *  HYPERTEXT_TYPE URL.
     * @see #setHypertextType(int)
     */
	public static final int HYPERTEXT_TYPE_URL = 1;
    /**
     *  HYPERTEXT_TYPE Email.
     * @see #setHypertextType(int)
     */
	public static final int HYPERTEXT_TYPE_EMAIL = 2;
    /**
     *  HYPERTEXT_TYPE Phone number.
     * @see #setHypertextType(int)
     */
	public static final int HYPERTEXT_TYPE_PHONE = 3;
    /**
     *  HYPERTEXT_TYPE Address.
     * @see #setHypertextType(int)
     */
	public static final int HYPERTEXT_TYPE_ADDRESS = 4;
    /**
     *  HYPERTEXT_TYPE Date/time.
     * @see #setHypertextType(int)
     */
	public static final int HYPERTEXT_TYPE_DATETIME = 5;
	
	/**
	 * Define semantic span is set inclusive on start point and exclusive on end point of text. 
	 */
	public static final int SPAN_INCLUSIVE_EXCLUSIVE = 0;
	/**
	 * Define semantic span is set inclusive on both start and end point of text. 
	 */
	public static final int SPAN_INCLUSIVE_INCLUSIVE = 1;
	
	/**
	 * Define semantic span is set exclusive on both start and end point of text. 
	 */
	public static final int SPAN_EXCLUSIVE_EXCLUSIVE = 2;
	/**
	 * Define semantic span is set exclusive on start point and inclusive on end point of text. 
	 */
	public static final int SPAN_EXCLUSIVE_INCLUSIVE = 3;
	
	/* SpanType */
	private int					mType = TYPE_NONE;
	
	/* Arguments */
	private int					mStart = 0;
	private int					mEnd = 0;
	/**
	 * Defaults to exclusive start, inclusive end, the same expansion the single-argument
	 * constructor passes to init, so both paths agree.
	 */
	private int					mExpansion = SPAN_EXCLUSIVE_INCLUSIVE;
	/**
	 * Shared slot whose meaning depends on mType: on/off flag (1 or 0) for bold, italic and
	 * underline, the color for foreground color, the hypertext type for hypertext. Reusing one
	 * field is why every accessor checks mType first.
	 */
	private int 				mArg1 = 0;
	/**
	 * Holds the date/time type. It is only written and read while mType is TYPE_HYPERTEXT and
	 * mArg1 is HYPERTEXT_TYPE_DATETIME.
	 */
	private int 				mArg2 = 0;
	/**
	 * Keyed by caller-chosen integers. A second put with the same key replaces the earlier string,
	 * and a null value can be stored, so hasCustomData, not a null check on getCustomData, tells
	 * whether a key was set.
	 */
	private HashMap<Integer, String>	mCustomData = new HashMap<Integer, String>();
	/**
	 * Only meaningful for TYPE_FONT_SIZE. A value of 0 means it was never set, which is also what
	 * getFontSize returns for other types.
	 */
	private float 				mFontSize = 0;

	/**
	 * Initialize SpenTextSpan instance
	 *
	 * @param	type
	 *			Type of SpenTextSpan
	 *
	 * @see #SpenTextSpan(int, int, int, int)
	 */
	public SpenTextSpan(int type) {
		init(type, 0, 0, SPAN_EXCLUSIVE_INCLUSIVE);
	}
	
	/**
	 * Initialize SpenTextSpan instance
	 *
	 * @param	type
	 *			Type
	 * @param	startPosition
	 *			Start position
	 * @param	endPosition
	 *			End position
	 * @param	inclusiveType
	 *			Whether the both ends of position will be include or not
	 *
	 * @see #SpenTextSpan(int)
	 */
	public SpenTextSpan(int type, int startPosition, int endPosition, int inclusiveType) {
		init(type, startPosition, endPosition, inclusiveType);
	}

	/**
	 * Shared by both constructors. Any type other than the six style and hypertext types,
	 * TYPE_NONE included, reports error 3 before a field is touched. Positions and expansion are
	 * copied as given, without the range checks that setPosition and setExpansion apply.
	 */
	private void init(int type, int startPosistion, int endPosition, int expansionType) {
		if (type != TYPE_BOLD && type != TYPE_ITALIC && type != TYPE_UNDERLINE
				&& type != TYPE_FOREGROUND_COLOR && type != TYPE_FONT_SIZE
				&& type != TYPE_HYPERTEXT) // Invalid type
			SpenError.ThrowUncheckedException(3);

		mType = type;
		mStart = startPosistion;
		mEnd = endPosition;
		// Stored as given; only setExpansion restricts the value to 0 through 3.
		mExpansion = expansionType;
		
		// Default on
		if (type == TYPE_BOLD || type == TYPE_ITALIC || type == TYPE_UNDERLINE) 
			mArg1 = 1;
	}

	/**
	 * Return type of this span
	 * 
	 * @return	Type
	 * 
	 * @see #SpenTextSpan(int)
	 * @see #SpenTextSpan(int, int, int, int)
	 */
	public int getType() {
		return mType;
	}
	
	/**
	 * Set start and end position of SpenTextSpan<br>
	 *
	 * @param	startPosition
	 *			start position
	 * @param	endPosition
	 *			end position
	 * 
	 * @see #getStart()
	 * @see #getEnd()
	 */
	public void setPosition(int startPosition, int endPosition) {
		// Equal positions are accepted, giving an empty span, for example (5, 5). Only start
		// greater than end, such as (7, 3), is rejected, and then both fields keep their old
		// values.
		if (startPosition > endPosition) {
			SpenError.ThrowUncheckedException(3);
		}
		mStart = startPosition;
		mEnd = endPosition;	
	}
	
	/**
	 * Return start point of SpenTextSpan
	 *
	 * @return	start point
	 *
	 * @see #setPosition(int, int)
	 */
	public int getStart() {
		return mStart;
	}
	
	/**
	 * Return end point of SpenTextSpan
	 *
	 * @return	end point
	 *
	 * @see #setPosition(int, int)
	 */
	public int getEnd() {
		return mEnd;
	}
	
	/**
	 * Set semantic span type is set inclusive or exclusive to the characters adjacent at start and end point.<br> 
	 *
	 * @param	type
	 *			expansion type
	 * 			<p>Available values are as follows.</p>
	 * 			<ul>
	 * 			  <li>{@link #SPAN_INCLUSIVE_EXCLUSIVE}</li>
	 * 			  <li>{@link #SPAN_INCLUSIVE_INCLUSIVE}</li>
	 * 			  <li>{@link #SPAN_EXCLUSIVE_EXCLUSIVE}</li>
	 * 			  <li>{@link #SPAN_EXCLUSIVE_INCLUSIVE}</li>
	 * 			</ul>
	 * @see #getExpansion()
	 */
	public void setExpansion(int type) {
		// The four SPAN_ constants are the contiguous range 0 through 3, so this range test stands
		// in for listing them. Adding a constant outside that range would need this test widened.
		if (type < SPAN_INCLUSIVE_EXCLUSIVE || type > SPAN_EXCLUSIVE_INCLUSIVE) {
			SpenError.ThrowUncheckedException(3);
		}
		mExpansion = type;			
	}

	/**
	 * Return type which is set to character adjacent at start and end point.
	 *
	 * @return	expansion type
	 * 			<p>Available values are as follows.</p>
	 * 			<ul>
	 * 			  <li>{@link #SPAN_INCLUSIVE_EXCLUSIVE}</li>
	 * 			  <li>{@link #SPAN_INCLUSIVE_INCLUSIVE}</li>
	 * 			  <li>{@link #SPAN_EXCLUSIVE_EXCLUSIVE}</li>
	 * 			  <li>{@link #SPAN_EXCLUSIVE_INCLUSIVE}</li>
	 * 			</ul>
	 * 	
	 * @see #setExpansion(int)
	 */
	public int getExpansion() {
		return mExpansion;
	}
	
	/**
	 * Set custom data to semantic span.<br>
	 *
	 * @param	key 
	 *			key to store data. It is used to retrive stored data later
	 * @param	data
	 *			data to save.<br>
	 * 
	 * @see #getCustomData(int)
	 */
	public void setCustomData(int key, String data) {
		mCustomData.put(key, data);
	}
	
	/**
	 * Check whether if given key is set on semantic span. 
	 *
	 * @param	key 
	 *			key to store data. It is used to retrive stored data later
	 * 
	 * @return true if key value exists
	 * 
	 * @see #setCustomData(int, String)
	 * @see #getCustomData(int)
	 */
	public boolean hasCustomData(int key) {
		return mCustomData.containsKey(key);
	}
	
	/**
	 * Return custom data stroed by semantic span.<br>
	 *
	 * @param	key 
	 *			key to store data. It is used to retrive stored data later
	 *
	 * @return	key value
	 * 
	 * @see #setCustomData(int, String)
	 * @see #hasCustomData(int)
	 */
	public String getCustomData(int key) {
		return mCustomData.get(key);
	}
	
	/** set color on text<br>
	 *
	 * @param	color
	 *			color to set
	 *
	 * @see #getForegroundColor()
	 */
	public void setForegroundColor(int color) {
		// Ignored for every other type, because mArg1 carries a different meaning there and
		// writing it would corrupt the flag or hypertext type.
		if (mType == TYPE_FOREGROUND_COLOR)
			mArg1 = color;
	}

    /** get color to set
     *
     * @return	color
     *
     * @see #setForegroundColor(int)
     */
	public int getForegroundColor() {
		// For other types mArg1 holds something else, so black is returned rather than that value.
		return (mType == TYPE_FOREGROUND_COLOR)?mArg1:Color.BLACK;
	}

    /** set font size on text<br>
     *
     * @param	size
     *			font size to set
     *
     * @see #getFontSize()
     */
	public void setFontSize(float size) {
		// Silently ignored unless this is a font size span.
		if (mType == TYPE_FONT_SIZE)
			mFontSize = size;
	}

    /** get font size to set
     *
     * @return	font size
     *
     * @see #setFontSize(float)
     */
	public float getFontSize() {
		// Other span types report 0 rather than whatever mFontSize holds.
		return (mType == TYPE_FONT_SIZE)?mFontSize:0;
	}
	
    /** Set hypertext types.
     * you should set the hypertext type to use semantic data.
     *
     * @param	type
     *			hypertext type to set
     * 			<p>Available values are as follows.</p>
     * 			<ul>
     * 			  <li>{@link #HYPERTEXT_TYPE_NONE}</li>
     * 			  <li>#HYPERTEXT_TYPE_URL</li>
     * 			  <li>#HYPERTEXT_TYPE_EMAIL</li>
     * 			  <li>#HYPERTEXT_TYPE_PHONE</li>
     * 			  <li>#HYPERTEXT_TYPE_ADDRESS</li>
     * 			  <li>#HYPERTEXT_TYPE_DATETIME</li>
     * 			</ul>
     *
     * @see #getHypertextType()
     */
	public void setHypertextType(int type) {
		// The value is not range-checked; any int is stored for a hypertext span.
		if (mType == TYPE_HYPERTEXT)
			mArg1 = type;
	}

    /** get hypertext type to set
     *
     * @return	hyper text type
     * 			<p>Available values are as follows.</p>
     * 			<ul>
     * 			  <li>{@link #HYPERTEXT_TYPE_NONE}</li>
     * 			  <li>#HYPERTEXT_TYPE_URL</li>
     * 			  <li>#HYPERTEXT_TYPE_EMAIL</li>
     * 			  <li>#HYPERTEXT_TYPE_PHONE</li>
     * 			  <li>#HYPERTEXT_TYPE_ADDRESS</li>
     * 			  <li>#HYPERTEXT_TYPE_DATETIME</li>
     * 			</ul>
     *
     * @see #setHypertextType(int)
     */
	public int getHypertextType() {
		// Non-hypertext spans always report HYPERTEXT_TYPE_NONE even though mArg1 may be nonzero
		// for them.
		return (mType == TYPE_HYPERTEXT)?mArg1:HYPERTEXT_TYPE_NONE;
	}
	
    /** set date/time type<br>
     * you should set the dateTime type to use semantic data.
     * It only takes effect when the hypertext type is {@link #HYPERTEXT_TYPE_DATETIME}.
     *
     * @param	type
     *			data time type to set
     * 			<ul>
     * 			  <li>{@link #DATETIME_TYPE_NONE}</li>
     * 			  <li>STANDARD
     * 			  <ul>
     * 			    <li>#DATETIME_TYPE_STANDARD_DATE</li>
     * 			    <li>#DATETIME_TYPE_STANDARD_DATE_TIME</li>
     * 			    <li>#DATETIME_TYPE_STANDARD_TIME</li>
     * 			    <li>#DATETIME_TYPE_STANDARD_TIME_DATE</li>
     * 			  </ul>
     * 			  </li>
     * 			  <li>ENGLISH
     * 			  <ul>
     * 			    <li>#DATETIME_TYPE_ENGLISH_DATE</li>
     * 			    <li>#DATETIME_TYPE_ENGLISH_DATE_TIME</li>
     * 			    <li>#DATETIME_TYPE_ENGLISH_KEYWORD_DATE</li>
     * 			    <li>#DATETIME_TYPE_ENGLISH_KEYWORD_TIME</li>
     * 			    <li>#DATETIME_TYPE_ENGLISH_TIME</li>
     * 			    <li>#DATETIME_TYPE_ENGLISH_TIME_DATE</li>
     * 			  </ul>
     * 			  </li>
     * 			  <li>KOREAN
     * 			  <ul>
     * 			    <li>#DATETIME_TYPE_KOREAN_DATE</li>
     * 			    <li>#DATETIME_TYPE_KOREAN_DATE_TIME</li>
     * 			    <li>#DATETIME_TYPE_KOREAN_KEYWORD_DATE</li>
     * 			    <li>#DATETIME_TYPE_KOREAN_KEYWORD_TIME</li>
     * 			    <li>#DATETIME_TYPE_KOREAN_TIME</li>
     * 			    <li>#DATETIME_TYPE_KOREAN_TIME_DATE</li>
     * 			  </ul>
     * 			  </li>
     * 			  <li>WESTERN
     * 			  <ul>
     * 			    <li>#DATETIME_TYPE_WESTERN_DATE</li>
     * 			    <li>#DATETIME_TYPE_WESTERN_DATE_TIME</li>
     * 			    <li>#DATETIME_TYPE_WESTERN_KEYWORD_DATE</li>
     * 			    <li>#DATETIME_TYPE_WESTERN_KEYWORD_TIME</li>
     * 			    <li>#DATETIME_TYPE_WESTERN_TIME_DATE</li>
     * 			  </ul>
     * 			  </li>
     * 			</ul>
     *
     * @see #getDateTimeType()
     */
	public void setDateTimeType(int type) {
		// Order matters: setHypertextType(HYPERTEXT_TYPE_DATETIME) must run first, or this call is
		// dropped without error.
		if ((mType == TYPE_HYPERTEXT) && (mArg1 == HYPERTEXT_TYPE_DATETIME)) {
			mArg2 = type;
		}
	}

    /** get date time type to set
     *
     * @return	data time type
     * 			<ul>
     * 			  <li>{@link #DATETIME_TYPE_NONE}</li>
     * 			  <li>STANDARD
     * 			  <ul>
     * 			    <li>#DATETIME_TYPE_STANDARD_DATE</li>
     * 			    <li>#DATETIME_TYPE_STANDARD_DATE_TIME</li>
     * 			    <li>#DATETIME_TYPE_STANDARD_TIME</li>
     * 			    <li>#DATETIME_TYPE_STANDARD_TIME_DATE</li>
     * 			  </ul>
     * 			  </li>
     * 			  <li>ENGLISH
     * 			  <ul>
     * 			    <li>#DATETIME_TYPE_ENGLISH_DATE</li>
     * 			    <li>#DATETIME_TYPE_ENGLISH_DATE_TIME</li>
     * 			    <li>#DATETIME_TYPE_ENGLISH_KEYWORD_DATE</li>
     * 			    <li>#DATETIME_TYPE_ENGLISH_KEYWORD_TIME</li>
     * 			    <li>#DATETIME_TYPE_ENGLISH_TIME</li>
     * 			    <li>#DATETIME_TYPE_ENGLISH_TIME_DATE</li>
     * 			  </ul>
     * 			  </li>
     * 			  <li>KOREAN
     * 			  <ul>
     * 			    <li>#DATETIME_TYPE_KOREAN_DATE</li>
     * 			    <li>#DATETIME_TYPE_KOREAN_DATE_TIME</li>
     * 			    <li>#DATETIME_TYPE_KOREAN_KEYWORD_DATE</li>
     * 			    <li>#DATETIME_TYPE_KOREAN_KEYWORD_TIME</li>
     * 			    <li>#DATETIME_TYPE_KOREAN_TIME</li>
     * 			    <li>#DATETIME_TYPE_KOREAN_TIME_DATE</li>
     * 			  </ul>
     * 			  </li>
     * 			  <li>WESTERN
     * 			  <ul>
     * 			    <li>#DATETIME_TYPE_WESTERN_DATE</li>
     * 			    <li>#DATETIME_TYPE_WESTERN_DATE_TIME</li>
     * 			    <li>#DATETIME_TYPE_WESTERN_KEYWORD_DATE</li>
     * 			    <li>#DATETIME_TYPE_WESTERN_KEYWORD_TIME</li>
     * 			    <li>#DATETIME_TYPE_WESTERN_TIME_DATE</li>
     * 			  </ul>
     * 			  </li>
     * 			</ul>
     *
     * @see #setDateTimeType(int)
     */
	public int getDateTimeType() {
		// If the hypertext type is later changed away from date/time, mArg2 is kept but hidden
		// here, and becomes visible again if date/time is restored.
		return ((mType == TYPE_HYPERTEXT) && (mArg1 == HYPERTEXT_TYPE_DATETIME))?mArg2:DATETIME_TYPE_NONE;
	}

    /** Enable or disable property<br>
     * Only bold, italic and underline spans are affected.
     *
     * @param	enabled
     * 			true to enable property, false to disable
     *
     * @see #isPropertyEnabled()
     */
	public void setProrpertyEnabled(boolean enabled)
	{
		// Only the three on/off styles use mArg1 as a flag; other types are left unchanged so
		// their color or hypertext type survives.
		if (mType == TYPE_BOLD || mType == TYPE_ITALIC || mType == TYPE_UNDERLINE) {
			if(enabled)
				mArg1 = 1;
			else
				mArg1 = 0;
		}
	}

    /** check whether property is enabled<br>
     *
     * @return	true if poperty is enabled
     *
     * @see #setProrpertyEnabled(boolean)
     */
	public boolean isPropertyEnabled()
	{
		// Types without an on/off flag always count as enabled. A bold, italic or underline span
		// starts enabled because init sets mArg1 to 1.
		return ((mType == TYPE_BOLD || mType == TYPE_ITALIC || mType == TYPE_UNDERLINE)? mArg1 != 0 : true);
	}
	
}
