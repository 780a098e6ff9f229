/*
 * Two precompiled regex constants; Pattern objects are immutable, so they can be shared across
 * threads. CustomLinkify matches map addresses with STREET_ADDRESS. A PHONE match is at least
 * three characters long, because its last group needs a digit, one or more digits or separators,
 * and a digit. A street suffix may be followed by a period, as in "Ave.".
 */
package com.samsung.android.sdk.composer.util;

import java.util.regex.Pattern;

/**
 * Patterns that the composer's link finders match text against.
 */
public class Patterns {
    /**
     * A phone number: an optional "+country" part, an optional "(area)" part, then digits that may
     * be grouped by dashes, spaces or dots, starting and ending with a digit.
     */
    public static final Pattern PHONE = Pattern.compile(
            "(\\+[0-9]+[\\- \\.]*)?"
            + "(\\([0-9]+\\)[\\- \\.]*)?"
            + "([0-9][0-9\\- \\.]+[0-9])");

    /**
     * A street address: a house number, one to four capitalised words and a street suffix, as in
     * "221 Baker Street" or "1600 Pennsylvania Ave".
     */
    public static final Pattern STREET_ADDRESS = Pattern.compile(
            "\\b[0-9]{1,5}( [A-Z][a-z]+){1,4} "
            + "(Street|St|Avenue|Ave|Road|Rd|Boulevard|Blvd|Drive|Dr|Lane|Ln|Way|Court|Ct|Place|Pl)\\b\\.?");

    private Patterns() {
    }
}
