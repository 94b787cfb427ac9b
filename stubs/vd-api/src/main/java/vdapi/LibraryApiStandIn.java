/*
 * Reads pipe-separated data lines into maps keyed by each record's second field, with a line's
 * first field choosing the map and an unknown kind stopping construction with an exception. A
 * single synchronized handler matches each request on path and method and answers with XML text
 * built by hand; any ApiError thrown on the way becomes the error result with that error's status.
 * A report request that has no token filters the key's institution's loans into a row list once
 * and files it under a random token with a Cursor. Each later call with that token serves the next
 * page, and the Cursor is dropped when the last row has gone out, so the token is refused after
 * that. A PUT overwrites the stored due date, so later loan reads and new reports show the new
 * value.
 */
package vdapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the library platform's REST API (the .../almaws/v1/... addresses) that 002_vd calls.
 * Plain HTTP on localhost, data from a small file (vd-api-data.txt: API keys, libraries, users with
 * passwords, loans), kept in memory: a PUT really changes the loan until the stand-in stops.
 * <ul>
 * <li>GET /almaws/v1/conf/libraries: the libraries of the key's institution.</li>
 * <li>POST /almaws/v1/users/{id}?op=auth with header Exl-User-Pw: 204 when the password is right.</li>
 * <li>GET /almaws/v1/users/{id}: the user record (a valid key, or the user's own password in
 * Exl-User-Pw).</li>
 * <li>GET and PUT /almaws/v1/users/{id}/loans/{loanId}: the loan; a PUT takes its new due_date.</li>
 * <li>GET /almaws/v1/analytics/reports?path&amp;filter&amp;limit: the loans report (Column1 user,
 * Column2 title, Column3 loan date, Column4 due date, Column5 loan id) filtered on library name, loan
 * status and due date; pages of at most limit rows (and at most vdapi.page), then ?token= gives the
 * next page until IsFinished is true.</li>
 * </ul>
 * Errors come as HTTP 400/401 with a web_service_result holding errorCode and errorMessage.
 * Start: java vdapi.LibraryApiStandIn, settings vdapi.port (8480), vdapi.data (a data file instead
 * of the bundled one), vdapi.page (1000).
 */
public class LibraryApiStandIn {

    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, String[]> libraries = new LinkedHashMap<>();
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, String[]> loans = new LinkedHashMap<>();
    private final Map<String, Cursor> cursors = new HashMap<>();
    private final int pageMax;

    private static class Cursor {
        final List<String[]> rows;
        final int page;
        int position;

        Cursor(List<String[]> rows, int page) {
            this.rows = rows;
            this.page = page;
        }
    }

    private static class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public LibraryApiStandIn(List<String> lines, int pageMax) {
        this.pageMax = pageMax;
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "key": keys.put(f[1], f[2]); break;
                case "library": libraries.put(f[1], f); break;
                case "user": users.put(f[1], f); break;
                case "loan": loans.put(f[1], f); break;
                default: throw new IllegalArgumentException("unknown record: " + line);
            }
        }
    }

    /** Starts the stand-in on localhost:port (0 = a free port); stop it with server.stop(0). */
    public static HttpServer start(int port, List<String> lines, int pageMax) throws IOException {
        LibraryApiStandIn api = new LibraryApiStandIn(lines, pageMax);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/almaws/v1/", api::handle);
        server.start();
        return server;
    }

    public static List<String> bundledData() throws IOException {
        try (InputStream in = LibraryApiStandIn.class.getResourceAsStream("/vd-api-data.txt")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        }
    }

    public static void main(String[] args) throws IOException {
        String data = System.getProperty("vdapi.data");
        List<String> lines = data == null ? bundledData() : Files.readAllLines(Path.of(data));
        HttpServer server = start(Integer.getInteger("vdapi.port", 8480), lines, Integer.getInteger("vdapi.page", 1000));
        System.out.println("Library API stand-in on http://localhost:" + server.getAddress().getPort()
                + "/almaws/v1/ (Ctrl+C stops it)");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/almaws/v1/".length());
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        String[] p = path.split("/");
        try {
            String body;
            if (path.equals("conf/libraries") && method.equals("GET")) {
                body = libraries(institution(query));
            } else if (path.equals("analytics/reports") && method.equals("GET")) {
                body = report(institution(query), query);
            } else if (p.length == 2 && p[0].equals("users") && method.equals("POST") && "auth".equals(query.get("op"))) {
                user(ex, query, p[1], true);
                reply(ex, 204, null);
                return;
            } else if (p.length == 2 && p[0].equals("users") && method.equals("GET")) {
                String[] u = user(ex, query, p[1], false);
                body = "<user><primary_id>" + esc(u[1]) + "</primary_id><first_name>" + esc(u[3]) + "</first_name><last_name>"
                        + esc(u[4]) + "</last_name><full_name>" + esc(u[3] + " " + u[4]) + "</full_name></user>";
            } else if (p.length == 4 && p[0].equals("users") && p[2].equals("loans")
                    && (method.equals("GET") || method.equals("PUT"))) {
                String[] loan = loan(institution(query), p[1], p[3]);
                if (method.equals("PUT")) {
                    loan[5] = dueDate(ex.getRequestBody().readAllBytes());
                }
                body = itemLoan(loan);
            } else {
                throw new ApiError(400, "UNKNOWN_REQUEST", "No such request: " + method + " /almaws/v1/" + path);
            }
            reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + body);
        } catch (ApiError e) {
            reply(ex, e.status, "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                    + "<web_service_result><errorsExist>true</errorsExist><errorList><error><errorCode>" + e.code
                    + "</errorCode><errorMessage>" + esc(e.getMessage()) + "</errorMessage></error></errorList></web_service_result>");
        }
    }

    private String institution(Map<String, String> query) throws ApiError {
        String key = query.get("apikey");
        String institution = key == null ? null : keys.get(key);
        if (institution == null) {
            throw new ApiError(400, "UNAUTHORIZED", "API-key not known or not allowed for this API.");
        }
        return institution;
    }

    /** A user's own password opens its record without a key; anyone else needs a valid key. */
    private String[] user(HttpExchange ex, Map<String, String> query, String id, boolean auth) throws ApiError {
        String[] u = users.get(id);
        String password = ex.getRequestHeaders().getFirst("Exl-User-Pw");
        boolean passwordOk = u != null && password != null && password.equals(u[2]);
        if (auth && !passwordOk) {
            throw new ApiError(401, "AUTHENTICATION_FAILED", "Authentication failed for user " + id + ".");
        }
        if (!passwordOk) {
            institution(query);
        }
        if (u == null) {
            throw new ApiError(400, "UNKNOWN_USER", "User with identifier " + id + " was not found.");
        }
        return u;
    }

    private String[] loan(String institution, String userId, String loanId) throws ApiError {
        String[] loan = loans.get(loanId);
        if (loan == null || !loan[2].equals(userId) || !institution.equals(libraries.get(loan[3])[2])) {
            throw new ApiError(400, "UNKNOWN_LOAN", "Loan " + loanId + " of user " + userId + " was not found.");
        }
        return loan;
    }

    /** Reads the due_date of an item_loan body; a malformed body or date is refused. */
    private static String dueDate(byte[] body) throws ApiError {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new ApiError(400, "INVALID_XML", "The body is not valid XML: " + e.getMessage());
        }
        Element root = doc.getDocumentElement();
        NodeList due = root.getElementsByTagName("due_date");
        if (!root.getTagName().equals("item_loan") || due.getLength() == 0) {
            throw new ApiError(400, "INVALID_LOAN", "The body must be an item_loan with a due_date.");
        }
        String date = due.item(0).getTextContent().trim();
        try {
            if (date.matches(".*(Z|[+-]\\d\\d:\\d\\d)$")) {
                OffsetDateTime.parse(date);
            } else {
                LocalDateTime.parse(date);
            }
        } catch (Exception e) {
            throw new ApiError(400, "INVALID_DUE_DATE", "The due_date " + date + " is not a date and time.");
        }
        return date;
    }

    private String libraries(String institution) {
        StringBuilder xml = new StringBuilder();
        int count = 0;
        for (String[] lib : libraries.values()) {
            if (lib[2].equals(institution)) {
                xml.append("<library><code>").append(esc(lib[1])).append("</code><name>").append(esc(lib[3]))
                        .append("</name></library>");
                count++;
            }
        }
        return "<libraries total_record_count=\"" + count + "\">" + xml + "</libraries>";
    }

    private String itemLoan(String[] loan) {
        String[] lib = libraries.get(loan[3]);
        return "<item_loan><loan_id>" + esc(loan[1]) + "</loan_id><user_id>" + esc(loan[2]) + "</user_id><title>"
                + esc(loan[7]) + "</title><library desc=\"" + esc(lib[3]) + "\">" + esc(lib[1]) + "</library><loan_status>"
                + loan[6].toUpperCase() + "</loan_status><loan_date>" + esc(loan[4]) + "</loan_date><due_date>"
                + esc(loan[5]) + "</due_date></item_loan>";
    }

    /** The first page of a new query, or the next page of a token. */
    private String report(String institution, Map<String, String> query) throws ApiError {
        String token = query.get("token");
        Cursor cursor;
        if (token != null) {
            cursor = cursors.get(token);
            if (cursor == null) {
                throw new ApiError(400, "INVALID_TOKEN", "The resumption token " + token + " is not known or finished.");
            }
        } else {
            if (query.getOrDefault("path", "").isEmpty()) {
                throw new ApiError(400, "INVALID_PATH", "The report path is missing.");
            }
            Map<String, String> filter = filter(query.get("filter"));
            List<String[]> rows = new ArrayList<>();
            for (String[] loan : loans.values()) {
                String[] lib = libraries.get(loan[3]);
                if (lib[2].equals(institution) && matches(filter, "\"Loan Circulation Desk\".\"Library Name\"", lib[3])
                        && matches(filter, "\"Loan Details\".\"Loan Status\"", loan[6])
                        && matches(filter, "\"Loan Details\".\"Due Date\"", day(loan[5]))) {
                    rows.add(new String[] {loan[2], loan[7], day(loan[4]), day(loan[5]), loan[1]});
                }
            }
            int limit;
            try {
                limit = Math.max(25, Math.min(1000, Integer.parseInt(query.getOrDefault("limit", "25"))));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "INVALID_LIMIT", "limit must be a number from 25 to 1000.");
            }
            cursor = new Cursor(rows, Math.min(limit, pageMax));
            token = UUID.randomUUID().toString();
            cursors.put(token, cursor);
        }
        StringBuilder xml = new StringBuilder();
        int end = Math.min(cursor.rows.size(), cursor.position + cursor.page);
        for (; cursor.position < end; cursor.position++) {
            String[] r = cursor.rows.get(cursor.position);
            xml.append("<Row><Column0>0</Column0>");
            for (int c = 0; c < r.length; c++) {
                xml.append("<Column").append(c + 1).append('>').append(esc(r[c])).append("</Column").append(c + 1).append('>');
            }
            xml.append("</Row>");
        }
        boolean finished = cursor.position >= cursor.rows.size();
        if (finished) {
            cursors.remove(token);
        }
        return "<report><QueryResult><ResumptionToken>" + token + "</ResumptionToken><IsFinished>" + finished
                + "</IsFinished><ResultXml><rowset xmlns=\"urn:schemas-microsoft-com:xml-analysis:rowset\">" + xml
                + "</rowset></ResultXml></QueryResult></report>";
    }

    /** The equal comparisons of the filter, column to value; other operators are refused. */
    private static Map<String, String> filter(String text) throws ApiError {
        Map<String, String> filter = new HashMap<>();
        if (text == null || text.isBlank()) {
            return filter;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            NodeList exprs = doc.getElementsByTagName("sawx:expr");
            for (int i = 0; i < exprs.getLength(); i++) {
                Element e = (Element) exprs.item(i);
                String type = e.getAttribute("xsi:type");
                if (type.equals("sawx:logical") && !e.getAttribute("op").equals("and")) {
                    throw new ApiError(400, "INVALID_FILTER", "Only the logical operator and is supported.");
                }
                if (type.equals("sawx:comparison")) {
                    NodeList parts = e.getElementsByTagName("sawx:expr");
                    if (!e.getAttribute("op").equals("equal") || parts.getLength() != 2) {
                        throw new ApiError(400, "INVALID_FILTER", "Only equal comparisons of a column and a value are supported.");
                    }
                    filter.put(parts.item(0).getTextContent().trim(), parts.item(1).getTextContent().trim());
                }
            }
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new ApiError(400, "INVALID_FILTER", "The filter is not valid XML: " + e.getMessage());
        }
        return filter;
    }

    private static boolean matches(Map<String, String> filter, String column, String value) {
        return !filter.containsKey(column) || filter.get(column).equals(value);
    }

    /** The day of a date and time as written (yyyy-MM-dd). */
    private static String day(String dateTime) {
        return LocalDate.parse(dateTime.substring(0, 10)).toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
