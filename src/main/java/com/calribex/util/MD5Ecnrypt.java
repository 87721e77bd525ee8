/*
 * Turns text into a 32-character MD5 hex string.
 */
package com.calribex.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Ecnrypt {
    /** The MD5 of the text's UTF-8 bytes, as lower-case hex. */
    public static String EncodeMD5Hex(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masked to 0–255 so each byte prints as two digits, e.g. -1 as ff rather than
            // ffffffff; 16 bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
