/*
 * Locks and unlocks a document file in place with a password. encrypt parses the file's end tag
 * through EndTagUtil and encrypts the whole file with a random AES-256 key in CBC mode into path +
 * ".tmp". It then wraps that key with a key derived from the password and a random salt, appends a
 * new end tag holding the plaintext size, salt, IV and wrapped key, and renames the temporary file
 * over the original. decrypt reads those values back from the tag, unwraps the key, streams the
 * ciphertext back out and checks the result by parsing its end tag. The private helpers append,
 * replace and recursively delete files.
 */
package com.samsung.android.sdk.composer.document.util;

import android.util.Log;

import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

public class LockUtil
{
	private static final String TAG = "SpenSDocLockUtil";

	/**
	 * Serves as both the AES size of the file key and the PBKDF2 output length, so the
	 * password-derived key is also 32 bytes.
	 */
	private static final int CIPHER_KEY_BIT_LENGTH = 256;
	/**
	 * PBKDF2 iteration count; encrypt and decrypt must use the same value, or the derived key
	 * differs and unwrapping cannot recover the file key.
	 */
	private static final int CIPHER_INTERATION_COUNT = 4000;

	/**
	 * Chunk size for streaming data through the cipher in both directions.
	 */
	private static final int CIPHER_BUF_SIZE = 4096;

	public static void encrypt (String path, String usrPwd) throws
			IOException,
			SpenSDocUnsupportedFileException,
			SpenSDocUnsupportedVersionException
	{
        Log.d(TAG, "encrypt() - [" + LogUtil.logPath(path) + "] start");
		// A null path or password is treated as a caller error, so it is reported as an unchecked
		// IllegalArgumentException rather than an IOException.
		if (path == null || usrPwd == null)
		{
			throw new IllegalArgumentException("lock() - invalid argument");
        }

		File file = new File(path);
		if (!file.exists())
		{
			throw new IOException("encrypt() - the file isn't exist");
		}

		// The tag is parsed before any key or temporary file is made, so a file EndTagUtil rejects
		// leaves the disk untouched; this same instance later receives the encryption fields and
		// is written out as the new tag.
		EndTagUtil endTag = new EndTagUtil(null);

		// Check sdx's format, version
		endTag.parse(path, true);

		/********************************************
		 * Generate the file encryption key (FEK)
		 ********************************************/
		KeyGenerator keygen = null;
		try
		{
			// Missing AES or CBC/PKCS7 support is treated as an environment fault, so each checked
			// JCA exception here becomes an IllegalStateException with a numbered message instead
			// of an IOException.
			keygen = KeyGenerator.getInstance("AES");
		} catch (NoSuchAlgorithmException nsae)
		{
			throw new IllegalStateException("encrypt() - invalid state 1");
		}
		// 256 bits gives a 32-byte file key, new on every call, so locking the same file twice
		// produces different ciphertext.
		keygen.init(CIPHER_KEY_BIT_LENGTH); // Get key source
		SecretKey FEK = keygen.generateKey(); // Generate the key

		/********************************************
		 * Generate the Initialization Vector (IV) for the file encryption
		 ********************************************/
		Cipher cipher;
		try
		{
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		} catch (NoSuchAlgorithmException nsae)
		{
			throw new IllegalStateException("encrypt() - invalid state 2");
        }
		catch (NoSuchPaddingException nspe)
		{
			throw new IllegalStateException("encrypt() - invalid state 3");
        }
		SecureRandom sr = new SecureRandom();
		// The AES block size is 16, so the IV is 16 random bytes; the same IV is reused when
		// wrapping the file key, and it is stored in the tag because decrypt needs it for both
		// steps.
		byte[] iv = new byte[cipher.getBlockSize()];
		sr.nextBytes(iv);
		IvParameterSpec ivParams = new IvParameterSpec(iv);

		/********************************************
		 * Encrypt target file
		 ********************************************/
		// Init for encrypt
		try
		{
			cipher.init(Cipher.ENCRYPT_MODE, FEK, ivParams);
		} catch (InvalidKeyException ike)
		{
			throw new IllegalStateException("encrypt() - invalid state 4");
		} catch (InvalidAlgorithmParameterException iape)
		{
			throw new IllegalStateException("encrypt() - invalid state 5");
		}
		// Ciphertext goes to a sibling temporary file so the original stays intact until the final
		// rename; a stale one is deleted, and a failed delete is only logged because
		// FileOutputStream truncates the file anyway.
		String tmpPath = path + ".tmp";
		File tmpFile = new File(tmpPath);
		if (tmpFile.exists()) {
			if (!tmpFile.delete()) {
				Log.d(TAG, "encrypt() - fail to delete temporary file. [" + LogUtil.logPath(tmpPath) + "]");
			}
		}

		FileInputStream fis = null;
		boolean isOpend = false;
		FileOutputStream fos = null;
		try
		{
			fis = new FileInputStream(path);
			fos = new FileOutputStream(tmpFile);
		} catch (FileNotFoundException fnfe)
		{
			if (fis != null) {
				fis.close();
			}
			if (isOpend) {
				fos.close();
			}
			throw new IllegalStateException("lock() - invalid state 6");
		}

		// Processing
		CipherOutputStream cos = new CipherOutputStream(fos, cipher);
		byte[] block = new byte[CIPHER_BUF_SIZE];
		int length;

		try
		{
			// read may return fewer than CIPHER_BUF_SIZE bytes, so only length bytes are written
			// each time.
			while ((length = fis.read(block)) != -1)
			{
				cos.write(block, 0, length);
			}
			// Closing the CipherOutputStream runs the final cipher step that emits the padded last
			// block; this must happen before the cipher is reinitialised for wrapping below.
			cos.close();
		} catch (IOException ioe)
		{
			cos.close();
			fis.close();
			fos.close();
			throw ioe;
		} finally
		{
			try
			{
				cos.close();
				fis.close();
				fos.close();
			} catch (IOException ignore)
			{
				Log.e(TAG, "encrypt() - fail to close lock stream.");
			}
		}

		/********************************************
		 1. Generate the Password Based Encryption (PBE) key for the FEK
		 2. Generate Encrypted FEK
		 ********************************************/
		// Generate a random salt
		sr = new SecureRandom();
		// A new 32-byte salt on each call means the same password gives a different PBE key every
		// time; the salt is stored in the tag so decrypt can derive the same key.
		byte[] usrSalt = new byte[32];
		sr.nextBytes(usrSalt);

		KeySpec keySpec = new PBEKeySpec(usrPwd.toCharArray(), usrSalt, CIPHER_INTERATION_COUNT, CIPHER_KEY_BIT_LENGTH);
		SecretKeyFactory skf;
		try
		{
			skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		} catch (NoSuchAlgorithmException nsae)
		{
			throw new IllegalStateException("encrypt() - invalid state 7");
		}
		SecretKey key;
		try
		{
			key = skf.generateSecret(keySpec);
		} catch (InvalidKeySpecException ikse)
		{
			throw new IllegalStateException("encrypt() - invalid state 8");
		}


		// Encrypt the FEK using the PBE key
		try
		{
			// The same Cipher instance is reinitialised to wrap with the PBE key and the file IV;
			// init resets its state, which is why the file stream had to be closed first.
			cipher.init(Cipher.WRAP_MODE, key, ivParams);
		} catch (InvalidKeyException ike)
		{
			throw new IllegalStateException("encrypt() - invalid state 9");
		} catch (InvalidAlgorithmParameterException iape)
		{
			throw new IllegalStateException("encrypt() - invalid state 10");
        }
		byte[] realKey;
		try
		{
			// Wrapping the 32-byte file key with PKCS7 padding gives 48 bytes, 32 plus a full
			// padding block, and those bytes are what the tag stores as the key.
			realKey = cipher.wrap(FEK);
		} catch (IllegalBlockSizeException ibse)
		{
			throw new IllegalStateException("encrypt() - invalid state 11");
        }
		catch (InvalidKeyException ike)
		{
			throw new IllegalStateException("encrypt() - invalid state 12");
        }

		/****************************************
		 * Append SDocSDXEndTag
		 ****************************************/
		int origSize = (int) file.length();

		// Set Encryption entity
		endTag.setEncryptionInfo(origSize, usrSalt, iv, realKey);
		endTag.setCreatedTime(endTag.getCreatedTime());
		endTag.setModifiedTime(endTag.getModifiedTime());

		// Write to tmpEndTag
		String tmpEndTagPath = tmpPath + ".tag";
		// The tag is written to its own file and then appended, giving the final layout of
		// ciphertext followed by the new end tag.
		endTag.writeBytes(tmpEndTagPath, false);

		// Append tmpEndTag to tmp
		concatFile(tmpPath, tmpEndTagPath);

		// Rename tmp file
		forceRenameTo(tmpPath, path);

		// Delete tmpEndTag
		File tmpEndTagFile = new File(tmpEndTagPath);
		// Failing to remove the tag file does not fail the lock; it is only logged.
		if (tmpEndTagFile.exists()) {
			if(!tmpEndTagFile.delete()) {
				Log.d(TAG, "encrypt() - fail to delete temporary tag file. [" + LogUtil.logPath(tmpEndTagPath) + "]");
			}
		}
        Log.d(TAG, "encrypt end");
	}

	/**
	 * Unlocks the file in place. A file that is not locked is left alone and the call returns
	 * quietly. A wrong password surfaces as an exception while the locked file at path stays
	 * unchanged, because path is replaced only at the end.
	 */
	public static void decrypt (String path, String usrPwd) throws
			IOException,
			SpenSDocUnsupportedFileException,
			SpenSDocUnsupportedVersionException,
			SpenSDocInvalidPasswordException
	{
        Log.d(TAG, "decrypt() - [" + LogUtil.logPath(path) + "] start");


		String tmpPath = path + ".tmp";

		EndTagUtil endTag = new EndTagUtil(null);

		endTag.parse(path, true);

		if (!endTag.isEncrypted()) {
			return;
		}

		// This decrypts into path + ".tmp"; exceptions from the three-argument decrypt propagate
		// unchanged.
		decrypt(path, tmpPath, usrPwd);
		File tmpFile = new File(tmpPath);
		if (!tmpFile.exists()) {
			throw new SpenSDocInvalidPasswordException("decrypt() - Invalid password.");
		}

		EndTagUtil tmpEndTag = new EndTagUtil(null);

		// An unsupported-file result means the decrypted bytes are not a valid document; the
		// temporary output is removed and this is reported as a wrong password.
		try {
			tmpEndTag.parse(tmpPath, true);
		} catch (SpenSDocUnsupportedFileException e) {
			if (!tmpFile.delete()) {
				Log.d(TAG, "decrypt() - fail to delete temporary file. [" + LogUtil.logPath(tmpFile.getPath()) + "]");
			}
			throw new SpenSDocInvalidPasswordException("decrypt() - Invalid password.");
		}

		forceRenameTo(tmpPath, path);

        Log.d(TAG, "decrypt end");
	}

	/**
	 * Decrypts srcPath into destPath, creating or overwriting it, without changing srcPath. Unlike
	 * encrypt, every JCA failure is reported as SpenSDocInvalidPasswordException with the cause
	 * text in the message.
	 */
	public static void decrypt (String srcPath, String destPath, String usrPwd) throws
			IOException,
			SpenSDocUnsupportedFileException,
			SpenSDocUnsupportedVersionException,
			SpenSDocInvalidPasswordException
	{
        Log.d(TAG, "decrypt2() - [" + LogUtil.logPath(srcPath) + "] start");
		if (srcPath == null || usrPwd == null)
		{
			throw new IllegalArgumentException("decrypt2() - invalid argument");
		}


		File file = new File(srcPath);
		if (!file.exists())
		{
			throw new IOException("decrypt2() - the file isn't exist");
		}

		EndTagUtil endTag = new EndTagUtil(null);

		endTag.parse (srcPath, true);

		// Here, asking to decrypt an unlocked file is a caller error; the two-argument decrypt
		// checks isEncrypted itself and returns early instead.
		if (!endTag.isEncrypted()) {
			throw new IllegalStateException("decrypt2() - this file is not locked");
		}

		// Salt, IV and wrapped key come from the tag written by encrypt; the derived key matches
		// only if the password, salt and iteration count all match.
		byte[] usrSalt = endTag.getEncryptionSalt();
		byte[] iv = endTag.getEncryptionIv();
		byte[] realKey = endTag.getEncryptionKey();

		/********************************************
		 * Obtain the AES-Key from RealKey
		 ********************************************/
		// Generate the PBE key
		KeySpec keySpec = new PBEKeySpec(usrPwd.toCharArray(), usrSalt, CIPHER_INTERATION_COUNT, CIPHER_KEY_BIT_LENGTH);
		SecretKeyFactory skf;
		try
		{
			skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		} catch (NoSuchAlgorithmException nsae)
		{
			throw new SpenSDocInvalidPasswordException("decrypt2() - fail1. [" + nsae.toString() + "]");
		}
		SecretKey key;
		try
		{
			key = skf.generateSecret(keySpec);
		} catch (InvalidKeySpecException ikse)
		{
			throw new SpenSDocInvalidPasswordException("decrypt2() - fail2. [" + ikse.toString() + "]");
		}

		/********************************************
		 * Generate FEK with the PBE key
		 ********************************************/
		// Create the Cipher object
		// Cipher object is AES with CBC, PKCS7Padding
		Cipher cipher;
		try
		{
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		} catch (NoSuchAlgorithmException nsae)
		{
			throw new SpenSDocInvalidPasswordException("decrypt2() - fail3. [" + nsae.toString() + "]");
		}
		catch (NoSuchPaddingException nspe)
		{
			throw new SpenSDocInvalidPasswordException("decrypt2() - fail4. [" + nspe.toString() + "]");
		}
		IvParameterSpec ivParams = new IvParameterSpec(iv);
		try
		{
			cipher.init(Cipher.UNWRAP_MODE, key, ivParams);
		} catch (InvalidAlgorithmParameterException iape)
		{
			throw new SpenSDocInvalidPasswordException("decrypt2() - fail5. [" + iape.toString() + "]");
		} catch (InvalidKeyException ike)
		{
			throw new SpenSDocInvalidPasswordException("decrypt2() - fail6. [" + ike.toString() + "]");
        }

		Key FEK;
		try
		{
			// A wrong password gives a different derived key, so unwrapping either fails here or
			// yields a wrong file key whose output then fails the tag parse below.
			FEK = cipher.unwrap(realKey, "AES", Cipher.SECRET_KEY);
		} catch (InvalidKeyException ike)
		{
			throw new SpenSDocInvalidPasswordException("decrypt2() - fail7. [" + ike.toString() + "]");
        }
		catch (NoSuchAlgorithmException nsae)
		{
			throw new SpenSDocInvalidPasswordException("decrypt2() - fail8. [" + nsae.toString() + "]");
		}

		try
		{
			// The same IV is used for the file data, as in encrypt.
			cipher.init(Cipher.DECRYPT_MODE, FEK, ivParams);
		} catch (InvalidKeyException ike)
		{
			throw new SpenSDocInvalidPasswordException("decrypt2() - fail9. [" + ike.toString() + "]");
        }
		catch (InvalidAlgorithmParameterException iape)
		{
			throw new SpenSDocInvalidPasswordException("decrypt2() - fail10. [" + iape.toString() + "]");
        }

		/********************************************
		 * Decrypt target file
		 ********************************************/
		FileInputStream fis = null;
		// The flags record which streams were actually created, so that only those are closed if
		// opening the second one fails.
		boolean isInputFileOpened = false;
		FileOutputStream fos = null;
		boolean isOutputFileOpened = false;
		try
		{
			fis = new FileInputStream(srcPath);
			isInputFileOpened = true;
			fos = new FileOutputStream(destPath);
			isOutputFileOpened = true;
		} catch (FileNotFoundException fnfe)
		{
			if (isInputFileOpened) {
				fis.close();
			}
			if (isOutputFileOpened) {
				fos.close();
			}
			throw new IOException("decrypt2() - fail11. [" + fnfe.toString() + "]");
        }


		// OrigSize is the plaintext length stored by encrypt; it is passed to
		// CipherBlockInputStreamUtil along with the file stream and used below to cut the output
		// at exactly that many bytes.
		int OrigSize = endTag.getEncryptionSize();
		Log.d(TAG, "decrypt2() - working.. [" + fis.available() + "], [" + OrigSize + "]");
		CipherBlockInputStreamUtil bis = new CipherBlockInputStreamUtil(fis, OrigSize);
		CipherInputStream cis = new CipherInputStream(bis, cipher);
		byte buf[] = new byte[CIPHER_BUF_SIZE];
		int size = 0;
		int totalSize = 0;
		try
		{
			while ((size = cis.read(buf, 0, buf.length)) != -1)
			{
				totalSize += size;
				// Example: with OrigSize 5000, a first read of 4096 makes totalSize 4096 and is
				// written whole; a second read of 1000 makes totalSize 5096, so length2 is 4096
				// and only 904 bytes are written before stopping.
				if(totalSize > OrigSize)
				{
					// Got the content residual in the last block, so only process the necessary part
					int length2 = totalSize - size;
					size = OrigSize - length2;
					fos.write(buf, 0, size);
					break;
				}
				fos.write(buf, 0, size);
			}
		}
		catch (IOException ioe)
		{
			throw new IOException("decrypt2() - fail12. [" + ioe.toString() + "]");
		} finally
		{
			// Each close has its own try, so one failure does not skip the others; close failures
			// are only logged.
			try
			{
				if(cis != null)
					cis.close();
			} catch (IOException ignore) {
			    Log.e(TAG, "decrypt2() - fail to close unlock stream.(CipherInputStream)");
			}
			try
			{
				if(bis != null)
					bis.close();
			} catch (IOException ignore) {
			    Log.e(TAG, "decrypt2() - fail to close unlock stream.(SDocCipherBlockInputStream)");
			}
			try
			{
				if(fis != null)
					fis.close();
			} catch (IOException ignore) {
			    Log.e(TAG, "decrypt2() - fail to close unlock stream.(FileInputStream)");
			}
			try
			{
				if(fos != null)
					fos.close();
			} catch (IOException ignore) {
			    Log.e(TAG, "decrypt2() - fail to close unlock stream.(FileOutputStream)");
			}
		}

		// The output must be a full document with its own end tag; if it does not parse, it is
		// deleted and the parser's exception is rethrown, so a bad result stays only if that
		// delete fails.
		File destFile = new File(destPath);
        if (!destFile.exists()) {
            throw new IOException("decrypt2() - the destFile isn't exist");
        }
		EndTagUtil tmpEndTag = new EndTagUtil(null);
		try {
			tmpEndTag.parse(destPath, true);
		} catch (IOException | SpenSDocUnsupportedFileException | SpenSDocUnsupportedVersionException e) {
			if (!destFile.delete()) {
				Log.d(TAG, "decrypt2() - fail to delete temporary file. [" + LogUtil.logPath(destPath) + "]");
			}
			throw e;
		}

		// Backup editable information
		tmpEndTag.setReminderData(endTag.getReminderData());
		tmpEndTag.setFavorite(endTag.isFavorite());
		tmpEndTag.setCreatedTime(endTag.getCreatedTime());
		tmpEndTag.setModifiedTime(endTag.getModifiedTime());

		// update
		tmpEndTag.update(destPath);
        Log.d(TAG, "decrypt2 end");
	}

	/**
	 * Moves curPath to newPath, replacing whatever is there. Null arguments are logged and
	 * ignored, and a missing source throws IOException. An existing target is deleted first,
	 * recursively if it is a directory, so if renameTo then fails the data exists only under
	 * curPath.
	 */
	private static void forceRenameTo(String curPath, String newPath) throws IOException
	{
		if(curPath == null || newPath == null)
		{
			Log.i(TAG, "forceRenameTo() - Invalid argument.");
			return;
		}
		File curPathFile = new File(curPath);
		if(!curPathFile.exists())
		{
			throw new IOException("forceRenameTo() - Fail to get current path File. [" + LogUtil.logPath(curPath) + "]");
		}
		File newPathFile = new File(newPath);
		if(newPathFile.exists())
		{
			// The same path means there is nothing to move, and deleting the target would delete
			// the source.
			if(curPathFile.equals(newPathFile))
			{
				return;
			}
			deleteFile(newPathFile);
		}
		if(!curPathFile.renameTo(newPathFile))
		{
			throw new IOException("forceRenameTo() - Cannot rename temp file [" + LogUtil.logPath(curPath) + "] to [" + LogUtil.logPath(newPath) + "]");
		}
	}

	/**
	 * Appends the bytes of filePath2 to the end of filePath1, one byte per read, without changing
	 * filePath2; both files must exist.
	 */
	private static void concatFile(String filePath1, String filePath2) throws IOException
	{
		File file1 = new File(filePath1);
		if(!file1.exists()) {
			throw new IOException("concatFile() - Fail to load base file. [" + LogUtil.logPath(filePath1) + "]");
		}
		File file2 = new File(filePath2);
		if(!file2.exists()) {
			throw new IOException("concatFile() - Fail to load extra file. [" + LogUtil.logPath(filePath2) + "]");
		}
		RandomAccessFile raf1 = new RandomAccessFile(filePath1, "rw");
        RandomAccessFile raf2 = new RandomAccessFile(filePath2, "rw");
        try
		{
			// Seeking to the current length makes the writes append rather than overwrite.
			raf1.seek(raf1.length());
			int temp;
			while ((temp = raf2.read()) != -1)
			{
				raf1.write(temp);
			}
		} finally
		{
			raf1.close();
			raf2.close();
		}
	}

	/**
	 * Deletes depth-first because File.delete fails on a non-empty directory; a null listing skips
	 * the children and goes straight to deleting the directory itself, and a failed delete throws
	 * IOException.
	 */
	private static void deleteFile(File path) throws IOException
	{
		if (path.isDirectory())
		{
			File[] children = path.listFiles();
			if (children != null)
			{
				for (File child : children)
				{
					deleteFile(child);
				}
			}
		}
		if(!path.delete()) {
			throw new IOException("Fail to delete [" + LogUtil.logPath(path.getPath()) + "]");
		}
	}
}
