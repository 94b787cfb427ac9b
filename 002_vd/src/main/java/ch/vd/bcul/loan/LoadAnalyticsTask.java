/*
 * Fetches the active loans of one library whose due date equals a given date from an Alma
 * Analytics report and turns each result row into a LoanDTO. The filter and the first request are
 * built in getListOfItemLoan(), further pages are fetched with resumption() until the response
 * says it is finished, and fillList() maps the row elements of each page. call() runs that query,
 * then reports a message and progress step per loan before returning the list.
 */
package ch.vd.bcul.loan;

import ch.vd.bcul.loan.dto.LoanDTO;
import ch.vd.bcul.loan.util.AlmaRepositoryObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoadAnalyticsTask extends Task<List<LoanDTO>> {
	/**
	 * Load all items with a given duedate
	 * 
	 */

	private String apikey;
	private String almaApi;
	private String report;
	private String bibName;
	private String dueDate;

	public LoadAnalyticsTask(String apikey, String almaApi, String report, String bibName, String dueDate) {
		this.apikey = apikey;
		// The endpoint is passed through apiAddress once, so every request of this task uses the
		// same base address.
		this.almaApi = AlmaRepositoryObject.apiAddress(almaApi);
		this.report = report;
		this.bibName = bibName;
		this.dueDate = dueDate;
	}

	@Override
	protected List<LoanDTO> call() throws Exception {
		List<LoanDTO> listLoanDTO = getListOfItemLoan();
		int count = listLoanDTO.size();
		for (int k = 0; k < count; k++) {
			copy(listLoanDTO.get(k));
			updateProgress(k + 1, count);
		}
		// With no loans the loop never reports progress, so this sets it to 1 of 1 to mark the
		// task complete.
		if (count == 0) {
			updateProgress(1, 1);
		}
		return listLoanDTO;
	}

	private void copy(LoanDTO loanDTO) throws Exception {
		updateMessage("Copying: " + loanDTO.getLoanId());
	}

	/*
	 * Query the analytics report for the active loans of a library with the
	 * given due date, following the resumption token until the result is
	 * finished.
	 */
	private List<LoanDTO> getListOfItemLoan() throws Exception {

		StringBuffer filter = new StringBuffer();

		// The filter joins three equality tests with and: library name equals bibName, loan status
		// equals Active, due date equals dueDate; both values are inserted as given.
		filter.append(
				"<sawx:expr xsi:type=\"sawx:logical\" op=\"and\" xmlns:saw=\"com.siebel.analytics.web/report/v1.1\" \r\n");
		filter.append(
				"xmlns:sawx=\"com.siebel.analytics.web/expression/v1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n");
		filter.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\r\n");
		filter.append("\t<sawx:expr xsi:type=\"sawx:comparison\" op=\"equal\">\r\n");
		filter.append("\t\t<sawx:expr xsi:type=\"sawx:sqlExpression\">\"Loan Circulation Desk\".\"Library Name\"</sawx:expr>\r\n");
		filter.append("\t\t<sawx:expr xsi:type=\"xsd:string\">"); //Biblutheque ou Library name
		filter.append(bibName);//bibName
		filter.append("</sawx:expr>\r\n");
		filter.append("\t</sawx:expr>\r\n");
		filter.append("\t<sawx:expr xsi:type=\"sawx:comparison\" op=\"equal\">\r\n");
		filter.append("\t\t<sawx:expr xsi:type=\"sawx:sqlExpression\">\"Loan Details\".\"Loan Status\"</sawx:expr>\r\n");
		filter.append("\t\t<sawx:expr xsi:type=\"xsd:string\">Active</sawx:expr>\r\n");
		filter.append("\t</sawx:expr>\r\n");
		filter.append("\t<sawx:expr xsi:type=\"sawx:comparison\" op=\"equal\">\r\n");
		filter.append("\t\t<sawx:expr xsi:type=\"sawx:sqlExpression\">\"Loan Details\".\"Due Date\"</sawx:expr>\r\n");
		filter.append("\t\t<sawx:expr xsi:type=\"xsd:date\">"); //dueDate
		filter.append(dueDate);
		filter.append("</sawx:expr>\r\n");
		filter.append("\t</sawx:expr>\r\n");
		filter.append("</sawx:expr>");

		// Every parameter name and value is URL-encoded; pages hold up to 1000 rows and
		// col_names=true asks for column names in the result.
		StringBuilder urlBuilder = new StringBuilder(almaApi);
		urlBuilder.append("?");
		urlBuilder.append(URLEncoder.encode("path", "UTF-8") + "=" + URLEncoder.encode(report, "UTF-8") + "&");
		urlBuilder
				.append(URLEncoder.encode("filter", "UTF-8") + "=" + URLEncoder.encode(filter.toString(), "UTF-8") + "&");
		urlBuilder.append(URLEncoder.encode("limit", "UTF-8") + "=" + URLEncoder.encode("1000", "UTF-8") + "&");
		urlBuilder.append(URLEncoder.encode("col_names", "UTF-8") + "=" + URLEncoder.encode("true", "UTF-8") + "&");
		urlBuilder.append(URLEncoder.encode("apikey", "UTF-8") + "=" + URLEncoder.encode(apikey, "UTF-8"));
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations in the response
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		// Parsing a string treats it as a URI, so this line both sends the request and parses the
		// answer; a failure here fails the whole task.
		Document doc = dBuilder.parse(urlBuilder.toString());
		// optional, but recommended
		doc.getDocumentElement().normalize();
		// <Row> tag -> item node
		NodeList nList = doc.getElementsByTagName("Row");
		List<LoanDTO> listLoanDTO = fillList(nList);
		// <IsFinished>
		Node isFinishedNode = doc.getElementsByTagName("IsFinished").item(0);
		// Reads the text of the first IsFinished element; a response without it throws and fails
		// the task.
		boolean isFinished = Boolean.parseBoolean(isFinishedNode.getChildNodes().item(0).getTextContent());
		// <ResumptionToken>
		Node resumptionTokenNode = doc.getElementsByTagName("ResumptionToken").item(0);
		// The token is taken from the first response only and reused for every later page request.
		String resumptionToken = resumptionTokenNode.getChildNodes().item(0).getTextContent();
		Document docResump = null;
		Node isFinishedNodeResump = null;
		// Each further page is appended to the same list until one reports IsFinished as true, so
		// rows stay in page order.
		while (!isFinished) {
			docResump = resumption(apikey, almaApi, resumptionToken);
			isFinishedNodeResump = docResump.getElementsByTagName("IsFinished").item(0);
			isFinished = Boolean.parseBoolean(isFinishedNodeResump.getChildNodes().item(0).getTextContent());
			nList = docResump.getElementsByTagName("Row");
			listLoanDTO.addAll(fillList(nList));
		}
		return listLoanDTO;
	}

	private List<LoanDTO> fillList(NodeList nList) {
		List<LoanDTO> listLoanDTO = new ArrayList<>();
		LoanDTO loanDTO = null;
		// Each Row element yields one LoanDTO, even when it has none of the columns read below.
		for (int temp = 0; temp < nList.getLength(); temp++) {
			Node nNode = nList.item(temp);
			Element eElement = (Element) nNode;
			if (eElement != null) {
				loanDTO = new LoanDTO();
				if (eElement.getElementsByTagName("Column1") != null
						&& eElement.getElementsByTagName("Column1").item(0) != null
						&& !"".equals(eElement.getElementsByTagName("Column1").item(0).getTextContent())) {
					loanDTO.setUserId(eElement.getElementsByTagName("Column1").item(0).getTextContent());
				}
				if (eElement.getElementsByTagName("Column4") != null
						&& eElement.getElementsByTagName("Column4").item(0) != null) {
					loanDTO.setDueDate(eElement.getElementsByTagName("Column4").item(0).getTextContent());
				}
				if (eElement.getElementsByTagName("Column3") != null
						&& eElement.getElementsByTagName("Column3").item(0) != null) {
					loanDTO.setLoanDate(eElement.getElementsByTagName("Column3").item(0).getTextContent());
				}
				if (eElement.getElementsByTagName("Column5") != null
						&& eElement.getElementsByTagName("Column5").item(0) != null) {
					loanDTO.setLoanId(eElement.getElementsByTagName("Column5").item(0).getTextContent());
				}
				listLoanDTO.add(loanDTO);
			}
		}
		return listLoanDTO;

	}

	/**
	 * A page request carries only the token and the key, since the path and filter are not sent
	 * again.
	 */
	private Document resumption(String apikey, String almaApi, String token) throws Exception {
		StringBuilder urlBuilder = new StringBuilder(almaApi);
		urlBuilder.append("?");
		urlBuilder.append(URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8") + "&");
		urlBuilder.append(URLEncoder.encode("apikey", "UTF-8") + "=" + URLEncoder.encode(apikey, "UTF-8"));
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations in the response
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(urlBuilder.toString());
		// optional, but recommended
		doc.getDocumentElement().normalize();
		return doc;
	}
}
