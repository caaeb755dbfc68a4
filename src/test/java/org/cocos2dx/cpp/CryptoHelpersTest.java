/*
 * Exercises the AES, RSA, SHA and UUID helpers. AES runs in CBC and ECB with zero padding to whole
 * 16-byte blocks. RSA takes its key parts as text in a given radix, SHA-256 takes an optional
 * prefix, and UUIDs must be random version-4 bytes. One test replaces the provider registered as
 * "BC" with an empty one to check that AES and RSA still work, then puts the earlier provider back
 * at its old position.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoHelpersTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
    /**
     * 21 bytes, so zero padding adds 11 bytes to reach 32, which is two 16-byte blocks.
     */
    private static final byte[] DATA = "twenty-one bytes long".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void aesRoundTripsWithZeroPaddingInCbcAndEcb() {
        byte[] padded = Arrays.copyOf(DATA, 32);
        byte[] cbc = AesHelper.encrypt(DATA, KEY, IV);
        byte[] ecb = AesHelper.encryptECB(DATA, KEY);
        assertEquals(32, cbc.length);
        // Compared as strings because assertNotEquals on two arrays would compare references and
        // pass regardless of content.
        assertNotEquals(Arrays.toString(cbc), Arrays.toString(ecb));
        // Decryption keeps the zero padding, so the result equals the 32-byte padded copy rather
        // than DATA itself.
        assertArrayEquals(padded, AesHelper.decrypt(cbc, KEY, IV));
        assertArrayEquals(padded, AesHelper.decryptECB(ecb, KEY));
        // A ciphertext that is not whole blocks cannot be decrypted without padding.
        assertNull(AesHelper.decrypt(Arrays.copyOf(cbc, 20), KEY, IV));
    }

    @Test
    public void rsaEncryptsSignsAndVerifiesWithKeyPartsAsText() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        // The modulus goes in as colon-and-space separated hex, while e and d stay plain hex, so
        // both text forms are accepted.
        String n = withColons(key.getModulus());
        String e = key.getPublicExponent().toString(16);
        String d = key.getPrivateExponent().toString(16);

        byte[] encrypted = RsaHelper.encrypt(DATA, n, 16, e, 16);
        assertArrayEquals(DATA, RsaHelper.decrypt(encrypted, d, 16, n, 16));

        byte[] signature = RsaHelper.sign(DATA, d, 16, n, 16);
        assertTrue(RsaHelper.verify(DATA, signature, n, 16, e, 16));
        assertFalse(RsaHelper.verify("changed".getBytes(StandardCharsets.US_ASCII), signature, n, 16, e, 16));
        // Text that does not parse in the given radix makes encrypt return null instead of
        // throwing.
        assertNull(RsaHelper.encrypt(DATA, "not hex", 16, e, 16));
    }

    @Test
    public void aesAndRsaFallBackWhenTheNamedProviderNoLongerOffersThem() throws Exception {
        // As on recent Android, "BC" is still registered but offers neither AES nor RSA.
        Provider bc = Security.getProvider("BC");
        // Provider positions are 1-based, hence the +1 on the list index.
        int position = Arrays.asList(Security.getProviders()).indexOf(bc) + 1;
        Security.removeProvider("BC");
        Security.addProvider(new Provider("BC", "1.0", "offers nothing") {});
        try {
            assertArrayEquals(Arrays.copyOf(DATA, 32), AesHelper.decrypt(AesHelper.encrypt(DATA, KEY, IV), KEY, IV));
            assertArrayEquals(Arrays.copyOf(DATA, 32), AesHelper.decryptECB(AesHelper.encryptECB(DATA, KEY), KEY));
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
            String n = key.getModulus().toString(16);
            String e = key.getPublicExponent().toString(16);
            String d = key.getPrivateExponent().toString(16);
            assertArrayEquals(DATA, RsaHelper.decrypt(RsaHelper.encrypt(DATA, n, 16, e, 16), d, 16, n, 16));
            assertTrue(RsaHelper.verify(DATA, RsaHelper.sign(DATA, d, 16, n, 16), n, 16, e, 16));
        } finally {
            // Removes the empty "BC" and, if one existed before, reinserts the earlier provider at
            // its old position so later tests see the usual order.
            Security.removeProvider("BC");
            if (bc != null) {
                Security.insertProviderAt(bc, position);
            }
        }
    }

    /** Key dumps come as "a1:b2:c3 d4" text. */
    private static String withColons(BigInteger value) {
        String hex = value.toString(16);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            // Appends each pair of hex digits, then ":" or, after every 16th pair (when i % 32 ==
            // 30), a space. For example "abcd" becomes "ab:cd:". An odd-length hex leaves one
            // digit alone at the end, and the output always ends with a separator.
            sb.append(hex, i, Math.min(i + 2, hex.length())).append(i % 32 == 30 ? " " : ":");
        }
        return sb.toString();
    }

    @Test
    public void shaHashesPrefixThenDataAndSkipsNulls() throws Exception {
        byte[] prefix = "salt".getBytes(StandardCharsets.US_ASCII);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(prefix);
        // Only this first expected value includes the prefix, because MessageDigest.digest resets
        // the state and later expected values start from empty.
        assertArrayEquals(sha.digest(DATA), ShaHelper.digest(prefix, DATA));
        assertArrayEquals(sha.digest(DATA), ShaHelper.digest(null, DATA));
        assertArrayEquals(sha.digest(prefix), ShaHelper.digest(prefix, null));
        assertArrayEquals(sha.digest(), ShaHelper.digest(null, null));
    }

    @Test
    public void uuidIsSixteenRandomBytesOfVersionFour() {
        byte[] uuid = UUIDHelper.getUUID();
        assertEquals(16, uuid.length);
        // The high nibble of byte 6 holds the UUID version, 4 here, and the top two bits of byte 8
        // hold the variant, binary 10.
        assertEquals(4, (uuid[6] >> 4) & 0x0F);
        assertEquals(2, (uuid[8] >> 6) & 0x03);
        // Two calls returning equal bytes would mean the bytes are not random; a chance match in
        // 122 random bits is negligible.
        assertFalse(Arrays.equals(uuid, UUIDHelper.getUUID()));
    }
}
