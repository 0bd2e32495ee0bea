/*
 * Wraps strings in the envelope used for server traffic: a random 16-character key, a 16-character
 * IV, a two-digit padding length, Base64 AES/CBC ciphertext, that many random characters, then
 * "=". encrypt builds a new key, IV and padding for every call, and decrypt slices the same fields
 * back out by position before reversing the cipher. decryptStream reads a whole response stream
 * into a string first.
 */
package com.ad.sdk.request;

import com.google.android.gms.common.internal.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AesCipher {
    public static final Charset UTF8 = StandardCharsets.UTF_8;
    /**
     * Passed straight to Cipher.getInstance, so PKCS7Padding works without registering the
     * provider globally.
     */
    public static final Provider cryptoProvider =
            new BouncyCastleProvider();
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    public static String encrypt(String srcStr) {

        // Null or empty input gives "" with no envelope, and decrypt maps "" back to "".
        if (srcStr == null || srcStr.isEmpty()) {
            return "";
        }

        String key = randomString(16);
        String iv = randomString(16);
        // randomInt gives 16 to 31, always two digits, which the fixed two-character length field
        // in decrypt needs.
        int random = randomInt(16, 32);
        String randomStr = randomString(random);
        try {
            // Example: with padding length 20, the result is 16 + 16 + 2 characters of header,
            // then the ciphertext, 20 random characters and the final "=".
            String encrypt = encryptAes(srcStr, key, iv);
            //格式：key(16位) + iv(16位) + 随机串长度(两位数) + 加密内容 + 随机字符串 + "="
            return key + iv + random + encrypt + randomStr + "=";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //流解密
    public static String decryptStream(InputStream responseStream) throws Exception {
        // The bytes are turned into a string with the platform default charset before the envelope
        // is parsed.
        return decrypt(new String(readBytes(responseStream)));
    }


    //字符串解密
    public static String decrypt(String str) throws Exception {

        if (str == null || str.isEmpty()) {
            return "";
        }

        int keyLength = 16;
        String key = str.substring(0, keyLength);
        int ivLength = 16;
        String iv = str.substring(keyLength, keyLength + ivLength);
        int tmplen = 2;
        String tmp = str.substring(keyLength + ivLength, keyLength + ivLength + tmplen);
        // A non-numeric field throws NumberFormatException, and input shorter than 34 characters
        // throws StringIndexOutOfBoundsException; both reach the caller.
        int randomLen = Integer.parseInt(tmp);
        // Example: for a 100-character envelope with length field 20, the ciphertext is characters
        // 34 up to 79, dropping the 20 padding characters and the "=".
        String strtmp = str.substring(keyLength + ivLength + tmplen,
                str.length() - (randomLen + 1));
        return decryptAes(strtmp, key, iv);
    }

    private static String encryptAes(String content, String key, String iv)
            throws Exception {

        // Needs at least 16 characters each; 16 ASCII characters become a 16-byte key, so AES-128,
        // and the 16-byte IV that CBC requires.
        key = key.substring(0, 16);
        iv = iv.substring(0, 16);
        SecretKeySpec sKeySpec = new SecretKeySpec(key.getBytes(UTF8), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", cryptoProvider);
        cipher.init(Cipher.ENCRYPT_MODE, sKeySpec,
                new IvParameterSpec(iv.getBytes(UTF8)));

        byte[] encrypted = cipher.doFinal(content.getBytes(UTF8));
        // Uses the standard Base64 alphabet with padding, which decryptAes decodes with the
        // matching decoder.
        byte[] base64Bytes = Base64.getEncoder().encode(encrypted);
        return new String(base64Bytes, UTF8);
    }

    private static String decryptAes(String content, String key, String iv)
            throws Exception {
        key = key.substring(0, 16);
        iv = iv.substring(0, 16);
        SecretKeySpec sKeySpec = new SecretKeySpec(key.getBytes(UTF8), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", cryptoProvider);
        cipher.init(Cipher.DECRYPT_MODE, sKeySpec, new IvParameterSpec(iv.getBytes(UTF8)));

        byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(content));
        return new String(decrypted, UTF8);
    }

    // 生成[min, max)范围内的随机整数
    private static int randomInt(int min, int max) {
        // nextInt excludes its bound, so randomInt(16, 32) returns 16 through 31.
        return min + SECURE_RANDOM.nextInt(max - min);
    }

    /**
     * Shuffles the 65-character alphabet and takes a prefix, so no character repeats within one
     * string and length must not exceed 65.
     */
    private static String randomString(int length) {
        char[] c =
                "QWERTYUIOPASDFGHJKLZXCVBNM1234567890qwertyuiopasdfghjklzxcvbnm-=+".toCharArray();
        List<String> strings = new ArrayList<>();
        for (char c1 : c) {
            strings.add(String.valueOf(c1));
        }
        Collections.shuffle(strings, SECURE_RANDOM);
        String listToString = strings.stream().collect(java.util.stream.Collectors.joining());

        return listToString.substring(0, length);
    }

    //从输入流中读取全部字节
    private static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        Preconditions.checkNotNull(inputStream);
        Preconditions.checkNotNull(byteOutputStream);
        // Reads 4096 bytes at a time until read returns -1; the stream is not closed here.
        byte[] buf = new byte[4096];
        while (true) {
            //读取到字节数组中
            int r = inputStream.read(buf);
            if (r == -1) {
                break;
            }
            //输出到流中
            byteOutputStream.write(buf, 0, r);
        }
        //以字节数组形式返回
        return byteOutputStream.toByteArray();
    }
}
