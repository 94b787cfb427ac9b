package ch.vd.bcul.loan.util;

import ch.vd.bcul.loan.model.ItemLoan;
import ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users.User;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.xml.bind.JAXB;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads and writes entities of the library platform's REST API (users and their loans).
 */
public class AlmaRepositoryObject {

	/**
	 * The setting vd.api (e.g. http://localhost:8480) replaces scheme and host of an API address;
	 * without it the address stays as written.
	 */
	public static String apiAddress(String address) {
		String api = System.getProperty("vd.api");
		if (api == null || api.isEmpty() || address == null) {
			return address;
		}
		return address.replaceFirst("^https?://[^/]+", api.replaceAll("/+$", ""));
	}

	/**
	 * GET usersUrl/{userId}/loans/{loanId}. An unknown loan or a refused key throws, with the API's
	 * error message.
	 */
	public ItemLoan getDetailsItemLoan(String apiKey, String usersUrl, String userId, String loanId) throws Exception {
		HttpURLConnection con = open(usersUrl, apiKey, userId + "/loans/" + loanId, "GET", null);
		int code = con.getResponseCode();
		if (code != 200) {
			throw new IOException(code + " " + errorMessage(con));
		}
		try (InputStream in = con.getInputStream()) {
			return JAXB.unmarshal(in, ItemLoan.class);
		}
	}

	/**
	 * Sends xml to usersUrl/{userId}/loans/{loanId} with the given method and gives {HTTP code:
	 * message}: "OK" on 200, else the API's error code and message.
	 */
	public HashMap<Integer, String> saveEntity(String usersUrl, String apiKey, String method, String xml,
			String userId, String loanId) throws Exception {
		HttpURLConnection con = open(usersUrl, apiKey, userId.trim() + "/loans/" + loanId.trim(), method, null);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
		try (OutputStream out = con.getOutputStream()) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		HashMap<Integer, String> codehttp = new HashMap<>();
		int code = con.getResponseCode();
		codehttp.put(code, code == 200 ? "OK" : errorMessage(con));
		return codehttp;
	}

	/**
	 * Authenticates the user with its password (POST url/{user}?op=auth) and then reads its record;
	 * null when the password or the user is refused or the service cannot be reached.
	 */
	public User getDetailsUser(String apiKey, String url, String user, String password) {
		try {
			HttpURLConnection con = open(url, apiKey, user, "POST", "op=auth");
			con.setRequestProperty("Exl-User-Pw", password);
			int code = con.getResponseCode();
			if (code != 204 && code != 200) {
				return null;
			}
			con = open(url, apiKey, user, "GET", null);
			con.setRequestProperty("Exl-User-Pw", password);
			if (con.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = con.getInputStream()) {
				return JAXB.unmarshal(in, User.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private HttpURLConnection open(String url, String apiKey, String path, String method, String query)
			throws IOException {
		StringBuilder address = new StringBuilder(apiAddress(url).replaceAll("/+$", ""));
		address.append('/').append(path.trim()).append('?');
		if (query != null) {
			address.append(query).append('&');
		}
		address.append("apikey=").append(URLEncoder.encode(apiKey == null ? "" : apiKey, "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) new URL(address.toString()).openConnection();
		con.setRequestMethod(method);
		con.setRequestProperty("Accept", "application/xml");
		con.setConnectTimeout(10000);
		con.setReadTimeout(30000);
		return con;
	}

	/**
	 * The API answers an error with a web_service_result holding errorCode and errorMessage.
	 */
	private String errorMessage(HttpURLConnection con) {
		try (InputStream in = con.getErrorStream()) {
			if (in == null) {
				return con.getResponseMessage();
			}
			byte[] body = in.readAllBytes();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			String errorCode = doc.getElementsByTagNameNS("*", "errorCode").getLength() > 0
					? doc.getElementsByTagNameNS("*", "errorCode").item(0).getTextContent()
					: null;
			String message = doc.getElementsByTagNameNS("*", "errorMessage").getLength() > 0
					? doc.getElementsByTagNameNS("*", "errorMessage").item(0).getTextContent()
					: new String(body, StandardCharsets.UTF_8);
			return errorCode == null ? message : errorCode + ": " + message;
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		}
	}
}
