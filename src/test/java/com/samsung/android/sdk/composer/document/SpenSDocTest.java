/*
 * Exercises an open SpenSDoc: its content list and indices, the text and thumbnail limits, saving
 * and reopening with and without a password, the content and text listeners, cursor and selection,
 * span lookup, notes kept in the end tag, change flags, quick save and backups, bound files,
 * restoring unsaved edits, and stopping a save from another thread. Most tests start from newDoc()
 * and only work on the returned object without saving it. Tests that do save use their own file
 * names, so each reads back only what it wrote.
 */
package com.samsung.android.sdk.composer.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.samsung.android.sdk.composer.document.exception.SpenExceedImageLimitException;
import com.samsung.android.sdk.composer.document.exception.SpenExceedTextLimitException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocCancelException;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SpenSDocTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Every call opens a document on the same new.sdoc path; none of the callers save, so none of
     * them depends on what another one left there.
     */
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
        // The note document created here must still be the one the content returns after the
        // content is placed in the document.
        SpenNoteDoc note = handWriting.createNoteDoc(mContext, 400, 300);
        SpenContentPdf pdf = new SpenContentPdf();
        pdf.attachPdfFile("/docs/manual.pdf");
        pdf.setPdfPageCount(12);
        // Bookmarks are added as 7 and then 2 and read back as [2, 7], so the list is expected in
        // ascending order.
        pdf.addBookmark(7);
        pdf.addBookmark(2);

        doc.appendContent(text);
        doc.appendContent(voice);
        doc.appendContent(web);
        doc.appendContent(handWriting);
        doc.appendContent(pdf);
        // Appending gave text, voice, web, handwriting, pdf; inserting the image at 1 shifts the
        // rest, so web sits at index 3 of 6.
        doc.insertContent(image, 1);
        assertEquals(6, doc.getContentCount());
        assertEquals(3, doc.getContentIndex(web));
        // Removing voice from index 2 moves web back to 2, handwriting to 3 and pdf to 4, and
        // voice's index becomes -1.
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
        // Only the 11 characters of "hello world" are counted; the web and pdf strings add nothing
        // to the text length.
        assertEquals(11, doc.getTextLength());
        // Expected number of contents that take a thumbnail among the five left.
        assertEquals(3, doc.getThumbnailCount());

        // Extra data is kept per type, so removing the int key leaves the string and byte array
        // keys alone.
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
        // Limits of 10 characters and 1 thumbnail.
        doc.setTextMaxCount(10);
        doc.setThumbnailMaxCount(1);
        SpenContentText first = new SpenContentText();
        first.setText("12345678");
        doc.appendContent(first);
        SpenContentText second = new SpenContentText();
        second.setText("abc");
        try {
            // 8 characters are already in the document, so 3 more would make 11, past the 10
            // allowed, and the append is refused.
            doc.appendContent(second);
            fail();
        } catch (SpenExceedTextLimitException expected) {
        }
        // This first thumbnail fits the limit of one; a PDF content is then refused with the image
        // limit exception, so it counts toward the same limit.
        doc.appendContent(new SpenContentImage());
        try {
            doc.insertContent(new SpenContentPdf(), 0);
            fail();
        } catch (SpenExceedImageLimitException expected) {
        }
        // Neither refused content was added: only the first text and the image remain.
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
        // A handwriting content with no note document, saved between two contents that carry text.
        doc.appendContent(new SpenContentHandWriting(SpenContentHandWriting.CANVAS_TYPE_FINITE));
        doc.appendContent(voice);
        doc.save(path, null);
        doc.close();

        ArrayList<String> contents = new ArrayList<>();
        for (SpenContentBase content : new SpenSDoc(mContext, path, null, null).getContentList()) {
            // Class, type and text of each reopened content; the handwriting has no text and
            // prints null.
            contents.add(content.getClass().getSimpleName() + " " + content.getType() + " " + content.getText());
        }
        // The order and kinds survive the save, and the voice keeps its text.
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
        // lock() marks the document locked, and saving with a password writes the file encrypted.
        doc.lock();
        assertTrue(doc.isLocked());
        doc.save(path, "pin");
        assertTrue(SpenSDocFile.isEncrypted(path));

        // A new document object that opens the file with the same password comes up locked, but
        // its contents can still be read.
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
        // Registered under key 1, the same key that is unregistered further down.
        doc.registContentListener(1, new SpenSDoc.ContentEventListener() {
            @Override
            public void onContentAdded(SpenSDoc document, ArrayList<SpenContentBase> contents,
                    ArrayList<Integer> indices) {
                // Each callback records only the first content and first index of the lists it
                // gets.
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

            // Thumbnail events are not checked here.
            @Override
            public void onThumbnailAddable(SpenSDoc document, boolean addable) {
            }
        });
        SpenContentText first = new SpenContentText();
        first.setText("a");
        SpenContentText second = new SpenContentText();
        second.setText("b");

        doc.appendContent(first);
        // Inserted at 0, which moves first to index 1.
        doc.insertContent(second, 0);
        // "a" becomes "ax"; the change is reported at index 1, first's place after the insert.
        first.insertText("x", 1);
        // The title is not in the content list, so its change comes with index -1.
        doc.getTitle().setText("T");
        // second is at index 0 when it is removed; its later setText is not reported because it is
        // no longer in the document.
        doc.removeContent(second);
        second.setText("c");
        // Once unregistered, the listener hears nothing of the append below.
        doc.unregistContentListener(1);
        doc.appendContent(new SpenContentText());

        // Five events in call order; the edit of the removed content and the last append add
        // nothing.
        assertEquals("[added a at 0, added b at 0, changed ax at 1 type 2, changed T at -1 type 2, removed b at 0]",
                events.toString());
    }

    @Test
    public void cursorAndSelectionAreKept() throws Exception {
        SpenSDoc doc = newDoc();
        SpenContentText text = new SpenContentText();
        text.setText("Hello world");
        doc.appendContent(text);

        // Content 0, character 5: just after "Hello".
        doc.setCursorPosition(new SpenSDoc.CursorInfo(0, 5));
        // Inserting at the cursor gives "Hello, world", yet the document's cursor is expected to
        // read 5 afterwards.
        text.insertTextAtCursor(",");
        assertEquals("Hello, world", text.getText());
        assertEquals(5, doc.getCursorPosition().pos);

        // Selects the first six characters, "Hello,".
        doc.selectRegion(new SpenSDoc.CursorInfo(0, 0), new SpenSDoc.CursorInfo(0, 6));
        assertTrue(doc.isSelected());
        assertEquals(0, doc.getSelectedRegionBegin().pos);
        // moving the cursor to the end of the selection ends it, as the composer view does
        doc.setCursorPosition(doc.getSelectedRegionEnd());
        assertFalse(doc.isSelected());
        // The text content's own cursor then sits at 6, the end of the selection.
        assertEquals(6, text.getCursorPosition());
        // A selection starting at content -1 is accepted and then cleared, and clearSelection
        // alone must end it.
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
        // The refused places leave the cursor where the selection's end put it, at 6.
        assertEquals(6, doc.getCursorPosition().pos);
    }

    @Test
    public void textRefusesEditsOutOfRangeAndFindsAndRemovesSpans() {
        SpenContentText text = new SpenContentText();
        text.setText("hello");
        try {
            // "hello" has 5 characters, so position 9 lies outside it.
            text.insertText("!", 9);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // This removal is refused as well, and neither refused call changes the text.
            text.removeText(3, 4);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("hello", text.getText());

        // Bold over 0-2 and italic over 3-5.
        text.appendSpan(new SpenTextSpan(SpenTextSpan.TYPE_BOLD, 0, 2, SpenTextSpan.SPAN_INCLUSIVE_EXCLUSIVE));
        text.appendSpan(new SpenTextSpan(SpenTextSpan.TYPE_ITALIC, 3, 5, SpenTextSpan.SPAN_INCLUSIVE_EXCLUSIVE));
        // Range 4-5 lies only inside the italic span, while 0-5 covers both spans.
        assertEquals(SpenTextSpan.TYPE_ITALIC, text.findSpan(4, 5).get(0).getType());
        assertEquals(2, text.findSpan(0, 5).size());
        // a span found removes the kept one that is the same
        text.removeSpan(text.findSpan(0, 1).get(0));
        // Only the italic span is left after the bold one is removed.
        assertEquals(1, text.getSpan().size());
        assertEquals(SpenTextSpan.TYPE_ITALIC, text.getSpan().get(0).getType());
    }

    /**
     * Builds a reminder with the given id and time.
     */
    private static SpenSDoc.ReminderData reminder(String uuid, long time) {
        SpenSDoc.ReminderData reminder = new SpenSDoc.ReminderData();
        reminder.reminderUUID = uuid;
        reminder.time = time;
        return reminder;
    }

    @Test
    public void marksOfTheNoteAreKeptAndSavedInTheEndTag() throws Exception {
        String path = new File(mContext.getFilesDir(), "marks.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(mContext, path, null, null);
        SpenSDoc.SearchData word = new SpenSDoc.SearchData();
        word.text = "milk";
        SpenSDoc.SearchData stroke = new SpenSDoc.SearchData();
        stroke.text = "bread";
        // Search data for the document itself and, separately, for a page file path; each getter
        // returns its own list.
        doc.setSearchData(new ArrayList<>(Arrays.asList(word)));
        doc.setSearchData("/notes/page1.spd", new ArrayList<>(Arrays.asList(stroke)));
        doc.setFavorite(true);
        doc.setReminderData(new ArrayList<>(Arrays.asList(reminder("dentist", 5000L))));
        assertEquals("milk", doc.getSearchData().get(0).text);
        assertEquals("bread", doc.getSearchData("/notes/page1.spd").get(0).text);
        assertEquals("dentist", doc.getReminderData().get(0).reminderUUID);
        // The save writes the favorite flag and reminders where the static reader finds them after
        // close.
        doc.save(path, null);
        doc.close();
        assertTrue(SpenSDocFile.isFavorite(path));
        assertEquals(5000L, SpenSDocFile.getReminderData(path).get(0).time);

        // what the file reader writes stays through a document's open and save
        SpenSDocFile.setReminderData(path, new ArrayList<>(Arrays.asList(reminder("haircut", 7000L))));
        // Opening reads what the static writer stored, and saving again must write it back
        // unchanged.
        SpenSDoc reopened = new SpenSDoc(mContext, path, null, null);
        assertTrue(reopened.isFavorite());
        assertEquals("haircut", reopened.getReminderData().get(0).reminderUUID);
        reopened.save(path, null);
        assertTrue(SpenSDocFile.isFavorite(path));
        assertEquals("haircut", SpenSDocFile.getReminderData(path).get(0).reminderUUID);
    }

    @Test
    public void editsMarkTheDocumentChangedUntilClearedOrSaved() throws Exception {
        String path = new File(mContext.getFilesDir(), "changes.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(mContext, path, null, null);
        // A freshly opened document reports no change.
        assertFalse(doc.isContentChanged());
        SpenContentText text = new SpenContentText();
        doc.appendContent(text);
        assertTrue(doc.isContentChanged());
        // Changes made through the API also count as made by the app.
        assertTrue(doc.isContentChangedByApp());
        doc.clearChangedFlag();
        // clearChangedFlag resets the flag without saving.
        assertFalse(doc.isContentChanged());
        text.insertText("eggs", 0);
        // Editing a content that is already in the document marks the document changed again.
        assertTrue(doc.isContentChangedByApp());
        doc.save(path, null);
        // A save clears the flag, and the removal afterwards sets it again.
        assertFalse(doc.isContentChanged());
        doc.removeContent(text);
        assertTrue(doc.isContentChanged());
    }

    @Test
    public void quickSaveBackupAndDiscard() throws Exception {
        String path = new File(mContext.getFilesDir(), "quick.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(mContext, path, null, null);
        SpenContentText text = new SpenContentText();
        text.setText("to do");
        SpenContentVoice voice = new SpenContentVoice();
        voice.setText("memo");
        doc.appendContent(text);
        doc.appendContent(voice);
        // quickSave takes no path and writes to the path the document was opened with, so a second
        // document on that path reads the text.
        doc.quickSave();
        assertEquals("to do", new SpenSDoc(mContext, path, null, null).getContent(0).getText());

        String backup = new File(mContext.getFilesDir(), "contents.bak").getPath();
        // Writes the content list to a separate backup file, then reads it back as new content
        // objects with the same types and texts.
        doc.backupContentList(doc.getContentList(), backup);
        ArrayList<String> restored = new ArrayList<>();
        for (SpenContentBase content : doc.restoreContentList(backup)) {
            restored.add(content.getType() + " " + content.getText());
        }
        assertEquals("[1 to do, 7 memo]", restored.toString());
        try {
            // Restoring from a file that does not exist throws IOException.
            doc.restoreContentList(new File(mContext.getFilesDir(), "none.bak").getPath());
            fail();
        } catch (IOException expected) {
        }

        // The document's cache folder exists while the document is open.
        File cache = new File(doc.getCachePath());
        assertTrue(cache.isDirectory());
        // discard closes the document and removes its cache folder.
        doc.discard();
        assertTrue(doc.isClosed());
        assertFalse(cache.exists());
    }

    @Test
    public void boundFilesAreCopiesInTheCacheFolder() throws Exception {
        SpenSDoc doc = newDoc();
        File photo = new File(mContext.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        // Binding copies the file into the document's cache folder and returns an id for the copy.
        int id = doc.bindFile(photo.getPath());
        File copy = new File(doc.getBoundFilePath(id));
        assertEquals(new File(doc.getCachePath()), copy.getParentFile());
        // That cache folder lies inside SPenSDK30 under the app's files directory, the folder the
        // cache tests measure.
        assertEquals(new File(mContext.getFilesDir(), "SPenSDK30"), copy.getParentFile().getParentFile());
        assertEquals("jpeg bytes", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        // Binding the id again returns the same id, so the copy then needs two releases.
        assertEquals(id, doc.bindFile(id));
        doc.releaseFile(id);
        assertTrue(copy.exists());
        // The copy survived the release by id, and this release by path deletes it.
        doc.releaseFile(copy.getPath());
        assertFalse(copy.exists());
        int other = doc.bindFile(photo.getPath());
        // clearAllBoundFiles drops every id, so asking for one's path throws
        // IllegalArgumentException, while the original photo stays untouched.
        doc.clearAllBoundFiles();
        try {
            doc.getBoundFilePath(other);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(photo.exists());

        String voices = new File(mContext.getFilesDir(), "Voice").getPath();
        SpenContentVoice voice = new SpenContentVoice();
        // A name from getNewVoiceName in the Voice folder is attached and appended, so
        // findVoiceName finds it and the next new name differs from it.
        voice.attachFile(doc.getNewVoiceName(voices));
        doc.appendContent(voice);
        assertTrue(doc.findVoiceName(voice.getAttachedFile()));
        assertNotEquals(voice.getAttachedFile(), doc.getNewVoiceName(voices));
        assertFalse(doc.findVoiceName(doc.getNewVoiceName(voices)));
    }

    @Test
    public void bindingAMissingFileGivesIOException() throws Exception {
        try {
            // The file was never written, so there is nothing to copy.
            newDoc().bindFile(new File(mContext.getFilesDir(), "gone.jpg").getPath());
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void textListenerHearsOfTextAndTitlePastTheLimit() throws Exception {
        SpenSDoc doc = newDoc();
        final ArrayList<String> events = new ArrayList<>();
        doc.setContentTextChangedListener(new SpenSDoc.ContentTextChangedListener() {
            @Override
            public void onExceedSDocTextLimit(SpenSDoc document, SpenContentText content, boolean overLength) {
                events.add("text " + content.getText() + " " + overLength);
            }

            @Override
            public void onExceedSDocTitleLimit(SpenSDoc document, SpenContentText content, boolean overLength) {
                events.add("title " + content.getText() + " " + overLength);
            }
        });
        // Allows five characters.
        doc.setTextMaxCount(5);
        SpenContentText text = new SpenContentText();
        text.setText("abc");
        doc.appendContent(text);
        // "abcd" is 4 of 5 characters, so no event.
        text.insertText("d", 3);
        // "abcdef" is 6 characters, past 5, and is reported with overLength true.
        text.insertText("ef", 4);
        // The title "Title" is not reported while "Long title" is; exactly these two events are
        // expected.
        doc.getTitle().setText("Title");
        doc.getTitle().setText("Long title");

        assertEquals("[text abcdef true, title Long title true]", events.toString());
    }

    @Test
    public void editsClosedWithoutASaveAreRestoredUnlessDiscardIsReserved() throws Exception {
        String path = new File(mContext.getFilesDir(), "shopping.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(mContext, path, null, null);
        SpenContentText milk = new SpenContentText();
        milk.setText("milk");
        doc.appendContent(milk);
        doc.save(path, null);
        SpenContentText eggs = new SpenContentText();
        eggs.setText("eggs");
        doc.appendContent(eggs);
        // Reserving a discard and then taking it back leaves the close below to keep the unsaved
        // data.
        doc.reserveDiscard(true);
        doc.reserveDiscard(false);
        // Closed after the unsaved append of "eggs".
        doc.close();
        assertTrue(SpenSDocFile.hasUnsavedData(mContext, path));

        // With restore false the saved file is read, which holds only "milk".
        assertEquals(1, new SpenSDoc(mContext, path, null, null, false).getContentCount());
        // With restore true the unsaved edit comes back, with "eggs" at index 1.
        SpenSDoc restored = new SpenSDoc(mContext, path, null, null, true);
        assertEquals("eggs", restored.getContent(1).getText());
        File cache = new File(restored.getCachePath());
        // A discard reserved before close drops the unsaved data, though the cache folder itself
        // is expected to remain.
        restored.reserveDiscard(true);
        restored.close();
        assertFalse(SpenSDocFile.hasUnsavedData(mContext, path));
        assertTrue(cache.isDirectory());
        // restore asked for a file that has nothing unsaved: the saved file
        assertEquals("[milk]", texts(new SpenSDoc(mContext, path, null, null, true)));
    }

    /**
     * Texts of all contents in list order, printed like [milk].
     */
    private static String texts(SpenSDoc doc) {
        ArrayList<String> texts = new ArrayList<>();
        for (SpenContentBase content : doc.getContentList()) {
            texts.add(content.getText());
        }
        return texts.toString();
    }

    @Test
    public void stopSaveEndsASaveRunningOnAnotherThread() throws Exception {
        String path = new File(mContext.getFilesDir(), "sketch.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(mContext, path, null, null);
        SpenContentText text = new SpenContentText();
        text.setText("first draft");
        doc.appendContent(text);
        // A stopSave with no save running does not cancel the next save, which completes and gives
        // the reference bytes.
        doc.stopSave();
        doc.save(path, null);
        byte[] saved = Files.readAllBytes(new File(path).toPath());

        // the save reads the link's custom data as it writes the handwriting: stopped while it runs
        CountDownLatch saving = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        SpenContentHandWriting.ActionLinkData link = new SpenContentHandWriting.ActionLinkData();
        // The save calls entrySet while writing the handwriting; it signals that the save has
        // started and then blocks until the main thread has called stopSave, so the stop lands in
        // the middle of the save with no timing guesses.
        link.customData = new HashMap<Integer, String>() {
            @Override
            public Set<Map.Entry<Integer, String>> entrySet() {
                saving.countDown();
                try {
                    stopped.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the entries are then returned as usual.
                    Thread.currentThread().interrupt();
                }
                return super.entrySet();
            }
        };
        SpenContentHandWriting handWriting = new SpenContentHandWriting(SpenContentHandWriting.CANVAS_TYPE_FINITE);
        handWriting.setActionLinkData(new ArrayList<>(Arrays.asList(link)));
        doc.appendContent(handWriting);
        // run() cannot throw a checked exception, so the worker stores it here; join() below makes
        // the stored value visible to the test thread.
        Exception[] thrown = new Exception[1];
        Thread save = new Thread(() -> {
            try {
                doc.saveEx(path, null, false, 0, 0);
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        save.start();
        // A bounded wait, so a save that never reaches the link fails the test instead of hanging
        // it.
        assertTrue(saving.await(10, TimeUnit.SECONDS));
        // Requests the stop while the save is blocked, then lets the save go on.
        doc.stopSave();
        stopped.countDown();
        save.join();

        // The stopped save ends with SpenSDocCancelException, and the file keeps the bytes of the
        // earlier save, still readable with its one text.
        assertTrue(thrown[0] instanceof SpenSDocCancelException);
        assertArrayEquals(saved, Files.readAllBytes(new File(path).toPath()));
        assertEquals("[first draft]", texts(new SpenSDoc(mContext, path, null, null)));
    }
}
