/*
 * Creates the lookup's input record and the JAXBElement wrappers that JAXB needs for the records'
 * optional elements. Each create method pairs a QName in the service namespace with the value type
 * and a scope class, so the same local name is bound only inside that record. A request is built
 * with createVtWs39AfpaBu3InRtType, and its buyerAfm is set from
 * createVtWs39AfpaBu3InRtTypeBuyerAfm. The other scoped declarations are what JAXB matches when it
 * reads the result record and its nested records.
 */
package aade.fpa.ws;

import java.math.BigInteger;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** Factory of the service's records and of their nil-able elements. */
@XmlRegistry
public class ObjectFactory {

    /**
     * Shares ServiceManager's namespace constant, so the element names here match the ones the
     * records and the port use.
     */
    private static final String NS = ServiceManager.NAMESPACE;

    public VtWs39AfpaBu3InRtType createVtWs39AfpaBu3InRtType() {
        return new VtWs39AfpaBu3InRtType();
    }

    /**
     * Wrapping the AFM instead of setting a String lets the request carry an explicit element; a
     * null value makes the element nil, because JAXBElement.isNil is true when the value is null.
     */
    @XmlElementDecl(namespace = NS, name = "buyerAfm", scope = VtWs39AfpaBu3InRtType.class)
    public JAXBElement<String> createVtWs39AfpaBu3InRtTypeBuyerAfm(String value) {
        return new JAXBElement<>(new QName(NS, "buyerAfm"), String.class, VtWs39AfpaBu3InRtType.class, value);
    }

    /**
     * callId is numeric and maps to BigInteger, so a call id of any length is read without
     * overflow.
     */
    @XmlElementDecl(namespace = NS, name = "callId", scope = VtWs39AfpaBu3ResultRtType.class)
    public JAXBElement<BigInteger> createVtWs39AfpaBu3ResultRtTypeCallId(BigInteger value) {
        return new JAXBElement<>(new QName(NS, "callId"), BigInteger.class, VtWs39AfpaBu3ResultRtType.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "callAfm", scope = VtWs39AfpaBu3ResultRtType.class)
    public JAXBElement<String> createVtWs39AfpaBu3ResultRtTypeCallAfm(String value) {
        return new JAXBElement<>(new QName(NS, "callAfm"), String.class, VtWs39AfpaBu3ResultRtType.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "callFullname", scope = VtWs39AfpaBu3ResultRtType.class)
    public JAXBElement<String> createVtWs39AfpaBu3ResultRtTypeCallFullname(String value) {
        return new JAXBElement<>(new QName(NS, "callFullname"), String.class, VtWs39AfpaBu3ResultRtType.class, value);
    }

    /**
     * Scoped to MessageRec, so messageCode and messageDescr are recognised only inside the message
     * record.
     */
    @XmlElementDecl(namespace = NS, name = "messageCode", scope = VtWs39AfpaBu3ResultRtType.MessageRec.class)
    public JAXBElement<String> createMessageRecMessageCode(String value) {
        return new JAXBElement<>(new QName(NS, "messageCode"), String.class, VtWs39AfpaBu3ResultRtType.MessageRec.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "messageDescr", scope = VtWs39AfpaBu3ResultRtType.MessageRec.class)
    public JAXBElement<String> createMessageRecMessageDescr(String value) {
        return new JAXBElement<>(new QName(NS, "messageDescr"), String.class, VtWs39AfpaBu3ResultRtType.MessageRec.class, value);
    }

    /**
     * Scoped to Bu3OutRec; the buyer's name from a lookup arrives through this wrapper.
     */
    @XmlElementDecl(namespace = NS, name = "buyerFullname", scope = VtWs39AfpaBu3ResultRtType.Bu3OutRec.class)
    public JAXBElement<String> createBu3OutRecBuyerFullname(String value) {
        return new JAXBElement<>(new QName(NS, "buyerFullname"), String.class, VtWs39AfpaBu3ResultRtType.Bu3OutRec.class, value);
    }
}
