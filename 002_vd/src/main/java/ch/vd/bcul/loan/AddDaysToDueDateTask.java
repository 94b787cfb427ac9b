/*
 * Moves the due date of each listed loan by a fixed number of days through the Alma users API and
 * records every attempt in an xlsx report. call() builds the header row, then for each loan
 * updates the progress message, fetches the loan record, shifts the base date from dueDate(),
 * sends the record back with PUT and adds one report row. The sheet, the next row index and the
 * last computed date are instance fields shared by call(), updateDuedate() and the row writer, so
 * rows are added strictly in list order. The workbook is saved under the report name plus a
 * timestamp, and the input list is returned as given.
 */
package ch.vd.bcul.loan;

import ch.vd.bcul.loan.dto.LoanDTO;
import ch.vd.bcul.loan.model.ItemLoan;
import ch.vd.bcul.loan.util.AlmaRepositoryObject;

import java.io.FileOutputStream;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javafx.concurrent.Task;

import javax.xml.bind.JAXB;
import javax.xml.datatype.DatatypeFactory;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class AddDaysToDueDateTask extends Task<List<LoanDTO>> {
	/**
	 * Add days to dueDate field of a list of loanDTO
	 * 
	 */
	private List<LoanDTO> listLoanDTO;

	private String apiKey;

	private long days;

	private String nameReport;

	/**
	 * Created by call() before any loan is handled; updateDuedate() writes into it, so it must not
	 * run before call() sets this.
	 */
	private XSSFSheet sheet = null;

	/**
	 * Index of the next free sheet row; the header takes 0, so the first loan goes to row 1 and
	 * each loan that writes a row moves it up by one.
	 */
	private int rowCount = 0;

	/**
	 * Holds the shifted date as dd-MM-yyyy for the row currently being written.
	 */
	private String newDate = "";

	public AddDaysToDueDateTask(List<LoanDTO> listLoanDTO, String apiKey, long days, String nameReport) {
		this.listLoanDTO = listLoanDTO;
		this.apiKey = apiKey;
		this.days = days;
		this.nameReport = nameReport;
	}

	/**
	 * 
	 * Update the due date of every loan and write an xlsx report
	 * 
	 */
	@Override
	protected List<LoanDTO> call() throws Exception {
		rowCount = 0;
		XSSFWorkbook workbook = new XSSFWorkbook();
		sheet = buildHeadExcell(workbook, rowCount++, nameReport);
		int count = listLoanDTO.size();
		for (int k = 0; k < count; k++) {
			copy(listLoanDTO.get(k));
			// Progress is reported after each loan, so with 40 loans it goes 1/40, 2/40 up to
			// 40/40.
			updateDuedate(listLoanDTO.get(k), days);
			updateProgress(k + 1, count);
		}
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		// Dashes keep the time part usable in a file name. A write failure is printed, closes the
		// workbook and fails the task.
		try (FileOutputStream outputStream = new FileOutputStream(nameReport + "-" + dateFormat.format(date) + ".xlsx")) {
			workbook.write(outputStream);
			workbook.close();
			workbook = null;
		} catch (Exception e) {
			e.printStackTrace();
			workbook.close();
			throw e;
		}
		return listLoanDTO;
	}

	private void copy(LoanDTO loanDTO) throws Exception {

		updateMessage("Copying: " + loanDTO.getLoanId());
		// Each loan waits 200 ms here, so 50 loans spend at least 10 seconds in these pauses
		// alone.
		Thread.sleep(200);
	}

	private void updateDuedate(LoanDTO loanDTO, long days) {
		AlmaRepositoryObject aro = new AlmaRepositoryObject();
		// A loan that gets no new date has an empty cell, not the date of the loan before it.
		newDate = "";
		if (loanDTO != null) {
			try {
				ItemLoan itemLoan = aro.getDetailsItemLoan(apiKey, "https://api-eu.hosted.exlibrisgroup.com/almaws/v1/users",
						loanDTO.getUserId().trim(), loanDTO.getLoanId().trim());
				// A loan whose record comes back null gets no row at all.
				if (itemLoan != null) {
					DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The base date must be yyyy-MM-dd; midnight is appended so the shifted value
					// also starts at 00:00.
					Date myDate = formatter.parse(dueDate(loanDTO) + " 00:00:00");
					LocalDateTime localDateTime = myDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
					// Adding to the local date-time counts calendar days, so with days = 14 the
					// result is midnight 14 days later even across a daylight saving change; a
					// negative value moves the date back.
					localDateTime = localDateTime.plusDays(days);
					Date dueDatePlusDays = Date
							.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
					// The pattern has no zone, so the XML calendar is built without a timezone
					// offset.
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					itemLoan.setDueDate(
							DatatypeFactory.newInstance().newXMLGregorianCalendar(format.format(dueDatePlusDays)));
					String pattern = "dd-MM-yyyy";
					DateFormat df = new SimpleDateFormat(pattern);
					newDate = df.format(dueDatePlusDays);
					StringWriter sw = new StringWriter();
					JAXB.marshal(itemLoan, sw);
					// String.replace renames every occurrence of the text, not only the root
					// element tag.
					String xmlModify = sw.toString().replace("itemLoan", "item_loan");

					HashMap<Integer, String> codehttp = aro.saveEntity(
							"https://api-eu.hosted.exlibrisgroup.com/almaws/v1/users", apiKey, "PUT", xmlModify.trim(),
							loanDTO.getUserId(), loanDTO.getLoanId());
					// Only the first key the iterator yields is read as the status: 200 writes an
					// empty error cell, any other code writes the text mapped to it, and a null or
					// empty map writes no row.
					if (codehttp != null) {
						Set<Integer> keys = codehttp.keySet();
						Iterator<Integer> iterator = keys.iterator();
						if (iterator.hasNext()) {
							Integer code = iterator.next();
							if (code != 200) {
								buildRow(sheet, loanDTO, rowCount++, newDate,
										codehttp.get(code));
							} else {
								buildRow(sheet, loanDTO, rowCount++, newDate, "");
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure lands here, including a parse error or a null id; if it happens
				// after the new date was computed, that date still appears in the row.
				buildRow(sheet, loanDTO, rowCount++, newDate,
						"UserId or LoanId Parameter values are invalid");
			}
		}
	}

	/**
	 * The date the days are added to: the loan's own due date here, a fixed date in
	 * ModifyDueDateTask.
	 */
	protected String dueDate(LoanDTO loanDTO) {
		return loanDTO.getDueDate();
	}

	/**
	 * Writes user id, loan id, new due date, loan date and error into columns 0 to 4, matching the
	 * header.
	 */
	private static void buildRow(XSSFSheet sheet, LoanDTO loanDTO, int rowCount, String newDate, String error) {
		Row row1 = sheet.createRow(rowCount);
		Cell cell10 = row1.createCell(0);
		cell10.setCellValue(loanDTO.getUserId());
		Cell cell11 = row1.createCell(1);
		cell11.setCellValue(loanDTO.getLoanId());
		Cell cell12 = row1.createCell(2);
		cell12.setCellValue(newDate);
		Cell cell13 = row1.createCell(3);
		cell13.setCellValue(loanDTO.getLoanDate());
		Cell cell14 = row1.createCell(4);
		cell14.setCellValue(error);

	}

	private static XSSFSheet buildHeadExcell(XSSFWorkbook workbook, int rowCount, String nameReport) {
		XSSFSheet sheet = workbook.createSheet(nameReport);
		Row row0 = sheet.createRow(0);
		// The row index passed in is used as the column here; call() passes 0, so the first header
		// cell is column 0.
		Cell cell00 = row0.createCell(rowCount);
		cell00.setCellValue("userId");
		Cell cell01 = row0.createCell(1);
		cell01.setCellValue("LoanId");
		Cell cell02 = row0.createCell(2);
		cell02.setCellValue("newDueDate");
		Cell cell03 = row0.createCell(3);
		cell03.setCellValue("LoanDate");
		Cell cell04 = row0.createCell(4);
		cell04.setCellValue("Error");
		return sheet;
	}
}
