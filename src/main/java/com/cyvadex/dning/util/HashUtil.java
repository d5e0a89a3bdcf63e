/*
 * Turns a string into its MD5 digest written as hex text.
 */
package com.cyvadex.dning.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * MD5 of the string's UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String md5(String s) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // High nibble first. The mask drops the sign extension of negative bytes, so byte -1
            // gives 15 and 15, written as "ff". Character.forDigit yields lowercase letters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
