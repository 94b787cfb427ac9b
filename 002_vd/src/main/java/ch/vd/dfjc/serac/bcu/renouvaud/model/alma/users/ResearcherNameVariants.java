/*
 * Binds the researcher_name_variants XML wrapper to a single list holding each
 * researcher_name_variant child, which JAXB reads and writes through the field.
 */
package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "researcher_name_variants", propOrder = "researcherNameVariant" )
public class ResearcherNameVariants {

	@XmlElement(name="researcher_name_variant")
	protected List<ResearcherNameVariant> researcherNameVariant;

	// The list is created lazily, so this never returns null. Callers change the entries on the
	// returned live list because no setter exists.
	public List<ResearcherNameVariant> getResearcherNameVariant() {
		if (researcherNameVariant == null) {
			researcherNameVariant = new ArrayList<ResearcherNameVariant>();
		}
		return this.researcherNameVariant;
	}

}
