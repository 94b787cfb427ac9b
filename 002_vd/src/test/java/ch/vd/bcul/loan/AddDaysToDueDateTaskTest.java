/*
 * Runs AddDaysToDueDateTask directly against the API opened by VdApi, with no screen. It checks
 * that the task gives back the very list it got, that the due dates of the two loans the API knows
 * move by three days, and that the report holds a header and one row per loan in list order, the
 * refused loan included.
 */
package ch.vd.bcul.loan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.vd.bcul.loan.dto.LoanDTO;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class AddDaysToDueDateTaskTest {

	private static LoanDTO loan(String userId, String loanId, String dueDate, String loanDate) {
		LoanDTO loan = new LoanDTO();
		loan.setUserId(userId);
		loan.setLoanId(loanId);
		loan.setDueDate(dueDate);
		loan.setLoanDate(loanDate);
		return loan;
	}

	@Test
	void movesTheDueDatesAndReportsEveryLoan() throws Exception {
		Fx.start();
		try (VdApi api = new VdApi()) {
			// Loan 9999 of amartin sits between two good loans; the report row below shows the API
			// refuses it, so one failure must not stop the loans after it.
			List<LoanDTO> loans = List.of(loan("mmuller", "1002", "2027-01-15", "2026-11-16"),
					loan("amartin", "9999", "2027-01-15", "2026-11-20"), loan("lrochat", "1004", "2027-01-15", "2026-11-19"));
			AddDaysToDueDateTask task = new AddDaysToDueDateTask(loans, VdApi.KEY, 3, "AddDaysTest");
			task.run();
			assertSame(loans, task.get());
			// 2027-01-15 plus 3 days gives 2027-01-18, which the API returns with a time part.
			assertEquals("2027-01-18T00:00:00", api.dueDate("mmuller", "1002"));
			assertEquals("2027-01-18T00:00:00", api.dueDate("lrochat", "1004"));
			// The report writes the new date as dd-MM-yyyy, while the API holds it as
			// yyyy-MM-ddTHH:mm:ss. A refused loan keeps its loan date but gets an empty new date
			// and the API's message.
			assertEquals(List.of(List.of("userId", "LoanId", "newDueDate", "LoanDate", "Error"),
					List.of("mmuller", "1002", "18-01-2027", "2026-11-16", ""),
					List.of("amartin", "9999", "", "2026-11-20", "UserId or LoanId Parameter values are invalid"),
					List.of("lrochat", "1004", "18-01-2027", "2026-11-19", "")), VdApi.takeReport(Path.of(""), "AddDaysTest-"));
		}
	}
}
