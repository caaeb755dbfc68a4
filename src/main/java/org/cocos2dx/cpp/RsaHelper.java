/*
 * Runs RSA encryption and decryption with PKCS#1 v1.5 padding, and SHA-256 RSA signing and
 * verifying, using keys given as text numbers in a caller-chosen radix. Each public method parses
 * the modulus and exponent through string2BigInteger, gets a fresh Cipher or Signature paired with
 * an RSA KeyFactory (the "BC" provider first, the platform default after), initializes it with the
 * built key and runs one operation. Nothing is shared between calls. Any failure is logged at
 * debug level and turned into null, or false for verify.
 */
package org.cocos2dx.cpp;

import android.util.Log;
import android.util.Pair;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RsaHelper {
    private static final String TAG = "RsaHelper";

    private static final String PROVIDER = "BC";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String ALGORITHM = "SHA256withRSA";


    public static byte[] encrypt(byte[] data, String modulus, int modulus_format, String exponent, int exponent_format) {
        try {
            // The whole input goes through a single doFinal, so with PKCS#1 v1.5 padding it must
            // fit in one block of modulus length minus 11 bytes; for a 2048-bit (256-byte) modulus
            // that is at most 245 bytes. Longer input throws and the method returns null.
            return setupCipherWithPublicKey(modulus, modulus_format, exponent, exponent_format).doFinal(data);
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null".
            Log.d(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * d is the private exponent and n the modulus, the reverse of encrypt's argument order.
     */
    public static byte[] decrypt(byte[] data, String d, int d_format, String n, int n_format) {
        try {
            // A wrong key or damaged ciphertext makes doFinal throw on the padding check, so the
            // caller gets null rather than garbage bytes.
            return setupCipherWithPrivateKey(n, n_format, d, d_format).doFinal(data);
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Takes its arguments in the same order as decrypt: private exponent first, modulus second.
     */
    public static byte[] sign(byte[] data, String d, int d_format, String n, int n_format) {
        try {
            Signature signature = setupSignatureWithPrivateKey(n, n_format, d, d_format);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * False covers both a signature that does not match and any exception, such as an unparsable
     * key string, so the two cases cannot be told apart from the result.
     */
    public static boolean verify(byte[] data, byte[] signature, String modulus, int modulus_format, String exponent, int exponent_format) {
        try {
            Signature sig = setupSignatureWithPublicKey(modulus, modulus_format, exponent, exponent_format);
            sig.update(data);
            return sig.verify(signature);
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e.getMessage()));
            return false;
        }
    }

    private static Cipher setupCipherWithPublicKey(String modulus, int modulus_format, String exponent, int exponent_format)
            throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException {

        BigInteger n = string2BigInteger(modulus, modulus_format);
        BigInteger e = string2BigInteger(exponent, exponent_format);

        Pair<Cipher, KeyFactory> pair = getCipherAndKeyFactory();
        Cipher cipher = pair.first;
        KeyFactory keyFactory = pair.second;
        // The public key is built from the modulus n and public exponent e alone.
        cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generatePublic(new RSAPublicKeySpec(n, e)));
        return cipher;
    }

    private static Cipher setupCipherWithPrivateKey(String modulus, int modulus_format, String exponent, int exponent_format)
            throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException {

        BigInteger n = string2BigInteger(modulus, modulus_format);
        BigInteger e = string2BigInteger(exponent, exponent_format);

        Pair<Cipher, KeyFactory> pair = getCipherAndKeyFactory();
        Cipher cipher = pair.first;
        KeyFactory keyFactory = pair.second;
        // The private key carries only the modulus and private exponent, with no CRT parameters,
        // so decryption uses the plain modular exponentiation.
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generatePrivate(new RSAPrivateKeySpec(n, e)));
        return cipher;
    }

    /**
     * Prefers the "BC" provider and falls back to the platform default when that provider is absent
     * or no longer offers the algorithm; other lookup failures still propagate.
     */
    private static Pair<Cipher, KeyFactory> getCipherAndKeyFactory() throws NoSuchAlgorithmException, NoSuchPaddingException {
        try {
            return Pair.create(Cipher.getInstance(TRANSFORMATION, PROVIDER), KeyFactory.getInstance("RSA", PROVIDER));
        } catch (NoSuchProviderException | NoSuchAlgorithmException e) {
            // Both objects are fetched again from the default provider together, so the cipher and
            // key factory never come from different providers.
            return Pair.create(Cipher.getInstance(TRANSFORMATION), KeyFactory.getInstance("RSA"));
        }
    }


    private static Signature setupSignatureWithPublicKey(String modulus, int modulus_format, String exponent, int exponent_format)
            throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException {

        BigInteger n = string2BigInteger(modulus, modulus_format);
        BigInteger e = string2BigInteger(exponent, exponent_format);

        Pair<Signature, KeyFactory> pair = getSignatureAndKeyFactory();
        Signature signature = pair.first;
        KeyFactory keyFactory = pair.second;
        signature.initVerify(keyFactory.generatePublic(new RSAPublicKeySpec(n, e)));
        return signature;
    }

    private static Signature setupSignatureWithPrivateKey(String modulus, int modulus_format, String exponent, int exponent_format)
            throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException {

        BigInteger n = string2BigInteger(modulus, modulus_format);
        BigInteger e = string2BigInteger(exponent, exponent_format);

        Pair<Signature, KeyFactory> pair = getSignatureAndKeyFactory();
        Signature signature = pair.first;
        KeyFactory keyFactory = pair.second;
        signature.initSign(keyFactory.generatePrivate(new RSAPrivateKeySpec(n, e)));
        return signature;
    }

    /**
     * Same provider fallback as getCipherAndKeyFactory; Signature has no padding lookup, so only
     * NoSuchAlgorithmException can escape.
     */
    private static Pair<Signature, KeyFactory> getSignatureAndKeyFactory() throws NoSuchAlgorithmException {
        try {
            return Pair.create(Signature.getInstance(ALGORITHM, PROVIDER), KeyFactory.getInstance("RSA", PROVIDER));
        } catch (NoSuchProviderException | NoSuchAlgorithmException e) {
            return Pair.create(Signature.getInstance(ALGORITHM), KeyFactory.getInstance("RSA"));
        }
    }


    private static BigInteger string2BigInteger(String value, int format) {
        // Colons and all whitespace are stripped so colon-separated hex dumps parse; with format
        // 16, "0a:ff" becomes "0aff", which is 2815. Invalid digits or a radix outside 2 to 36
        // throw NumberFormatException, and a null value throws NullPointerException; the public
        // methods catch both.
        String str = value.replaceAll(":", "").replaceAll("\\s+", "");
        return new BigInteger(str, format);
    }
}
