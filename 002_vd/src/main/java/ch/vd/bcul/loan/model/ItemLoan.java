package ch.vd.bcul.loan.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A loan as the API sends it (&lt;item_loan&gt;). With no root annotation JAXB.marshal names the
 * root itemLoan, which the callers rename to item_loan before the PUT; the element names are the
 * API's.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "loanId", "userId", "loanDate", "dueDate" })
public class ItemLoan {

	@XmlElement(name = "loan_id")
	private String loanId;

	@XmlElement(name = "user_id")
	private String userId;

	@XmlElement(name = "loan_date")
	private String loanDate;

	@XmlElement(name = "due_date")
	private XMLGregorianCalendar dueDate;

	public void setDueDate(XMLGregorianCalendar dueDate) {
		this.dueDate = dueDate;
	}
}
