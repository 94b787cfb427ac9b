/*
 * Binds the researcher_organization_affiliations wrapper to a list of
 * researcher_organization_affiliation children. Its element type is
 * ResearcherOrganizationAffiliation, the same type used by the external and previous affiliation
 * wrappers, which differ only in their XML names.
 */
package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "researcher_organization_affiliations", propOrder = "researcherOrganizationAffiliation" )
public class ResearcherOrganizationAffiliations {

	@XmlElement(name="researcher_organization_affiliation")
	protected List<ResearcherOrganizationAffiliation> researcherOrganizationAffiliation;

	// The list is created on first call and returned live, so the result is never null and edits
	// go straight into this object.
	public List<ResearcherOrganizationAffiliation> getResearcherOrganizationAffiliation() {
		if(researcherOrganizationAffiliation==null) {
			researcherOrganizationAffiliation=new ArrayList<ResearcherOrganizationAffiliation>();
		}
		return researcherOrganizationAffiliation;
	}

}
