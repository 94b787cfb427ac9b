package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour researcher_engagement_types complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "researcher_engagement_types", propOrder = {
    "researcherEngagementType"
})
public class ResearcherEngagementTypes {

    // Each item is written as a repeated researcher_engagement_type element directly inside
    // researcher_engagement_types, with no wrapper per item.
    @XmlElement(name = "researcher_engagement_type")
    protected List<ResearcherEngagementType> researcherEngagementType;

    /**
     * Gets the value of the researcherEngagementType property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the researcherEngagementType property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResearcherEngagementType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ResearcherEngagementType }
     * 
     * 
     */
    public List<ResearcherEngagementType> getResearcherEngagementType() {
        // The field stays null after unmarshalling input with no researcher_engagement_type
        // elements. It is created here on first access, so callers always receive a list, possibly
        // empty.
        if (researcherEngagementType == null) {
            researcherEngagementType = new ArrayList<ResearcherEngagementType>();
        }
        return this.researcherEngagementType;
    }

}
