package com.velterix.web.Utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the 32-character key from get_system.php (user_ae_k): the key's UTF-8
 * bytes are the AES key and its first 16 bytes the IV. The cipher text is Base64 without line
 * breaks.
 */
public class AE {

    public static String AES_Encode(String plain, String key) throws Exception {
        byte[] keyData = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyData, "AES"), new IvParameterSpec(keyData, 0, 16));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String AES_Decode(String cipherText, String key) throws Exception {
        byte[] keyData = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyData, "AES"), new IvParameterSpec(keyData, 0, 16));
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
    }
}
