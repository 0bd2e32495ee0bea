/*
 * Checks AesCipher against the JDK's AES/CBC/PKCS5Padding in both directions, taking the envelope
 * apart and building one by hand.
 */
package com.ad.sdk.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The envelope: key (16) + iv (16) + length of the random tail (2 digits) + Base64 of AES/CBC
 * + random tail + "=". Checked against the JDK's own AES in both directions.
 */
public class AesCipherTest {

    /**
     * Builds a JDK cipher from the UTF-8 bytes of a 16-character key and iv, 16 bytes each, as
     * AES-128 needs.
     */
    private static Cipher jdkCipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    @Test
    public void encryptedEnvelopeOpensWithTheKeyAndIvItCarries() throws Exception {
        String envelope = AesCipher.encrypt("{\"token\":\"abc\"}");
        // The two digits after key and iv give the tail length. For a tail of 20, the Base64 body
        // ends 21 characters before the end: the tail plus the closing "=".
        int tail = Integer.parseInt(envelope.substring(32, 34));
        String body = envelope.substring(34, envelope.length() - tail - 1);
        byte[] plain = jdkCipher(Cipher.DECRYPT_MODE, envelope.substring(0, 16), envelope.substring(16, 32))
                .doFinal(Base64.getDecoder().decode(body));
        assertEquals("{\"token\":\"abc\"}", new String(plain, StandardCharsets.UTF_8));
        assertEquals('=', envelope.charAt(envelope.length() - 1));
    }

    @Test
    public void envelopeBuiltElsewhereDecrypts() throws Exception {
        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";
        byte[] sealed = jdkCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal("{\"code\":200}".getBytes(StandardCharsets.UTF_8));
        // The length "20" matches the 20 letters before "=", and decrypt must skip them to return
        // the plain text.
        String envelope = key + iv + "20" + Base64.getEncoder().encodeToString(sealed) + "ABCDEFGHIJKLMNOPQRST=";
        assertEquals("{\"code\":200}", AesCipher.decrypt(envelope));
        // An empty input encrypts to an empty string rather than to an envelope.
        assertEquals("", AesCipher.encrypt(""));
    }
}
