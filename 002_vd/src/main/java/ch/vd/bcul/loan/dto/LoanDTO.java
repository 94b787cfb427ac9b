package ch.vd.bcul.loan.dto;

/**
 * One loan as the tasks pass it around: read from an xlsx (userId, loanId) or from a row of the
 * analytics report (userId, loanDate, dueDate as yyyy-MM-dd, loanId).
 */
public class LoanDTO {

	private String userId;

	private String loanId;

	private String dueDate;

	private String loanDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoanId() {
		return loanId;
	}

	public void setLoanId(String loanId) {
		this.loanId = loanId;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getLoanDate() {
		return loanDate;
	}

	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}
}
