/*
 * Runs the loan program in its own JVM on a generated spreadsheet, then checks the console output,
 * the due dates the local API server holds afterwards and the error report. The sheet holds a
 * known loan, an unknown one and a loan id stored as a number, so the report should list only the
 * unknown one.
 */
package ch.vd.bcul.loan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoanMainTest {

	/**
	 * The child JVM reuses this JVM's java binary and class path and gets the vd.api property the
	 * server set. Stderr is merged into stdout and read to the end before waitFor, so a full pipe
	 * cannot stall the child. A non-zero exit fails the test and shows the output.
	 */
	private static String run(Path dir, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dvd.api=" + System.getProperty("vd.api", ""),
				LoanMain.class.getName()));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), out);
		return out;
	}

	@Test
	void setsTheDateOnKnownLoansAndReportsOnlyTheFailures(@TempDir Path dir) throws Exception {
		try (VdApi api = new VdApi()) {
			VdApi.writeXlsx(dir.resolve("loans.xlsx"), new Object[] {"userId", "LoanId"},
					new Object[] {"mmuller", "1001"}, new Object[] {"mmuller", "9999"}, new Object[] {"lrochat", 1003d});
			String out = run(dir, "loans.xlsx", VdApi.KEY, "2027-03-01");
			assertTrue(out.contains("It is done"), out);
			assertEquals("2027-03-01T00:00:00", api.dueDate("mmuller", "1001"));
			assertEquals("2027-03-01T00:00:00", api.dueDate("lrochat", "1003"));
			assertEquals(List.of(List.of("userId", "LoanId", "Error"),
					List.of("mmuller", "9999", "UserId or LoanId Parameter values are invalid")),
					VdApi.takeReport(dir, "Report-"));
		}
	}

	@Test
	void wrongArgumentsPrintTheUsage(@TempDir Path dir) throws Exception {
		assertEquals("Add xls input File, apikey and dueDate", run(dir, "loans.xlsx", VdApi.KEY).trim());
	}
}
