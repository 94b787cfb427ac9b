package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour researcher_alternate_emails complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "researcher_alternate_emails", propOrder = {
    "researcherAlternateEmail"
})
public class ResearcherAlternateEmails {

    // Each item is written as its own researcher_alternate_email element directly inside
    // researcher_alternate_emails, with no wrapper per item.
    @XmlElement(name = "researcher_alternate_email")
    protected List<ResearcherAlternateEmail> researcherAlternateEmail;

    /**
     * Gets the value of the researcherAlternateEmail property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the researcherAlternateEmail property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResearcherAlternateEmail().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ResearcherAlternateEmail }
     * 
     * 
     */
    public List<ResearcherAlternateEmail> getResearcherAlternateEmail() {
        // The list is created on first access, so it is never null for callers. Input with no
        // researcher_alternate_email elements leaves the field null until then, and an empty list
        // writes nothing.
        if (researcherAlternateEmail == null) {
            researcherAlternateEmail = new ArrayList<ResearcherAlternateEmail>();
        }
        return this.researcherAlternateEmail;
    }

}
