package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour contact_info complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contact_info", propOrder = {
    "addresses",
    "emails",
    "phones"
})
public class ContactInfo {

    // With field access and no @XmlElement, each field maps to an element named after it and is
    // written in propOrder sequence. Renaming a field without updating propOrder stops the JAXB
    // context from building. A null field is left out of the output.
    protected Addresses addresses;
    protected Emails emails;
    protected Phones phones;

    /**
     * Obtient la valeur de la propriété addresses.
     * 
     * @return
     *     possible object is
     *     {@link Addresses }
     *     
     */
    public Addresses getAddresses() {
        return addresses;
    }

    /**
     * Définit la valeur de la propriété addresses.
     * 
     * @param value
     *     allowed object is
     *     {@link Addresses }
     *     
     */
    public void setAddresses(Addresses value) {
        this.addresses = value;
    }

    /**
     * Obtient la valeur de la propriété emails.
     * 
     * @return
     *     possible object is
     *     {@link Emails }
     *     
     */
    public Emails getEmails() {
        return emails;
    }

    /**
     * Définit la valeur de la propriété emails.
     * 
     * @param value
     *     allowed object is
     *     {@link Emails }
     *     
     */
    public void setEmails(Emails value) {
        this.emails = value;
    }

    /**
     * Obtient la valeur de la propriété phones.
     * 
     * @return
     *     possible object is
     *     {@link Phones }
     *     
     */
    public Phones getPhones() {
        return phones;
    }

    /**
     * Définit la valeur de la propriété phones.
     * 
     * @param value
     *     allowed object is
     *     {@link Phones }
     *     
     */
    public void setPhones(Phones value) {
        this.phones = value;
    }

}
