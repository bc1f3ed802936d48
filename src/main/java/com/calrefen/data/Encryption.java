/*
 * Selects how a text is transformed before use: MD5 and SHA1 pass it to the matching Cryptography
 * method, and None returns it unchanged.
 */
package com.calrefen.data;

import com.calrefen.security.Cryptography;

public enum Encryption {
    None,
    MD5,
    SHA1;

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }

    public String encrypt(String source) {
        if (this == Encryption.MD5) {
            return Cryptography.md5(source);
        } else if (this == Encryption.SHA1) {
            return Cryptography.sha1(source);
        }
        return source;
    }

    /**
     * Matches the lower-case names ignoring case; unknown text or null gives None.
     */
    public static Encryption toEncryption(String value) {
        for (Encryption encryption : Encryption.values()) {
            if (encryption.toString().equalsIgnoreCase(value)) return encryption;
        }
        return Encryption.None;
    }
}
