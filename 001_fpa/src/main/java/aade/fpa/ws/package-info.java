/**
 * Qualifies every element of these records with the service namespace.
 */
@XmlSchema(namespace = "http://ws.fpa.aade/", elementFormDefault = XmlNsForm.QUALIFIED)
package aade.fpa.ws;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
