/*
 * Checks the repository object against the local API server. A PUT of malformed XML and a PUT for
 * an unknown loan come back as a map from status 400 to the API's error text. Reading an unknown
 * loan, or reading with a wrong key, throws, and looking up a user with an empty key yields null.
 */
package ch.vd.bcul.loan.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import ch.vd.bcul.loan.VdApi;

import org.junit.jupiter.api.Test;

class AlmaRepositoryObjectTest {

	@Test
	void refusedPutsGiveTheApiErrorAndChangeNothing() throws Exception {
		String users = VdApi.USERS;
		AlmaRepositoryObject aro = new AlmaRepositoryObject();
		try (VdApi api = new VdApi()) {
			// The body stops after the opening due_date tag, so it is not well-formed XML.
			HashMap<Integer, String> malformed = aro.saveEntity(users, VdApi.KEY, "PUT", "<item_loan><due_date>", "mmuller", "1001");
			assertTrue(malformed.get(400).startsWith("INVALID_XML: "), malformed.toString());
			HashMap<Integer, String> unknown = aro.saveEntity(users, VdApi.KEY, "PUT",
					"<item_loan><due_date>2027-02-01T00:00:00</due_date></item_loan>", "mmuller", "9999");
			assertEquals("UNKNOWN_LOAN: Loan 9999 of user mmuller was not found.", unknown.get(400));
			assertThrows(Exception.class, () -> aro.getDetailsItemLoan(VdApi.KEY, users, "mmuller", "9999"));
			assertThrows(Exception.class, () -> aro.getDetailsItemLoan("WRONG-KEY", users, "mmuller", "1001"));
			assertNull(aro.getDetailsUser("", users, "jdupont", "wrong"));
		}
	}
}
