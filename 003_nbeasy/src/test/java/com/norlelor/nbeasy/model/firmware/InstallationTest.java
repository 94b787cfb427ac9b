/*
 * Checks Installation.crc16 against the check value for "123456789". It also checks
 * Installation.block on a file whose last block is partial.
 */
package com.norlelor.nbeasy.model.firmware;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * XMODEM-1K blocks: STX, number and complement, 1024 data bytes padded with SUB, CRC-16 high byte first.
 */
class InstallationTest {

    @Test
    void crcIsXmodemCrc16() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0x31C3, Installation.crc16(check, 0, check.length));
    }

    @Test
    void lastBlockIsPaddedAndNumbersWrap() {
        // 255 full blocks plus 10 bytes, so block 256 is the last one and holds 10 data bytes.
        byte[] file = new byte[1024 * 255 + 10];
        Arrays.fill(file, (byte) 0x55);
        byte[] block = Installation.block(file, 256);

        // 1029 bytes: STX, number, complement, 1024 data bytes and 2 CRC bytes. Block 256 wraps to
        // number 0x00 with complement 0xFF, and block 2 gives 2 and 0xFD.
        assertEquals(1029, block.length);
        assertEquals(0x02, block[0]);
        assertEquals(0x00, block[1]);
        assertEquals((byte) 0xFF, block[2]);
        // The data starts at index 3. Index 12 is the last file byte, and 13 through 1026 are SUB
        // padding.
        assertEquals(0x55, block[3 + 9]);
        assertEquals(0x1A, block[3 + 10]);
        assertEquals(0x1A, block[1026]);
        // The CRC covers the 1024 padded data bytes, with its high byte first at 1027.
        int crc = Installation.crc16(block, 3, 1024);
        assertEquals((byte) (crc >> 8), block[1027]);
        assertEquals((byte) crc, block[1028]);

        byte[] second = Installation.block(file, 2);
        assertEquals(2, second[1]);
        assertEquals((byte) 0xFD, second[2]);
    }
}
