package com.synerex.livecam.apk.random;

import java.security.SecureRandom;

/**
 * New PIN codes: digits only, since PINs are typed into number fields and read as PINCODE:\d{4}.
 */
public class RandomAlphaNum {
    private static final String DIGITS = "0123456789";
    private final SecureRandom random = new SecureRandom();

    /**
     * Each digit is drawn uniformly from SecureRandom. A length of 0 gives an empty string, and a
     * negative length throws from the StringBuilder.
     */
    public String generateRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(DIGITS.charAt(random.nextInt(DIGITS.length())));
        }
        return sb.toString();
    }
}
