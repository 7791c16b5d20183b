/*
 * Encrypts a string to bytes and decrypts bytes back to a string with AES/ECB/PKCS7Padding. The
 * UTF-8 bytes of the key string are used directly as the key. The key must therefore encode to 16,
 * 24 or 32 bytes, for example 16 ASCII characters for AES-128; otherwise init throws
 * InvalidKeyException. Both methods build a new Cipher on each call.
 */
package com.brivirel.am3.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static byte[] encrypt(String input, String key) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(input.getBytes(Charset.forName("UTF-8")));
    }

    public static String decrypt(byte[] input, String key) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        // Input that was not encrypted under this key usually fails the padding check with
        // BadPaddingException.
        return new String(cipher.doFinal(input), "UTF-8");
    }

}
