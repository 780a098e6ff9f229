/*
 * Checks that each content kind keeps its fields through copy() and through a document save and
 * reopen, and that a PDF or handwriting content manages the document it creates. filled() builds
 * one content of every kind, with its own fields and the shared fields set. describe() flattens
 * any content into one string through its getters, so comparing two strings compares every field
 * at once. The copy test compares its strings with a literal, while the save test compares strings
 * taken before saving with those taken after reopening. Each call to filled() builds new objects,
 * so the tests share no content.
 */
package com.samsung.android.sdk.composer.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.document.SpenObjectImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpenContentCopyTest {
    /**
     * Robolectric's application context; its files directory holds the documents the save test
     * writes.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** One content of each kind, its own fields and the shared ones set. */
    private static ArrayList<SpenContentBase> filled() {
        SpenContentText text = new SpenContentText();
        text.setText("Groceries");
        text.setHintText("Title");
        text.setHintTextColor(0xff808080);
        text.setHintTextSize(18f);
        text.setHintTextStyle(SpenContentText.STYLE_BOLD | SpenContentText.STYLE_ITALIC);
        text.setHintTextEnabled(true);
        text.setParagraphNumber(2);
        // Marks the text as parsed; describe() prints this as "parsed true", and the copy is
        // expected to keep it.
        text.doneParsingText();
        SpenContentImage image = new SpenContentImage();
        image.setRatio(0.75f);
        image.setParagraphNumber(3);
        SpenContentDrawing drawing = new SpenContentDrawing();
        drawing.attachFile("drawing.spd");
        drawing.setObjectRect(new RectF(0, 0, 300, 200));
        drawing.setRatio(1.5f);
        SpenContentVideo video = new SpenContentVideo();
        video.attachFile("clip.mp4");
        SpenContentVoice voice = new SpenContentVoice();
        voice.setBookmarkID("b7");
        voice.setHashCode("a1b2");
        SpenContentWeb web = new SpenContentWeb();
        web.setImageTypeId(2);
        // Built with an explicit canvas type, while the copy test makes its copy through the
        // no-argument constructor, so the canvas type in the copy's description is whatever copy()
        // left there.
        SpenContentHandWriting handWriting = new SpenContentHandWriting(SpenContentHandWriting.CANVAS_TYPE_FINITE);
        handWriting.attachFile("note.spd");
        handWriting.setObjectRect(new RectF(10, 20, 410, 320));
        handWriting.setThumbnailPathList(new ArrayList<>(Arrays.asList("t0.png", "t1.png")));
        // Replaces the entry at index 1, so the list becomes [t0.png, t1b.png], the value the copy
        // test expects.
        handWriting.setThumbnailPathList(1, "t1b.png");
        handWriting.setThumbnailCount(2);
        handWriting.setBackgroundPattern(SpenContentHandWriting.BACKGROUND_PATTERN_LINE_SPACING_2);
        SpenContentHandWriting.ActionLinkData link = new SpenContentHandWriting.ActionLinkData();
        link.linkType = SpenContentHandWriting.ActionLinkData.ACTIONLINK_TYPE_URL;
        link.linkStr = "https://example.com";
        link.strokeRect = new Rect(1, 2, 30, 40);
        // describe() reads the first link with no size check, so every handwriting content it is
        // given needs at least one link.
        handWriting.setActionLinkData(new ArrayList<>(Arrays.asList(link)));
        handWriting.setActionLinkDataState(1);
        SpenContentPdf pdf = new SpenContentPdf();
        pdf.attachSpdFile("manual.spd");
        pdf.setObjectRect(new RectF(0, 0, 595, 842));
        pdf.addBookmark(4);
        pdf.addBookmark(1);
        // Adding 4 and 1 and then removing 4 leaves [1], so the expected value shows that a
        // removal is carried over as well as an addition.
        pdf.removeBookmark(4);

        ArrayList<SpenContentBase> contents = new ArrayList<>(Arrays.asList(text, image, drawing,
                video, voice, web, handWriting, pdf));
        // Sets the fields every kind shares; task number i + 1 and id 101 + i make each content
        // distinct, so the PDF at index 7 shows 8/108.
        for (int i = 0; i < contents.size(); i++) {
            SpenContentBase content = contents.get(i);
            // Starts from one bold span; the italic span is appended and then removed through an
            // equal new span object, which leaves only the bold one, so each description lists a
            // single span.
            content.setSpan(new ArrayList<>(Arrays.asList(new SpenTextSpan(SpenTextSpan.TYPE_BOLD, 0, 1, 0))));
            content.appendSpan(new SpenTextSpan(SpenTextSpan.TYPE_ITALIC, 0, 1, 0));
            content.removeSpan(new SpenTextSpan(SpenTextSpan.TYPE_ITALIC, 0, 1, 0));
            content.setTaskStyle(SpenContentBase.TASK_TODO);
            content.setTaskNumber(i + 1);
            content.setTaskId(101 + i);
            content.setState(SpenContentBase.STATE_DONE);
            content.setItemHeight(40);
        }
        return contents;
    }

    /** A content's fields, as its getters give them. */
    private static String describe(SpenContentBase c) {
        // Begins with the shared fields, then the loop adds every span, then exactly one
        // instanceof branch adds the fields of the content's own kind.
        String s = c.getClass().getSimpleName() + " task " + c.getTaskStyle() + "/" + c.getTaskNumber()
                + "/" + c.getTaskId() + " state " + c.getState() + " height " + c.getItemHeight();
        for (SpenTextSpan span : c.getSpan()) {
            s += " span " + span.getType() + " " + span.getStart() + "-" + span.getEnd();
        }
        if (c instanceof SpenContentText) {
            SpenContentText t = (SpenContentText) c;
            s += " " + t.getText() + " hint " + t.getHintText() + " " + Integer.toHexString(t.getHintTextColor())
                    + " " + t.getHintTextSize() + " " + t.getHintTextStyle() + " " + t.isHintTextEnabled()
                    + " paragraph " + t.getParagraphNumber() + " parsed " + t.isParsedText();
        } else if (c instanceof SpenContentImage) {
            s += " " + ((SpenContentImage) c).getRatio() + " paragraph " + ((SpenContentImage) c).getParagraphNumber();
        } else if (c instanceof SpenContentDrawing) {
            SpenContentDrawing d = (SpenContentDrawing) c;
            s += " " + d.getAttachedFile() + " " + d.getObjectRect() + " " + d.getRatio();
        } else if (c instanceof SpenContentVideo) {
            s += " " + ((SpenContentVideo) c).getAttachedFile();
        } else if (c instanceof SpenContentVoice) {
            s += " " + ((SpenContentVoice) c).getBookmarkID() + " " + ((SpenContentVoice) c).getHashCode();
        } else if (c instanceof SpenContentWeb) {
            s += " " + ((SpenContentWeb) c).getImageTypeId();
        } else if (c instanceof SpenContentHandWriting) {
            SpenContentHandWriting h = (SpenContentHandWriting) c;
            // Throws on a handwriting content with no links; filled() always gives it one.
            SpenContentHandWriting.ActionLinkData link = h.getActionLinkData().get(0);
            s += " " + h.getCanvasType() + " " + h.getAttachedFile() + " " + h.getObjectRect() + " "
                    + h.getThumbnailPathList() + " " + h.getThumbnailCount() + " " + h.getBackgroundPattern()
                    + " link " + link.linkType + " " + link.linkStr + " " + link.strokeRect + " "
                    + h.getActionLinkDataState();
        } else if (c instanceof SpenContentPdf) {
            SpenContentPdf p = (SpenContentPdf) c;
            s += " " + p.getAttachedSpdFile() + " " + p.getObjectRect() + " " + p.getBookmarkList();
        }
        return s;
    }

    @Test
    public void copyTakesEveryFieldOfItsKind() throws Exception {
        ArrayList<String> copies = new ArrayList<>();
        for (SpenContentBase source : filled()) {
            // Reflection needs a public no-argument constructor on every kind, handwriting
            // included; copying into a blank object means any field copy() skips shows up in the
            // string as its default.
            SpenContentBase copy = source.getClass().newInstance();
            copy.copy(source);
            copies.add(describe(copy));
        }
        // One line per content, in filled() order; task numbers 1 to 8 and ids 101 to 108 show
        // that each line came from its own source.
        assertEquals("SpenContentText task 1/1/101 state 4 height 40 span 11 0-1 Groceries hint Title ff808080 18.0 3 true paragraph 2 parsed true\n"
                + "SpenContentImage task 1/2/102 state 4 height 40 span 11 0-1 0.75 paragraph 3\n"
                + "SpenContentDrawing task 1/3/103 state 4 height 40 span 11 0-1 drawing.spd RectF(0.0, 0.0, 300.0, 200.0) 1.5\n"
                + "SpenContentVideo task 1/4/104 state 4 height 40 span 11 0-1 clip.mp4\n"
                + "SpenContentVoice task 1/5/105 state 4 height 40 span 11 0-1 b7 a1b2\n"
                + "SpenContentWeb task 1/6/106 state 4 height 40 span 11 0-1 2\n"
                + "SpenContentHandWriting task 1/7/107 state 4 height 40 span 11 0-1 1 note.spd RectF(10.0, 20.0, 410.0, 320.0) "
                + "[t0.png, t1b.png] 2 2 link 1 https://example.com Rect(1, 2 - 30, 40) 1\n"
                + "SpenContentPdf task 1/8/108 state 4 height 40 span 11 0-1 manual.spd RectF(0.0, 0.0, 595.0, 842.0) [1]",
                String.join("\n", copies));

        // The flag is cleared first on a fresh image, so the true that follows can only come from
        // setItemHeight.
        SpenContentImage image = new SpenContentImage();
        image.clearChangedFlag();
        assertFalse(image.isChanged());
        image.setItemHeight(12);
        assertTrue(image.isChanged());
    }

    @Test
    public void savedDocumentKeepsTheContentsFields() throws Exception {
        String path = new File(mContext.getFilesDir(), "fields.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(mContext, path, null, null);
        ArrayList<String> saved = new ArrayList<>();
        for (SpenContentBase content : filled()) {
            doc.appendContent(content);
            // Describes each content as the document holds it before the save, giving the reopened
            // list something to match line for line.
            saved.add(describe(content));
        }
        doc.save(path, null);
        doc.close();

        ArrayList<String> reopened = new ArrayList<>();
        // A second document on the same path reads the saved file, so its contents are new objects
        // built from the file rather than the ones appended.
        for (SpenContentBase content : new SpenSDoc(mContext, path, null, null).getContentList()) {
            reopened.add(describe(content));
        }
        assertEquals(saved, reopened);
    }

    @Test
    public void contentsKeepTheDocumentsTheyMake() throws Exception {
        SpenContentPdf pdf = new SpenContentPdf();
        pdf.addBookmark(3);
        // Clearing after a single addition must leave the list empty.
        pdf.removeAllBookmark();
        assertTrue(pdf.getBookmarkList().isEmpty());
        // createPdfDoc returns the new document with the given size, and getPdfDoc afterwards
        // gives the same width, so the content holds on to it.
        assertEquals(842, pdf.createPdfDoc(mContext, 595, 842).getHeight());
        assertEquals(595, pdf.getPdfDoc().getWidth());
        // closePdfDoc, discardPdfDoc and deletePdfDoc each leave the content without a document; a
        // fresh createPdfDoc comes before each, so every one is checked on its own.
        pdf.closePdfDoc();
        assertNull(pdf.getPdfDoc());
        pdf.createPdfDoc(mContext, 595, 842);
        pdf.discardPdfDoc();
        assertNull(pdf.getPdfDoc());
        pdf.createPdfDoc(mContext, 595, 842);
        pdf.deletePdfDoc();
        assertNull(pdf.getPdfDoc());

        SpenContentHandWriting handWriting = new SpenContentHandWriting(SpenContentHandWriting.CANVAS_TYPE_INFINITE);
        // appendPage is called on the returned note document, which gives the page 0 used below.
        handWriting.createNoteDoc(mContext, 400, 300).appendPage();
        assertFalse(handWriting.isImageIncluded());
        // An image object placed on the page turns isImageIncluded from false to true.
        handWriting.getNoteDoc().getPage(0).appendObject(new SpenObjectImage());
        assertTrue(handWriting.isImageIncluded());
        // Deleting drops the note document, so getNoteDoc then returns null.
        handWriting.deleteNoteDoc();
        assertNull(handWriting.getNoteDoc());
    }
}
