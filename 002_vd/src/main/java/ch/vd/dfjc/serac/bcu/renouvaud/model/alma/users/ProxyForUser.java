/*
 * Binds one proxy_for_user XML element through JAXB field access, so JAXB reads and writes the
 * fields directly and bypasses the accessors. The primary_id and full_name values are child
 * elements, emitted in that propOrder, while link is carried as an attribute.
 */
package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "proxy_for_user", propOrder = {
    "primaryId",
    "fullName"
})
public class ProxyForUser {

    @XmlElement(name = "primary_id")
    protected String primaryId;
    @XmlElement(name = "full_name")
    protected String fullName;
    // Attributes are not listed in propOrder. When link is null, marshalling leaves the attribute
    // out of the element.
    @XmlAttribute(name = "link")
    protected String link;

    public String getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(String value) {
        this.primaryId = value;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String value) {
        this.fullName = value;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String value) {
        this.link = value;
    }
}
