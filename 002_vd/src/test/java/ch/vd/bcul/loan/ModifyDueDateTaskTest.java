package ch.vd.bcul.loan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.vd.bcul.loan.dto.LoanDTO;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModifyDueDateTaskTest {

	private static LoanDTO loan(String userId, String loanId) {
		LoanDTO loan = new LoanDTO();
		loan.setUserId(userId);
		loan.setLoanId(loanId);
		loan.setDueDate("2027-01-15");
		loan.setLoanDate("2026-11-15");
		return loan;
	}

	@Test
	void eachSliceGetsItsDateAndItsReport() throws Exception {
		Fx.start();
		try (VdApi api = new VdApi()) {
			List<LoanDTO> loans = List.of(loan("mmuller", "1001"), loan("mmuller", "1002"), loan("lrochat", "1003"),
					loan("amartin", "9999"), loan("amartin", "1005"));
			ModifyDueDateTask first = new ModifyDueDateTask(loans.subList(0, 2), VdApi.KEY, "2027-02-01", "01-SliceTest");
			ModifyDueDateTask second = new ModifyDueDateTask(loans.subList(2, 5), VdApi.KEY, "2027-02-08", "02-SliceTest");
			Thread thread = new Thread(first);
			thread.start();
			second.run();
			thread.join();
			assertEquals(loans.subList(0, 2), first.get());
			assertEquals(loans.subList(2, 5), second.get());
			assertEquals("2027-02-01T00:00:00", api.dueDate("mmuller", "1002"));
			assertEquals("2027-02-08T00:00:00", api.dueDate("lrochat", "1003"));
			assertEquals("2027-02-08T00:00:00", api.dueDate("amartin", "1005"));
			assertEquals("2027-01-15T23:59:00Z", api.dueDate("lrochat", "1004"));
			assertEquals(List.of(List.of("userId", "LoanId", "newDueDate", "LoanDate", "Error"),
					List.of("mmuller", "1001", "01-02-2027", "2026-11-15", ""),
					List.of("mmuller", "1002", "01-02-2027", "2026-11-15", "")), VdApi.takeReport(Path.of(""), "01-SliceTest-"));
			assertEquals(List.of(List.of("userId", "LoanId", "newDueDate", "LoanDate", "Error"),
					List.of("lrochat", "1003", "08-02-2027", "2026-11-15", ""),
					List.of("amartin", "9999", "08-02-2027", "2026-11-15", "UserId or LoanId Parameter values are invalid"),
					List.of("amartin", "1005", "08-02-2027", "2026-11-15", "")), VdApi.takeReport(Path.of(""), "02-SliceTest-"));
		}
	}
}
