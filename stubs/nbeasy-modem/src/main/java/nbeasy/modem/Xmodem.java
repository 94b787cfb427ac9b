package nbeasy.modem;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Part of the modem stand-in: the receiving side of an XMODEM transfer (128-byte SOH and 1024-byte
 * STX blocks, CRC-16 after the receiver's 'C', or the one-byte sum when a sender uses it). Each block
 * is checked (number, complement, CRC or sum): a good one gets ACK, a bad one NAK, a repeated one ACK
 * without being stored, one out of order cancels the transfer.
 */
class Xmodem {
    static final int SOH = 1, STX = 2, EOT = 4, ACK = 6, NAK = 0x15, CAN = 0x18, SUB = 0x1A;

    Consumer<byte[]> output = b -> { };
    volatile boolean started;
    private final ByteArrayOutputStream file = new ByteArrayOutputStream();
    private byte[] block;
    private int pos, expect = 1, cans;
    volatile long last = System.currentTimeMillis();
    private boolean ok;
    private volatile boolean over;

    Xmodem() {
        Thread t = new Thread(this::watch, "xmodem-sum");
        t.setDaemon(true);
        t.start();
    }

    /** Takes one byte; false once the transfer has ended (EOT or cancel). */
    synchronized boolean take(int b) {
        last = System.currentTimeMillis();
        if (block == null) {
            if (b == SOH || b == STX) {
                started = true;
                block = new byte[(b == SOH ? 128 : 1024) + 4];
                pos = 0;
                cans = 0;
            } else if (b == EOT) {
                reply(ACK);
                ok = over = true;
                return false;
            } else if (b == CAN && ++cans >= 2) {
                over = true;
                return false;
            }
            return true;
        }
        block[pos++] = (byte) b;
        if (pos == block.length) return check(block.length - 4, true);
        return true;
    }

    /** A sender that answers 'C' with one-byte sums leaves the block one byte short: it is checked after a pause. */
    private void watch() {
        while (!over) {
            ModemSim.pause(200);
            synchronized (this) {
                if (block != null && pos == block.length - 1 && System.currentTimeMillis() - last > 500) check(block.length - 4, false);
            }
        }
    }

    private boolean check(int size, boolean crc) {
        byte[] b = block;
        block = null;
        int n = b[0] & 0xff;
        boolean good = (n + (b[1] & 0xff)) == 255;
        if (crc) good &= crc16(b, 2, size) == (((b[size + 2] & 0xff) << 8) | (b[size + 3] & 0xff));
        else {
            int sum = 0;
            for (int i = 2; i < size + 2; i++) sum += b[i] & 0xff;
            good &= (sum & 0xff) == (b[size + 2] & 0xff);
        }
        if (!good) {
            reply(NAK);
        } else if (n == (expect & 0xff)) {
            file.write(b, 2, size);
            expect++;
            reply(ACK);
        } else if (n == ((expect - 1) & 0xff)) {
            reply(ACK);
        } else {
            reply(CAN);
            reply(CAN);
            over = true;
            return false;
        }
        return true;
    }

    private void reply(int c) {
        output.accept(new byte[]{(byte) c});
    }

    static int crc16(byte[] b, int off, int len) {
        int crc = 0;
        for (int i = off; i < off + len; i++) {
            crc ^= (b[i] & 0xff) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xffff;
    }

    /** The received file without the SUB padding of the last block, or null when the transfer did not end with EOT. */
    synchronized byte[] file() {
        if (!ok) return null;
        byte[] b = file.toByteArray();
        int end = b.length;
        while (end > 0 && b[end - 1] == SUB) end--;
        return Arrays.copyOf(b, end);
    }
}
