/*
 * Locates a cell by POSTing JSON to a positioning service and turning the reply into Coordinates.
 * body() assembles the cell and, when withWifi is set, the nearby access points. The HTTP code is
 * mapped to a StatusGeoApi, and only an OK answer is read, with one regex per field.
 */
package com.norlelor.nbeasy.model.geolocation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Asks a positioning service where a cell (and the Wi-Fi access points in reach, when chosen) is.
 * The request is a JSON POST {"lte":[cell],"wlan":[access points]}; the answer carries
 * {"location":{"lat":..,"lng":..,"accuracy":..}} or an HTTP error status.
 */
public class Request {

    private final ServerGeoApi server;
    private final Cell cell;
    private final boolean withWifi;

    public Request(ServerGeoApi server, Cell cell, boolean withWifi) {
        this.server = server;
        this.cell = cell;
        this.withWifi = withWifi;
    }

    /**
     * @return the coordinates with status OK, or only a status telling why there are none.
     */
    public Coordinates sendGeoDateToApiServer() {
        Coordinates coordinates = new Coordinates();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            try (OutputStream body = connection.getOutputStream()) {
                body.write(body().getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and reads the status. A code with no StatusGeoApi
            // entry, such as 500, becomes SERVICE_ERROR, and the body is then not read.
            coordinates.setStatus(StatusGeoApi.of(connection.getResponseCode()));
            if (coordinates.getStatus() == StatusGeoApi.OK) {
                try (InputStream answer = connection.getInputStream()) {
                    String json = new String(answer.readAllBytes(), StandardCharsets.UTF_8);
                    coordinates.setLat(number(json, "lat"));
                    coordinates.setLon(number(json, "lng"));
                    coordinates.setAccuracy(number(json, "accuracy"));
                }
                // An OK answer without a numeric lat or lng, for example an empty body, still
                // gives no position, so the status is lowered to SERVICE_ERROR. A missing accuracy
                // alone is allowed.
                if (coordinates.getLat() == null || coordinates.getLon() == null)
                    coordinates.setStatus(StatusGeoApi.SERVICE_ERROR);
            }
        } catch (IOException e) {
            // Any I/O failure, including a 10 s connect or read timeout, reports ERROR. Fields
            // that were set before the failure stay set.
            coordinates.setStatus(StatusGeoApi.ERROR);
        }
        return coordinates;
    }

    private String body() {
        String json = "{\"lte\":[" + cell.toJson() + "]";
        // The wlan key is left out entirely when Wi-Fi is off or no access point is found, rather
        // than sent as an empty array.
        List<Wifi> wifis = withWifi ? Wifi.readWifi() : List.of();
        if (!wifis.isEmpty())
            json += ",\"wlan\":[" + wifis.stream().map(Wifi::toJson).collect(Collectors.joining(",")) + "]";
        return json + "}";
    }

    private static String number(String json, String name) {
        // The quotes around the name keep "lat" from matching inside a longer key. The first match
        // in the text wins, so "lat": 52.52 captures 52.52.
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*(-?[0-9.]+)").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }
}
