package com.calribex.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/** Reads passwords that older versions of the SDK kept 3DES-encrypted (ECB, PKCS5 padding) with the SDK's key. */
public class SimpleCrypto {
    public static final String KEY = "xmw3desKeyForOldAccounts";

    public static byte[] des3DecodeECB(byte[] data) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                factory.generateSecret(new DESedeKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return cipher.doFinal(data);
    }
}
