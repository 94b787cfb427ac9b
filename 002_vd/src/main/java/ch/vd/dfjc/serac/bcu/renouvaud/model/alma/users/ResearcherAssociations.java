package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour researcher_associations complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "researcher_associations", propOrder = {
    "researcherAssociation"
})
public class ResearcherAssociations {

    // Each item is written as a repeated researcher_association element directly inside
    // researcher_associations, with no wrapper per item.
    @XmlElement(name = "researcher_association")
    protected List<ResearcherAssociation> researcherAssociation;

    /**
     * Gets the value of the researcherAssociation property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the researcherAssociation property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResearcherAssociation().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ResearcherAssociation }
     * 
     * 
     */
    public List<ResearcherAssociation> getResearcherAssociation() {
        // The field remains null after unmarshalling input with no researcher_association
        // elements. It is created here on first access, so callers always receive a list, possibly
        // empty.
        if (researcherAssociation == null) {
            researcherAssociation = new ArrayList<ResearcherAssociation>();
        }
        return this.researcherAssociation;
    }

}
