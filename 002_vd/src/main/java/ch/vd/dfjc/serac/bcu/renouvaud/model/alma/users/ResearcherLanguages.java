/*
 * Binds the researcher_languages wrapper to a list of researcher_language entries. Each entry is a
 * nested type that maps the element text and its desc attribute separately, so one entry keeps
 * both the language value and its description.
 */
package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "researcher_languages", propOrder = "researcherLanguage" )
public class ResearcherLanguages {

	@XmlElement(name="researcher_language")
	protected List<ResearcherLanguage> researcherLanguage;

	// The list is created on first call and returned live, so adding to it adds
	// researcher_language elements.
	public List<ResearcherLanguage> getResearcherLanguage() {
		if (researcherLanguage == null) {
			researcherLanguage = new ArrayList<ResearcherLanguage>();
		}
		return researcherLanguage;
	}

	@XmlAccessorType (XmlAccessType.FIELD)
	@XmlType (name = "", propOrder = { "value" })
	public static class ResearcherLanguage {
		@XmlValue
		protected String value;
		@XmlAttribute(name = "desc")
		protected String desc;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String value) {
			this.desc = value;
		}
	}
}
