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
import javafx.scene.control.PasswordField;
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
			login(stage, "admin", "wrong");
			assertTrue(Fx.call(() -> Fx.nodes(stage.getScene().getRoot(), Label.class).stream().anyMatch(
					l -> "Identifiant ou mot de passe incorrect.".equals(l.getText()) && Color.RED.equals(l.getTextFill()))));
			login(stage, "admin", "admin");
			assertTrue(Fx.call(() -> stage.getScene().lookup("#btnLogout") != null));

			TextField apiKey = Fx.field(app, "txtApiKey");
			ComboBox<String> libs = Fx.field(app, "listBibCombo");
			Fx.run(() -> {
				apiKey.setText(VdApi.KEY);
				apiKey.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
			});
			Fx.waitFor(libs::isVisible);
			Fx.run(() -> libs.getEditor().setText("ripo"));
			Fx.waitFor(() -> libs.getItems().size() == 1);
			Button load = Fx.field(app, "loadButton");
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
				rows.get("2").keySet().iterator().next().fireEvent(new ActionEvent());
			});
			DatePicker first = rows.get("1").values().iterator().next();
			DatePicker third = rows.get("3").values().iterator().next();
			assertEquals(List.of(6, 7), List.of(GridPane.getRowIndex(first), GridPane.getRowIndex(third)));
			Button start = Fx.field(app, "startEchlon");
			assertEquals("Veuillez saisir toutes les dates d'échelonnement!", Fx.answer(start::fire, ButtonType.OK));

			// The second slice keeps the main date: it is skipped.
			Fx.run(() -> {
				first.setValue(LocalDate.of(2027, 2, 1));
				third.setValue(LocalDate.of(2027, 1, 15));
			});
			assertTrue(Fx.answer(start::fire, ButtonType.OK).contains("Bibliothèque: BCU Lausanne - Riponne"));
			Parent root = stage.getScene().getRoot();
			Fx.waitFor(() -> root.lookupAll("#satusProgress").stream().anyMatch(l -> "Updated: 2".equals(((Label) l).getText())));
			List<LoanDTO> loans = Fx.field(app, "listloanDto");
			for (int i = 0; i < loans.size(); i++) {
				assertEquals(i < 2 ? "2027-02-01T00:00:00" : "2027-01-15T23:59:00Z",
						api.dueDate(loans.get(i).getUserId(), loans.get(i).getLoanId()));
			}
			assertEquals(3, VdApi.takeReport(Path.of(""), "01-Report-").size());
			Fx.run(stage::close);
		}
	}

	private static void login(Stage stage, String user, String password) throws Exception {
		Fx.run(() -> {
			Parent root = stage.getScene().getRoot();
			Fx.nodes(root, TextField.class).stream().filter(f -> !(f instanceof PasswordField)).findFirst().get().setText(user);
			Fx.nodes(root, PasswordField.class).get(0).setText(password);
			((Button) root.lookup("#btnLogin")).fire();
		});
	}
}
