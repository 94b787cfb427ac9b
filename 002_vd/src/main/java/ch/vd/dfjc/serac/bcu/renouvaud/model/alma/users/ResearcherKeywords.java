/*
 * Binds the researcher_keywords XML wrapper to one list holding each researcher_keyword child,
 * which JAXB accesses through the field.
 */
package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "researcher_keywords", propOrder = "researcherKeyword" )
public class ResearcherKeywords {

	@XmlElement(name="researcher_keyword")
	protected List<ResearcherKeyword> researcherKeyword;

	// The list is created on first call and returned live, so callers never see null and change
	// the entries in place, since there is no setter.
	public List<ResearcherKeyword> getResearcherKeyword() {
		if (researcherKeyword == null) {
			researcherKeyword = new ArrayList<ResearcherKeyword>();
		}
		return researcherKeyword;
	}

}
