/*
 * Streams the file through an MD5 MessageDigest in 8 KB chunks and renders the 16-byte result as
 * hex; null input, read errors or a missing algorithm give null.
 */
package com.zaltenex.ghost.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * MD5 of the file's bytes as 32 lower-case hex digits, or null when the file cannot be read.
     */
    public static String fileMd5(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes actually read are digested, since the last chunk may not fill the
                // buffer.
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking turns byte -1 into 255, so %02x prints "ff".
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
