/*
 * Makes a random UUID and writes its 128 bits into 16 bytes in big-endian order, the most
 * significant half in bytes 0 to 7 and the least significant half in bytes 8 to 15.
 */
package org.cocos2dx.cpp;

import java.util.UUID;

public class UUIDHelper
{
    public static byte[] getUUID()
    {
        byte[] buffer = new byte[16];

        UUID uuid = UUID.randomUUID();

        long lv = uuid.getLeastSignificantBits();
        long mv = uuid.getMostSignificantBits();

        int i;
        for (i = 0; i < 8; i++) {
            // For i = 0 the shift is 56, taking the top byte of each half; for i = 7 it is 0,
            // taking the lowest byte.
            int shift = (7 - i) * 8;

            buffer[i] = (byte) ((mv >> shift) & 0xFF);
            buffer[i + 8] = (byte) ((lv >> shift) & 0xFF);
        }

        return buffer;
    }
}
