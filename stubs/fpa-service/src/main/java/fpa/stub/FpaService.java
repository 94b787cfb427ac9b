/*
 * Stand-in for the tax authority's VAT article 39a SOAP service (buyer lookup by AFM and version
 * info), for the client in 001_fpa. It runs on localhost with the JAX-WS runtime, reads the
 * WS-Security username token of each request, checks it against its own user file and looks the
 * requested AFM up in its own file of registered buyers.
 *
 * Start: mvn -q -pl stubs/fpa-service exec:java [-Dexec.args="PORT [USERS_FILE BUYERS_FILE]"]
 * Address: http://localhost:PORT/VtWs39AFPAService (default port 8089).
 */
package fpa.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;
import javax.xml.ws.soap.SOAPFaultException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers SOAP calls on localhost from user and buyer tables that the constructor reads from
 * semicolon-separated lines, skipping lines that start with "#" or have the wrong number of
 * fields. invoke dispatches on the local name of the first body element: version info returns the
 * fixed VERSION text, a buyer lookup has the synchronized getBuyer fill a result record, and any
 * other name gives a Client fault. getBuyer reads the username token from the request header and
 * keeps a per-username count of failed attempts, so once FAILURES_TOLERATED wrong passwords have
 * been reached, every later call for that user gets the exceeded code whatever password it sends.
 * start attaches SecurityHeaderHandler before publishing, so the wsse:Security header is reported
 * as processed.
 */
@WebServiceProvider(serviceName = "VtWs39AFPAService", portName = "VtWs39AFPAServicePort", targetNamespace = FpaService.NS)
@ServiceMode(Service.Mode.MESSAGE)
public class FpaService implements Provider<SOAPMessage> {

    static final String NS = "http://ws.fpa.aade/";
    static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String VERSION = "VtWs39AFPA stand-in, έκδοση 1.0.0";
    /** Wrong passwords in a row after which a user is locked out until the stand-in restarts. */
    static final int FAILURES_TOLERATED = 3;

    private final Map<String, String[]> users = new HashMap<>();   // username -> password, afm, fullname, active
    private final Map<String, String> buyers = new HashMap<>();    // afm -> fullname
    private final Map<String, Integer> failures = new HashMap<>();
    private final AtomicLong callIds = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);

    public FpaService(List<String> userLines, List<String> buyerLines) {
        for (String[] f : records(userLines, 5)) users.put(f[0], new String[]{f[1], f[2], f[3], f[4]});
        for (String[] f : records(buyerLines, 2)) buyers.put(f[0], f[1]);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        List<String> u = args.length > 2 ? Files.readAllLines(Paths.get(args[1])) : resource("/users.txt");
        List<String> b = args.length > 2 ? Files.readAllLines(Paths.get(args[2])) : resource("/buyers.txt");
        start(port, u, b);
        System.out.println("VAT 39a service stand-in at http://localhost:" + port + "/VtWs39AFPAService");
    }

    /** Publishes the stand-in on localhost with the bundled user and buyer files. */
    public static Endpoint start(int port) throws IOException {
        return start(port, resource("/users.txt"), resource("/buyers.txt"));
    }

    static Endpoint start(int port, List<String> userLines, List<String> buyerLines) {
        Endpoint endpoint = Endpoint.create(new FpaService(userLines, buyerLines));
        List<Handler> chain = new ArrayList<>();
        chain.add(new SecurityHeaderHandler());
        endpoint.getBinding().setHandlerChain(chain);
        endpoint.publish("http://localhost:" + port + "/VtWs39AFPAService");
        return endpoint;
    }

    private static List<String> resource(String name) throws IOException {
        try (InputStream in = FpaService.class.getResourceAsStream(name);
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            List<String> lines = new ArrayList<>();
            for (String l; (l = r.readLine()) != null; ) lines.add(l);
            return lines;
        }
    }

    private static List<String[]> records(List<String> lines, int fields) {
        List<String[]> out = new ArrayList<>();
        for (String line : lines) {
            String[] f = line.trim().split(";");
            if (!line.startsWith("#") && f.length == fields) {
                for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
                out.add(f);
            }
        }
        return out;
    }

    @Override
    public SOAPMessage invoke(SOAPMessage request) {
        try {
            Element op = firstElement(request.getSOAPBody());
            String name = op == null ? "" : op.getLocalName();
            SOAPMessage reply = MessageFactory.newInstance().createMessage();
            SOAPElement response = reply.getSOAPBody().addChildElement(name + "Response", "ns", NS);
            if (name.equals("vt39afpaVersionInfo")) {
                response.addChildElement("result", "ns").addTextNode(VERSION);
            } else if (name.equals("vt39afpaBu3GetBuyer")) {
                NodeList afm = op.getElementsByTagNameNS("*", "buyerAfm");
                getBuyer(request.getSOAPHeader(), afm.getLength() == 0 ? "" : afm.item(0).getTextContent().trim(),
                        response.addChildElement("result", "ns").addChildElement("vtWs39AfpaBu3ResultRtType", "ns"));
            } else {
                SOAPFault fault = reply.getSOAPBody().addFault();
                fault.setFaultCode(new QName("http://schemas.xmlsoap.org/soap/envelope/", "Client"));
                fault.setFaultString("Unknown operation: " + name);
                throw new SOAPFaultException(fault);
            }
            reply.saveChanges();
            return reply;
        } catch (SOAPException e) {
            throw new WebServiceException(e);
        }
    }

    /** Fills the result record: an error, a notice with the caller's AFM and name, or a success. */
    private synchronized void getBuyer(SOAPHeader header, String afm, SOAPElement rec) throws SOAPException {
        String username = tokenPart(header, "Username");
        String[] user = users.get(username);
        String code = null, descr = null, callAfm = null, callName = null, buyer = null;
        int failed = failures.getOrDefault(username, 0);
        if (user == null || (!user[0].equals(tokenPart(header, "Password")) && failed < FAILURES_TOLERATED)) {
            if (user != null) failures.put(username, failed + 1);
            code = "39AFPA_TOKEN_AUTHENTICATION_FAILED";
            descr = "Λάθος όνομα χρήστη ή κωδικός πρόσβασης.";
        } else {
            callAfm = user[1];
            callName = user[2];
            buyer = buyers.get(afm);
            if (failed >= FAILURES_TOLERATED) {
                failures.put(username, failed + 1);
                code = "39AFPA_FAILURES_TOLERATED_EXCEEDED";
                descr = "Ξεπεράστηκε το όριο αποτυχημένων προσπαθειών σύνδεσης.";
            } else if (!Boolean.parseBoolean(user[3])) {
                code = "39AFPA_TOKEN_USERNAME_NOT_ACTIVE";
                descr = "Ο χρήστης δεν είναι ενεργός.";
            } else if (!afm.matches("\\d{9}")) {
                code = "39AFPA_BUYER_AFM_INVALID";
                descr = "Ο ΑΦΜ αγοραστή δεν είναι έγκυρος.";
                callAfm = null;
                callName = null;
                buyer = null;
            } else if (!afm.equals(user[1])) {
                code = "39AFPA_BUYER_AFM_NOT_CALLER";
                descr = "Ο ΑΦΜ αγοραστή δεν είναι ο ΑΦΜ του χρήστη.";
            } else if (buyer == null) {
                code = "39AFPA_BUYER_NOT_REGISTERED";
                descr = "Ο ΑΦΜ δεν είναι καταχωρημένος ως αγοραστής.";
            }
            if (code == null || code.equals("39AFPA_BUYER_AFM_NOT_CALLER") || code.equals("39AFPA_BUYER_NOT_REGISTERED")) {
                failures.remove(username);
            }
        }
        add(rec, "callId", String.valueOf(callIds.incrementAndGet()));
        add(rec, "callAfm", callAfm);
        add(rec, "callFullname", callName);
        SOAPElement message = rec.addChildElement("messageRec", "ns");
        add(message, "messageCode", code);
        add(message, "messageDescr", descr);
        add(rec.addChildElement("bu3OutRec", "ns"), "buyerFullname", buyer);
    }

    /** Adds an element, nil when there is no value. */
    private static void add(SOAPElement parent, String name, String value) throws SOAPException {
        SOAPElement e = parent.addChildElement(name, "ns");
        if (value == null) {
            e.addNamespaceDeclaration("xsi", XSI);
            e.setAttributeNS(XSI, "xsi:nil", "true");
        } else {
            e.addTextNode(value);
        }
    }

    private static String tokenPart(SOAPHeader header, String part) {
        if (header == null) return null;
        NodeList nodes = header.getElementsByTagNameNS(WSSE, part);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    /** Tells the runtime that the wsse:Security header (sent with mustUnderstand) is processed here. */
    static class SecurityHeaderHandler implements SOAPHandler<SOAPMessageContext> {
        @Override
        public Set<QName> getHeaders() {
            return Collections.singleton(new QName(WSSE, "Security"));
        }

        @Override
        public boolean handleMessage(SOAPMessageContext context) {
            return true;
        }

        @Override
        public boolean handleFault(SOAPMessageContext context) {
            return true;
        }

        @Override
        public void close(MessageContext context) {
        }
    }
}
