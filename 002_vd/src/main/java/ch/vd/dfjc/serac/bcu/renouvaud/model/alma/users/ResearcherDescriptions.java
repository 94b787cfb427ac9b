package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour researcher_descriptions complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "researcher_descriptions", propOrder = {
    "researcherDescription"
})
public class ResearcherDescriptions {

    // Each item is written as a repeated researcher_description element directly inside
    // researcher_descriptions, with no wrapper per item.
    @XmlElement(name = "researcher_description")
    protected List<ResearcherDescription> researcherDescription;

    /**
     * Gets the value of the researcherDescription property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the researcherDescription property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResearcherDescription().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ResearcherDescription }
     * 
     * 
     */
    public List<ResearcherDescription> getResearcherDescription() {
        // The field stays null after unmarshalling input that has no researcher_description
        // elements. It is created here on first access, so callers always get a list, possibly
        // empty.
        if (researcherDescription == null) {
            researcherDescription = new ArrayList<ResearcherDescription>();
        }
        return this.researcherDescription;
    }

}
