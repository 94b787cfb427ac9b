/*
 * Checks the static helpers of Convert, Time and Parsing in the tools package: hex conversion,
 * signal levels, network timer codes, time texts, and IMEI and firmware taken from whole command
 * answers. Parsing needs no import here, so it is the tools class, not the line parser of the
 * model package.
 */
package com.norlelor.nbeasy.tools;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConvertTimeTest {

    @Test
    void hexConversions() {
        assertEquals("204", Convert.hexToString("323034"));
        // Lower-case input is accepted, while getHex answers in upper case.
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, Convert.hexStringToByteArray("0aFF"));
        assertEquals("0AFF", Convert.getHex(new byte[] {0x0A, (byte) 0xFF}));
    }

    @Test
    void signalLevels() {
        assertEquals(-113, Convert.rssiTodBm(0));
        // Each RSSI step is 2 dB up from -113: 18 gives -113 + 36 = -77; 99 gives 0.
        assertEquals(-77, Convert.rssiTodBm(18));
        assertEquals(-51, Convert.rssiTodBm(31));
        assertEquals(0, Convert.rssiTodBm(99));
        // In idle only the RSRP counts, when connected the weaker of RSRP and SNR.
        assertEquals(5, Convert.signalBars(-80, -5, 0));
        assertEquals(0, Convert.signalBars(-80, -5, 1));
        assertEquals(3, Convert.signalBars(-100, 20, 1));
        assertEquals(0, Convert.signalBars(-130, 20, 0));
    }

    @Test
    void timerEncodings() {
        // The top three bits pick the unit and the lower five the multiplier; the units differ
        // between T3412 and T3324.
        assertEquals(25200, Convert.t3412toSeckonds("00100111"));  // 7 x 1 h
        assertEquals(1200, Convert.t3412toSeckonds("00000010"));   // 2 x 10 min
        assertEquals(62, Convert.t3412toSeckonds("01111111"));     // 31 x 2 s
        assertEquals(240, Convert.t3324toSekonds("00100100"));     // 4 x 1 min
        assertEquals(20, Convert.t3324toSekonds("00001010"));      // 10 x 2 s
        assertEquals(1800, Convert.t3324toSekonds("01000101"));    // 5 x 6 min
        assertNull(Convert.t3412toSeckonds("11100000"));           // deactivated
        // Empty input and a seven-bit string give null as well.
        assertNull(Convert.t3324toSekonds(""));
        assertNull(Convert.t3324toSekonds("0010010"));
    }

    @Test
    void timeTexts() {
        assertEquals("01:02:05", Time.timeSecondToHhMmSs(3725));
        // Hours are not wrapped at 24.
        assertEquals("25:00:00", Time.timeSecondToHhMmSs(90000));
        assertTrue(Time.timedMMyyyyHHmmss().matches("\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}:\\d{2}"));
        assertTrue(Time.timeHHMMSS().matches("\\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    void identificationFromCommandAnswers() {
        // The echoed command line is skipped.
        assertEquals("123456789012345", Parsing.imei("AT+CGSN\n123456789012345\nOK\n"));
        assertEquals("123456789012345", Parsing.imei("+CGSN: 123456789012345\nOK\n"));
        // Sixteen digits are no IMEI, so the answer is empty.
        assertEquals("", Parsing.imei("1234567890123456\nOK\n"));
        // Echo and blank lines are skipped, and the whole version line is kept, bracket part
        // included.
        assertEquals("L0.0.00.00.05.06 [Feb 03 2018 13:00:41]", Parsing.firmware("AT+CGMR\n\nL0.0.00.00.05.06 [Feb 03 2018 13:00:41]\nOK\n"));
        assertEquals("", Parsing.firmware("ERROR\n"));
    }
}
