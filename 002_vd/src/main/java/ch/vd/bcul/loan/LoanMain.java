/*
 * Command-line program that sets the due date of every loan listed in an Excel file to one given
 * date through the Alma users API. It reads the loans from args[0], then for each one fetches the
 * loan record with key args[1], replaces its due date with args[2] at midnight and sends it back
 * with PUT. Only failures are written to a sheet named Report, saved as Report plus a timestamp in
 * the working directory; loans updated with status 200 leave no row.
 */
package ch.vd.bcul.loan;

import ch.vd.bcul.loan.dto.LoanDTO;
import ch.vd.bcul.loan.model.ItemLoan;
import ch.vd.bcul.loan.util.AlmaRepositoryObject;
import ch.vd.bcul.loan.util.ReadExcelFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXB;
import javax.xml.datatype.DatatypeFactory;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class LoanMain {
	public static void main(String[] args) {
		// Exactly three arguments are needed: input file, API key and new due date; otherwise the
		// usage line is printed and the program exits with status 0.
		if (args.length != 3) {
			System.out.println("Add xls input File, apikey and dueDate");
			System.exit(0);
		}

		AlmaRepositoryObject aro = new AlmaRepositoryObject();
		ItemLoan itemLoan = null;
		ReadExcelFile rf = new ReadExcelFile();
		File initialFile = new File(args[0]);
		InputStream targetStream = null;
		try {
			targetStream = new FileInputStream(initialFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}
		List<LoanDTO> listLoanDTO = null;
		try {
			// Any read failure exits with status 1 before a report is created.
			listLoanDTO = rf.getLoanDTO(targetStream);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.out.println(listLoanDTO.size());
		int rowCount = 0;
		XSSFWorkbook workbook = new XSSFWorkbook();
		XSSFSheet sheet = buildHeadExcell(workbook, rowCount++);
		String oldValue = "";
		for (LoanDTO loanDTO : listLoanDTO) {
			if (loanDTO != null) {
				try {
					itemLoan = aro.getDetailsItemLoan(args[1],
							"https://api-eu.hosted.exlibrisgroup.com/almaws/v1/users", loanDTO.getUserId().trim(),
							loanDTO.getLoanId().trim());

					if (itemLoan != null) {
						DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// The same date, expected as yyyy-MM-dd, is used for every loan; a parse
						// failure is caught below and reported under the invalid-parameter
						// message.
						Date myDate = formatter.parse(args[2] + " 00:00:00");
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						itemLoan.setDueDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(format.format(myDate)));
						StringWriter sw = new StringWriter();
						JAXB.marshal(itemLoan, sw);
						String xmlModify = sw.toString().replace("itemLoan", "item_loan");

						HashMap<Integer, String> codehttp = aro.saveEntity(
								"https://api-eu.hosted.exlibrisgroup.com/almaws/v1/users", args[1], "PUT",
								xmlModify.trim(), loanDTO.getUserId(), loanDTO.getLoanId());
						// Only a first status other than 200 writes a row; a 200, a null map or an
						// empty map writes nothing.
						if (codehttp != null) {
							Set<Integer> keys = codehttp.keySet();
							Iterator<Integer> iterator = keys.iterator();
							if (iterator.hasNext()) {
								Integer code = iterator.next();
								if (code != 200) {
									buildRow(sheet, loanDTO, rowCount++, oldValue, codehttp.get(code));
								}
							}
						}
					}

				} catch (Exception e) {
					// A failure for one loan is recorded and the loop goes on with the next one.
					buildRow(sheet, loanDTO, rowCount++, oldValue, "UserId or LoanId Parameter values are invalid");
				}

			}
		}

		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		// The sheet and file name are fixed as Report. A write failure is printed and ends the
		// program with status 1.
		try (FileOutputStream outputStream = new FileOutputStream("Report-" + dateFormat.format(date) + ".xlsx")) {
			workbook.write(outputStream);
			workbook.close();
			workbook = null;
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.out.println("It is done");
	}

	/**
	 * Writes user id, loan id and error into columns 0 to 2, matching the header.
	 */
	private static void buildRow(XSSFSheet sheet, LoanDTO loanDTO, int rowCount, String oldValue, String error) {
		Row row1 = sheet.createRow(rowCount);
		Cell cell10 = row1.createCell(0);
		cell10.setCellValue(loanDTO.getUserId());
		Cell cell11 = row1.createCell(1);
		cell11.setCellValue(loanDTO.getLoanId());
		Cell cell12 = row1.createCell(2);
		cell12.setCellValue(error);

	}

	private static XSSFSheet buildHeadExcell(XSSFWorkbook workbook, int rowCount) {
		XSSFSheet sheet = workbook.createSheet("Report");
		Row row0 = sheet.createRow(0);
		// The row index passed in is used as the column here; main passes 0, so userId lands in
		// column 0.
		Cell cell00 = row0.createCell(rowCount);
		cell00.setCellValue("userId");
		Cell cell01 = row0.createCell(1);
		cell01.setCellValue("LoanId");
		Cell cell02 = row0.createCell(2);
		cell02.setCellValue("Error");
		return sheet;
	}
}
