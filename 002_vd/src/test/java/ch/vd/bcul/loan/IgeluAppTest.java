/*
 * Drives IgeluApp against VdApi. It covers the admin login, whose password the vd.igeluPassword
 * property replaces, and an API key confirmed with Enter that fills an editable, filterable
 * library combo. It then checks the two warnings for a missing library or date and for missing
 * staggering dates. Finally it sets up three staggering rows, one added after a delete, and starts
 * the run: each loan's due date is checked, and one report is written per slice that was updated.
 */
package ch.vd.bcul.loan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.vd.bcul.loan.dto.LoanDTO;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class IgeluAppTest {

	@Test
	void loginLoadStaggerAndStart() throws Exception {
		Fx.start();
		try (VdApi api = new VdApi()) {
			IgeluApp app = new IgeluApp();
			Stage stage = Fx.call(() -> {
				Stage s = new Stage();
				app.start(s);
				return s;
			});
			// A wrong password must keep the login view and show the red error label.
			Fx.login(stage, "admin", "wrong");
			assertTrue(Fx.call(() -> Fx.nodes(stage.getScene().getRoot(), Label.class).stream().anyMatch(
					l -> "Identifiant ou mot de passe incorrect.".equals(l.getText()) && Color.RED.equals(l.getTextFill()))));
			// With another password set, admin / admin no longer opens the tool.
			System.setProperty("vd.igeluPassword", "other");
			Fx.login(stage, "admin", "admin");
			// No logout button means the login view is still shown, so admin / admin was refused.
			assertTrue(Fx.call(() -> stage.getScene().lookup("#btnLogout") == null));
			Fx.login(stage, "admin", "other");
			// System properties are shared by the whole JVM, so it is cleared at once to keep
			// other tests unaffected.
			System.clearProperty("vd.igeluPassword");
			assertTrue(Fx.call(() -> stage.getScene().lookup("#btnLogout") != null));

			TextField apiKey = Fx.field(app, "txtApiKey");
			ComboBox<String> libs = Fx.field(app, "listBibCombo");
			Fx.run(() -> {
				apiKey.setText(VdApi.KEY);
				// The KeyEvent is fired straight on the field, so Enter confirms the key without a
				// real keyboard.
				apiKey.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
			});
			Fx.waitFor(libs::isVisible);
			// Typing "ripo" in the editor must narrow the items to a single library, the one the
			// start dialog later names.
			Fx.run(() -> libs.getEditor().setText("ripo"));
			Fx.waitFor(() -> libs.getItems().size() == 1);
			Button load = Fx.field(app, "loadButton");
			// The library is only filtered, not selected, and no date is set, so Load has to warn.
			assertEquals("Veuillez choisir une bibliothèque et une date!", Fx.answer(load::fire, ButtonType.OK));

			DatePicker mainDate = Fx.field(app, "datePicker");
			Label total = Fx.field(app, "labelTotal");
			Fx.run(() -> {
				libs.getSelectionModel().select(0);
				mainDate.setValue(LocalDate.of(2027, 1, 15));
				load.fire();
			});
			Fx.waitFor(() -> total.isVisible() && "Total : 5".equals(total.getText()));

			Button add = Fx.field(app, "btAdd");
			Map<String, Map<Button, DatePicker>> rows = Fx.field(app, "datePickers");
			Fx.run(() -> {
				add.fire();
				add.fire();
				add.fire();
				// Row 2's delete button gets a bare ActionEvent, so keys 1 and 3 stay and are read
				// after the delete.
				rows.get("2").keySet().iterator().next().fireEvent(new ActionEvent());
			});
			DatePicker first = rows.get("1").values().iterator().next();
			DatePicker third = rows.get("3").values().iterator().next();
			Fx.run(add::fire);
			DatePicker fourth = rows.get("4").values().iterator().next();
			// Row 4 lands right after row 3 at index 8: the rows left after the delete close up at
			// grid rows 6 and 7.
			assertEquals(List.of(6, 7, 8), List.of(GridPane.getRowIndex(first), GridPane.getRowIndex(third), GridPane.getRowIndex(fourth)));
			Button start = Fx.field(app, "startEchlon");
			// The three rows still have no dates, so the start must warn instead of asking to
			// confirm.
			assertEquals("Veuillez saisir toutes les dates d'échelonnement!", Fx.answer(start::fire, ButtonType.OK));

			// Rows 1, 3 and 4 (added after the delete) take one, one and three loans; the second
			// slice keeps the main date: it is skipped.
			Fx.run(() -> {
				first.setValue(LocalDate.of(2027, 2, 1));
				// This is the same date as the main date, which is why this slice is skipped.
				third.setValue(LocalDate.of(2027, 1, 15));
				fourth.setValue(LocalDate.of(2027, 2, 8));
			});
			assertTrue(Fx.answer(start::fire, ButtonType.OK).contains("Bibliothèque: BCU Lausanne - Riponne"));
			Parent root = stage.getScene().getRoot();
			// Only two progress labels reach "Updated: ", one per slice with a new date.
			Fx.waitFor(() -> root.lookupAll("#satusProgress").stream().filter(l -> ((Label) l).getText().startsWith("Updated: ")).count() == 2);
			// Sorted because the test does not fix the order of the labels: 1 loan for row 1 and 3
			// for row 4.
			assertEquals(List.of("Updated: 1", "Updated: 3"), Fx.call(() -> root.lookupAll("#satusProgress").stream()
					.map(l -> ((Label) l).getText()).sorted().toList()));
			List<LoanDTO> loans = Fx.field(app, "listloanDto");
			// Index 0 is the first slice and index 1 the skipped one, which keeps the due date as
			// the API first held it (23:59 UTC); the rest take 2027-02-08.
			for (int i = 0; i < loans.size(); i++) {
				assertEquals(i == 0 ? "2027-02-01T00:00:00" : i == 1 ? "2027-01-15T23:59:00Z" : "2027-02-08T00:00:00",
						api.dueDate(loans.get(i).getUserId(), loans.get(i).getLoanId()));
			}
			// Each report is a header plus the loans of its slice: 1 + 1 and 1 + 3 rows.
			assertEquals(2, VdApi.takeReport(Path.of(""), "01-Report-").size());
			assertEquals(4, VdApi.takeReport(Path.of(""), "03-Report-").size());
			Fx.run(stage::close);
		}
	}
}
