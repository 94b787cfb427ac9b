package ch.vd.bcul.loan.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The libraries list as the API sends it: &lt;libraries&gt; with one &lt;library&gt; each.
 */
@XmlRootElement(name = "libraries")
@XmlAccessorType(XmlAccessType.FIELD)
public class Libraries {

	@XmlElement(name = "library")
	private List<Library> library;

	public List<Library> getLibrary() {
		return library;
	}
}
