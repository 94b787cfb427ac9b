package ch.vd.bcul.loan.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A library of the libraries list (conf/libraries): its code and name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Library {

	@XmlElement(name = "code")
	private String code;

	@XmlElement(name = "name")
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
