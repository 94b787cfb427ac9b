package ch.vd.bcul.loan.util;

import ch.vd.bcul.loan.dto.LoanDTO;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads the loans to change from the first sheet of an xlsx: row 0 is the header (userId, LoanId,
 * as in the reports), then one loan a row with the userId in column 0 and the loanId in column 1.
 * A whole number in a numeric cell is taken with all its digits (a long loan id does not turn into
 * 1.23457E+15 as Excel's General format would show it). Blank rows are skipped.
 */
public class ReadExcelFile {

	public List<LoanDTO> getLoanDTO(InputStream inputStream) throws Exception {
		List<LoanDTO> listLoanDTO = new ArrayList<>();
		DataFormatter formatter = new DataFormatter();
		try (XSSFWorkbook workbook = new XSSFWorkbook(inputStream)) {
			Sheet sheet = workbook.getSheetAt(0);
			for (Row row : sheet) {
				if (row.getRowNum() == 0) {
					continue;
				}
				String userId = text(formatter, row.getCell(0));
				String loanId = text(formatter, row.getCell(1));
				if (!userId.isEmpty() || !loanId.isEmpty()) {
					LoanDTO loanDTO = new LoanDTO();
					loanDTO.setUserId(userId);
					loanDTO.setLoanId(loanId);
					listLoanDTO.add(loanDTO);
				}
			}
		}
		return listLoanDTO;
	}

	private static String text(DataFormatter formatter, Cell cell) {
		if (cell != null && cell.getCellType() == CellType.NUMERIC && !DateUtil.isCellDateFormatted(cell)) {
			double value = cell.getNumericCellValue();
			if (value == Math.rint(value)) {
				return new BigDecimal(value).toPlainString();
			}
		}
		return formatter.formatCellValue(cell).trim();
	}
}
