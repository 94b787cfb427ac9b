/*
 * Builds a workbook in memory and checks what the reader keeps. It skips the header row, a row
 * whose only cell is empty, and the missing row 3. It trims the user id and renders a 14-digit
 * numeric loan id with all its digits.
 */
package ch.vd.bcul.loan.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.vd.bcul.loan.dto.LoanDTO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ReadExcelFileTest {

	@Test
	void skipsHeaderAndBlankRowsAndKeepsEveryDigit() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			XSSFSheet sheet = workbook.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("userId");
			Row row = sheet.createRow(1);
			row.createCell(0).setCellValue(" mmuller ");
			row.createCell(1).setCellValue("1001");
			sheet.createRow(2).createCell(0).setCellValue("");
			row = sheet.createRow(4);
			row.createCell(0).setCellValue("lrochat");
			// Double.toString would print this value as 1.2345678901234E13, which the assertion
			// rules out.
			row.createCell(1).setCellValue(12345678901234d);
			workbook.write(out);
		}
		String loans = new ReadExcelFile().getLoanDTO(new ByteArrayInputStream(out.toByteArray())).stream()
				.map(l -> l.getUserId() + "/" + l.getLoanId()).collect(Collectors.joining(" "));
		assertEquals("mmuller/1001 lrochat/12345678901234", loans);
	}
}
