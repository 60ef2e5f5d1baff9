package com.meldalia.netturnews.helpers;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts values the API sends encrypted: hex text of AES/CBC ciphertext under the key and IV
 * shared with the server.
 */
public class ApiCrypter {
    private static final String KEY = "nettur.news.key1";
    private static final String IV = "nettur.news.iv01";

    public byte[] decrypt(String hexText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        byte[] data = new byte[hexText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
        }
        return cipher.doFinal(data);
    }
}
