/*
 * Binds the rs_libraries wrapper to a list of rs_library elements, each mapped to RsLibrary.
 */
package ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType (name = "rs_libraries", propOrder = "rsLibrary" )
public class RsLibraries {

	@XmlElement(name="rs_library")
	protected List<RsLibrary> rsLibrary;

	// The list is created lazily and returned live, so this never returns null.
	public List<RsLibrary> getRsLibrary() {
		if (rsLibrary == null) {
			rsLibrary = new ArrayList<RsLibrary>();
		}
		return this.rsLibrary;
	}

}
