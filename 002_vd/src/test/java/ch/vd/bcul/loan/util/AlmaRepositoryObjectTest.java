package ch.vd.bcul.loan.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import vdapi.LibraryApiStandIn;

class AlmaRepositoryObjectTest {

	@Test
	void refusedPutsGiveTheApiErrorAndChangeNothing() throws Exception {
		HttpServer server = LibraryApiStandIn.start(0, LibraryApiStandIn.bundledData(), 1000);
		System.setProperty("vd.api", "http://localhost:" + server.getAddress().getPort());
		String users = "https://api-eu.example.org/almaws/v1/users";
		AlmaRepositoryObject aro = new AlmaRepositoryObject();
		try {
			HashMap<Integer, String> malformed = aro.saveEntity(users, "ELP-SANDBOX-KEY", "PUT", "<item_loan><due_date>", "mmuller", "1001");
			assertTrue(malformed.get(400).startsWith("INVALID_XML: "), malformed.toString());
			HashMap<Integer, String> unknown = aro.saveEntity(users, "ELP-SANDBOX-KEY", "PUT",
					"<item_loan><due_date>2027-02-01T00:00:00</due_date></item_loan>", "mmuller", "9999");
			assertEquals("UNKNOWN_LOAN: Loan 9999 of user mmuller was not found.", unknown.get(400));
			assertThrows(Exception.class, () -> aro.getDetailsItemLoan("ELP-SANDBOX-KEY", users, "mmuller", "9999"));
			assertThrows(Exception.class, () -> aro.getDetailsItemLoan("WRONG-KEY", users, "mmuller", "1001"));
			assertNull(aro.getDetailsUser("", users, "jdupont", "wrong"));
		} finally {
			server.stop(0);
		}
	}
}
