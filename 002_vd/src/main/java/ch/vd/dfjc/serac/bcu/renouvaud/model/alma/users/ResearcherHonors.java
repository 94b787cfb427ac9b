/*
 * Binds the researcher_honors XML wrapper to a single list of its repeated researcher_honor
 * children, which JAXB reads and writes through the field.
 */
package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "researcher_honors", propOrder = "researcherHonor" )
public class ResearcherHonors {

	@XmlElement(name="researcher_honor")
	protected List<ResearcherHonor> researcherHonor;

	// The list is created lazily, so the result is never null and edits made to it change this
	// object directly.
	public List<ResearcherHonor> getResearcherHonor() {
		if (researcherHonor == null) {
			researcherHonor = new ArrayList<ResearcherHonor>();
		}
		return researcherHonor;
	}

}
