/*
 * Starts a local HTTP server on a free port with its bundled data and points the vd.api property
 * at it, so code in this JVM reaches it, as do child JVMs given that property. Closing the object
 * stops the server. Static helpers write rows into a spreadsheet for the program to read, and read
 * back, then delete, the single report the program writes.
 */
package ch.vd.bcul.loan;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import vdapi.LibraryApiStandIn;

/**
 * The API stand-in for a test (on a free port, with its bundled data; vd.api points at it) and
 * xlsx helpers.
 */
public final class VdApi implements AutoCloseable {

	public static final String KEY = "ELP-SANDBOX-KEY";

	public static final String USERS = "https://api-eu.example.org/almaws/v1/users";

	final HttpServer server;

	final String base;

	public VdApi() throws Exception {
		// Port 0 lets the system pick a free port; the port actually bound is read back from the
		// server address to build base.
		server = LibraryApiStandIn.start(0, LibraryApiStandIn.bundledData(), 1000);
		base = "http://localhost:" + server.getAddress().getPort();
		System.setProperty("vd.api", base);
	}

	/**
	 * Fetches one loan as XML and returns the text of its first due_date element, or null when
	 * there is none; an HTTP error status makes openStream throw an IOException.
	 */
	String dueDate(String userId, String loanId) throws Exception {
		try (InputStream in = new URL(base + "/almaws/v1/users/" + userId + "/loans/" + loanId + "?apikey=" + KEY)
				.openStream()) {
			Matcher m = Pattern.compile("<due_date>(.*)</due_date>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			return m.find() ? m.group(1) : null;
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Writes rows of text cells; a Double becomes a numeric cell. */
	static void writeXlsx(Path file, Object[]... rows) throws Exception {
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
			XSSFSheet sheet = workbook.createSheet("Loans");
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					// Only a Double becomes a numeric cell; any other value is cast to String, so
					// an Integer, for example, fails with ClassCastException.
					if (rows[r][c] instanceof Double) {
						row.createCell(c).setCellValue((Double) rows[r][c]);
					} else {
						row.createCell(c).setCellValue((String) rows[r][c]);
					}
				}
			}
			workbook.write(out);
		}
	}

	/** The only file of dir whose name starts with prefix, read row by row as text; it is deleted. */
	static List<List<String>> takeReport(Path dir, String prefix) throws Exception {
		List<Path> files;
		try (var list = Files.list(dir)) {
			files = list.filter(f -> f.getFileName().toString().startsWith(prefix)).toList();
		}
		// No matching file, or more than one, fails the test with the list of what was found.
		if (files.size() != 1) {
			throw new AssertionError("reports " + prefix + "*: " + files);
		}
		List<List<String>> rows = new ArrayList<>();
		try (XSSFWorkbook workbook = new XSSFWorkbook(Files.newInputStream(files.get(0)))) {
			DataFormatter formatter = new DataFormatter();
			for (Row row : workbook.getSheetAt(0)) {
				List<String> cells = new ArrayList<>();
				row.forEach(cell -> cells.add(formatter.formatCellValue(cell)));
				rows.add(cells);
			}
		}
		Files.delete(files.get(0));
		return rows;
	}
}
