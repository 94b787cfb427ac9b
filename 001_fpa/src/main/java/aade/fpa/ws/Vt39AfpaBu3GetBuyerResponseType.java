/*
 * Maps the buyer lookup response: a required result element that wraps the result record in an
 * anonymous type, filled field by field by JAXB.
 */
package aade.fpa.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Response of the buyer lookup: one result holding the result record. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "vt39afpaBu3GetBuyerResponseType", propOrder = {"result"})
public class Vt39AfpaBu3GetBuyerResponseType {

    // Required in the schema; JAXB sets it directly, because access is by field.
    @XmlElement(required = true)
    protected Result result;

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"vtWs39AfpaBu3ResultRtType"})
    public static class Result {

        @XmlElement(required = true)
        protected VtWs39AfpaBu3ResultRtType vtWs39AfpaBu3ResultRtType;

        public VtWs39AfpaBu3ResultRtType getVtWs39AfpaBu3ResultRtType() {
            return vtWs39AfpaBu3ResultRtType;
        }
    }
}
