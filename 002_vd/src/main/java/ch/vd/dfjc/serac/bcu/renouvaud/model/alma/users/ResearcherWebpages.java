/*
 * Binds the researcher_webpages XML wrapper to one list holding each researcher_webpage child,
 * which JAXB reads and writes through the field.
 */
package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "researcher_webpages", propOrder = "researcherWebpage" )
public class ResearcherWebpages {

	@XmlElement(name="researcher_webpage")
	protected List<ResearcherWebpage> researcherWebpage;

	// The list is created on first call, so the result is never null. Edits to the returned live
	// list change this object directly.
	public List<ResearcherWebpage> getResearcherWebpage() {
		if (researcherWebpage == null) {
			researcherWebpage = new ArrayList<ResearcherWebpage>();
		}
		return researcherWebpage;
	}

}
