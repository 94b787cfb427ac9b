/*
 * Binds the researcher_previous_external_organization_affiliations wrapper to a list of its
 * researcher_previous_external_organization_affiliation children. It reuses the
 * ResearcherOrganizationAffiliation element type, so only the wrapper and child element names set
 * this wrapper apart from the other affiliation wrappers.
 */
package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "researcher_previous_external_organization_affiliations", propOrder = "researcherPreviousExternalOrganizationAffiliation" )
public class ResearcherPreviousExternalOrganizationAffiliations {

	@XmlElement(name="researcher_previous_external_organization_affiliation")
	protected List<ResearcherOrganizationAffiliation> researcherPreviousExternalOrganizationAffiliation;

	// The list is created lazily, so callers never get null. They change the entries through the
	// returned live list, since there is no setter.
	public List<ResearcherOrganizationAffiliation> getResearcherPreviousExternalOrganizationAffiliation() {
		if (researcherPreviousExternalOrganizationAffiliation == null) {
			researcherPreviousExternalOrganizationAffiliation = new ArrayList<ResearcherOrganizationAffiliation>();
		}
		return this.researcherPreviousExternalOrganizationAffiliation;
	}

}
