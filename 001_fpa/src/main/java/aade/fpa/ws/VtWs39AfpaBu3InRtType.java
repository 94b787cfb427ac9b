/*
 * Holds the AFM sent in a buyer lookup as a JAXBElement, so the request can carry it with a value
 * or as nil; the wrapper comes from ObjectFactory.
 */
package aade.fpa.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/** Input record of the buyer lookup. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "vtWs39afpaBu3InRtType", propOrder = {"buyerAfm"})
public class VtWs39AfpaBu3InRtType {

    // Optional: a null field leaves the element out of the request.
    @XmlElementRef(name = "buyerAfm", namespace = ServiceManager.NAMESPACE, type = JAXBElement.class, required = false)
    protected JAXBElement<String> buyerAfm;

    public void setBuyerAfm(JAXBElement<String> value) {
        this.buyerAfm = value;
    }
}
