package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for proxy_for_users complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "proxy_for_users", propOrder = {
    "proxyForUser"
})
public class ProxyForUsers {

    // Each item is written as its own proxy_for_user element directly inside proxy_for_users, with
    // no further wrapper.
    @XmlElement(name = "proxy_for_user")
    protected List<ProxyForUser> proxyForUser;

    /**
     * Gets the value of the proxyForUser property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the proxyForUser property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProxyForUser().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ProxyForUser }
     * 
     * 
     */
    public List<ProxyForUser> getProxyForUser() {
        // The field stays null until this first call, even after unmarshalling. Callers therefore
        // always get a list, and an empty one writes no proxy_for_user elements.
        if (proxyForUser == null) {
            proxyForUser = new ArrayList<ProxyForUser>();
        }
        return this.proxyForUser;
    }
}
