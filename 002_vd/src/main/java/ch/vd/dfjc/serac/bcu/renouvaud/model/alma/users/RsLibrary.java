/*
 * Binds one rs_library element whose only content is a code child carrying text and a desc
 * attribute. The empty propOrder leaves the order of child elements unspecified.
 */
package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "rs_library", propOrder = {})
public class RsLibrary {

	// The field has no annotation, so with field access JAXB maps it to a child element named code
	// by default. It stays null when that element is absent.
	protected Code code;

	public Code getCode() {
		return code;
	}

	public void setCode(Code value) {
		this.code = value;
	}

	@XmlAccessorType (XmlAccessType.FIELD)
	@XmlType (name = "", propOrder = { "value" })
	public static class Code {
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
