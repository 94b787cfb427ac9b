package nbeasy.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the version server that 003_nbeasy's menu asks for the latest program version
 * (view.Menu.newVersion, setting nbeasy.versionUrl). HTTP on localhost: every GET is answered with the
 * version as plain text, e.g. "1.1".
 * Start: mvn -q -pl stubs/nbeasy-cloud exec:java -Dexec.mainClass=nbeasy.stub.VersionStub -Dversion.port=8096 -Dversion.latest=1.1
 * (the program then runs with -Dnbeasy.versionUrl=http://localhost:8096/version)
 */
public class VersionStub {

    public static void main(String[] args) throws IOException {
        byte[] version = System.getProperty("version.latest", "1.1").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("version.port", 8096)), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, version.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(version);
            }
        });
        server.start();
        System.out.println("version stand-in on http://localhost:" + server.getAddress().getPort() + "/version");
    }
}
