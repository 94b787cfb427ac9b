package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The user record of the users API, with only the names the apps show. Other elements of the
 * record are skipped when it is read.
 */
@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "user", propOrder = {
	"firstName",
	"lastName"
})
public class User {

	@XmlElement(name = "first_name")
	protected String firstName;
	@XmlElement(name = "last_name")
	protected String lastName;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String value) {
		this.firstName = value;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String value) {
		this.lastName = value;
	}
}
