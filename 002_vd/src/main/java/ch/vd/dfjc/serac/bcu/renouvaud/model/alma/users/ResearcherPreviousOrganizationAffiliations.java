/*
 * Binds the researcher_previous_organization_affiliations wrapper to a list of
 * researcher_previous_organization_affiliation children. Each child maps to the shared
 * ResearcherOrganizationAffiliation type, which JAXB accesses through the field.
 */
package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "researcher_previous_organization_affiliations", propOrder = "researcherPreviousOrganizationAffiliation" )
public class ResearcherPreviousOrganizationAffiliations {

	@XmlElement(name="researcher_previous_organization_affiliation")
	protected List<ResearcherOrganizationAffiliation> researcherPreviousOrganizationAffiliation;

	// The list is created on first call, so this never returns null. Entries added to the returned
	// list become child elements of this wrapper.
	public List<ResearcherOrganizationAffiliation> getResearcherPreviousOrganizationAffiliation() {
		if (researcherPreviousOrganizationAffiliation == null) {
			researcherPreviousOrganizationAffiliation = new ArrayList<ResearcherOrganizationAffiliation>();
		}
		return researcherPreviousOrganizationAffiliation;
	}

}
