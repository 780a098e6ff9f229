/*
 * Reads and writes an end tag, which is a trailing metadata block of a note document. The block
 * holds flags, a revision, timestamps and a title, then optional encryption, document-type,
 * reminder and title-span blocks, and it closes with an int offset and a fixed 25-byte marker
 * string. Setters change fields in memory and mark the component changed, and
 * writeBytes(RandomAccessFile) serializes them at mStartPosition, which writeFile,
 * writeBytes(String, boolean), resetStartPosition and update set beforehand. Reading works
 * backward: the marker is found at or near the file end, the int before it gives the distance back
 * to the tag start, and the private parse fills the fields from there. makeFile applies the same
 * locating rule to an in-memory buffer and copies the tag out to its own file.
 */
package com.samsung.android.sdk.composer.document.util;

import android.util.Log;

import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Holds one end tag's fields between a parse and a write; mStartPosition is the state that links
 * the locating methods to the writer.
 */
public class EndTagUtil extends ComponentUtil {
    private final static String TAG = "SDocEndTag";
    /**
     * Written into the minimum-version field of every tag, while the reader, when check is on,
     * refuses tags whose stored minimum exceeds 29.
     */
    private final static int MINIMUM_FORMAT_VERSION = 19;

    // os type
    private final static int OS_TYPE_WIN32  = 0;
    /**
     * Only OS_TYPE_ANDROID is used here, as the default for mMadeOsType; parse overwrites that
     * value from tags of format 26 and later.
     */
    private final static int OS_TYPE_ANDROID = 1;
    private final static int OS_TYPE_UWP= 2;

    /**
     * Bits of the property-flag int: getPropertyFlag produces only FAVORITE, and parse maps a set
     * LOCK bit to document type 1.
     */
    private final static int PROPERTY_FLAG_LOCK = 1;
    private final static int PROPERTY_FLAG_FAVORITE = 2;

    /**
     * Bits of the field-check int; each set bit means the matching block is present in the
     * flexible area, and blocks are written and read in this bit order.
     */
    private final static int FIELD_FLAG_ENCRYPTION_INFO         = 1;
    private final static int FIELD_FLAG_DOCUMENT_TYPE           = 2;
    private final static int FIELD_FLAG_REMINDER_DATA           = 4;
    private final static int FIELD_FLAG_TITLE_SPAN_INVALID      = 8;
    private final static int FIELD_FLAG_TITLE_SPAN              = 16;

    /**
     * Joined to the save or cache directory by the constructor and by changeCacheDir.
     */
    public final static String DATA_FILE_NAME_END_TAG = "endtag.dat";

    // Document Information
    private String mFilePath = null;
    /**
     * One-shot flags: when set, the next write keeps the caller's time instead of stamping the
     * current time, and then clears the flag.
     */
    private boolean mSetModifiedTime = false;
    private boolean mSetCreatedTime = false;
    private boolean mSetFileModifiedTime = false;
    /**
     * Byte offset of the tag's first int within the target file; every write seeks here, and the
     * offsets inside the tag are relative to it.
     */
    private long mStartPosition = 0;
    private boolean mFavoriteFlag = false;
    /**
     * After a write, the bytes from mStartPosition to the end of the file; after a parse, the
     * first int stored in the tag.
     */
    private int mSizeOfEndTag = 0;
    private int mPropertyFlag = 0;
    private int mFieldCheckFlag = 0;
    private int mFileRevision = 0;
    private long mModifiedTime = 0;
    /**
     * Minimum format version read from a tag; writing always stores MINIMUM_FORMAT_VERSION instead
     * of this value.
     */
    private int mMinimumFormatVersion = 0;
    private long mCreatedTime = 0;
    private long mUncompressedSize = 0;
    private String mTitle = null;
    private long mFileCreatedTime = 0;
    private long mFileModifiedTime = 0;
    /**
     * Written as the last fixed header field of every tag.
     */
    private int mMadeOsType = OS_TYPE_ANDROID;

    // encryption info
    private int mEncryptionSize = 0;
    private byte[] mEncryptionIv = null;
    private byte[] mEncryptionSalt = null;
    private byte[] mEncryptionKey = null;

    // document type
    private int mDocumentType = 0;

    // Reminder Information
    private ArrayList<ReminderDataUtil> mReminderDataSet = null;

    // Title
    private ArrayList<SpenTextSpan> mTitleSpanList = null;

    /**
     * Rebuilds the property flags from current state on each call, so the favorite bit is the only
     * one this method can produce.
     */
    private int getPropertyFlag(){
        mPropertyFlag = 0;
        if(mFavoriteFlag){
            mPropertyFlag |= PROPERTY_FLAG_FAVORITE;
        }
        return mPropertyFlag;
    }

    /**
     * Derives the field-check bits from the optional blocks that writeBytes will emit. The
     * conditions must match those in writeBytes, because the reader decides which blocks to read
     * only from these bits.
     */
    private int getFieldCheckFlag(){
        mFieldCheckFlag = 0;
        // The encryption bit requires a positive size and all three arrays, the same condition
        // writeBytes() uses for the data.
        if(mEncryptionSize > 0 && mEncryptionIv != null && mEncryptionSalt != null && mEncryptionKey != null){
            mFieldCheckFlag |= FIELD_FLAG_ENCRYPTION_INFO;
        }

        if(mDocumentType != 0){
            mFieldCheckFlag |= FIELD_FLAG_DOCUMENT_TYPE;
        }

        if (mReminderDataSet != null && mReminderDataSet.size() > 0){
            mFieldCheckFlag |= FIELD_FLAG_REMINDER_DATA;
        }

        // Set for any non-empty list, even if writeBytes later skips every span; in that case the
        // reader finds a count of zero.
        if (mTitleSpanList != null && mTitleSpanList.size() > 0){
            mFieldCheckFlag |= FIELD_FLAG_TITLE_SPAN;
        }

        return mFieldCheckFlag;
    }

    public int getFileRevision(){
        return mFileRevision;
    }

    public void resetFileRevision(){
        mFileRevision = 0;
        mIsChanged = true;
    }


    /**
     * Negative times are ignored. A valid time is used only by the next write, which clears
     * mSetModifiedTime, so later writes stamp the current time again.
     */
    public void setModifiedTime(long mTime){
        if(mTime >= 0){
            mSetModifiedTime = true;
            mModifiedTime = mTime;
            mIsChanged = true;
        }
    }

    public long getModifiedTime(){
        return mModifiedTime;
    }

    /**
     * Negative times are ignored. Once a created time has been written it is kept across writes,
     * because the writer stamps it only while it is zero or less.
     */
    public void setCreatedTime(long time){
        if (time >= 0){
            mSetCreatedTime = true;
            mCreatedTime = time;
            mIsChanged = true;
        }
    }

    public long getCreatedTime(){
        return mCreatedTime;
    }

    public long getFileCreatedTime(){
        return mFileCreatedTime;
    }

    /**
     * Negative times are ignored; like the modified time, a set value lasts for one write only.
     */
    public void setFileModifiedTime(long time){
        if (time >= 0){
            mSetFileModifiedTime = true;
            mFileModifiedTime = time;
            mIsChanged = true;
        }
    }

    public long getFileModifiedTime(){
        return mFileModifiedTime;
    }

    public void increaseFileRevision(){
        mFileRevision++;
        mIsChanged = true;
    }

    /**
     * Takes effect on the next write only if size is positive and salt, iv and key are all
     * non-null.
     */
    public void setEncryptionInfo(int size, byte[] salt, byte[] iv, byte[] key){
        mEncryptionSize = size;
        mEncryptionSalt = salt;
        mEncryptionIv = iv;
        mEncryptionKey = key;
        mIsChanged = true;
    }

    /**
     * Clears all four fields so that getFieldCheckFlag drops the encryption bit; unlike the
     * setters, it leaves mIsChanged untouched.
     */
    public void removeEncryptionInfo(){
        mEncryptionSize = 0;
        mEncryptionSalt = null;
        mEncryptionIv = null;
        mEncryptionKey = null;
    }

    /**
     * Meaningful only after a write or a parse has set it.
     */
    public int getSize(){
        return mSizeOfEndTag;
    }
    /**
     * Looks only at the size and the key, whereas writing the block also requires the salt and the
     * IV.
     */
    public boolean isEncrypted(){
        return (mEncryptionSize > 0) && (mEncryptionKey != null);
    }

    public int getEncryptionSize(){
        return mEncryptionSize;
    }

    public byte[] getEncryptionIv(){
        return mEncryptionIv;
    }

    public byte[] getEncryptionSalt(){
        return mEncryptionSalt;
    }

    public byte[] getEncryptionKey(){
        return mEncryptionKey;
    }

    public int getMinimumFormatVersion(){
        return mMinimumFormatVersion;
    }

    public void setUncompressedSize(long size){
        mUncompressedSize = size;
    }

    public long getUncompressedSize(){
        return mUncompressedSize;
    }

    public void setDocumentType(int type){
        mDocumentType = type;
        mIsChanged = true;
    }

    public int getDocumentType(){
        return mDocumentType;
    }

    public void setTitle(String text){
        Log.d(TAG, "setTitle() start!");
        mTitle = text;
        mIsChanged = true;
    }

    public String getTitle(){
        return mTitle;
    }

    /**
     * Stores copies of the given spans and drops null entries; a null list discards the stored
     * list. Always returns true.
     */
    public boolean setTitleSpan(ArrayList<SpenTextSpan> list){
        if(list == null){
            if(mTitleSpanList != null){
                mTitleSpanList.clear();
                mTitleSpanList = null;
                mIsChanged = true;
            }
        }else{
            if(mTitleSpanList != null){
                // Stops at the first incoming span that has no match among the stored spans.
                int i = 0;
                for(i = 0;i< list.size();i++) {
                    SpenTextSpan span = list.get(i);
                    if (!isSameSpanInList(span)) {
                        break;
                    }
                }
                // Skips the copy when every incoming span matches some stored span and both lists
                // have the same size.
                if(i == list.size() && list.size() == mTitleSpanList.size()){
                    // For example, stored [A, B] with incoming [B, A] passes both tests and
                    // nothing changes; incoming [A, A] also passes, since each span only needs
                    // some match.
                    return true;
                }

                // The list is cleared and refilled, so mTitleSpanList stays the same object.
                mTitleSpanList.clear();
            }else{
                mTitleSpanList = new ArrayList<>();
            }

            for(int i = 0; i < list.size(); i++){
                SpenTextSpan span = list.get(i);
                if(span != null){
                    // Builds a new span of the same type and copies the source into it, rather
                    // than keeping the caller's object.
                    SpenTextSpan newSpan = new SpenTextSpan(span.getType());
                    newSpan.copy(span);
                    mTitleSpanList.add(newSpan);
                }
            }
            mIsChanged = true;
        }

        return true;
    }

    /**
     * Returns the stored list itself, or null.
     */
    public ArrayList<SpenTextSpan> getTitleSpan(){
        return mTitleSpanList;
    }

    /**
     * Linear search using SpenTextSpan.isSame. Null stored entries are skipped, and a null span or
     * a missing list gives false.
     */
    private boolean isSameSpanInList(SpenTextSpan span){
        if (span == null || mTitleSpanList == null){
            return false;
        }

        for(int i = 0; i < mTitleSpanList.size(); i++){
            SpenTextSpan mSpan = mTitleSpanList.get(i);
            if(mSpan != null){
                if( mSpan.isSame(span)) return true;
            }
        }
        return false;
    }

    /**
     * Marks the component changed only when the value actually changes.
     */
    public void setFavorite(boolean flag){
        if(mFavoriteFlag != flag) {
            mFavoriteFlag = flag;
            mIsChanged = true;
        }
    }

    public boolean isFavorite(){
        return mFavoriteFlag;
    }

    public void setReminderData(ArrayList<ReminderDataUtil> data) {
        Log.d(TAG, "setReminderData() start! " + getCurrentFormatVersion());
        mReminderDataSet = data;
        mIsChanged = true;
    }

    public ArrayList<ReminderDataUtil> getReminderData() {
        Log.d(TAG, "getReminderData() start! " + getCurrentFormatVersion());
        return mReminderDataSet;
    }

    /**
     * Points at the end-tag file inside savePath; no I/O happens here.
     */
    public EndTagUtil(String savePath) {
        super();
        mFilePath = savePath + "/" + DATA_FILE_NAME_END_TAG;
    }

    /**
     * Writes a standalone tag from offset 0 of the ".bak" file next to mFilePath, not to mFilePath
     * itself.
     */
    @Override
    public void writeFile() throws IOException {
        Log.d(TAG, "writeFile() start");

        String fileName = mFilePath + ".bak";
        RandomAccessFile srf = new RandomAccessFile(fileName, "rw");
        mStartPosition = 0;
        try{
            writeBytes(srf);
        }finally{
            srf.close();
        }
        Log.d(TAG, "writeFile() end");
    }

    /**
     * With saveAllMode the tag is appended after the file's current contents; otherwise it is
     * written from offset 0.
     */
    public void writeBytes(String path, boolean saveAllMode) throws IOException {
        Log.d(TAG, "writeBytes() start");
        RandomAccessFile srf = new RandomAccessFile(path,"rw");
        if(saveAllMode) {
            mStartPosition = srf.length();
        } else {
            mStartPosition = 0;
        }
        try{
            writeBytes(srf);
        }finally{
            srf.close();
        }
        Log.d(TAG, "writeBytes() end");
    }

    /**
     * Finds the tag of an existing document and stores its start in mStartPosition, so that update
     * can truncate the file there and rewrite the tag.
     */
    public void resetStartPosition(String filepath) throws IOException, SpenSDocUnsupportedFileException {
        Log.d(TAG, "resetStartPosition() start");
        RandomAccessFile srf = new RandomAccessFile(filepath, "r");
        try {

            // Fast path: the marker string is 25 bytes long and normally ends the file.
            srf.seek(srf.length() - 25);

            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < 25; ++i){
                builder.append((char)srf.readByte());
            }

            long fileTagPos = 0;
            if (!builder.toString().equals("Document for SAMSUNG Note")) {
                //파일에서 fileTag를 탐색하다
                fileTagPos = searchStringOfFile(srf, "Document for SAMSUNG Note");
                if (fileTagPos < 0) {
                    throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
                }
            }else{
                fileTagPos = srf.length() - 25;
            }

            // The int just before the marker is the distance from the tag start to the marker. For
            // example, a marker at 1184 with a stored 184 gives a start of 1000.
            srf.seek(fileTagPos - 4);
            int EndTagOffset = srf.readInt();
            srf.seek(fileTagPos - EndTagOffset);
            mStartPosition = srf.getFilePointer();
        } finally {
            srf.close();
        }
        Log.d(TAG, "resetStartPosition() end");
    }

    /**
     * Replaces the tag located by resetStartPosition by truncating the file at mStartPosition and
     * writing a new tag there. When mStartPosition is 0, nothing is truncated and the tag
     * overwrites the file from its start.
     */
    public void update(String sdocPath) throws IOException {
        Log.d(TAG, "update() start");
        RandomAccessFile srf = new RandomAccessFile(sdocPath,"rw");
        if(mStartPosition != 0){
            srf.setLength(mStartPosition);
        }

        try{
            writeBytes(srf);
        }finally {
            srf.close();
        }
        Log.d(TAG, "update() end");
    }

    /**
     * Works in three phases: it writes zeroed placeholders for size, format version and
     * flexible-area offset, then the fixed header and the optional blocks, then the trailer, and
     * finally seeks back to fill the placeholders.
     */
    private void writeBytes(RandomAccessFile srf) throws IOException {

        srf.seek(mStartPosition);

        srf.writeInt(0); // for size of this field (back point)
        srf.writeInt(0); // for format version (back point)
        srf.writeInt(0); // for start point of flexible field (back point)
        srf.writeInt(getPropertyFlag());
        srf.writeInt(getFieldCheckFlag());
        srf.writeInt(mFileRevision);

        // A single timestamp is shared by every field stamped in this write, so those fields agree
        // exactly.
        long curTime = System.currentTimeMillis();
        if (mSetModifiedTime) {
            mSetModifiedTime = false;
        } else {
            mModifiedTime = curTime;
        }
        srf.writeLong(mModifiedTime);

        // The minimum reader version, which is separate from the format version filled in at the
        // end.
        srf.writeInt(MINIMUM_FORMAT_VERSION);

        if(mSetCreatedTime){
            mSetCreatedTime = false;
        }else {
            if(mCreatedTime <= 0){
                mCreatedTime = curTime;
            }
        }
        srf.writeLong(mCreatedTime);

        srf.writeLong(mUncompressedSize);

        writeString(srf, mTitle);

        // Stamped only while unset or not positive; no setter changes it, so it is kept once
        // written.
        if(mFileCreatedTime <= 0) {
            mFileCreatedTime = curTime;
        }
        srf.writeLong(mFileCreatedTime);

        if(mSetFileModifiedTime){
            mSetFileModifiedTime = false;
        }else {
            mFileModifiedTime = curTime;
        }
        srf.writeLong(mFileModifiedTime);

        srf.writeInt(mMadeOsType);

        // Offset of the flexible area relative to the tag start, measured before any optional
        // block. The reader seeks to it, which skips header fields it does not know.
        long flexibleAreaPosition = srf.getFilePointer() - mStartPosition;
        // Each byte array is preceded by its int length.
        if(mEncryptionSize > 0 && mEncryptionIv != null && mEncryptionSalt != null && mEncryptionKey != null){
            srf.writeInt(mEncryptionSize);

            srf.writeInt(mEncryptionSalt.length);
            srf.write(mEncryptionSalt);

            srf.writeInt(mEncryptionIv.length);
            srf.write(mEncryptionIv);

            srf.writeInt(mEncryptionKey.length);
            srf.write(mEncryptionKey);
        }

        if (mDocumentType != 0) {
            srf.writeInt(mDocumentType);
        }

        if (mReminderDataSet != null && mReminderDataSet.size() > 0) {
            srf.writeInt(mReminderDataSet.size());
            for (ReminderDataUtil data : mReminderDataSet) {
                // Each reminder gets a placeholder size, patched after its content so that it
                // covers its own 4 bytes, the UUID string and the 8-byte time.
                long reminderSizePos = srf.getFilePointer();
                srf.writeInt(0); // for size

                writeString(srf, data.reminderUuid);
                srf.writeLong(data.time);

                long endReminderPosition = srf.getFilePointer();
                srf.seek(reminderSizePos);
                srf.writeInt((int) (endReminderPosition - reminderSizePos));
                srf.seek(endReminderPosition);
            }
        }

        if (mTitleSpanList != null && mTitleSpanList.size() > 0) {
            // Count placeholder, patched after the loop because skipped spans and spans whose
            // binary size is not positive are not counted.
            long spanCountPos = srf.getFilePointer();
            srf.writeInt(0);
            Log.d(TAG, "writeFile() titleSpanSize : " + mTitleSpanList.size());
            int spanSaveCnt = 0;

            for (SpenTextSpan data : mTitleSpanList) {
                if ( (data.getType() == 18) || (data.getType() == 17) ){
                    continue; // span types 17 and 18 are not saved
                }
                // Each saved span is prefixed by its binary size.
                int size = data.getBinarySize();
                if(size > 0){
                    srf.writeInt(size);
                    data.writeBinary(srf);
                    spanSaveCnt++;
                }
            }
            long spanEndPos = srf.getFilePointer();
            srf.seek(spanCountPos);
            srf.writeInt(spanSaveCnt);
            srf.seek(spanEndPos);
        }

        // The trailer int is the distance from the tag start to the marker, counting its own 4
        // bytes. For example, start 1000 and pointer 1180 give a size of 180, so 184 is written at
        // 1180 and the marker begins at 1184, which is 1000 + 184.
        int size = (int)(srf.getFilePointer() - mStartPosition);
        srf.writeInt(size + 4); // for save position
        srf.writeBytes("Document for SAMSUNG Note");

        // write backpoints
        srf.seek(mStartPosition);
        // Taken from the file length, so it counts everything from the start through the marker.
        mSizeOfEndTag = (int) (srf.length() - mStartPosition);
        srf.writeInt(mSizeOfEndTag);
        // The format version stored in the second int; parse uses it to decide which header fields
        // exist.
        srf.writeInt(29);
        srf.writeInt((int) flexibleAreaPosition);
    }

    /**
     * Loads the standalone tag file; its last 25 bytes must be the marker, and the tag is taken to
     * begin at offset 0.
     */
    @Override
    public void readFile() throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        Log.d(TAG, "readFile() start");
        RandomAccessFile srf = new RandomAccessFile(mFilePath, "r");
        try {

            srf.seek(srf.length() - 25);

            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < 25; ++i){
                builder.append((char)srf.readByte());
            }

            if(!builder.toString().equals("Document for SAMSUNG Note")) {
                throw new IOException("Fail to load end tag data file. It is invalid.");
            }

            srf.seek(0);
            parse(srf, true);
        } finally {
            srf.close();
        }
    }

    @Override
    public String[] getFileNames(){
        String[] rtn =  {mFilePath};
        return rtn;
    }

    /**
     * Copies the tag out of a whole document held in buffer into its own file at sdocPath, using
     * the same locate-by-marker rule as the file-based readers; only the first fileSize bytes of
     * buffer are considered.
     */
    public static void makeFile(byte[] buffer, int fileSize, String sdocPath) throws IOException,SpenSDocUnsupportedFileException {
        // The marker is 25 bytes long, so if the buffer ends with it, it starts here.
        int index = fileSize - 25;

        StringBuilder builder = new StringBuilder();
        for(int i = index; i < fileSize; ++i){
            builder.append((char)buffer[i]);
        }
        int fileTagPos = 0;
        if (!builder.toString().equals("Document for SAMSUNG Note")) {
            //파일에서 fileTag를 탐색하다
            int tempPosition = fileSize;
            int readSize = 1024;
            tempPosition -= readSize;
            if(tempPosition < 0) {
                readSize += tempPosition;
                tempPosition = 0;
            }

            while(tempPosition > -1) {
                String substring = new String(buffer, tempPosition, readSize, StandardCharsets.US_ASCII);
                int lastIndexOf = substring.lastIndexOf("Document for SAMSUNG Note");
                if (lastIndexOf != -1) {
                    fileTagPos = tempPosition + lastIndexOf;
                    break;
                }

                // Reaching offset 0 without a match ends the search with -1.
                if(tempPosition == 0){
                    fileTagPos = -1;
                    break;
                }

                tempPosition -= readSize;
                if(tempPosition < 0) {
                    readSize += tempPosition;
                    tempPosition = 0;
                }
            }

            if (fileTagPos < 0) {
                throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
            }
        }else{
            fileTagPos = index;
        }

        // At least 4 bytes must come before the marker to hold the offset int.
        if (fileTagPos < 4) {
            throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
        }

        index = fileTagPos - 4;
        // Big-endian decode, the same byte order that RandomAccessFile.writeInt produces.
        int sizeOfEndTag = ((buffer[index] & 0xff) << 24) | ((buffer[index+1] & 0xff) << 16) |
                ((buffer[index+2] & 0xff) << 8) | (buffer[index+3] & 0xff);

        // The offset must cover at least its own 4 bytes and must not point before the start of
        // the buffer.
        if (sizeOfEndTag < 4 || sizeOfEndTag > fileTagPos) {
            throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
        }

        int startPosition = fileTagPos - sizeOfEndTag;

        FileOutputStream fos = new FileOutputStream(sdocPath);
        try{
            // Writes from the tag start through fileSize, so any bytes after the marker are copied
            // too.
            fos.write(buffer, startPosition, fileSize - startPosition);
        }finally{
            fos.close();
        }
    }

    /**
     * Parses the tag of a full document at sdocPath; check turns on the minimum-version guard.
     */
    public void parse(String sdocPath, boolean check) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        RandomAccessFile srf = new RandomAccessFile(sdocPath,"r");
        try {

            srf.seek(srf.length() - 25);

            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < 25; ++i){
                builder.append((char)srf.readByte());
            }

            long fileTagPos = 0;
            if (!builder.toString().equals("Document for SAMSUNG Note")) {
                //파일에서 fileTag를 탐색하다
                fileTagPos = searchStringOfFile(srf, "Document for SAMSUNG Note");
                if (fileTagPos < 0) {
                    throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
                }
            }else{
                fileTagPos = srf.length() - 25;
            }

            srf.seek(fileTagPos - 4);
            int EndTagOffset = srf.readInt();
            srf.seek(fileTagPos - EndTagOffset);
            parse(srf, check);
        }finally{
            srf.close();
        }
    }

    /**
     * Reads the tag starting at the current file pointer, which callers must already have placed
     * at the tag start.
     */
    private void parse(RandomAccessFile srf, boolean check) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
        Log.d(TAG, "parse() - check [" + check + "]");

        // Reminders are reset on every parse; other optional fields whose bits are clear keep the
        // values they already had.
        mReminderDataSet = new ArrayList<>();

        mStartPosition = srf.getFilePointer();

        // The format version the writer used, which decides which header fields follow.
        mSizeOfEndTag = srf.readInt();
        mCurrentFormatVersion = srf.readInt();

        // Tags older than format 6 are rejected.
        if (mCurrentFormatVersion < 6) {
            // file check
            throw new SpenSDocUnsupportedFileException("Unsupported format version[" + mCurrentFormatVersion + "]!!");
        }

        int flexibleAreaPosition = srf.readInt();

        mPropertyFlag = srf.readInt();

        // A set LOCK bit maps to document type 1; a document-type block read later overrides it.
        if ((mPropertyFlag & PROPERTY_FLAG_LOCK) != 0){
            mDocumentType = 1;
        }
        if ((mPropertyFlag & PROPERTY_FLAG_FAVORITE) != 0){
            mFavoriteFlag = true;
        }else{
            mFavoriteFlag = false;
        }
        mFieldCheckFlag = srf.readInt();

        mFileRevision = srf.readInt();

        mModifiedTime = srf.readLong();

        mMinimumFormatVersion = srf.readInt();
        // Only with check on, a tag whose stored minimum is above 29 is refused.
        if (check && 29 < mMinimumFormatVersion) {
            throw new SpenSDocUnsupportedVersionException("current code version[29] can not support this file["+ mMinimumFormatVersion +"].");
        }

        // Each header field is present only from the format version that introduced it; fields
        // that are absent keep their current values.
        if (mCurrentFormatVersion >= 8){
            mCreatedTime = srf.readLong();
        }

        if (mCurrentFormatVersion >= 9){
            mUncompressedSize = srf.readLong();
        }

        if (mCurrentFormatVersion >= 11){
            mTitle = readString(srf);
        }

        if (mCurrentFormatVersion >= 24){
            mFileCreatedTime = srf.readLong();
        }

        if (mCurrentFormatVersion >= 24){
            mFileModifiedTime = srf.readLong();
        }

        if (mCurrentFormatVersion >= 26){
            mMadeOsType = srf.readInt();
        }

        // Jumps to the flexible area by its relative offset, skipping any header fields this
        // reader does not know.
        srf.seek(mStartPosition + flexibleAreaPosition);

        if((mFieldCheckFlag & FIELD_FLAG_ENCRYPTION_INFO) != 0){
            mEncryptionSize = srf.readInt();

            int dataLength = srf.readInt();
            // checkLength rejects a negative length, or one that runs past the end of the file,
            // before the array is allocated.
            checkLength(srf, dataLength);
            mEncryptionSalt = new byte[dataLength];
            int count = srf.read(mEncryptionSalt);
            // A short read is only logged, and the remaining bytes of the array stay zero.
            if(count != dataLength){
                Log.d(TAG, "readFile() - E1 read fail. expected ["+dataLength+"], actually ["+count+"]");
            }

            dataLength = srf.readInt();
            checkLength(srf, dataLength);
            mEncryptionIv = new byte[dataLength];
            count = srf.read(mEncryptionIv);
            if(count != dataLength){
                Log.d(TAG, "readFile() - E2 read fail. expected ["+dataLength+"], actually ["+count+"]");
            }

            dataLength = srf.readInt();
            checkLength(srf, dataLength);
            mEncryptionKey = new byte[dataLength];
            count = srf.read(mEncryptionKey);
            if(count != dataLength){
                Log.d(TAG, "readFile() - E3 read fail. expected ["+dataLength+"], actually ["+count+"]");
            }
        }

        if((mFieldCheckFlag & FIELD_FLAG_DOCUMENT_TYPE) != 0){
            mDocumentType = srf.readInt();

            if(mCurrentFormatVersion < 12){
                mDocumentType ++;
            }
        }

        if ((mFieldCheckFlag & FIELD_FLAG_REMINDER_DATA) == FIELD_FLAG_REMINDER_DATA) {
            int reminderCount = srf.readInt();
            // Each reminder needs at least its 4-byte size field, so a count times 4 beyond the
            // remaining bytes is rejected; the long multiply avoids int overflow.
            checkLength(srf, (long) reminderCount * 4);
            for (int i = 0; i < reminderCount; i++) {
                ReminderDataUtil data = new ReminderDataUtil();

                long startPosition = srf.getFilePointer();

                int fieldSize = srf.readInt();
                if (fieldSize < 4) {
                    throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
                }
                data.reminderUuid = readString(srf);
                data.time = srf.readLong();

                mReminderDataSet.add(data);
                // Seeking by the stored size skips any extra bytes inside the entry.
                srf.seek(startPosition + fieldSize);
            }
        }


        // titel span 관련 비트 플래그가 설정되면
        if ((mFieldCheckFlag & FIELD_FLAG_TITLE_SPAN) == FIELD_FLAG_TITLE_SPAN) {
            //이전 데이타가 남아있을 것 체크
            if(mTitleSpanList == null){
                mTitleSpanList = new ArrayList<>();
            }
            mTitleSpanList.clear();

            int titleSpanSize = srf.readInt();
            // Same bound as for reminders: each span begins with a 4-byte size.
            checkLength(srf, (long) titleSpanSize * 4);
            Log.d(TAG, "readFile() titleSpan count : " + titleSpanSize);
            for(int i = 0; i < titleSpanSize; i++){
                //titel span file의 세부 size 정보
                srf.readInt();
                //titel span file에서 type 정보 read
                int titleType = srf.readInt();
                Log.d(TAG, "readFile() titleSpan type : " + titleType);

                // The span is built from the type just read, and readBinary continues from the
                // position after that type int.
                SpenTextSpan titleSpan = new SpenTextSpan(titleType);
                titleSpan.readBinary(srf);
                mTitleSpanList.add(titleSpan);
            }
        }

        Log.d(TAG, "readFile() end");
    }


    /**
     * Throws when the length is negative or larger than the bytes left after the file pointer.
     */
    private static void checkLength(RandomAccessFile srf, long length) throws IOException, SpenSDocUnsupportedFileException {
        if (length < 0 || length > srf.length() - srf.getFilePointer()) {
            throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
        }
    }

    /**
     * Returns the absolute offset of the last occurrence of str in the file, or -1 when it is
     * absent or when any exception occurs, which is logged.
     */
    private long searchStringOfFile(RandomAccessFile srf, String str){
        long rnt = -1;
        try {
            int size = str.length();
            int readBufferSize = 1024;
            byte[] readBuffer = new byte[readBufferSize];

            // Starts with the final 1024 bytes, or from offset 0 for a shorter file.
            long position = srf.length() - readBufferSize;
            if (position < 0) {
                position = 0;
            }
            srf.seek(position);
            while (srf.read(readBuffer, 0, readBufferSize) > -1) {
                String substring = new String(readBuffer, StandardCharsets.US_ASCII);
                int lastIndexOf = substring.lastIndexOf(str);
                if (lastIndexOf != -1) {
                    if(position < 0){
                        position = 0;
                    }
                    rnt = position + lastIndexOf;
                    break;
                }
                if(position <= 0){
                    break;
                }else{
                    // step back with overlap so a key crossing the buffer boundary is found
                    position -= readBufferSize - size + 1;
                    // With the 25-byte marker each step moves back 1000 bytes, so neighbouring
                    // windows overlap by 24 bytes; the last window is clamped to start at 0.
                    if (position < 0) {
                        position = 0;
                    }
                    srf.seek(position);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "searchStringofFile()" + e.toString());
        }

        return rnt;
    }

    @Override
    public void changeCacheDir(String newPath) {
        if(newPath == null){
            Log.i(TAG, "changeCacheDir() - newPath is null");
            return;
        }
        mFilePath = newPath + "/" + DATA_FILE_NAME_END_TAG;
    }
}
