/*
 * Encrypts a string with RSA under a fixed embedded public key and returns the ciphertext as
 * uppercase hex. The key text is Base64-encoded X.509 SubjectPublicKeyInfo, which
 * getPublicKeyFromX509 turns into a PublicKey through KeyFactory.
 */
package com.caltetix.marsbase.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
private static final String hexStr = "0123456789ABCDEF";
    
    /**
     * 功能：根据算法和密钥获取公钥
     * <p>
     * @param algorithm 加密算法
     * <br>
     * @param bysKey 密钥 base64 编码
     * <br>
     * @return 公钥
     */
    private static PublicKey getPublicKeyFromX509(String algorithm, String bysKey) throws NoSuchAlgorithmException, Exception {
         byte[] decodedKey = Base64.decode(bysKey, Base64.DEFAULT);
         X509EncodedKeySpec x509 = new X509EncodedKeySpec(decodedKey);
         KeyFactory keyFactory = null;
         keyFactory = KeyFactory.getInstance(algorithm);
         return keyFactory.generatePublic(x509);
     }
    
    /**
     * 加密字符串 
     * @param content 原文
     * @return 密文
     */
    public static String encrypt2HexString(String content) {
        String s = null;
        try {
            String key = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMTkuTRfW6RN3nFzhWYOv2ohfPLVkUWj2jtX1GCihSQuBNfPV5aed3SbxtMlsTgeKb2Cf5DxOQmpcla0trIXFB8CAwEAAQ==";
            PublicKey pubkey = getPublicKeyFromX509("RSA", key);
            // With PKCS#1 v1.5 padding the plaintext can be at most the key size in bytes minus
            // 11. Longer UTF-8 content makes doFinal throw, and the method then returns null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubkey);
            byte[] plaintext = content.getBytes("UTF-8");
            byte[] output = cipher.doFinal(plaintext);
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two hex digits, high nibble first. For byte 0xA5 (-91), (0xA5 &
            // 0xF0) >> 4 = 10 gives 'A' and 0xA5 & 0x0F = 5 gives '5', so the result is "A5". The
            // mask removes the sign extension.
            for (int i = 0; i < output.length; i++) {
                String hex = String.valueOf(hexStr.charAt((output[i] & 0xF0) >> 4));
                hex += String.valueOf(hexStr.charAt(output[i] & 0x0F));
                sb.append(hex);
            }
            s = sb.toString();
        } catch (Exception e) {
        }
        // The result is null whenever any step throws, because the exception is swallowed.
        return s;
    }
}
