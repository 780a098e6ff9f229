package com.samsung.android.sdk.composer.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.samsung.android.sdk.composer.document.exception.SpenExceedImageLimitException;
import com.samsung.android.sdk.composer.document.exception.SpenExceedTextLimitException;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpenSDocTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private SpenSDoc newDoc() throws Exception {
        return new SpenSDoc(mContext, new File(mContext.getFilesDir(), "new.sdoc").getPath(), null, null);
    }

    @Test
    public void newDocumentKeepsItsContentsInOrder() throws Exception {
        SpenSDoc doc = newDoc();
        SpenContentText text = new SpenContentText();
        text.setText("hello world");
        text.appendSpan(new SpenTextSpan(SpenTextSpan.TYPE_BOLD, 0, 5, SpenTextSpan.SPAN_INCLUSIVE_EXCLUSIVE));
        SpenContentImage image = new SpenContentImage();
        image.setThumbnailPath("/images/cat.gif");
        SpenContentVoice voice = new SpenContentVoice();
        voice.attachFile("voice_001.m4a");
        voice.setPlayTime("00:42");
        SpenContentWeb web = new SpenContentWeb();
        web.setTitle("Example");
        web.setUri("https://example.com/");
        web.setBody("An example page");
        SpenContentHandWriting handWriting = new SpenContentHandWriting(SpenContentHandWriting.CANVAS_TYPE_FINITE);
        SpenNoteDoc note = handWriting.createNoteDoc(mContext, 400, 300);
        SpenContentPdf pdf = new SpenContentPdf();
        pdf.attachPdfFile("/docs/manual.pdf");
        pdf.setPdfPageCount(12);
        pdf.addBookmark(7);
        pdf.addBookmark(2);

        doc.appendContent(text);
        doc.appendContent(voice);
        doc.appendContent(web);
        doc.appendContent(handWriting);
        doc.appendContent(pdf);
        doc.insertContent(image, 1);
        assertEquals(6, doc.getContentCount());
        assertEquals(3, doc.getContentIndex(web));
        doc.removeContent(voice);

        assertEquals(5, doc.getContentList().size());
        assertEquals(2, doc.getContentIndex(web));
        assertEquals(-1, doc.getContentIndex(voice));
        assertSame(pdf, doc.getContent(4));
        assertEquals(SpenContentBase.TYPE_PDF, doc.getContent(4).getType());
        assertSame(note, ((SpenContentHandWriting) doc.getContent(3)).getNoteDoc());
        assertEquals(300, note.getHeight());
        SpenContentText readText = (SpenContentText) doc.getContent(0);
        assertEquals("hello world", readText.getText());
        assertEquals(5, readText.getSpan().get(0).getEnd());
        assertEquals("/images/cat.gif", doc.getContent(1).getThumbnailPath());
        assertEquals("https://example.com/", ((SpenContentWeb) doc.getContent(2)).getUri());
        assertEquals("Example", ((SpenContentWeb) doc.getContent(2)).getTitle());
        assertEquals("An example page", ((SpenContentWeb) doc.getContent(2)).getBody());
        assertEquals("/docs/manual.pdf", pdf.getAttachedPdfFile());
        assertEquals(12, pdf.getPdfPageCount());
        assertEquals("[2, 7]", pdf.getBookmarkList().toString());
        assertEquals("voice_001.m4a", voice.getAttachedFile());
        assertEquals("00:42", voice.getPlayTime());
        assertEquals(11, doc.getTextLength());
        assertEquals(3, doc.getThumbnailCount());

        doc.setExtraDataString("color", "blue");
        doc.setExtraDataInt("pages", 3);
        doc.setExtraDataByteArray("raw", new byte[] {1, 2});
        doc.removeExtraDataInt("pages");
        assertEquals("blue", doc.getExtraDataString("color"));
        assertEquals(2, doc.getExtraDataByteArray("raw").length);
        assertFalse(doc.hasExtraDataInt("pages"));
    }

    @Test
    public void refusesContentsPastItsLimits() throws Exception {
        SpenSDoc doc = newDoc();
        doc.setTextMaxCount(10);
        doc.setThumbnailMaxCount(1);
        SpenContentText first = new SpenContentText();
        first.setText("12345678");
        doc.appendContent(first);
        SpenContentText second = new SpenContentText();
        second.setText("abc");
        try {
            doc.appendContent(second);
            fail();
        } catch (SpenExceedTextLimitException expected) {
        }
        doc.appendContent(new SpenContentImage());
        try {
            doc.insertContent(new SpenContentPdf(), 0);
            fail();
        } catch (SpenExceedImageLimitException expected) {
        }
        assertEquals(2, doc.getContentCount());
    }

    @Test
    public void savedDocumentReopensWithItsContents() throws Exception {
        String path = new File(mContext.getFilesDir(), "diary.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(mContext, path, null, null);
        SpenContentText text = new SpenContentText();
        text.setText("Day 1");
        SpenContentVoice voice = new SpenContentVoice();
        voice.setText("walk in the park");
        doc.appendContent(text);
        doc.appendContent(new SpenContentHandWriting(SpenContentHandWriting.CANVAS_TYPE_FINITE));
        doc.appendContent(voice);
        doc.save(path, null);
        doc.close();

        ArrayList<String> contents = new ArrayList<>();
        for (SpenContentBase content : new SpenSDoc(mContext, path, null, null).getContentList()) {
            contents.add(content.getClass().getSimpleName() + " " + content.getType() + " " + content.getText());
        }
        assertEquals("[SpenContentText 1 Day 1, SpenContentHandWriting 3 null, SpenContentVoice 7 walk in the park]",
                contents.toString());
    }

    @Test
    public void lockedDocumentSavesAndOpensInAFreshApp() throws Exception {
        String path = new File(mContext.getFilesDir(), "secret.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(mContext, path, null, null);
        SpenContentText text = new SpenContentText();
        text.setText("the code is 1234");
        doc.appendContent(text);
        doc.lock();
        assertTrue(doc.isLocked());
        doc.save(path, "pin");
        assertTrue(SpenSDocFile.isEncrypted(path));

        SpenSDoc opened = new SpenSDoc(mContext, path, "pin", 0);
        assertTrue(opened.isLocked());
        assertEquals("the code is 1234", opened.getContent(0).getText());
        opened.unlock();
        assertFalse(opened.isLocked());
    }

    @Test
    public void listenersHearOfAddedRemovedAndChangedContents() throws Exception {
        SpenSDoc doc = newDoc();
        final ArrayList<String> events = new ArrayList<>();
        doc.registContentListener(1, new SpenSDoc.ContentEventListener() {
            @Override
            public void onContentAdded(SpenSDoc document, ArrayList<SpenContentBase> contents,
                    ArrayList<Integer> indices) {
                events.add("added " + contents.get(0).getText() + " at " + indices.get(0));
            }

            @Override
            public void onContentChanged(SpenSDoc document, ArrayList<SpenContentBase> contents,
                    ArrayList<Integer> indices, ArrayList<Integer> types, ArrayList<Integer> changes) {
                events.add("changed " + contents.get(0).getText() + " at " + indices.get(0) + " type " + types.get(0));
            }

            @Override
            public void onContentRemoved(SpenSDoc document, ArrayList<SpenContentBase> contents,
                    ArrayList<Integer> indices) {
                events.add("removed " + contents.get(0).getText() + " at " + indices.get(0));
            }

            @Override
            public void onThumbnailAddable(SpenSDoc document, boolean addable) {
            }
        });
        SpenContentText first = new SpenContentText();
        first.setText("a");
        SpenContentText second = new SpenContentText();
        second.setText("b");

        doc.appendContent(first);
        doc.insertContent(second, 0);
        first.insertText("x", 1);
        doc.getTitle().setText("T");
        doc.removeContent(second);
        second.setText("c");
        doc.unregistContentListener(1);
        doc.appendContent(new SpenContentText());

        assertEquals("[added a at 0, added b at 0, changed ax at 1 type 2, changed T at -1 type 2, removed b at 0]",
                events.toString());
    }

    @Test
    public void cursorAndSelectionAreKept() throws Exception {
        SpenSDoc doc = newDoc();
        SpenContentText text = new SpenContentText();
        text.setText("Hello world");
        doc.appendContent(text);

        doc.setCursorPosition(new SpenSDoc.CursorInfo(0, 5));
        text.insertTextAtCursor(",");
        assertEquals("Hello, world", text.getText());
        assertEquals(5, doc.getCursorPosition().pos);

        doc.selectRegion(new SpenSDoc.CursorInfo(0, 0), new SpenSDoc.CursorInfo(0, 6));
        assertTrue(doc.isSelected());
        assertEquals(0, doc.getSelectedRegionBegin().pos);
        // moving the cursor to the end of the selection ends it, as the composer view does
        doc.setCursorPosition(doc.getSelectedRegionEnd());
        assertFalse(doc.isSelected());
        assertEquals(6, text.getCursorPosition());
        doc.selectRegion(new SpenSDoc.CursorInfo(-1, 0), new SpenSDoc.CursorInfo(0, 2));
        doc.clearSelection();
        assertFalse(doc.isSelected());

        // a place past the text or past the contents is refused
        for (SpenSDoc.CursorInfo place : new SpenSDoc.CursorInfo[] {new SpenSDoc.CursorInfo(0, 40),
                new SpenSDoc.CursorInfo(3, 0)}) {
            try {
                doc.setCursorPosition(place);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        assertEquals(6, doc.getCursorPosition().pos);
    }

    @Test
    public void textRefusesEditsOutOfRangeAndFindsAndRemovesSpans() {
        SpenContentText text = new SpenContentText();
        text.setText("hello");
        try {
            text.insertText("!", 9);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            text.removeText(3, 4);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("hello", text.getText());

        text.appendSpan(new SpenTextSpan(SpenTextSpan.TYPE_BOLD, 0, 2, SpenTextSpan.SPAN_INCLUSIVE_EXCLUSIVE));
        text.appendSpan(new SpenTextSpan(SpenTextSpan.TYPE_ITALIC, 3, 5, SpenTextSpan.SPAN_INCLUSIVE_EXCLUSIVE));
        assertEquals(SpenTextSpan.TYPE_ITALIC, text.findSpan(4, 5).get(0).getType());
        assertEquals(2, text.findSpan(0, 5).size());
        // a span found removes the kept one that is the same
        text.removeSpan(text.findSpan(0, 1).get(0));
        assertEquals(1, text.getSpan().size());
        assertEquals(SpenTextSpan.TYPE_ITALIC, text.getSpan().get(0).getType());
    }
}
