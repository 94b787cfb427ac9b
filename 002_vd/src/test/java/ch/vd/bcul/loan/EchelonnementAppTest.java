/*
 * Walks EchelonnementApp end to end against VdApi. A refused login and then a good one go through
 * the users API. Choosing the ELP institution and its sandbox fills the library list. Loading a
 * library and a date finds five loans, and staggering rows are added, deleted and dropped on
 * reload. The start moves every loan to the one row's date, and the due dates and the report are
 * checked. The vd.* properties give the app the users address, the key and the report path.
 */
package ch.vd.bcul.loan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class EchelonnementAppTest {

	@Test
	void loginThroughTheApiThenInstitutionBaseAndStart() throws Exception {
		Fx.start();
		try (VdApi api = new VdApi()) {
			System.setProperty("vd.almaUrl", VdApi.USERS);
			System.setProperty("vd.apikeyElpSb", VdApi.KEY);
			System.setProperty("vd.elpNameReport", "/shared/Reports/Echelonnement");
			EchelonnementApp app = new EchelonnementApp();
			Stage stage = Fx.call(() -> {
				Stage s = new Stage();
				app.start(s);
				return s;
			});
			// A wrong password must keep the login view and show the red error label.
			Fx.login(stage, "jdupont", "wrong");
			assertTrue(Fx.call(() -> Fx.nodes(stage.getScene().getRoot(), Label.class).stream().anyMatch(
					l -> "Identifiant ou mot de passe incorrect.".equals(l.getText()) && Color.RED.equals(l.getTextFill()))));
			Fx.login(stage, "jdupont", "secret");
			// After a good login, the first and last name of the user record are shown as one
			// Text.
			assertTrue(Fx.call(() -> Fx.nodes(stage.getScene().getRoot(), Text.class).stream()
					.anyMatch(t -> "Jean Dupont".equals(t.getText()))));

			ComboBox<String> libs = Fx.field(app, "listBibCombo");
			RadioButton sandBox = Fx.field(app, "brSb");
			// The library combo only shows once both the institution and the sandbox are chosen,
			// hence the wait that follows.
			Fx.run(() -> {
				Fx.nodes(stage.getScene().getRoot(), RadioButton.class).stream().filter(r -> "ELP".equals(r.getText()))
						.findFirst().get().setSelected(true);
				sandBox.setSelected(true);
			});
			Fx.waitFor(libs::isVisible);
			// These are the two libraries the API lists for this key, in its order.
			assertEquals(List.of("BCU Lausanne - Riponne", "BCU Lausanne - Dorigny"), List.copyOf(libs.getItems()));

			DatePicker mainDate = Fx.field(app, "datePicker");
			Label total = Fx.field(app, "labelTotal");
			Button load = Fx.field(app, "loadButton");
			Button add = Fx.field(app, "btAdd");
			Fx.run(() -> {
				libs.getSelectionModel().select(0);
				mainDate.setValue(LocalDate.of(2027, 1, 15));
				load.fire();
			});
			// "Total : 5" is the number of loans found for the first library and 2027-01-15.
			Fx.waitFor(() -> total.isVisible() && "Total : 5".equals(total.getText()));
			Map<String, Map<Button, DatePicker>> rows = Fx.field(app, "datePickers");
			// Three rows, the first deleted, one more: it takes a free key and rows 2 and 3 stay;
			// Load again drops every row.
			Fx.run(() -> {
				add.fire();
				add.fire();
				add.fire();
				rows.get("1").keySet().iterator().next().fire();
				add.fire();
			});
			assertEquals(Set.of("2", "3", "4"), Fx.call(() -> Set.copyOf(rows.keySet())));
			Fx.run(load::fire);
			Fx.waitFor(() -> total.isVisible() && "Total : 5".equals(total.getText()));
			assertTrue(Fx.call(rows::isEmpty));
			// After the reload the first add gets key 1 again, and 2027-03-01 is the only
			// staggering date set.
			Fx.run(() -> {
				add.fire();
				rows.get("1").values().iterator().next().setValue(LocalDate.of(2027, 3, 1));
			});
			Button start = Fx.field(app, "startEchlon");
			// Fx.answer presses OK in the confirmation dialog; its text must name the institution
			// and its sandbox.
			assertTrue(Fx.answer(start::fire, ButtonType.OK).contains("Institution: ELP SandBox"));
			Parent root = stage.getScene().getRoot();
			// One progress label must reach "Updated: 5", meaning all five loans were updated.
			Fx.waitFor(() -> root.lookupAll("#satusProgress").stream().anyMatch(l -> "Updated: 5".equals(((Label) l).getText())));
			// Three of the five loans are sampled; each must now be due on 2027-03-01 at midnight.
			for (String[] loan : new String[][] { { "mmuller", "1001" }, { "lrochat", "1004" }, { "amartin", "1005" } }) {
				assertEquals("2027-03-01T00:00:00", api.dueDate(loan[0], loan[1]));
			}
			// Six rows are one header plus one row for each of the five loans.
			assertEquals(6, VdApi.takeReport(Path.of(""), "01-Report-").size());
			Fx.run(stage::close);
		}
	}
}
