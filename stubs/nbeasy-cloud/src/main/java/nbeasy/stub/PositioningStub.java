/*
 * Serves cell positions over HTTP on the loopback address. The constructor loads cells.csv into a
 * map keyed "MCC/MNC/TAC/cell id". locate takes only the first object of the request's lte array,
 * builds the same key from its numbers and answers the stored JSON. An unknown key gets 404; a
 * non-POST request, or one without an lte entry, gets 400.
 */
package nbeasy.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the cell positioning service that 003_nbeasy's geolocation asks (model.geolocation,
 * setting positioning.url). HTTP on localhost: a POST of {"lte":[{"mcc":..,"mnc":..,"tac":..,"cid":..}]}
 * is looked up in the cell table cells.csv (MCC, MNC, TAC, cell id in decimal -> latitude,
 * longitude, accuracy in metres) and answered with {"location":{"lat":..,"lng":..,"accuracy":..}};
 * an unknown cell gets 404 Not Found, a request without a cell 400 Bad Request.
 * Start: mvn -q -pl stubs/nbeasy-cloud exec:java -Dexec.mainClass=nbeasy.stub.PositioningStub -Dpositioning.port=8095
 * (the program then runs with -Dpositioning.url=http://localhost:8095/v2/locate)
 */
public class PositioningStub implements AutoCloseable {

    private static final Pattern CELL = Pattern.compile("\"lte\"\\s*:\\s*\\[\\s*\\{([^}]*)\\}");

    private final HttpServer server;
    private final Map<String, String> cells = new HashMap<>();

    public PositioningStub(int port) throws IOException {
        try (BufferedReader table = new BufferedReader(new InputStreamReader(
                PositioningStub.class.getResourceAsStream("/cells.csv"), StandardCharsets.UTF_8))) {
            table.lines().filter(line -> !line.startsWith("#") && !line.isBlank()).forEach(line -> {
                String[] v = line.split(",");
                cells.put(v[0] + "/" + v[1] + "/" + v[2] + "/" + v[3],
                        "{\"location\":{\"lat\":" + v[4] + ",\"lng\":" + v[5] + ",\"accuracy\":" + v[6] + "}}");
            });
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::locate);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void locate(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher cell = CELL.matcher(request);
        int status;
        String answer;
        if (!exchange.getRequestMethod().equals("POST") || !cell.find()) {
            status = 400;
            answer = "{\"title\":\"Bad Request\",\"status\":400,\"cause\":\"No cell in the request\"}";
        } else {
            String key = field(cell.group(1), "mcc") + "/" + field(cell.group(1), "mnc") + "/"
                    + field(cell.group(1), "tac") + "/" + field(cell.group(1), "cid");
            answer = cells.get(key);
            status = answer == null ? 404 : 200;
            if (answer == null)
                answer = "{\"title\":\"Not Found\",\"status\":404,\"cause\":\"Position not found\"}";
            System.out.println("positioning: cell " + key + " -> " + status);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*(-?[0-9]+)").matcher(json);
        return matcher.find() ? matcher.group(1) : "?";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PositioningStub stub = new PositioningStub(Integer.getInteger("positioning.port", 8095));
        System.out.println("positioning stand-in on http://localhost:" + stub.getPort() + "/v2/locate");
        Thread.currentThread().join();
    }
}
