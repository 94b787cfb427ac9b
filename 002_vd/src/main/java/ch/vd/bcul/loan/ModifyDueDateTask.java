package ch.vd.bcul.loan;

import ch.vd.bcul.loan.dto.LoanDTO;

import java.util.List;

/**
 * Sets one given due date (yyyy-MM-dd) on every loan of the list: the work of
 * AddDaysToDueDateTask (read, PUT, one report row per loan, progress) with no days added.
 */
public class ModifyDueDateTask extends AddDaysToDueDateTask {

	private String newDueDate;

	public ModifyDueDateTask(List<LoanDTO> listLoanDTO, String apiKey, String newDueDate, String nameReport) {
		super(listLoanDTO, apiKey, 0, nameReport);
		this.newDueDate = newDueDate;
	}

	@Override
	protected String dueDate(LoanDTO loanDTO) {
		return newDueDate;
	}
}
