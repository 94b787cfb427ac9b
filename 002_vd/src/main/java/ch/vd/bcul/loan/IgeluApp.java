/*
 * Changes the due dates of a library's loans, spreading them over several dates that the user
 * picks, in a desktop JavaFX window. A login view compares the entered credentials with system
 * properties and, on a match, swaps the scene root for the main view. In the main view, pressing
 * Enter in the key field starts a background task that fetches the libraries and fills a
 * filterable combo. The Load button then runs an analytics task whose result, listloanDto, lists
 * the loans, and the Add and Delete buttons manage rows of date pickers kept in datePickers, with
 * nbDP tracking grid placement. Start cuts the loan list into one slice per row and runs one
 * update task per slice, each with its own progress row; every task runs on a plain thread, and
 * its success handler updates the shared fields and controls.
 */
package ch.vd.bcul.loan;

import ch.vd.bcul.loan.dto.Library;
import ch.vd.bcul.loan.dto.LoanDTO;
import ch.vd.bcul.loan.util.StoreProgressObject;
import ch.vd.dfjc.serac.bcu.renouvaud.model.alma.users.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.Reflection;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * The window's controls live in fields so that the handlers created in mainView and the helper
 * methods can show, hide and move the same instances across reloads.
 */
public class IgeluApp extends Application {
	private ComboBox<String> listBibCombo;
	private Label chbib;
	private Label chdate;
	private DatePicker datePicker = new DatePicker();
	private Button loadButton = new Button("Load");
	private Button startEchlon = new Button("Start échelonnement");
	private final Label labelTotal = new Label("Total:");
	private final ProgressIndicator loadAnalyticsProgressIndicator = new ProgressIndicator(0);
	private final ProgressIndicator loadBibsprogressIndicator = new ProgressIndicator(0);
	private int nbDP = 1;
	/**
	 * idDP and idDel are the markers placed between two copies of a row's number in the picker and
	 * button ids, so row 2 gets "2DP2" and "2Del2"; Delete recovers the number from the text
	 * before idDel.
	 */
	private String idDP = "DP";
	private String idDel = "Del";
	private final Label dateEchLabel = new Label("Ajouter une date d'échelonnement : ");
	/**
	 * Date rows keyed by their number as a string, each inner map holding one delete button mapped
	 * to its picker. Because this is a HashMap, the order that Delete uses to lay rows out again
	 * and that Start uses to hand out slices follows the keys' hashes, not the order in which rows
	 * were added.
	 */
	private Map<String, Map<Button, DatePicker>> datePickers = new HashMap<String, Map<Button, DatePicker>>();
	Button btAdd = new Button("Ajouter");
	/**
	 * Loans returned by the last successful analytics load, and null until then. The Add button
	 * only becomes visible after that load, so its handlers can read the size.
	 */
	private List<LoanDTO> listloanDto = null;
	/**
	 * Holds only the most recently created update task; earlier ones keep running on their own
	 * threads.
	 */
	private ModifyDueDateTask modifyDueDateTask;
	private String checkUser;
	private String checkPw;
	private Scene scene;

	private TextField chemAnalytics = new TextField(
			"/shared/Canton de Vaud - Lausanne - Libraries/Reports/Fulfillment/Test_echelonnement_prets_1");
	private Label chemAnalyticsLabel = new Label("Chemin complet du fichier analytics : *");
	private TextField txtApiKey = new TextField();
	/**
	 * Progress rows created by updateDueDate, kept so that a key reload or a new Load can take
	 * their controls off the grid.
	 */
	private List<StoreProgressObject> storProgBar = new ArrayList<>();
	/**
	 * The filter on the combo's text, kept so that a reload replaces it instead of adding another.
	 */
	private ChangeListener<String> bibFilter;

	public static void main(String[] args) {
		// launch creates the application instance and calls start on the JavaFX application
		// thread; it returns only when the application exits.
		launch(args);

	}

	@Override
	public void start(Stage stage) {
		stage.setTitle("Outil d'échelonnement ");
		// The scene is kept in a field because login and logout replace only its root, reusing the
		// same window and stylesheet.
		scene = new Scene(loginView(), 1200, 650);
		scene.getStylesheets().add(getClass().getResource("/stylesheet.css").toExternalForm());
		scene.setFill(Color.web("#ECF0F1"));
		stage.setScene(scene);
		stage.show();
	}

	/**
	 * Fills the combo with library names and makes it a type-to-filter box. The items are wrapped
	 * in a FilteredList whose predicate the editor listener replaces, and the previous listener is
	 * removed first so that reloading leaves a single filter on the editor.
	 */
	private void buildSelecBib(List<Library> libs) {
		listBibCombo.setEditable(true);
		listBibCombo.setPrefWidth(400);
		ObservableList<String> itemsSec = FXCollections
				.observableArrayList(libs.stream().map(Library::getName).collect(Collectors.toList()));
		FilteredList<String> filteredItems = new FilteredList<>(itemsSec, p -> true);
		if (bibFilter != null) {
			listBibCombo.getEditor().textProperty().removeListener(bibFilter);
		}
		bibFilter = (obs, oldValue, newValue) -> {
			final TextField editor = listBibCombo.getEditor();
			final String selected = listBibCombo.getSelectionModel().getSelectedItem();

			// The predicate change is deferred with runLater so that it runs after the current
			// text change. When the editor text equals the selected item, as right after a pick,
			// the list is left as it was, so the pick does not narrow the list to that one entry.
			Platform.runLater(() -> {
				if (selected == null || !selected.equals(editor.getText())) {
					filteredItems.setPredicate(item -> {
						// A case-insensitive substring test: typing "lau" keeps every name
						// containing "LAU" in any case, and empty text keeps all items.
						if (item.toUpperCase().contains(newValue.toUpperCase())) {
							return true;
						} else {
							return false;
						}
					});
				}
			});
		};
		listBibCombo.getEditor().textProperty().addListener(bibFilter);
		listBibCombo.setItems(filteredItems);
	}

	private void updateDueDate(ModifyDueDateTask updateTask, GridPane grid, int sliceIndex) {

		Label messageLabel = new Label("Update users:");
		messageLabel.setId("labelProgress");
		grid.add(messageLabel, 0, nbDP + 6 + sliceIndex);
		ProgressIndicator progressBar = new ProgressIndicator(0);
		progressBar.setId("barProgress");
		grid.add(progressBar, 1, nbDP + 6 + sliceIndex);
		Label satusLabel = new Label();
		satusLabel.setId("satusProgress");
		satusLabel.setMinWidth(250);
		grid.add(satusLabel, 2, nbDP + 6 + sliceIndex);

		StoreProgressObject storeProgressObject = new StoreProgressObject(messageLabel, satusLabel, progressBar);
		storProgBar.add(storeProgressObject);
		// Binding makes the indicator and the status label follow the task while it runs on its
		// own thread; each unbind makes the bind that follows replace any earlier one.
		progressBar.progressProperty().unbind();
		progressBar.progressProperty().bind(updateTask.progressProperty());
		satusLabel.textProperty().unbind();
		satusLabel.textProperty().bind(updateTask.messageProperty());
		progressBar.setVisible(true);
		messageLabel.setVisible(true);
		satusLabel.setVisible(true);

		updateTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, new EventHandler<WorkerStateEvent>() {

			@Override
			public void handle(WorkerStateEvent t) {
				// Task events are delivered on the JavaFX thread, so labels can be changed here.
				// The status text must be unbound first, because a bound property cannot be set
				// directly.
				List<LoanDTO> copied = updateTask.getValue();
				satusLabel.textProperty().unbind();
				satusLabel.setText("Updated: " + copied.size());
				// Start stays disabled after a success until a Load, Add or Delete sets it again.
				startEchlon.setDisable(true);
			}
		});

		// Start stays disabled while the task runs, so the same loans are not submitted twice.
		startEchlon.setDisable(true);
		new Thread(updateTask).start();

	}

	/**
	 * Loads the library list in the background for the given key. The selection controls are
	 * hidden while the task runs, and only its success handler shows them again, after the combo
	 * is filled.
	 */
	private void loadBibs(String apiKey) {
		chbib.setVisible(false);
		chdate.setVisible(false);
		datePicker.setVisible(false);
		loadButton.setVisible(false);
		listBibCombo.setVisible(false);
		chemAnalytics.setVisible(false);
		chemAnalyticsLabel.setVisible(false);
		@SuppressWarnings({ "rawtypes" })
		LoadLibsTask loadLibsTask = new LoadLibsTask(apiKey);
		loadBibsprogressIndicator.progressProperty().unbind();
		loadBibsprogressIndicator.progressProperty().bind(loadLibsTask.progressProperty());
		loadLibsTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, new EventHandler<WorkerStateEvent>() {

			@Override
			public void handle(WorkerStateEvent t) {
				List<Library> libs = loadLibsTask.getValue();
				buildSelecBib(libs);
				chbib.setVisible(true);
				chdate.setVisible(true);
				datePicker.setVisible(true);
				loadButton.setVisible(true);
				listBibCombo.setVisible(true);
				chemAnalytics.setVisible(true);
				chemAnalyticsLabel.setVisible(true);
			}
		});
		new Thread(loadLibsTask).start();
	}

	/**
	 * Shows a dialog carrying the stylesheet's myDialog class and blocks the caller until it is
	 * closed.
	 */
	private void alert(Alert.AlertType alertType, String title, String headerText, String contentText) {
		Alert alert = new Alert(alertType);
		DialogPane dialogPane = alert.getDialogPane();
		dialogPane.getStyleClass().add("myDialog");
		alert.setTitle(title);
		alert.setHeaderText(headerText);
		alert.setContentText(contentText);

		alert.showAndWait();

	}

	/**
	 * Asks the user to confirm the library and base date before updating. It returns true only
	 * when OK is pressed; cancelling or closing the dialog yields false, which makes Start stop.
	 */
	private boolean alertEch() {
		StringBuffer message = new StringBuffer("");
		message.append("Les mises à jours concernent: ");
		message.append(System.getProperty("line.separator"));
		message.append(System.getProperty("line.separator"));
		message.append(System.getProperty("line.separator"));
		message.append("Institution: ");
		message.append(System.getProperty("line.separator"));
		message.append(System.getProperty("line.separator"));
		message.append("Bibliothèque: ");
		message.append(listBibCombo.getValue());
		message.append(System.getProperty("line.separator"));
		message.append(System.getProperty("line.separator"));
		message.append("Due date: ");
		message.append(datePicker.getValue().toString());
		message.append(System.getProperty("line.separator"));
		message.append(System.getProperty("line.separator"));
		message.append(System.getProperty("line.separator"));
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("Warning Dialog");
		alert.setContentText(message.toString());
		Optional<ButtonType> result = alert.showAndWait();
		if (result.isPresent() && result.get() == ButtonType.OK) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the login screen, whose handler compares the entered values with the settings. On a
	 * match it sets the scene root to mainView with a User built here.
	 */
	private BorderPane loginView() {
		BorderPane bp = new BorderPane();
		bp.setPadding(new Insets(15, 20, 10, 10));
		HBox hb = new HBox();
		hb.setPadding(new Insets(20, 20, 20, 30));
		GridPane gridPane = new GridPane();

		gridPane.setPadding(new Insets(20, 20, 20, 20));
		gridPane.setHgap(5);
		gridPane.setVgap(5);

		Label lblUserName = new Label("Username");

		final TextField txtUserName = new TextField();
		Label lblPassword = new Label("Password");
		final PasswordField pf = new PasswordField();
		Button btnLogin = new Button("Login");
		final Label lblMessage = new Label();

		gridPane.add(lblUserName, 0, 0);
		gridPane.add(txtUserName, 1, 0);
		gridPane.add(lblPassword, 0, 1);
		gridPane.add(pf, 1, 1);
		gridPane.add(btnLogin, 2, 1);
		gridPane.add(lblMessage, 1, 2);

		Reflection r = new Reflection();
		r.setFraction(0.7f);
		gridPane.setEffect(r);

		DropShadow dropShadow = new DropShadow();
		dropShadow.setOffsetX(5);
		dropShadow.setOffsetY(5);

		Text text = new Text("RENOUVAUD - Outil d'échelonnement -");
		text.setFont(Font.font("Courier New", FontWeight.BOLD, 28));
		hb.getChildren().add(text);
		bp.setId("bp");
		gridPane.setId("root");
		btnLogin.setId("btnLogin");
		text.setId("text");
		btnLogin.setOnAction(new EventHandler() {

			@Override
			public void handle(Event event) {
				checkUser = txtUserName.getText().toString();
				checkPw = pf.getText().toString();

				// The login's user and password are the settings vd.igeluUser and vd.igeluPassword,
				// both admin by default.
				if (System.getProperty("vd.igeluUser", "admin").equals(checkUser)
						&& System.getProperty("vd.igeluPassword", "admin").equals(checkPw)) {
					User user = new User();
					user.setFirstName("admin");
					user.setLastName("admin");
					scene.setRoot(mainView(user));
				} else {
					lblMessage.setText("Identifiant ou mot de passe incorrect.");
					lblMessage.setTextFill(Color.RED);
				}
				// Both fields are cleared after every attempt, whether it succeeded or not.
				txtUserName.setText("");
				pf.setText("");
			}
		});

		bp.setTop(hb);
		bp.setCenter(gridPane);
		return bp;
	}

	/**
	 * Builds the main screen. Every control past the key field is added hidden and revealed step
	 * by step: Enter on the key shows the library and date choice, Load shows the total and Add,
	 * and Add shows Start.
	 */
	private BorderPane mainView(User user) {
		BorderPane bp = new BorderPane();
		bp.setPadding(new Insets(15, 20, 10, 10));
		BorderPane hb = new BorderPane();
		hb.setPadding(new Insets(5, 5, 5, 5));
		// Only the first "STAFF-" in the last name is removed before display.
		Text text = new Text(user.getFirstName() + " " + user.getLastName().replaceFirst("STAFF-", ""));
		text.setFont(Font.font("Courier New", FontWeight.BOLD, 20));
		hb.setLeft(text);
		Button btnLogout = new Button("Logout");
		btnLogout.setId("btnLogout");
		hb.setRight(btnLogout);

		btnLogout.setOnAction(new EventHandler() {

			@Override
			public void handle(Event event) {
				// Logout builds a fresh login view; controls held in fields, such as the key
				// field, are reused if the user logs in again.
				scene.setRoot(loginView());

			}
		});

		GridPane grid = new GridPane();
		grid.setPadding(new Insets(20, 20, 20, 20));
		grid.setHgap(5);
		grid.setVgap(5);

		bp.setId("bp");
		grid.setId("root");
		text.setId("text");
		Label chUneInstit = new Label("Choisir une ApiKey : *");
		grid.add(chUneInstit, 0, 0);
		chUneInstit.setId("welcome-text");
		grid.add(txtApiKey, 1, 0, 3, 1);
		txtApiKey.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent ke) {
				if (ke.getCode().equals(KeyCode.ENTER)) {
					loadBibsprogressIndicator.setVisible(true);
					listBibCombo.setVisible(false);
					loadAnalyticsProgressIndicator.setVisible(false);
					labelTotal.setVisible(false);
					startEchlon.setVisible(false);
					dateEchLabel.setVisible(false);
					btAdd.setVisible(false);

					Set<String> keydatePickers = datePickers.keySet();

					for (String keyd : keydatePickers) {
						Map<Button, DatePicker> value = datePickers.get(keyd);
						Set<Button> keyValue = value.keySet();
						for (Button kvl : keyValue) {
							DatePicker dpToremove = value.get(kvl);
							grid.getChildren().remove(dpToremove);
							grid.getChildren().remove(kvl);
						}
					}
					datePickers.clear();

					// The start button is looked up by its id because it is on the grid only once
					// a date row exists.
					Button bstartEche = (Button) grid.lookup("#btnstartEchlon");
					if (bstartEche != null) {
						grid.getChildren().remove(bstartEche);
					}

					for (StoreProgressObject spo : storProgBar) {
						grid.getChildren().remove(spo.getMassageLabel());
						grid.getChildren().remove(spo.getProgressBar());
						grid.getChildren().remove(spo.getStatusLabel());
					}

					nbDP = 1;
					loadBibs(txtApiKey.getText());
				}
			}
		});

		grid.add(chemAnalyticsLabel, 0, 1);
		chemAnalyticsLabel.setVisible(false);
		chemAnalyticsLabel.setId("welcome-text");
		grid.add(chemAnalytics, 1, 1, 3, 1);
		chemAnalytics.setVisible(false);
		grid.add(loadBibsprogressIndicator, 0, 2);
		loadBibsprogressIndicator.setVisible(false);

		chbib = new Label("Choisir une bibliothèque : * ");
		chbib.setId("welcome-text");
		grid.add(chbib, 1, 2);
		chbib.setVisible(false);
		listBibCombo = new ComboBox<>();
		grid.add(listBibCombo, 2, 2, 3, 1);
		listBibCombo.setVisible(false);
		grid.add(new Label(""), 3, 2, 3, 1);

		grid.add(new Label(""), 0, 3);
		chdate = new Label("Choisir une date : * ");
		chdate.setId("welcome-text");
		grid.add(chdate, 1, 3);
		chdate.setVisible(false);
		grid.add(datePicker, 2, 3);
		datePicker.setVisible(false);
		loadButton.setId("btnLogin");
		grid.add(loadButton, 3, 3);

		loadButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent e) {

				if ("".equals(listBibCombo.getValue()) || listBibCombo.getValue() == null || datePicker.getValue() == null) {
					alert(Alert.AlertType.WARNING, "Warning Dialog", "Veuillez choisir une bibliothèque et une date ",
							"Veuillez choisir une bibliothèque et une date!");
				} else {
					loadAnalyticsProgressIndicator.setVisible(true);
					labelTotal.setVisible(false);
					dateEchLabel.setVisible(false);
					btAdd.setVisible(false);
					// Start is re-enabled here because a finished update leaves it disabled.
					startEchlon.setDisable(false);
					
					// The same reset as the Enter handler, so that no row from an earlier load
					// stays next to the loans of the load about to run.
					Set<String> keydatePickers = datePickers.keySet();

					for (String keyd : keydatePickers) {
						Map<Button, DatePicker> value = datePickers.get(keyd);
						Set<Button> keyValue = value.keySet();
						for (Button kvl : keyValue) {
							DatePicker dpToremove = value.get(kvl);
							grid.getChildren().remove(dpToremove);
							grid.getChildren().remove(kvl);
						}
					}
					datePickers.clear();

					Button bstartEche = (Button) grid.lookup("#btnstartEchlon");
					if (bstartEche != null) {
						grid.getChildren().remove(bstartEche);
					}

					for (StoreProgressObject spo : storProgBar) {
						grid.getChildren().remove(spo.getMassageLabel());
						grid.getChildren().remove(spo.getProgressBar());
						grid.getChildren().remove(spo.getStatusLabel());
					}

					nbDP = 1;
					String key = txtApiKey.getText();
					String nameReport = chemAnalytics.getText();
					// The key, the report path, the library name and the base date go to the
					// analytics task. listloanDto is replaced only in the success handler.
					try {
						LoadAnalyticsTask uloadAnalyticsTask = new LoadAnalyticsTask(key,
								"https://api-eu.hosted.exlibrisgroup.com/almaws/v1/analytics/reports", nameReport, listBibCombo.getValue(),
								datePicker.getValue().toString());
						loadAnalyticsProgressIndicator.progressProperty().unbind();
						loadAnalyticsProgressIndicator.progressProperty().bind(uloadAnalyticsTask.progressProperty());
						uloadAnalyticsTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED,
								new EventHandler<WorkerStateEvent>() {

									@Override
									public void handle(WorkerStateEvent t) {
										
										// Runs on the JavaFX thread once the task succeeds;
										// because Add is shown only here, Add's handlers always
										// find listloanDto set.
										listloanDto = uloadAnalyticsTask.getValue();

										labelTotal.setText("Total : " + listloanDto.size());
										labelTotal.setVisible(true);
										dateEchLabel.setVisible(true);
										btAdd.setVisible(true);
										
									}
								});

						new Thread(uloadAnalyticsTask).start();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			}
		});
		loadButton.setVisible(false);

		grid.add(loadAnalyticsProgressIndicator, 0, 4);
		loadAnalyticsProgressIndicator.setVisible(false);
		grid.add(labelTotal, 1, 4);
		labelTotal.setId("welcome-text");
		labelTotal.setVisible(false);

		grid.add(dateEchLabel, 0, 5);
		dateEchLabel.setId("welcome-text");
		dateEchLabel.setVisible(false);
		grid.add(btAdd, 1, 5);
		btAdd.setVisible(false);

		btAdd.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent e) {
				// This local picker shadows the field datePicker, which holds the base date; it
				// becomes the new row's date.
				DatePicker datePicker = new DatePicker();
				// Rows keep their key when a delete renumbers them, so a new row takes the next
				// free number rather than replace a row that is still shown.
				int nb = nbDP;
				while (datePickers.containsKey(nb + "")) {
					nb++;
				}
				datePicker.setId(nb + idDP + nb);
				grid.add(datePicker, 1, nbDP + 5);
				Button BtDel = new Button("Supprimer");
				grid.add(BtDel, 2, nbDP + 5);
				BtDel.setId(nb + idDel + nb);
				Map<Button, DatePicker> stockInfo = new HashMap<Button, DatePicker>();
				stockInfo.put(BtDel, datePicker);
				// The key is the number of the id, as a string. It holds a single delete
				// button mapped to its picker.
				datePickers.put(nb + "", stockInfo);

				BtDel.setOnAction(new EventHandler<ActionEvent>() {

					@Override
					public void handle(ActionEvent e) {
						Button delb = (Button) e.getSource();
						String idDelb = delb.getId();
						// Recovers the row number from the id: for "4Del4" the text before "Del"
						// is "4", the key under which the row was stored.
						String index = idDelb.substring(0, idDelb.indexOf(idDel));
						Set<String> keydatePickers = datePickers.keySet();
						for (String keyd : keydatePickers) {
							Map<Button, DatePicker> value = datePickers.get(keyd);
							Set<Button> keyValue = value.keySet();
							for (Button kvl : keyValue) {
								DatePicker dpToremove = value.get(kvl);
								grid.getChildren().remove(dpToremove);
								grid.getChildren().remove(kvl);
							}
						}
						grid.getChildren().remove(grid.lookup("#btnstartEchlon"));

						datePickers.remove(index);

						nbDP = 1;

						for (String keyd : keydatePickers) {
							Map<Button, DatePicker> value = datePickers.get(keyd);
							Set<Button> keyValue = value.keySet();
							for (Button kvl : keyValue) {
								DatePicker dpToremove = value.get(kvl);
								grid.add(dpToremove, 1, nbDP + 5);
								grid.add(kvl, 2, nbDP + 5);
								nbDP++;
							}
						}

						Button bstartEche = (Button) grid.lookup("#btnstartEchlon");
						// nbDP stays at 1 only when no row remains, and then Start is left off the
						// grid.
						if (nbDP != 1) {
							grid.getChildren().remove(bstartEche);
							startEchlon.setId("btnstartEchlon");
							grid.add(startEchlon, 1, nbDP + 5);
							startEchlon.setVisible(true);
						} else {
							grid.getChildren().remove(bstartEche);
						}
						// Start is disabled when there are more date rows than loans, for example
						// 2 loans and 3 rows, where the even split at Start would give each row 2
						// / 3 = 0 loans.
						if (listloanDto.size() < datePickers.size()) {
							startEchlon.setDisable(true);
						} else {
							startEchlon.setDisable(false);
						}

					}
				});
				// nbDP now counts this row, so Start goes on the grid line just below it.
				nbDP++;
				Button bstartEche = (Button) grid.lookup("#btnstartEchlon");
				if (bstartEche == null) {
					startEchlon.setId("btnstartEchlon");
					grid.add(startEchlon, 1, nbDP + 5);
					startEchlon.setVisible(true);
				} else {
					grid.getChildren().remove(bstartEche);
					startEchlon.setId("btnstartEchlon");
					grid.add(startEchlon, 1, nbDP + 5);
					startEchlon.setVisible(true);
				}
				if (listloanDto.size() < datePickers.size()) {
					startEchlon.setDisable(true);
				} else {
					startEchlon.setDisable(false);
				}

			}
		});
		startEchlon.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Every row must have a date. The break leaves only the inner loop, which holds
				// one entry per row anyway.
				boolean dpDateEmpty = false;
				Set<String> keydatePickers = datePickers.keySet();

				for (String keyd : keydatePickers) {
					Map<Button, DatePicker> value = datePickers.get(keyd);
					Set<Button> keyValue = value.keySet();
					for (Button kvl : keyValue) {
						DatePicker dpDate = value.get(kvl);
						if (dpDate.getValue() == null) {
							dpDateEmpty = true;
							break;
						}
					}
				}
				if (dpDateEmpty) {
					alert(Alert.AlertType.WARNING, "Warning Dialog", "Veuillez saisir toutes les dates d'échelonnement ",
							"Veuillez saisir toutes les dates d'échelonnement!");
					return;
				} else {
					String key = txtApiKey.getText();

					if (!alertEch()) {
						return;
					}

					// Split the loans evenly across the staggered dates; the last part takes the remainder
					int subNbr = listloanDto.size() / (nbDP - 1);
					int sliceIndex = 0;
					List<LoanDTO> slice = null;
					for (String keyd : keydatePickers) {
						Map<Button, DatePicker> value = datePickers.get(keyd);
						Set<Button> keyValue = value.keySet();
						for (Button kvl : keyValue) {
							DatePicker dpDate = value.get(kvl);
							// Each inner map holds exactly one delete-button/picker pair, so
							// sliceIndex counts date rows. The row reached last in the map's
							// iteration order takes every loan from its start offset to the end.
							if (sliceIndex != keydatePickers.size() - 1) {
								// subList returns views over listloanDto, so each slice covers
								// part of the same list rather than a new one.
								slice = listloanDto.subList(sliceIndex * subNbr, (sliceIndex + 1) * subNbr);
							} else {
								slice = listloanDto.subList(sliceIndex * subNbr, listloanDto.size());
							}
							// A slice is skipped when it is empty or when its row's date equals
							// the base date. sliceIndex still advances past a skipped slice, so
							// that slice's progress line stays blank.
							if (slice != null && slice.size() > 0
									&& !datePicker.getValue().toString().equals(dpDate.getValue().toString())) {
								// The last argument numbers the task's report by slice, giving
								// "01-Report" for slice 0 and "02-Report" for slice 1.
								modifyDueDateTask = new ModifyDueDateTask(slice, key, dpDate.getValue().toString(),
										"0" + (sliceIndex + 1) + "-Report");

								// sliceIndex is passed as a row offset so each task's progress row
								// sits on its own line below the start button.
								updateDueDate(modifyDueDateTask, grid, sliceIndex);
							}
						}
						sliceIndex++;
					}
				}
			}
		});

		bp.setTop(hb);
		bp.setCenter(grid);
		return bp;
	}

}
