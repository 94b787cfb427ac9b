/*
 * Creates JAX-WS client ports for the service from the WSDL bundled beside this class. Each port
 * is pointed at the endpoint taken from the address system property, or at the default when the
 * property is unset. getServiceInterface builds on getHeadlessServiceInterface and appends a SOAP
 * handler that writes a WS-Security username token, with the password in plain text, into every
 * outgoing message. Each call creates a new Service and port, so a changed address property or new
 * credentials take effect on the next call.
 */
package aade.fpa.ws;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Builds the client ports of the VAT article 39a service. The connection goes through the JVM's
 * HTTP stack, so the proxy properties set in the proxy settings apply to it.
 */
public class ServiceManager {

    /**
     * Package-private so that the JAXB records, ObjectFactory and the WSDL names all use one
     * namespace; it must stay equal to the namespace in package-info.
     */
    static final String NAMESPACE = "http://ws.fpa.aade/";

    /** The setting that holds the service's endpoint address. */
    public static final String ADDRESS_PROPERTY = "aade.fpa.ws.address";
    public static final String DEFAULT_ADDRESS = "https://www.aade.gr/VtWs39AFPAService";

    /**
     * Namespace of the wsse elements, and the token type that marks the password as sent in clear
     * text rather than as a digest.
     */
    private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String PASSWORD_TEXT = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";

    /** A port that sends the user's credentials as a WS-Security username token. */
    public static VtWs39AFPAServiceInterface getServiceInterface(String username, String password) {
        VtWs39AFPAServiceInterface port = getHeadlessServiceInterface();
        // The chain is handed back through setHandlerChain because JAX-WS returns a copy from
        // getHandlerChain; adding to that copy alone would not install the handler.
        List<Handler> chain = ((BindingProvider) port).getBinding().getHandlerChain();
        chain.add(new UsernameTokenHandler(username, password));
        ((BindingProvider) port).getBinding().setHandlerChain(chain);
        return port;
    }

    /** A port without credentials (for the calls that need none, such as the version). */
    public static VtWs39AFPAServiceInterface getHeadlessServiceInterface() {
        // The WSDL is read from the classpath, so creating a port needs no network access; only
        // the endpoint address set below decides where calls go.
        Service service = Service.create(ServiceManager.class.getResource("VtWs39AFPAService.wsdl"),
                new QName(NAMESPACE, "VtWs39AFPAService"));
        // The WSDL's endpoint is replaced per port with the address property, which is read on
        // every call; the tests point it at a local port this way.
        VtWs39AFPAServiceInterface port = service.getPort(new QName(NAMESPACE, "VtWs39AFPAServicePort"), VtWs39AFPAServiceInterface.class);
        ((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
                System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS));
        return port;
    }

    /** Adds the wsse:Security header with the username token to each outgoing request. */
    private static class UsernameTokenHandler implements SOAPHandler<SOAPMessageContext> {
        /**
         * Held per handler, and each port from getServiceInterface gets its own handler, so the
         * credentials of different ports never mix.
         */
        private final String username;
        private final String password;

        UsernameTokenHandler(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public boolean handleMessage(SOAPMessageContext context) {
            // Inbound responses pass through untouched; the token is added only to requests.
            if (!(Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY)) {
                return true;
            }
            try {
                SOAPEnvelope envelope = context.getMessage().getSOAPPart().getEnvelope();
                // An existing header is reused so entries from other handlers are kept; a message
                // without a header gets a new one.
                SOAPHeader header = envelope.getHeader() != null ? envelope.getHeader() : envelope.addHeader();
                SOAPElement security = header.addChildElement("Security", "wsse", WSSE);
                // mustUnderstand is set in the envelope's own namespace and prefix, so it fits
                // whichever SOAP version the envelope uses.
                security.setAttributeNS(envelope.getNamespaceURI(), envelope.getPrefix() + ":mustUnderstand", "1");
                SOAPElement token = security.addChildElement("UsernameToken", "wsse");
                token.addChildElement("Username", "wsse").addTextNode(username);
                SOAPElement pw = token.addChildElement("Password", "wsse");
                // The password goes in exactly as given, with no nonce or timestamp added.
                pw.setAttribute("Type", PASSWORD_TEXT);
                pw.addTextNode(password);
            } catch (SOAPException e) {
                // A failure while building the header becomes a runtime WebServiceException, which
                // surfaces from the port call to its caller.
                throw new WebServiceException(e);
            }
            return true;
        }

        @Override
        public boolean handleFault(SOAPMessageContext context) {
            // Faults pass on unchanged, so the caller sees the service's own fault.
            return true;
        }

        @Override
        public void close(MessageContext context) {
        }

        @Override
        public Set<QName> getHeaders() {
            // No header names are returned, so this handler takes no part in the runtime's
            // mustUnderstand checks on incoming messages.
            return Collections.emptySet();
        }
    }
}
