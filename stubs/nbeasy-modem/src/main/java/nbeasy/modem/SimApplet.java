/*
 * Answers hex APDUs as a SIM behind AT+CSIM would: process checks the header and length, then
 * handles MANAGE CHANNEL, SELECT and GET RESPONSE, then the applet commands. Applet output waits
 * in pending until C0 fetches it after a 61xx reply. Each message is ciphered part by part on one
 * CBC cipher with the counter as IV, and its cipher text is kept for the CMAC in the B2 info.
 */
package nbeasy.modem;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the modem stand-in: the SIM card behind AT+CSIM with its end-to-end encryption applet.
 * Logical channels (MANAGE CHANNEL open/close), SELECT of the applet, and the applet's commands:
 * B1 encrypt (3DES-CBC with the card's own key, IV = the message counter; P1 80 marks the last part),
 * B3 decrypt, B2 encryption info (EF_IMSI, key check values of the encryption and verification keys,
 * counter, random, CMAC of the verification key over IMSI, counter, random and cipher text),
 * C0 GET RESPONSE for the data that 61xx announces.
 */
class SimApplet {
    static final String DEFAULT_KEY = "3F1A5C7E9B2D4F6081A3C5E7092B4D6F718293A4B5C6D7E8";

    private final byte[] encKey, verKey;
    private final String imsi;
    long counter;
    private final byte[] random = new byte[2];
    private final boolean[] open = new boolean[4], selected = new boolean[4];
    private byte[] pending;
    private Cipher enc, dec;
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();
    private final String aid;

    static final String DEFAULT_AID = "F04532454170706C6574436970686572";

    SimApplet(String keyHex, String aid, String imsi, long counter) {
        encKey = ModemSim.hex(keyHex == null ? DEFAULT_KEY : keyHex);
        verKey = encKey.clone();
        for (int i = 0; i < verKey.length; i++) verKey[i] ^= 0x5A;
        this.imsi = imsi;
        this.counter = counter;
        this.aid = aid == null ? DEFAULT_AID : aid;
    }

    String process(String apduHex) {
        byte[] a = ModemSim.hex(apduHex);
        if (a.length < 4) return "6700";
        int cla = a[0] & 0xff, ins = a[1] & 0xff, p1 = a[2] & 0xff, p2 = a[3] & 0xff, ch = cla & 0x03;
        byte[] data = a.length > 5 ? Arrays.copyOfRange(a, 5, a.length) : new byte[0];
        int p3 = a.length > 4 ? a[4] & 0xff : 0;
        if (a.length > 5 && data.length < p3) return "6700";
        if (data.length > p3) data = Arrays.copyOf(data, p3);
        try {
            if (ins == 0x70) return channel(p1, p2);
            // Channel 0 is never marked open here, so every command on the basic channel gets
            // 6881; under ISO/IEC 7816-4 the basic channel is always open.
            if (!open[ch]) return "6881";
            if (ins == 0xA4) {
                if (p1 != 0x04 || data.length < 5) return "6A86";
                if (!aid.equalsIgnoreCase(ModemSim.hex(data))) return "6A82";
                selected[ch] = true;
                return "9000";
            }
            if (ins == 0xC0) {
                if (pending == null) return "6985";
                // A P3 of 00 returns all pending bytes here, whereas ISO/IEC 7816-4 reads an Le of
                // 00 as 256 bytes.
                int n = p3 == 0 ? pending.length : Math.min(p3, pending.length);
                String r = ModemSim.hex(Arrays.copyOf(pending, n));
                pending = n < pending.length ? Arrays.copyOfRange(pending, n, pending.length) : null;
                return r + (pending == null ? "9000" : "61" + String.format("%02X", Math.min(pending.length, 255)));
            }
            if ((cla & 0xF0) != 0x80) return "6E00";
            if (!selected[ch]) return "6985";
            switch (ins) {
                case 0xB1: return announce(encrypt(data, p1 == 0x80));
                case 0xB3: return announce(decryptPart(data, p1 == 0x80));
                case 0xB2: return ModemSim.hex(info()) + "9000";
                default: return "6D00";
            }
        } catch (IllegalArgumentException e) {
            return "6700";
        } catch (GeneralSecurityException e) {
            return "6F00";
        }
    }

    private String channel(int p1, int p2) {
        if (p1 == 0x80) {
            if (p2 < 1 || p2 > 3 || !open[p2]) return "6A86";
            open[p2] = selected[p2] = false;
            return "9000";
        }
        // Opening ignores P2 and always takes the lowest free channel from 1 to 3, whereas ISO/IEC
        // 7816-4 lets a nonzero P2 request a specific channel.
        for (int c = 1; c <= 3; c++)
            if (!open[c]) {
                open[c] = true;
                selected[c] = false;
                return String.format("%02X", c) + "9000";
            }
        return "6A81";
    }

    private String announce(byte[] out) {
        pending = out;
        return "61" + String.format("%02X", out.length & 0xff);
    }

    private byte[] encrypt(byte[] part, boolean last) throws GeneralSecurityException {
        if (part.length % 8 != 0) throw new IllegalArgumentException();
        if (enc == null) { // a new message: next counter, new random
            counter++;
            new SecureRandom().nextBytes(random);
            message.reset();
            enc = cbc(Cipher.ENCRYPT_MODE, counter);
        }
        byte[] out = last ? enc.doFinal(part) : enc.update(part);
        message.writeBytes(out);
        if (last) {
            enc = null;
            ModemSim.log("applet: message " + counter + " decrypts back to: "
                    + new String(decrypt(Long.toHexString(counter), ModemSim.hex(message.toByteArray())), java.nio.charset.StandardCharsets.ISO_8859_1));
        }
        return out;
    }

    private byte[] decryptPart(byte[] part, boolean last) throws GeneralSecurityException {
        if (dec == null) dec = cbc(Cipher.DECRYPT_MODE, counter);
        byte[] out = last ? dec.doFinal(part) : dec.update(part);
        if (last) {
            dec = null;
            out = unpad(out);
        }
        return out == null ? new byte[0] : out;
    }

    /** Plain text of a cipher text made with the given counter (16 hex digits), without its PKCS#5 padding. */
    byte[] decrypt(String counterHex, String cipherHex) throws GeneralSecurityException {
        return unpad(cbc(Cipher.DECRYPT_MODE, Long.parseUnsignedLong(counterHex, 16)).doFinal(ModemSim.hex(cipherHex)));
    }

    private static byte[] unpad(byte[] b) {
        int n = b.length == 0 ? 0 : b[b.length - 1];
        if (n < 1 || n > 8 || n > b.length) throw new IllegalArgumentException("bad padding");
        return Arrays.copyOf(b, b.length - n);
    }

    private Cipher cbc(int mode, long iv) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(encKey, "DESede"), new IvParameterSpec(longBytes(iv)));
        return c;
    }

    private static byte[] longBytes(long v) {
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--, v >>>= 8) b[i] = (byte) v;
        return b;
    }

    private byte[] info() throws GeneralSecurityException {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        r.writeBytes(efImsi());
        r.writeBytes(Arrays.copyOf(ecb(encKey, new byte[8]), 3));
        r.writeBytes(Arrays.copyOf(ecb(verKey, new byte[8]), 3));
        r.writeBytes(longBytes(counter));
        r.writeBytes(random);
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.writeBytes(efImsi());
        m.writeBytes(longBytes(counter));
        m.writeBytes(random);
        m.writeBytes(message.toByteArray());
        r.writeBytes(cmac(m.toByteArray()));
        return r.toByteArray();
    }

    /** IMSI as the SIM file holds it: length byte, then the digits nibble-swapped behind the odd-parity nibble 9. */
    private byte[] efImsi() {
        String d = "9" + imsi;
        if (d.length() % 2 != 0) d += "F";
        byte[] b = new byte[1 + d.length() / 2];
        b[0] = (byte) (d.length() / 2);
        for (int i = 0; i + 1 < d.length(); i += 2) b[1 + i / 2] = (byte) Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16);
        return b;
    }

    private static byte[] ecb(byte[] key, byte[] block) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return c.doFinal(block);
    }

    /** CMAC (NIST SP 800-38B) over the 64-bit block cipher with the verification key. */
    private byte[] cmac(byte[] m) throws GeneralSecurityException {
        byte[] k1 = shift(ecb(verKey, new byte[8])), k2 = shift(k1);
        int n = Math.max(1, (m.length + 7) / 8);
        boolean full = m.length > 0 && m.length % 8 == 0;
        byte[] last = new byte[8];
        int off = (n - 1) * 8;
        for (int i = 0; i < 8; i++) {
            int j = off + i;
            byte v = j < m.length ? m[j] : (byte) (j == m.length ? 0x80 : 0);
            last[i] = (byte) (v ^ (full ? k1[i] : k2[i]));
        }
        byte[] x = new byte[8];
        for (int b = 0; b < n; b++) {
            for (int i = 0; i < 8; i++) x[i] ^= b == n - 1 ? last[i] : m[b * 8 + i];
            x = ecb(verKey, x);
        }
        return x;
    }

    private static byte[] shift(byte[] b) {
        byte[] r = new byte[8];
        for (int i = 0; i < 8; i++) r[i] = (byte) ((b[i] << 1) | (i < 7 ? (b[i + 1] & 0xff) >>> 7 : 0));
        if ((b[0] & 0x80) != 0) r[7] ^= 0x1B;
        return r;
    }
}
