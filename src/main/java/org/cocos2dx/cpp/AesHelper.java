/*
 * AES encryption and decryption of byte arrays, either in CBC mode with a caller-supplied IV or in
 * ECB mode without one, with no padding done by the cipher itself. Each public method builds its
 * cipher through getCipher or getCipherWithNoIv, which try the BC provider first and fall back to
 * the platform default. Encryption first zero-fills the input to a multiple of 16 bytes via
 * makePaddingData. Any failure is logged and the method returns null, so callers must check for
 * null.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

    /**
     * This provider is tried first; if it or the transformation is unavailable, the cipher is
     * requested from the default providers instead.
     */
    private static final String PROVIDER = "BC";
    /**
     * NoPadding means the cipher accepts only whole 16-byte blocks, which is why encryption pads
     * by hand and why input to decryption must already be a block multiple.
     */
    private static final String TRANSFORMATION = "AES/CBC/NoPadding";
    private static final String TRANSFORMATION_ECB = "AES/ECB/NoPadding";
    private static final String TAG = "AesHelper";

    /**
     * AESを暗号化
     * 
     * @param decrypted_data
     * @param keyBytes
     * @param iv
     * @return 暗号化したデータ
     */
    public static byte[] encrypt(byte[] decrypted_data, byte[] keyBytes, byte[] iv) {

        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, keyBytes, iv);
            // Padding must come before doFinal; without it, any length not divisible by 16 makes
            // doFinal throw and the method returns null.
            decrypted_data = makePaddingData(decrypted_data);
            return cipher.doFinal(decrypted_data);

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }

        return null;
    }

    /**
     * AESを暗号化(ECB)
     * 
     * @param decrypted_data
     * @param keyBytes
     * @return 暗号化したデータ
     */
    public static byte[] encryptECB(byte[] decrypted_data, byte[] keyBytes) {

        try {
            Cipher cipher = getCipherWithNoIv(Cipher.ENCRYPT_MODE, keyBytes);
            decrypted_data = makePaddingData(decrypted_data);
            return cipher.doFinal(decrypted_data);

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }

        return null;
    }

    /**
     * AESを復号
     * 
     * @param encrypted_data
     * @param keyBytes
     * @param iv
     * @return 復号したデータ
     */
    public static byte[] decrypt(byte[] encrypted_data, byte[] keyBytes,
                                 byte[] iv) {

        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE, keyBytes, iv);
            // The decrypted output keeps its full block-aligned length; zero bytes added by
            // makePaddingData during encryption are not removed here.
            return cipher.doFinal(encrypted_data);

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }

        return null;
    }

    /**
     * AESを復号(ECB)
     * 
     * @param encrypted_data
     * @param keyBytes
     * @return 復号したデータ
     */
    public static byte[] decryptECB(byte[] encrypted_data, byte[] keyBytes) {

        try {
            Cipher cipher = getCipherWithNoIv(Cipher.DECRYPT_MODE, keyBytes);
            return cipher.doFinal(encrypted_data);

        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
        }

        return null;
    }

    private static Cipher getCipher(int decryptMode, byte[] secretKey,
                                    byte[] iv) throws NoSuchAlgorithmException,
            InvalidKeyException, Exception {
        // AES needs a key of 16, 24 or 32 bytes and, in CBC mode, a 16-byte IV; otherwise init
        // throws and the public caller returns null.
        SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION, PROVIDER);
        } catch (NoSuchProviderException | NoSuchAlgorithmException nspe) {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            // Errors other than a missing provider or algorithm are wrapped so they still reach
            // the caller's catch block.
            throw new Exception(e);
        }
        cipher.init(decryptMode, secretKeySpec, ivParameterSpec);
        return cipher;
    }

    private static Cipher getCipherWithNoIv(int decryptMode, byte[] secretKey)
            throws NoSuchAlgorithmException, InvalidKeyException, Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey, "AES");

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION_ECB, PROVIDER);
        } catch (NoSuchProviderException | NoSuchAlgorithmException nspe) {
            cipher = Cipher.getInstance(TRANSFORMATION_ECB);
        } catch (Exception e) {
            throw new Exception(e);
        }
        cipher.init(decryptMode, secretKeySpec);
        return cipher;
    }

    /**
     * Rounds the length up to the next multiple of 16 and fills the added bytes with zero; for
     * example, 20 bytes becomes 16 - 4 + 20 = 32. A length already divisible by 16, including 0,
     * keeps its size.
     */
    private static byte[] makePaddingData(byte[] data) {
        final int blockSize = 16;
        int len = data.length;
        int paddingData = len;
        if ((len % blockSize) > 0) {
            paddingData = blockSize - len % blockSize + len;
        }

        byte[] newBuffer = new byte[paddingData];
        for (int i = 0; i < paddingData; i++) {
            if (i < len) {
                newBuffer[i] = data[i];
            } else {
                newBuffer[i] = 0;
            }
        }
        return newBuffer;
    }
}
