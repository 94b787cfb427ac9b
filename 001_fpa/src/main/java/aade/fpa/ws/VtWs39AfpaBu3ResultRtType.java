/*
 * Maps the buyer lookup's result record, which JAXB reads straight into its fields. The call
 * fields and the fields of both nested records are JAXBElements. A reader can therefore tell an
 * absent element (a null wrapper) from a nil one (a wrapper whose isNil is true) and from a filled
 * one. Callers combine these states to decide which reply pattern they have.
 */
package aade.fpa.ws;

import java.math.BigInteger;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * Result record of the buyer lookup. Which elements are nil tells the reply's pattern apart:
 * error, reply for another AFM, or success.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "vtWs39afpaBu3ResultRtType", propOrder = {"callId", "callAfm", "callFullname", "messageRec", "bu3OutRec"})
public class VtWs39AfpaBu3ResultRtType {

    // The call fields describe the caller: its id, AFM and full name. Each getter returns the
    // wrapper as read, which may be null.
    @XmlElementRef(name = "callId", namespace = ServiceManager.NAMESPACE, type = JAXBElement.class, required = false)
    protected JAXBElement<BigInteger> callId;
    @XmlElementRef(name = "callAfm", namespace = ServiceManager.NAMESPACE, type = JAXBElement.class, required = false)
    protected JAXBElement<String> callAfm;
    @XmlElementRef(name = "callFullname", namespace = ServiceManager.NAMESPACE, type = JAXBElement.class, required = false)
    protected JAXBElement<String> callFullname;
    // Both records are required by the schema, but JAXB does not validate when it unmarshals by
    // default, so a reply that omits one leaves the field null.
    @XmlElement(required = true)
    protected MessageRec messageRec;
    @XmlElement(required = true)
    protected Bu3OutRec bu3OutRec;

    public JAXBElement<BigInteger> getCallId() {
        return callId;
    }

    public JAXBElement<String> getCallAfm() {
        return callAfm;
    }

    public JAXBElement<String> getCallFullname() {
        return callFullname;
    }

    public MessageRec getMessageRec() {
        return messageRec;
    }

    public Bu3OutRec getBu3OutRec() {
        return bu3OutRec;
    }

    /** Message code and description of an error or notice. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "vtWs39afpaMessageRtType", propOrder = {"messageCode", "messageDescr"})
    public static class MessageRec {

        // Code and description are separate elements, and either may be absent or nil
        // independently of the other.
        @XmlElementRef(name = "messageCode", namespace = ServiceManager.NAMESPACE, type = JAXBElement.class, required = false)
        protected JAXBElement<String> messageCode;
        @XmlElementRef(name = "messageDescr", namespace = ServiceManager.NAMESPACE, type = JAXBElement.class, required = false)
        protected JAXBElement<String> messageDescr;

        public JAXBElement<String> getMessageCode() {
            return messageCode;
        }

        public JAXBElement<String> getMessageDescr() {
            return messageDescr;
        }
    }

    /** Output record: the buyer found for the requested AFM. */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "vtWs39afpaBu3OutRtType", propOrder = {"buyerFullname"})
    public static class Bu3OutRec {

        // The name found for the requested AFM is read from here; it may be absent or nil like the
        // call fields.
        @XmlElementRef(name = "buyerFullname", namespace = ServiceManager.NAMESPACE, type = JAXBElement.class, required = false)
        protected JAXBElement<String> buyerFullname;

        public JAXBElement<String> getBuyerFullname() {
            return buyerFullname;
        }
    }
}
