/*
 * Builds an RSA public key from the decoded key bytes and encrypts the UTF-8 text with PKCS#1 v1.5
 * padding.
 */
package com.nornenex.zyhome.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {

    /**
     * 用服务器给的公钥（Base64 编码的 X.509）加密，返回 Base64 文本（不换行）
     */
    public static String encrypt(String data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The padding takes 11 bytes, so a 2048-bit key fits at most 245 bytes of UTF-8 text.
        // Longer input makes doFinal throw.
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
