/*
 * Binds the researcher_external_organization_affiliations XML wrapper to one list that holds each
 * researcher_external_organization_affiliation child. Because access is by field, JAXB reads and
 * writes the list directly.
 */
package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "researcher_external_organization_affiliations", propOrder = "researcherExternalOrganizationAffiliation" )
public class ResearcherExternalOrganizationAffiliations {

	@XmlElement(name="researcher_external_organization_affiliation")
	protected List<ResearcherOrganizationAffiliation> researcherExternalOrganizationAffiliation;

	// The list is created on first call, so this never returns null. With no setter, callers add
	// or remove entries on the returned live list.
	public List<ResearcherOrganizationAffiliation> getResearcherExternalOrganizationAffiliation() {
		if (researcherExternalOrganizationAffiliation == null) {
			researcherExternalOrganizationAffiliation = new ArrayList<ResearcherOrganizationAffiliation>();
		}
		return researcherExternalOrganizationAffiliation;
	}

}
