/*
 * Binds the researcher_research_topics wrapper to a list of researcher_research_topic entries.
 * Each entry is a nested type that keeps the element text as its value and the desc attribute as
 * its description, so a topic code and its label travel together.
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
@XmlType (name = "researcher_research_topics", propOrder = "researcherResearchTopic" )
public class ResearcherResearchTopics {

	@XmlElement(name="researcher_research_topic")
	protected List<ResearcherResearchTopic> researcherResearchTopic;

	// The list is created lazily and returned live, so callers never see null and add or remove
	// topics in place.
	public List<ResearcherResearchTopic> getResearcherResearchTopic() {
		if (researcherResearchTopic == null) {
			researcherResearchTopic =  new ArrayList<ResearcherResearchTopic>();
		}
		return researcherResearchTopic;
	}

	@XmlAccessorType (XmlAccessType.FIELD)
	@XmlType (name = "", propOrder = { "value" })
	public static class ResearcherResearchTopic {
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
