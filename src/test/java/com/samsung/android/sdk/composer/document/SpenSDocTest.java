package com.samsung.android.sdk.composer.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
        SpenContentHandWriting handWriting = new SpenContentHandWriting(SpenContentHandWriting.CANVAS_TYPE_FINITE);
        SpenNoteDoc note = handWriting.createNoteDoc(mContext, 400, 300);
        SpenContentPdf pdf = new SpenContentPdf();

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
}
