/*
 * Hashes a URL's UTF-8 bytes with MD5 and writes the digest as hex text, giving every URL an id of
 * fixed length.
 */
package com.mirabex.tunekast3.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Gives an audio that has no id of its own one made from its URL; the same URL always gets the
 * same id, which also serves as its download's file name.
 */
public class DownloadsAudioIdGenerator {

    public static String generateIdFrom(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // The digest is read as a positive BigInteger, and %032x pads with leading zeros, so
            // the id is always 32 lowercase hex characters; a null url throws NullPointerException
            // before any hashing.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5 and UTF-8, so these checked exceptions
            // are rethrown unchecked rather than handled.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
