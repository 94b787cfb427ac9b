package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour researcher_alternate_email complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "researcher_alternate_email", propOrder = {
    "emailAddress"
})
public class ResearcherAlternateEmail {

    // The XML name email_address differs from the field name. required = true only shapes the
    // mapping; the setter accepts null and nothing here checks it.
    @XmlElement(name = "email_address", required = true)
    protected String emailAddress;

    /**
     * Obtient la valeur de la propriété emailAddress.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Définit la valeur de la propriété emailAddress.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmailAddress(String value) {
        this.emailAddress = value;
    }

}
