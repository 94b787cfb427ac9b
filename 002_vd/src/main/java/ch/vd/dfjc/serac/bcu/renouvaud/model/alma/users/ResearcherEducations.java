package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour researcher_educations complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "researcher_educations", propOrder = {
    "researcherEducation"
})
public class ResearcherEducations {

    // Each item is written as its own researcher_education element directly inside
    // researcher_educations, with no wrapper per item.
    @XmlElement(name = "researcher_education")
    protected List<ResearcherEducation> researcherEducation;

    /**
     * Gets the value of the researcherEducation property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the researcherEducation property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResearcherEducation().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ResearcherEducation }
     * 
     * 
     */
    public List<ResearcherEducation> getResearcherEducation() {
        // The list is created on first access, so callers never get null. Input with no
        // researcher_education elements leaves the field null until then, and an empty list writes
        // nothing.
        if (researcherEducation == null) {
            researcherEducation = new ArrayList<ResearcherEducation>();
        }
        return this.researcherEducation;
    }

}
