/*
 * Keeps a key-value store on disk in which each key is a file name inside a directory chosen by
 * tryToInitialize. String values are written as a 16-byte MD5 digest of the payload followed by
 * the UTF-8 payload. store skips the write when the existing file is intact and already holds the
 * same digest; otherwise it moves an intact old file to a ".bak" sibling first, and restore falls
 * back to that copy when the main file is missing, short or fails its digest check. Serializable
 * values use plain Java serialization, with no digest and no backup. The instance methods resolve
 * their files against dir, so tryToInitialize must run first, and the public instance methods are
 * synchronized on the instance.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.text.TextUtils;

import com.axhive.logging.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Pattern;

public class FileStorage
{
	//Storage types
    public static final int TYPE_INTERNAL = 0; //android local sandbox
    public static final int TYPE_EXTERNAL = 1; //app-specific external storage
    public static final int TYPE_TEMP = 2;    //android local sandbox (cache)
    public static final int TYPE_FILES = 3;    //android local sandbox

    /**
     * Chunk size used by readAllBytes to gather the whole file and by validateAndCheckHashOfFile
     * to hash the payload.
     */
    public static final int MAX_BUFFER_SIZE = 8 * 1024;

    /**
     * Suffix of the backup copy kept beside a key's file; listKeys hides these names and removeKey
     * deletes the backup together with the key.
     */
    private static final String AUTOSAVE_EXT = ".bak";

	/**
	 * Result codes of validateAndCheckHashOfFile: store deletes the file on FAIL or WRONG_ARGS,
	 * backs it up on NEED_WRITE and skips the write on NO_NEED_WRITE.
	 */
	private static final int VALIDATE_FAIL = 0;
	private static final int VALIDATE_NEED_WRITE = 2;
	private static final int VALIDATE_NO_NEED_WRITE = 1;
	private static final int VALIDATE_WRONG_ARGS = 3;

	/**
	 * Reassigned on every tryToInitialize call, including to null when no directory could be
	 * resolved for the type.
	 */
	private File dir = null;

	/** Initialize storage directory for the given storage type ** */
	public boolean tryToInitialize(String dirName, Context ctx, int type)
	{
		/** Set up path to storage ** */
		dir = getDirectoryForType(dirName, ctx, type);

		// getDirectoryForType returns null for an unknown type or when external storage is
		// unavailable; a non-null path may not exist yet, and store creates it with mkdirs before
		// writing.
		if (dir == null)
		{
			/** Sorry, we can`t initialize storage ** */
			return false;
		}
		else
		{
			/** All ok! ** */
			return true;
		}
	}

	/**
	 * Returns false for an empty key, a digest failure or a write failure, and returns true when
	 * the write is skipped because the file already holds the same value.
	 */
	public synchronized boolean store(String key, String value)
    {
        if (TextUtils.isEmpty(key))
        {
			LogFactory.get().e(FileStorage.class, "store: key is empty!"); //$NON-NLS-1$
            return false;
        }

		boolean result = true;
		byte[] data = null;
		byte[] hash = null;

		File file = new File(dir, key);

		try
		{
			// A null value is stored as an empty payload, so the file holds only the digest of no
			// bytes and restore later yields "" rather than the caller's default.
			if (value == null)
			{
				data = new byte[0];
				LogFactory.get().w(FileStorage.class, "store: value is Null, key=" + key); //$NON-NLS-1$
			}
			else
				data = value.getBytes("utf8"); //$NON-NLS-1$

			MessageDigest digester = null;

			try
			{
				// MD5 always gives 16 bytes, the header size that validateAndCheckHashOfFile and
				// internalRestore expect at the start of each file.
				digester = MessageDigest.getInstance("MD5");//$NON-NLS-1$
			}
			catch (NoSuchAlgorithmException e1)
			{
				LogFactory.get().e(FileStorage.class, "store: WTF: MD5 algorithm not supported!!!"); //$NON-NLS-1$
				return false;
			}

			hash = digester.digest(data);
		}
		catch (Exception e)
		{
			LogFactory.get().e(FileStorage.class, "store: Error in store: can`t start write key=" + key, e); //$NON-NLS-1$
			return false;
		}

	    boolean needStore = true;

	    if(file.exists())
	    {
	    	// The digest of the new data is compared with the header of the existing file, and the
	    	// rest of that file is checked against its own header.
	    	int validRes = validateAndCheckHashOfFile(key, hash);

	    	// A damaged or unreadable file is deleted instead of being renamed, so any older .bak
	    	// stays as the fallback.
	    	if(validRes == VALIDATE_FAIL || validRes == VALIDATE_WRONG_ARGS)
	    	{
	    		if(!file.delete())
	    		{
	    			LogFactory.get().e(FileStorage.class, "store: Can`t delete file=" + file.getAbsolutePath());//$NON-NLS-1$
	    		}
	    	}
	    	else if(validRes == VALIDATE_NEED_WRITE)
	    	{
		    	/** Backup current file ** */
				File backup = new File(dir, key + AUTOSAVE_EXT);

				// The old backup is removed first so that the rename has a free target.
				if (backup.exists())
				{
					if (!backup.delete())
					{
						LogFactory.get().e(FileStorage.class, "store: Can`t delete .bak file=" + backup.getAbsolutePath());//$NON-NLS-1$
					}
				}

				// If the rename fails, the write below overwrites the file in place and no backup
				// of the previous value is kept.
				if (!file.renameTo(backup))
				{
					LogFactory.get().e(FileStorage.class, "store: Can`t rename file=<" + file.getAbsolutePath() + ">, to <" + backup.getAbsolutePath() + ">");//$NON-NLS-1$
				}
	    	}
	    	else
	    	{
		    	// Intact file with an identical digest: nothing is written and the method still
		    	// returns true.
		    	needStore = false;
			}
	    }

	    if(needStore)
	    {
	    	// создаем в случае необходимости все папки по пути файла
			dir.mkdirs();

			file = new File(dir, key);

			try
			{
				// The stream truncates the file; if a write fails midway, the header no longer
				// matches the payload and restore rejects it and reads the .bak copy.
				FileOutputStream stream = new FileOutputStream(file);

				// The digest must come first, because readers take bytes 0 to 15 as the header and
				// everything after as the UTF-8 payload.
				stream.write(hash);
				stream.write(data);

				stream.close();
			}
			catch (Exception e)
			{
				LogFactory.get().e(FileStorage.class, "store: Error in store: in write to file=" + file, e);//$NON-NLS-1$
				result = false;
			}
		}

		return result;
	}

    /**
     * Overwrites the key's file directly with a serialized object: no digest, no backup and no
     * same-value check. Returns false for an empty key, a null object or any write error.
     */
    public synchronized boolean storeSerializable(String key, Serializable object)
    {
    	boolean result = true;

    	if(!TextUtils.isEmpty(key) && object != null)
    	{
			// создаем в случае необходимости все папки по пути файла
			dir.mkdirs();

			File file = new File(dir, key);
	        FileOutputStream fileStream = null;
	        ObjectOutputStream objectStream = null;

	        try
	        {
				fileStream = new FileOutputStream(file);

	            objectStream = new ObjectOutputStream(fileStream);
	            objectStream.writeObject(object);

	            objectStream.flush();
	        }
	        catch(Exception e)
	        {
				LogFactory.get().e(FileStorage.class, "store: Error in store: can`t store key=" + key, e);//$NON-NLS-1$
	            result = false;
	        }
	        finally
	        {
	            // Closing the object stream also closes the underlying file stream, so the second
	            // close has nothing left to release.
	            if (objectStream != null)
	            {
	                try
	                {
	                    objectStream.close();
	                }
	                catch (IOException e)
	                {
						LogFactory.get().e(FileStorage.class, "store: fail to close objectStream", e);//$NON-NLS-1$
	                }
	            }

	            if (fileStream != null)
	            {
	                try
	                {
	                    fileStream.close();
	                }
	                catch (IOException e)
	                {
						LogFactory.get().e(FileStorage.class, "store: fail to close fileStream", e);//$NON-NLS-1$
	                }
	            }
	        }
    	}
    	else
    	{
			LogFactory.get().e(FileStorage.class, "storeSerializable: key is empty!");//$NON-NLS-1$
			result = false;
    	}

        return result;
    }

//---------------------------------------------------------------------------------------

	public synchronized String restore(String key, String default_value)
	{
		// An empty key returns the default; otherwise internalRestore runs with the .bak fallback
		// enabled.
		String result = default_value;

		if (!TextUtils.isEmpty(key))
		{
			File file = new File(dir, key);
			result = internalRestore(file.getAbsolutePath(), true, default_value);
		}

		return(result);
	}
    /**
     * Returns the default when the key is empty or the file is missing, but null when reading or
     * deserializing fails; callers must cast the result.
     */
    public synchronized Object restoreSerializable(String key, Object defaultValue)
    {
        Object result = defaultValue;

    	if(!TextUtils.isEmpty(key))
    	{
			File file = new File(dir, key);

			if(file.exists())
			{
		        FileInputStream fileStream = null;
		        ObjectInputStream objectStream = null;

		        try
		        {
					fileStream = new FileInputStream(file);

					objectStream = new ObjectInputStream(fileStream);
		            result = objectStream.readObject();
		        }
		        catch(Exception e)
		        {
					LogFactory.get().e(FileStorage.class, "restore: fail to readObject for key : " + key, e);//$NON-NLS-1$
		            result = null;
		        }
		        finally
		        {
		            if (objectStream != null)
		            {
		                try
		                {
		                    objectStream.close();
		                }
		                catch (IOException e)
		                {
							LogFactory.get().e(FileStorage.class, "restore: fail to close objectStream", e);//$NON-NLS-1$
		                }
		            }

		            if (fileStream != null)
		            {
		                try
		                {
		                	fileStream.close();
		                }
		                catch (IOException e)
		                {
							LogFactory.get().e(FileStorage.class, "restore: fail to close fileStream", e);//$NON-NLS-1$
		                }
		            }
		        }
			}
			else
			{
				LogFactory.get().e(FileStorage.class, "restore: File <" + file + ">not exist.");//$NON-NLS-1$
			}
    	}

        return result;
    }
//---------------------------------------------------------------------------------------

	/** Check if key exist */
	public synchronized boolean hasKey(String key)
	{
		// Checks only the main file, so a key that survives only as a .bak reports false even
		// though restore could still read it from the backup.
		if (!TextUtils.isEmpty(key))
		{
			File file = new File(dir, key);
			return file.exists();
		}
		else
		{
			return false;
		}
	}

	/**
	 * The result reflects only the main file; the backup is deleted either way and that result is
	 * ignored, so a key with only a backup returns false.
	 */
	public synchronized boolean removeKey(String key)
	{
		boolean result = false;

		if(!TextUtils.isEmpty(key))
		{
			File file = new File(dir, key);

			if(file.exists())
			{
				result = file.delete();
			}

			new File(dir, key + AUTOSAVE_EXT).delete();
		}

		return result;
	}

	/**
	 * Lists every entry in dir, including serialized values and subdirectories, but hides backups:
	 * "a.bak" is skipped, while a name that is exactly ".bak" is kept. A key stored with a name
	 * ending in ".bak" is hidden as well.
	 */
	public synchronized ArrayList<String> listKeys()
	{
		ArrayList<String> result = new ArrayList<String>();

		File[] files = dir.listFiles();

		if (files != null)
		{
			for (File f : files)
			{
				String name = f.getName();

				if (!name.endsWith(AUTOSAVE_EXT) || (name.endsWith(AUTOSAVE_EXT) && name.length() == AUTOSAVE_EXT.length()))
				{
					result.add(name);
				}
			}
		}

		return result;
	}
	public synchronized ArrayList<String> listKeys(final String regExp, final int flags)
	{
		ArrayList<String> result = new ArrayList<String>();

		// matches() must cover the whole file name, and a null pattern becomes "", which matches
		// only an empty name; flags are java.util.regex.Pattern flags.
		Pattern patt = Pattern.compile(regExp == null ? "" : regExp, flags); //$NON-NLS-1$

		File[] files = dir.listFiles();

		if (files != null)
		{
			for (File f : files)
			{
				String name = f.getName();

				if ((!name.endsWith(AUTOSAVE_EXT) || (name.endsWith(AUTOSAVE_EXT) && name.length() == AUTOSAVE_EXT.length())) && patt.matcher(name).matches())
				{
					result.add(name);
				}
			}
		}

		return result;
	}
	/**************************************
	 * Reads a value stored behind its MD5 hash. If the file is missing or
	 * invalid and useFallback is set, the .bak copy is tried instead.
	 * 
	 * @param path
	 *            - absolute path of the stored file
	 */
	private String internalRestore(String path, boolean useFallback, String defaultValue)
	{
		// Any failure (missing file, fewer than 16 bytes, digest mismatch, decoding error) sets
		// the fallback flag instead of returning early.
		File file = new File(path);
		String result = defaultValue;
        boolean reccursive = false;

		if (file.exists())
		{
			byte[] buff = readAllBytes(file.getAbsolutePath());

			// readAllBytes gives null on a read error; exactly 16 bytes is a valid file whose
			// payload is empty and restores as "".
			if (buff != null && buff.length >= 16)
			{
				MessageDigest digester = null;

				try
				{
					digester = MessageDigest.getInstance("MD5");//$NON-NLS-1$
				}
				catch (NoSuchAlgorithmException e1)
				{
					LogFactory.get().e(FileStorage.class, "restore: WTF: MD5 algorithm not supported!!!");//$NON-NLS-1$
					return defaultValue;
				}

				// For a 20-byte file, bytes 0 to 15 are the stored digest and bytes 16 to 19 are
				// hashed and decoded as the value.
				byte[] hash = new byte[16];
				System.arraycopy(buff, 0, hash, 0, hash.length);

				digester.update(buff, 16, buff.length - 16);
				byte[] newHash = digester.digest();

				if (MessageDigest.isEqual(newHash, hash))
				{
					try
					{
						result = new String(buff, 16, buff.length - 16, "utf8");//$NON-NLS-1$
					}
					catch (UnsupportedEncodingException e)
					{
						LogFactory.get().e(FileStorage.class, "restore: utf8 - Unsupported Encoding.", e);//$NON-NLS-1$
                        reccursive = true;
					}
				}
				else
				{
					LogFactory.get().e(FileStorage.class, "restore: Hashes not equals.");//$NON-NLS-1$
                    reccursive = true;
				}
			}
			else
			{
				LogFactory.get().e(FileStorage.class, "restore: Can`t read data or data size less size of hash.");//$NON-NLS-1$
                reccursive = true;
			}
		}
		else
		{
			LogFactory.get().e(FileStorage.class, "restore: File <" + file + ">not exist.");//$NON-NLS-1$
            reccursive = true;
		}

        // The nested call passes false, so at most one fallback is tried: main file, then path
        // plus ".bak", then the default.
        if(useFallback && reccursive)
        {
            result = internalRestore(path+AUTOSAVE_EXT, false, defaultValue);
        }

		return result;
	}

	/**************************************
	 * Read whole file into byte buffer **
	 * 
	 * @param path
	 */
	public static byte[] readAllBytes(String path)
	{
		// Returns null if opening or reading fails; an empty file yields a zero-length array.
		byte[] res = null;

		try
		{
			FileInputStream stream = new FileInputStream(path);
			LinkedList<byte[]> buffers = new LinkedList<byte[]>();

			byte[] buf = new byte[MAX_BUFFER_SIZE];
			int n = 0;
			int read;

			// The read length is never zero because n resets to 0 whenever a chunk fills; the loop
			// ends when read returns -1 at end of file.
			while ((read = stream.read(buf, n, (MAX_BUFFER_SIZE - n))) > 0)
			{
				n += read;

				if (n >= MAX_BUFFER_SIZE)
				{
					n = 0;
					buffers.addLast(buf);
					buf = new byte[MAX_BUFFER_SIZE];
				}
			}

			stream.close();

			// Full chunks plus the partial tail: a 20000-byte file gives two full chunks and n =
			// 3616, so 2 * 8192 + 3616 = 20000.
			final int size = buffers.size() * MAX_BUFFER_SIZE + n;
			res = new byte[size];

			ByteBuffer outbuff = ByteBuffer.wrap(res);

			for (byte[] bb : buffers)
			{
				outbuff.put(bb);
			}

			outbuff.put(buf, 0, n);
			buffers.clear();
		}
		catch (Exception e)
		{
			LogFactory.get().e(FileStorage.class, "readAllBytes: Error. file=" + path, e);//$NON-NLS-1$
		}

		return res;
	}

	/**************************************
	 * Checks the stored file's integrity and compares its hash with the hash of
	 * the new data. Returns one of the VALIDATE_* codes.
	 */
	private int validateAndCheckHashOfFile(String key, byte[] hash)
	{
		// Argument errors are all logged before returning, so both an empty key and a bad hash can
		// be reported in one call.
		boolean argsAreNotValid = false;

		if (TextUtils.isEmpty(key))
		{
			// Error
			LogFactory.get().e(FileStorage.class, "validate: keys is empty");//$NON-NLS-1$
			argsAreNotValid = true;
		}

		if (hash == null)
		{
			// Error
			LogFactory.get().e(FileStorage.class, "validate: Hash data is null");//$NON-NLS-1$
			argsAreNotValid = true;
		}
		else if (hash.length != 16)
		{
			LogFactory.get().e(FileStorage.class, "validate: wrong hash data (size is not 16 bytes - for md5).");//$NON-NLS-1$
			argsAreNotValid = true;
		}

		if (argsAreNotValid)
			return VALIDATE_WRONG_ARGS;

        File file = new File(dir, key);

		if (!file.exists())
		{
			LogFactory.get().e(FileStorage.class, "validate: file <" + file.getAbsolutePath() + "> not exist");//$NON-NLS-1$
			return VALIDATE_FAIL;
		}

		MessageDigest digester = null;

		try
		{
			digester = MessageDigest.getInstance("MD5");//$NON-NLS-1$
		}
		catch (NoSuchAlgorithmException e1)
		{
			LogFactory.get().e(FileStorage.class, "validate: WTF: MD5 algorithm not supported!!!");//$NON-NLS-1$
			return VALIDATE_FAIL;
		}

		try
		{
			FileInputStream stream = new FileInputStream(file);

			byte[] fileHash = new byte[16];
			int n = 0;
			int read;

			// Reads until the 16-byte header is full or the stream ends; a shorter file leaves n
			// below 16 and returns FAIL.
			do
			{
				read = stream.read(fileHash, n, fileHash.length - n);
				n += read;
			}
			while (read > 0 && n < fileHash.length);

			if (n < fileHash.length)
			{
				// Error
				stream.close();
				return VALIDATE_FAIL;
			}


			// same compares the new data's digest with the stored header; the payload is then
			// hashed to confirm that the header still matches it.
			final boolean same = MessageDigest.isEqual(hash, fileHash);

			byte[] buff = new byte[MAX_BUFFER_SIZE];

			do
			{
				n = stream.read(buff);

				if (n > 0)
				{
					digester.update(buff, 0, n);
				}
			}
			while (n > 0);

			stream.close();

			byte[] newHash = digester.digest();

			if (MessageDigest.isEqual(fileHash, newHash))
			{
				// A valid file with the same digest needs no write; a valid file with a different
				// digest must be replaced; an invalid file is FAIL.
				return (same ? VALIDATE_NO_NEED_WRITE : VALIDATE_NEED_WRITE);
			}
			else
			{
				return VALIDATE_FAIL;
			}
		}
		catch (Exception e)
		{
			LogFactory.get().e(FileStorage.class, "validate: read error file=" + file.getAbsolutePath(), e);//$NON-NLS-1$
			return VALIDATE_FAIL;
		}
	}

	/** HELPER: Get SHA-1 hash from string */
	public static String getSHA_1(final String val)
	{
		String result = null;

		if (val == null)
		{
			LogFactory.get().w(FileStorage.class, "Can`t get SHA-1 for string, string is null"); //$NON-NLS-1$
		}
		else
		{
			byte[] data = val.getBytes();
			MessageDigest digester = null;

			try
			{
				digester = MessageDigest.getInstance("SHA-1");//$NON-NLS-1$
			}
			catch (NoSuchAlgorithmException e1)
			{
				LogFactory.get().w(FileStorage.class, "WTF: SHA-1 algorithm not supported!!!"); //$NON-NLS-1$
				return result;
			}

			result = byteArrayToHexString(digester.digest(data));
		}

		return result;
	}

	/**
	 * Each byte becomes two lowercase hex digits; masking with 0xff keeps a negative byte such as
	 * -1 as "ff" instead of "ffffffff". Null input gives null.
	 */
	public static String byteArrayToHexString(final byte[] data)
	{
		String result = null;

		if (data == null)
		{
			result = null;
		}
		else
		{
			StringBuilder sb = new StringBuilder(data.length * 2);

			for (byte b : data)
			{
				sb.append(String.format("%02x", b & 0xff)); //$NON-NLS-1$
			}

			result = sb.toString();
		}

		return result;
	}

    /** Return directory by type of storage */
    public static File getDirectoryForType(String dirName, Context ctx, int type) {

        // TYPE_TEMP and TYPE_FILES return a subdirectory path that may not exist yet,
        // TYPE_INTERNAL passes the name to Context.getDir, and TYPE_EXTERNAL is null when
        // getExternalFilesDir returns null.
        File result = null;

        switch (type) {
            case FileStorage.TYPE_TEMP:
                result = new File(ctx.getCacheDir(), dirName);
                break;
            case FileStorage.TYPE_INTERNAL:
                result = ctx.getDir(dirName, Context.MODE_PRIVATE);
                break;
            case FileStorage.TYPE_EXTERNAL:
                result = ctx.getExternalFilesDir(null);
                if (result != null) {
                    result = new File(result, dirName);
                }
                break;
            case FileStorage.TYPE_FILES:
                result = ctx.getFilesDir();
                if (result != null) {
                    result = new File(result, dirName);
                }
                break;
            default:
				break;
        }

		return result;
	}
}
