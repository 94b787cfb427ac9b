package nbeasy.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device cloud that 003_nbeasy sends its batches to over UDP (model.Server, reached
 * through the modem's socket commands; the modem stand-in relays the datagrams here). It listens on
 * localhost, reads each datagram as the program builds it, IMEI?t=epochMillis&b=[key=value,...],
 * and answers an HTTP-like status as ASCII text: 204 for a well-formed batch, 400 for a malformed one.
 * Start: mvn -q -pl stubs/nbeasy-cloud exec:java -Dcloud.port=40003
 */
public class CloudStub implements AutoCloseable {

    static final int SUCCESS = 204;
    static final int MALFORMED = 400;

    private static final Pattern DATAGRAM = Pattern.compile("([0-9]{15,16})\\?t=([0-9]+)&b=\\[(.*)\\]", Pattern.DOTALL);
    private static final String PAIR = "[a-z][a-z0-9]*=(\"[^\"]*\"|[^,\"\\[\\]]+)";
    private static final Pattern BATCH = Pattern.compile("(" + PAIR + ")((,| +)" + PAIR + ")*", Pattern.DOTALL);

    private final DatagramSocket socket;
    private final List<String> received = new ArrayList<>();

    public CloudStub(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this::serve, "cloud-stub");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * @return the datagrams received so far, as text.
     */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /**
     * The status for one datagram: an IMEI of 15 or 16 digits, the time in ms and a batch of
     * key=value pairs (value quoted, or plain without commas) separated by commas or blanks (the
     * automatic transmission's batch: s="#1" ti="..."); an empty batch is the empty last part the
     * program may send.
     */
    static int status(String datagram) {
        Matcher matcher = DATAGRAM.matcher(datagram.trim());
        if (!matcher.matches()) return MALFORMED;
        String batch = matcher.group(3);
        return batch.isEmpty() || BATCH.matcher(batch).matches() ? SUCCESS : MALFORMED;
    }

    private void serve() {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                int status = status(text);
                synchronized (this) {
                    received.add(text);
                }
                System.out.println("cloud <- " + packet.getSocketAddress() + " " + text + " -> " + status);
                byte[] answer = String.valueOf(status).getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) System.err.println("cloud: " + e.getMessage());
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        CloudStub cloud = new CloudStub(Integer.getInteger("cloud.port", 40003));
        System.out.println("cloud stand-in listening on udp://127.0.0.1:" + cloud.getPort());
        Thread.currentThread().join();
    }
}
