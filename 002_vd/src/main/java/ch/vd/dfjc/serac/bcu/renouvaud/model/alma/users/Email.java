package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Classe Java pour email complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "email", propOrder = {

})
public class Email {

    // The empty propOrder leaves element order unspecified, so email_address, description and
    // email_types may appear in any order. required = true only shapes the XML mapping; the setter
    // still accepts null.
    @XmlElement(name = "email_address", required = true)
    protected String emailAddress;
    // With no @XmlElement, this maps to an element named after the field, description.
    protected String description;
    @XmlElement(name = "email_types", required = true)
    protected EmailTypes emailTypes;
    // A null preferred means the attribute is absent from the XML.
    @XmlAttribute(name = "preferred")
    protected Boolean preferred;
    // segment_type is an XML attribute, so it has no entry in propOrder.
    @XmlAttribute(name = "segment_type")
    protected String segmentType;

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

    /**
     * Obtient la valeur de la propriété description.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Définit la valeur de la propriété description.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Obtient la valeur de la propriété emailTypes.
     * 
     * @return
     *     possible object is
     *     {@link EmailTypes }
     *     
     */
    public EmailTypes getEmailTypes() {
        return emailTypes;
    }

    /**
     * Définit la valeur de la propriété emailTypes.
     * 
     * @param value
     *     allowed object is
     *     {@link EmailTypes }
     *     
     */
    public void setEmailTypes(EmailTypes value) {
        this.emailTypes = value;
    }

    /**
     * Obtient la valeur de la propriété preferred.
     * Si {@code preferred} est {@code null}, renvoie {@code false}
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isPreferred() {
        // Absent and explicit false both read as false here, so this getter cannot tell them
        // apart; only the field keeps the difference.
        if (preferred == null) {
            return false;
        } else {
            return preferred;
        }
    }

    /**
     * Définit la valeur de la propriété preferred.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPreferred(Boolean value) {
        this.preferred = value;
    }

    /**
     * Obtient la valeur de la propriété segmentType.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSegmentType() {
        return segmentType;
    }

    /**
     * Définit la valeur de la propriété segmentType.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSegmentType(String value) {
        this.segmentType = value;
    }


    /**
     * <p>Classe Java pour anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "emailType"
    })
    public static class EmailTypes {

        // Each entry is written as a repeated email_type element directly inside email_types.
        @XmlElement(name = "email_type")
        protected List<EmailType> emailType;

        /**
         * Gets the value of the emailType property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the emailType property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getEmailType().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link EmailType }
         * 
         * 
         */
        public List<EmailType> getEmailType() {
            // The list is created on the first call, so this never returns null; an empty list
            // writes no email_type elements.
            if (emailType == null) {
                emailType = new ArrayList<>();
            }
            return this.emailType;
        }


        /**
         * <p>Classe Java pour anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class EmailType {

            // value is the text content of email_type and desc is its attribute. A class with
            // @XmlValue may hold only attributes besides it, so adding an element field would stop
            // the JAXB context from building.
            @XmlValue
            protected String value;
            @XmlAttribute(name = "desc")
            protected String desc;

            /**
             * Obtient la valeur de la propriété value.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getValue() {
                return value;
            }

            /**
             * Définit la valeur de la propriété value.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Obtient la valeur de la propriété desc.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDesc() {
                return desc;
            }

            /**
             * Définit la valeur de la propriété desc.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDesc(String value) {
                this.desc = value;
            }

        }

    }

}
