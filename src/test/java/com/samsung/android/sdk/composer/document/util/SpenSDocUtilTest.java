/*
 * Checks SpenSDocUtil editing a SpenSDoc over ranges given as start content index, start offset,
 * end content index and end offset. open builds a document from strings and content objects and
 * binds it to the util. contents() renders each content as its text or class name, followed by its
 * task style and each span as type:start-end, with a hex colour for foreground spans. This lets
 * every result be checked as one string. The tests cover formatting, removal, insertion at the
 * cursor and splitting at line breaks.
 */
package com.samsung.android.sdk.composer.document.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentImage;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenContentVideo;
import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpenSDocUtilTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private SpenSDoc mDoc;
    private final SpenSDocUtil mUtil = new SpenSDocUtil();

    /** A document of the contents, the texts given as strings, that the util edits. */
    private void open(Object... contents) throws Exception {
        mDoc = new SpenSDoc(mContext, new File(mContext.getFilesDir(), "util.sdoc").getPath(), null, null);
        for (Object content : contents) {
            if (content instanceof String) {
                SpenContentText text = new SpenContentText();
                text.setText((String) content);
                content = text;
            }
            mDoc.appendContent((SpenContentBase) content);
        }
        mUtil.setDocument(mDoc);
    }

    /** Each content's kind or text, with its task style and spans. */
    private String contents() {
        ArrayList<String> all = new ArrayList<>();
        for (SpenContentBase content : mDoc.getContentList()) {
            // Text contents show their text and every other content shows only its class name, so
            // the expected strings read like the document itself.
            String s = content instanceof SpenContentText ? content.getText() : content.getClass().getSimpleName();
            s += content.getTaskStyle() == 0 ? "" : " task " + content.getTaskStyle();
            for (SpenTextSpan span : content.getSpan()) {
                s += " " + span.getType() + ":" + span.getStart() + "-" + span.getEnd();
                s += span.getType() == SpenTextSpan.TYPE_FOREGROUND_COLOR ? "#" + Integer.toHexString(span.getForegroundColor()) : "";
            }
            all.add(s);
        }
        return all.toString();
    }

    private static ArrayList<SpenContentBase> list(SpenContentBase... contents) {
        return new ArrayList<>(Arrays.asList(contents));
    }

    @Test
    public void formattingGivesEachTextItsPartOfTheRange() throws Exception {
        open("Hello world", new SpenContentImage(), "Second line");
        // Bolds "world" from offset 6 to its end in content 0, skips the image, and bolds "Second"
        // from 0 to 6 in content 2.
        assertTrue(mUtil.setBold(true, 0, 6, 2, 6));
        assertTrue(mUtil.setUnderline(true, 2, 0, 2, 11));
        assertTrue(mUtil.setTextColor(Color.RED, 0, 0, 0, 5));
        // Unbolding 8 to 11 trims the earlier bold span from 6-11 to 6-8; in the expected string,
        // 11 is bold, 13 underline and 14 foreground colour.
        assertTrue(mUtil.setBold(false, 0, 8, 0, 11));
        // End content index 3 does not exist in a three-content document, so the call returns
        // false and changes nothing.
        assertFalse(mUtil.setItalic(true, 0, 0, 3, 0));
        assertEquals("[Hello world 11:6-8 14:0-5#ffff0000, SpenContentImage, Second line 11:0-6 13:0-11]", contents());
    }

    @Test
    public void removingTakesOutTheTextAndTheContentsInside() throws Exception {
        open("abcdef", new SpenContentImage(), "ghij", "klm");
        // From "abcdef" offset 3 through "ghij" offset 2, this keeps "abc", drops the image, cuts
        // "gh" and leaves the pieces as separate contents.
        assertTrue(mUtil.removeContents(0, 3, 2, 2));
        assertEquals("[abc, ij, klm]", contents());
        // Content 1 is now "ij", only two chars long, so offset 9 is out of range and nothing is
        // removed.
        assertFalse(mUtil.removeContents(0, 0, 1, 9));
    }

    @Test
    public void insertingPutsContentsAtTheCursor() throws Exception {
        open("HelloWorld");
        // The cursor sits between "Hello" and "World", so the first insert splits the text there.
        mDoc.setCursorPosition(new SpenSDoc.CursorInfo(0, 5));
        assertTrue(mUtil.insertContents(list(new SpenContentImage())));
        assertTrue(mUtil.insertContentUnit(list(new SpenContentVideo())));
        assertTrue(mUtil.insertContentUnitNext(list(new SpenContentVoice())));
        // The inserted units land in call order between the two halves, and the cursor ends on
        // content 3, the voice unit.
        assertTrue(mUtil.insertContentUnitEnd());
        assertEquals("[Hello, SpenContentImage, SpenContentVideo, SpenContentVoice, World]", contents());
        assertEquals(3, mDoc.getCursorPosition().index);
        // After insertContentUnitEnd, a further insertContentUnitNext is refused.
        assertFalse(mUtil.insertContentUnitNext(list(new SpenContentImage())));
    }

    @Test
    public void dividingSplitsTextAtItsLineBreaks() throws Exception {
        open("one\ntwo", "three");
        ((SpenContentText) mDoc.getContent(0)).appendSpan(new SpenTextSpan(SpenTextSpan.TYPE_BOLD, 2, 6, 0));
        // After the split, "one" keeps 2-3, and "two", which started at offset 4, gets 0-2.
        assertTrue(mUtil.divideTextContentByEnter(0, 0));
        // After the split the contents are one, two, three, so index 2 is "three" and offset 5 is
        // its end.
        mDoc.setCursorPosition(new SpenSDoc.CursorInfo(2, 5));
        assertTrue(mUtil.setTaskStyle(SpenContentBase.TASK_TODO));
        ((SpenContentText) mDoc.getContent(2)).insertText("\nfour", 5);
        // "three\nfour" is split at the break, and the new "four" inherits task style 1 from
        // "three"; the cursor moves onto it at index 3.
        assertTrue(mUtil.divideTaskStyleByEnter());
        assertEquals("[one 11:2-3, two 11:0-2, three task 1, four task 1]", contents());
        assertEquals(3, mDoc.getCursorPosition().index);
    }
}
