/*
 * A JavaFX tool that signs a user in, loads the loans of one library for a chosen date, and moves
 * their due dates to several new dates. The login view checks the credentials through
 * AlmaRepositoryObject and then swaps the scene root to the main view. In the main view, choosing
 * an institution and then a base picks one of four API keys and loads the library list on a
 * background thread. The Load button fetches the loan list from an analytics report. Each added
 * date row then receives an equal slice of those loans, which a ModifyDueDateTask updates on its
 * own thread. The grid rows, the date-row map and nbDP are shared state, and every handler clears
 * or rebuilds them.
 */
package ch.vd.bcul.loan;

import ch.vd.bcul.loan.dto.Library;
import ch.vd.bcul.loan.dto.LoanDTO;
import ch.vd.bcul.loan.util.AlmaRepositoryObject;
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
import javafx.beans.value.ObservableValue;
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
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.Reflection;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class EchelonnementApp extends Application {
	private ComboBox<String> listBibCombo;
	private Label chbib;
	private Label chdate;
	/**
	 * Main due date picker, used to select the loans to load. The Start handler also compares it
	 * with each new date and skips a slice whose new date is the same.
	 */
	private DatePicker datePicker = new DatePicker();
	private Button loadButton = new Button("Load");
	/**
	 * Moved to the row under the last date row each time a row is added or deleted. Found again
	 * through its id "btnstartEchlon".
	 */
	private Button startEchlon = new Button("Start échelonnement");
	/**
	 * Last selected institution and base toggles. Their texts ("ELP"/"SP", "SandBox"/"Prod")
	 * decide which API key and report name are used.
	 */
	private RadioButton rbChange;
	private RadioButton rbBaseChange;
	private RadioButton brSb;
	private RadioButton brProd;
	private final Label labelTotal = new Label("Total:");
	/**
	 * The four API keys come from system properties, and each falls back to an empty string when
	 * the property is not set.
	 */
	private final String apikeyElpSb = System.getProperty("vd.apikeyElpSb", "");// SandBox
	private final String apikeyElpProd = System.getProperty("vd.apikeyElpProd", "");// Prod
	private final String  apikeySpSb = System.getProperty("vd.apikeySpSb", "");// SandBox
	private final String apikeySpProd = System.getProperty("vd.apikeySpProd", "");// Prod
	/**
	 * Only passed to the login check. Library and analytics calls get their endpoint elsewhere.
	 */
	private String almaUrl = System.getProperty("vd.almaUrl", "");
	private final String spNameReport = System.getProperty("vd.spNameReport", "");
	private final String elpNameReport = System.getProperty("vd.elpNameReport", "");

	private final ProgressIndicator loadAnalyticsProgressIndicator = new ProgressIndicator(0);
	private final ProgressIndicator loadBibsprogressIndicator = new ProgressIndicator(0);
	/**
	 * One more than the number of date rows now shown, and also the offset of the next grid row.
	 * Date rows sit at nbDP + 5 and start at row 6.
	 */
	private int nbDP = 1;
	/**
	 * Suffixes used to build the date picker and delete button ids. For row 2 these are "2DP2" and
	 * "2Del2".
	 */
	private String idDP = "DP";
	private String idDel = "Del";
	private final Label dateEchLabel = new Label("Ajouter une date d'échelonnement : ");
	/**
	 * Maps a row number kept as a string to a one-entry map from that row's delete button to its
	 * date picker. A key keeps its number after other rows are deleted, so keys can have gaps.
	 */
	private Map<String, Map<Button, DatePicker>> datePickers = new HashMap<String, Map<Button, DatePicker>>();
	Button btAdd = new Button("Ajouter");
	/**
	 * Loans returned by the last analytics load. They are split between the date rows when Start
	 * is pressed.
	 */
	private List<LoanDTO> listloanDto = null;
	/**
	 * Overwritten for each slice that is started, so it holds only the task started last.
	 */
	private ModifyDueDateTask modifyDueDateTask;
	private String checkUser;
	private String checkPw;
	private Scene scene;

	/**
	 * Progress nodes of every started slice, so that a reset can take them off the grid.
	 */
	private List<StoreProgressObject> storProgBar = new ArrayList<StoreProgressObject>();
	/**
	 * The filter on the combo's text, kept so that a reload replaces it instead of adding another.
	 */
	private ChangeListener<String> bibFilter;

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) {
		stage.setTitle("Outil d'échelonnement ");
		scene = new Scene(loginView(), 1000, 800);
		// The stylesheet is read from the classpath root. Its classes and ids ("bp", "root",
		// "myDialog…") style every view.
		scene.getStylesheets().add(getClass().getResource("/stylesheet.css").toExternalForm());
		scene.setFill(Color.web("#ECF0F1"));

		stage.setScene(scene);
		stage.show();

	}

	/**
	 * Fills the library combo with the library names and makes it editable, so that typing narrows
	 * the list.
	 */
	private void buildSelecBib(List<Library> libs) {
		listBibCombo.setEditable(true);
		listBibCombo.setPrefWidth(400);
		ObservableList<String> itemsSec = FXCollections
				.observableArrayList(libs.stream().map(Library::getName).collect(Collectors.toList()));

		// The filtered list starts by showing every name. Only its predicate changes later, and
		// the combo keeps the same list.
		FilteredList<String> filteredItems = new FilteredList<String>(itemsSec, p -> true);

		// Each base change reloads the libraries. Without removing the old listener, every reload
		// would add another filter bound to an old list.
		if (bibFilter != null) {
			listBibCombo.getEditor().textProperty().removeListener(bibFilter);
		}
		// Runs on every edit of the combo text. The selection is read now, but the filter is
		// applied later.
		bibFilter = (obs, oldValue, newValue) -> {
			final TextField editor = listBibCombo.getEditor();
			final String selected = listBibCombo.getSelectionModel().getSelectedItem();
			// The predicate change is deferred until the current text-change notification has
			// finished, instead of changing the combo's items inside its own editor event.
			Platform.runLater(() -> {
				// When the text is exactly the selected item, it came from picking an entry. The
				// filter is left alone then, so the full list stays open.
				if (selected == null || !selected.equals(editor.getText())) {
					// Case-insensitive substring match. Typing "abc" keeps a name such as "xABCy".
					filteredItems.setPredicate(item -> {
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

		// The combo shows the filtered view, so changing the predicate alone updates the
		// drop-down.
		listBibCombo.setItems(filteredItems);

	}

	/**
	 * sliceIndex is the 0-based slice index. It gives each slice a separate grid row for its label,
	 * progress indicator and status.
	 */
	private void updateDueDate(ModifyDueDateTask updateTask, GridPane grid, int sliceIndex) {
		Label messageLabel = new Label("Update users:");
		messageLabel.setId("labelProgress");
		// Progress rows go one row below the Start button. With two date rows (nbDP 3, Start at
		// row 8), slices 0 and 1 land on rows 9 and 10.
		grid.add(messageLabel, 0, nbDP + 6 + sliceIndex);

		ProgressIndicator progressBar = new ProgressIndicator(0);
		progressBar.setId("barProgress");
		grid.add(progressBar, 1, nbDP + 6 + sliceIndex);

		Label satusLabel = new Label();
		satusLabel.setId("satusProgress");
		satusLabel.setMinWidth(250);
		grid.add(satusLabel, 2, nbDP + 6 + sliceIndex);
		// keep the progress nodes so they can be removed later
		StoreProgressObject storeProgressObject = new StoreProgressObject(messageLabel, satusLabel, progressBar);
		// Stored so that the institution, base and Load handlers can remove these nodes again.
		storProgBar.add(storeProgressObject);
		// The indicator and status label follow the task's progress and messages through these
		// bindings.
		progressBar.progressProperty().unbind();
		progressBar.progressProperty().bind(updateTask.progressProperty());
		satusLabel.textProperty().unbind();
		satusLabel.textProperty().bind(updateTask.messageProperty());
		progressBar.setVisible(true);
		messageLabel.setVisible(true);
		satusLabel.setVisible(true);

		// On success, the message binding is dropped so the label can show the fixed count of
		// loans the task returned.
		updateTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent t) {
				List<LoanDTO> copied = updateTask.getValue();
				satusLabel.textProperty().unbind();
				satusLabel.setText("Updated: " + copied.size());
				startEchlon.setDisable(true);
			}
		});

		// Start stays disabled while the task runs, so the same loans are not submitted twice.
		startEchlon.setDisable(true);
		// Each slice runs on its own thread, so several slices update at the same time.
		new Thread(updateTask).start();

	}

	/**
	 * Hides the library and date controls, binds the shared indicator to a LoadLibsTask for the
	 * given key, and runs the task on a new thread.
	 */
	private void loadBibs(String apiKey) {

		chbib.setVisible(false);
		chdate.setVisible(false);
		datePicker.setVisible(false);
		loadButton.setVisible(false);
		listBibCombo.setVisible(false);
		LoadLibsTask loadLibsTask = new LoadLibsTask(apiKey);
		loadBibsprogressIndicator.progressProperty().unbind();
		loadBibsprogressIndicator.progressProperty().bind(loadLibsTask.progressProperty());

		// The success handler runs on the JavaFX thread. It fills the combo and shows the controls
		// again.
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
			}
		});

		new Thread(loadLibsTask).start();
	}

	/**
	 * Shows a styled dialog and blocks until the user closes it.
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
	 * Asks the user to confirm the update. Returns true only when OK is pressed. Cancel or closing
	 * the dialog gives false.
	 */
	private boolean alertEch(String instit, String base) {

		StringBuffer message = new StringBuffer("");
		message.append("Les mises à jours concernent: ");
		message.append(System.getProperty("line.separator"));
		message.append(System.getProperty("line.separator"));
		message.append(System.getProperty("line.separator"));
		message.append("Institution: ");
		message.append(instit + " " + base);
		message.append(System.getProperty("line.separator"));
		message.append(System.getProperty("line.separator"));
		message.append("Bibliothèque: ");
		message.append(listBibCombo.getValue());
		message.append(System.getProperty("line.separator"));
		message.append(System.getProperty("line.separator"));
		message.append("Due date: ");
		// Assumes a main date is set. Load refuses to run without one, and Start is only reachable
		// after Load.
		message.append(datePicker.getValue().toString());
		message.append(System.getProperty("line.separator"));
		message.append(System.getProperty("line.separator"));
		message.append(System.getProperty("line.separator"));

		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

		alert.setTitle("Warning Dialog");
		DialogPane dialogPane = alert.getDialogPane();
		// The style class depends on the base, for example "myDialogProd" or "myDialogSandBox".
		dialogPane.getStyleClass().add("myDialog" + base);
		alert.setContentText(message.toString());
		Optional<ButtonType> result = alert.showAndWait();

		// An empty result means the dialog was closed without a button.
		if (result.isPresent() && result.get() == ButtonType.OK) {
			return true;

		}
		return false;

	}

	/**
	 * Builds the login form. A new instance is built at start-up and again on every logout.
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

		// Adding Nodes
		Label lblUserName = new Label("Username");

		TextField txtUserName = new TextField();

		Label lblPassword = new Label("Password");

		PasswordField pf = new PasswordField();

		Button btnLogin = new Button("Login");

		final Label lblMessage = new Label();

		gridPane.add(lblUserName, 0, 0);
		gridPane.add(txtUserName, 1, 0);
		gridPane.add(lblPassword, 0, 1);
		gridPane.add(pf, 1, 1);
		gridPane.add(btnLogin, 2, 1);
		gridPane.add(lblMessage, 1, 2);

		// Reflection
		Reflection r = new Reflection();
		r.setFraction(0.7f);

		gridPane.setEffect(r);

		// Title
		DropShadow dropShadow = new DropShadow();
		dropShadow.setOffsetX(5.0);
		dropShadow.setOffsetY(5.0);

		Text text = new Text("RENOUVAUD - Outil d'échelonnement -");
		text.setFont(Font.font("Courier New", FontWeight.BOLD, 28));

		hb.getChildren().add(text);

		bp.setId("bp");

		gridPane.setId("root");

		btnLogin.setId("btnLogin");
		text.setId("text");

		// Runs on the JavaFX thread, so the window waits while the user lookup runs.
		btnLogin.setOnAction(new EventHandler() {

			@Override
			public void handle(Event event) {
				checkUser = txtUserName.getText().toString();
				checkPw = pf.getText().toString();

				AlmaRepositoryObject aro = new AlmaRepositoryObject();
				// The login key is read from the system property at each attempt. Any non-null
				// user counts as a successful login.
				User user = aro.getDetailsUser(System.getProperty("vd.apikeyLogin", ""), almaUrl, checkUser, checkPw);
				if (user != null) {
					// Replacing the scene root builds a fresh main view, with a new combo and
					// labels.
					scene.setRoot(mainView(user));
				} else {
					lblMessage.setText("Identifiant ou mot de passe incorrect.");
					lblMessage.setTextFill(Color.RED);

				}
				// Both fields are cleared whether the login succeeded or failed.
				txtUserName.setText("");
				pf.setText("");
			}
		});

		bp.setTop(hb);
		bp.setCenter(gridPane);
		return bp;
	}

	/**
	 * Builds the main screen in a grid. Rows 0 and 1 hold the institution and base toggles, 2 the
	 * library, 3 the date and Load, 4 the total, 5 the add-date label, and 6 onward the date rows,
	 * Start and progress.
	 */
	private BorderPane mainView(User user) {
		BorderPane bp = new BorderPane();
		bp.setPadding(new Insets(15, 20, 10, 10));
		BorderPane hb = new BorderPane();
		hb.setPadding(new Insets(5, 5, 5, 5));

		// Removes the first "STAFF-" from the last name, so "STAFF-Doe" is shown as "Doe".
		Text text = new Text(user.getFirstName() + " " + user.getLastName().replaceFirst("STAFF-", ""));
		text.setFont(Font.font("Courier New", FontWeight.BOLD, 20));
		hb.setLeft(text);

		Button btnLogout = new Button("Logout");
		btnLogout.setId("btnLogout");
		hb.setRight(btnLogout);

		btnLogout.setOnAction(new EventHandler() {

			@Override
			public void handle(Event event) {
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

		Label chUneInstit = new Label("Choisir une institution : *");
		grid.add(chUneInstit, 0, 0);
		chUneInstit.setId("welcome-text");
		ToggleGroup brInstit = new ToggleGroup();
		// Changing the institution resets everything below it. The base must be picked again,
		// which loads the libraries with the new institution's key.
		brInstit.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				rbChange = (RadioButton) brInstit.getSelectedToggle();
				// Clearing the base fires the base listener, which sets rbBaseChange to null and
				// shows the library indicator. The hiding that follows undoes that.
				brSb.setSelected(false);
				brProd.setSelected(false);

				chbib.setVisible(false);
				chdate.setVisible(false);
				datePicker.setVisible(false);
				loadButton.setVisible(false);
				loadBibsprogressIndicator.setVisible(false);
				listBibCombo.setVisible(false);
				loadAnalyticsProgressIndicator.setVisible(false);
				labelTotal.setVisible(false);
				startEchlon.setVisible(false);
				dateEchLabel.setVisible(false);
				btAdd.setVisible(false);
				dateEchLabel.setVisible(false);
				btAdd.setVisible(false);
				// Removes every date row from the grid before clearing the map. The same reset
				// appears in the base and Load handlers.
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
				// Start is found by its id. It is absent before the first date row is added.
				Button bstartEche = (Button) grid.lookup("#btnstartEchlon");
				if (bstartEche != null) {
					grid.getChildren().remove(bstartEche);
				}
				// The list is never emptied, so earlier slices are removed again. Removing a node
				// that is no longer a child has no effect.
				for (StoreProgressObject spo : storProgBar) {
					grid.getChildren().remove(spo.getMassageLabel());
					grid.getChildren().remove(spo.getProgressBar());
					grid.getChildren().remove(spo.getStatusLabel());
				}

				// Back to no date rows, so the next added row goes to grid row 6.
				nbDP = 1;
			}
		});
		RadioButton rbElp = new RadioButton("ELP");
		grid.add(rbElp, 1, 0, 3, 1);
		rbElp.setToggleGroup(brInstit);

		RadioButton rbSp = new RadioButton("SP");
		grid.add(rbSp, 2, 0, 3, 1);
		rbSp.setToggleGroup(brInstit);

		Label chUnebase = new Label("Choisir une base : *");
		grid.add(chUnebase, 0, 1);
		chUnebase.setId("welcome-text");

		ToggleGroup brBase = new ToggleGroup();
		// Picking a base resets the lower controls and, once an institution is also chosen, loads
		// that pair's libraries.
		brBase.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				rbBaseChange = (RadioButton) brBase.getSelectedToggle();
				// Made visible even when no library load starts, for example when no institution
				// is selected yet.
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
				// Both toggles are needed. The base also fires with null when the institution
				// listener deselects it.
				if (rbChange != null && rbBaseChange != null) {
					if ("ELP".equals(rbChange.getText()) && "SandBox".equals(rbBaseChange.getText())) {
						loadBibs(apikeyElpSb);
					} else if ("ELP".equals(rbChange.getText()) && "Prod".equals(rbBaseChange.getText())) {
						loadBibs(apikeyElpProd);
					} else if ("SP".equals(rbChange.getText()) && "SandBox".equals(rbBaseChange.getText())) {
						loadBibs(apikeySpSb);
					} else if ("SP".equals(rbChange.getText()) && "Prod".equals(rbBaseChange.getText())) {
						loadBibs(apikeySpProd);
					}
				}
			}
		});

		brSb = new RadioButton("SandBox");
		grid.add(brSb, 1, 1, 3, 1);
		brSb.setToggleGroup(brBase);

		brProd = new RadioButton("Prod");
		grid.add(brProd, 2, 1, 3, 1);
		brProd.setToggleGroup(brBase);

		grid.add(loadBibsprogressIndicator, 0, 2);
		loadBibsprogressIndicator.setVisible(false);

		chbib = new Label("Choisir une bibliothèque : * ");
		chbib.setId("welcome-text");
		grid.add(chbib, 1, 2);
		chbib.setVisible(false);
		listBibCombo = new ComboBox<String>();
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
		// Checks the library and date, clears earlier date rows and progress, then loads the loan
		// list with the key and report of the chosen institution and base.
		loadButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				// ckeck if date,biblio empty
				if ("".equals(listBibCombo.getValue()) || listBibCombo.getValue() == null
						|| datePicker.getValue() == null) {
					alert(Alert.AlertType.WARNING, "Warning Dialog", "Veuillez choisir une bibliothèque et une date ",
							"Veuillez choisir une bibliothèque et une date!");
					return;
				}
				// Without an institution the click does nothing after the check.
				if (rbChange != null) {
					loadAnalyticsProgressIndicator.setVisible(true);
					labelTotal.setVisible(false);
					dateEchLabel.setVisible(false);
					btAdd.setVisible(false);
					// Re-enabled here because a previous update run left Start disabled.
					startEchlon.setDisable(false);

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
					// Both stay empty if no institution and base pair matches.
					String key = "";
					String nameReport = "";
					if ("ELP".equals(rbChange.getText()) && "SandBox".equals(rbBaseChange.getText())) {
						key = apikeyElpSb;
						nameReport = elpNameReport;
					} else if ("ELP".equals(rbChange.getText()) && "Prod".equals(rbBaseChange.getText())) {
						key = apikeyElpProd;
						nameReport = elpNameReport;
					} else if ("SP".equals(rbChange.getText()) && "SandBox".equals(rbBaseChange.getText())) {
						key = apikeySpSb;
						nameReport = spNameReport;
					} else if ("SP".equals(rbChange.getText()) && "Prod".equals(rbBaseChange.getText())) {
						key = apikeySpProd;
						nameReport = spNameReport;
					}

					// The catch only covers building and starting the task. Failures inside the
					// task's thread do not reach it.
					try {
						LoadAnalyticsTask uloadAnalyticsTask = new LoadAnalyticsTask(key,
								"https://api-eu.hosted.exlibrisgroup.com/almaws/v1/analytics/reports", nameReport,
								listBibCombo.getValue(), datePicker.getValue().toString());

						loadAnalyticsProgressIndicator.progressProperty().unbind();
						loadAnalyticsProgressIndicator.progressProperty().bind(uloadAnalyticsTask.progressProperty());

						uloadAnalyticsTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED,
								new EventHandler<WorkerStateEvent>() {
									@Override
									public void handle(WorkerStateEvent t) {
										// Shown only on success. The add-date controls appear
										// here, so date rows can only be added once a loan list
										// exists.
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

		// part2Pane
		grid.add(dateEchLabel, 0, 5);
		dateEchLabel.setId("welcome-text");
		dateEchLabel.setVisible(false);
		grid.add(btAdd, 1, 5);
		btAdd.setVisible(false);

		// Adds one date row, made of a date picker and a delete button, above Start, then moves
		// Start under it.
		btAdd.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent e) {
				DatePicker datePicker = new DatePicker();
				// Rows keep their key when a delete renumbers them, so a new row takes the next
				// free number rather than replace a row that is still shown.
				int nb = nbDP;
				while (datePickers.containsKey(nb + "")) {
					nb++;
				}
				// With nb 3 the picker id is "3DP3". The delete handler reads the leading number
				// back from the button id.
				datePicker.setId(nb + idDP + nb);
				// The grid row comes from nbDP, not from nb. After deletions, row positions and
				// keys can differ.
				grid.add(datePicker, 1, nbDP + 5);

				Button BtDel = new Button("Supprimer");
				grid.add(BtDel, 2, nbDP + 5);

				BtDel.setId(nb + idDel + nb);
				Map<Button, DatePicker> stockInfo = new HashMap<Button, DatePicker>();
				stockInfo.put(BtDel, datePicker);
				// The key is the free number found above, so an existing row is never overwritten.
				datePickers.put(nb + "", stockInfo);

				BtDel.setOnAction(new EventHandler<ActionEvent>() {

					@Override
					public void handle(ActionEvent e) {
						// supp dp et bt supp
						Button delb = (Button) e.getSource();
						String idDelb = delb.getId();
						// Takes the text before "Del". For "12Del12" this gives "12", the map key
						// of this row.
						String index = idDelb.substring(0, idDelb.indexOf(idDel));

						// Every row is taken off the grid, and the remaining ones are re-added in
						// order below, so no row leaves a gap.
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
						// Start is removed now and re-added under the last remaining row.
						grid.getChildren().remove(grid.lookup("#btnstartEchlon"));
						datePickers.remove(index);
						// add
						nbDP = 1;
						// The key set is a live view of the map, so this loop no longer sees the
						// deleted row. nbDP ends as the remaining count plus one.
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
						// Start is shown only when at least one row remains.
						if (nbDP != 1) {
							grid.getChildren().remove(bstartEche);
							startEchlon.setId("btnstartEchlon");
							grid.add(startEchlon, 1, nbDP + 5);
							startEchlon.setVisible(true);
						} else {
							grid.getChildren().remove(bstartEche);

						}

						// Start stays disabled while there are more date rows than loans, because
						// some slices would then be empty.
						if (listloanDto.size() < datePickers.size()) {
							startEchlon.setDisable(true);
						} else {
							startEchlon.setDisable(false);
						}

					}
				});

				// Counts the new row, so Start goes to the row just below it.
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

				// With 2 loans, a third row disables Start until a row is deleted.
				if (listloanDto.size() < datePickers.size()) {
					startEchlon.setDisable(true);
				} else {
					startEchlon.setDisable(false);
				}

			}
		});

		// Checks that every row has a date and asks for confirmation. It then splits the loans
		// into one slice per row and starts an update task for each slice.
		startEchlon.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				// alert si il y a une date vide
				boolean dpDateEmpty = false;

				Set<String> keydatePickers = datePickers.keySet();
				for (String keyd : keydatePickers) {
					Map<Button, DatePicker> value = datePickers.get(keyd);
					Set<Button> keyValue = value.keySet();
					for (Button kvl : keyValue) {
						DatePicker dpDate = value.get(kvl);
						// Any row without a date stops the whole run before the confirmation
						// dialog.
						if (dpDate.getValue() == null) {
							dpDateEmpty = true;
							break;
						}

					}

				}
				if (dpDateEmpty) {
					alert(Alert.AlertType.WARNING, "Warning Dialog",
							"Veuillez saisir toutes les dates d'échelonnement ",
							"Veuillez saisir toutes les dates d'échelonnement!");
					return;
				}
				
				// The key and confirmation follow the current institution and base. If no pair
				// matches, doEchl stays false and nothing runs.
				String key = "";
				boolean doEchl = false;
				if ("ELP".equals(rbChange.getText()) && "SandBox".equals(rbBaseChange.getText())) {
					key = apikeyElpSb;
					doEchl = alertEch("ELP", "SandBox");

				} else if ("ELP".equals(rbChange.getText()) && "Prod".equals(rbBaseChange.getText())) {
					key = apikeyElpProd;
					doEchl = alertEch("ELP", "Prod");
				} else if ("SP".equals(rbChange.getText()) && "SandBox".equals(rbBaseChange.getText())) {
					key = apikeySpSb;
					doEchl = alertEch("SP", "SandBox");
				} else if ("SP".equals(rbChange.getText()) && "Prod".equals(rbBaseChange.getText())) {
					key = apikeySpProd;
					doEchl = alertEch("SP", "Prod");
				}

				if (!doEchl)
					return;

				// nbDP - 1 is the number of date rows. With 10 loans and 3 rows the slice size is
				// 3, giving slices 0–3, 3–6 and 6–10, so the last row takes the remainder.
				int subNbr = listloanDto.size() / (nbDP - 1);
				int sliceIndex = 0;
				List<LoanDTO> slice = null;
				for (String keyd : keydatePickers) {
					Map<Button, DatePicker> value = datePickers.get(keyd);
					Set<Button> keyValue = value.keySet();
					for (Button kvl : keyValue) {
						DatePicker dpDate = value.get(kvl);
						// Slices are assigned in the map's key iteration order, not by row number
						// on screen.
						if (sliceIndex != keydatePickers.size() - 1) {
							slice = listloanDto.subList(sliceIndex * subNbr, (sliceIndex + 1) * subNbr);
						} else {
							// The last slice runs to the end of the list and takes the loans left
							// over by the integer division.
							slice = listloanDto.subList(sliceIndex * subNbr, listloanDto.size());
						}

						// Here datePicker is the main date field. A row whose date equals the
						// loaded due date is skipped, since its loans would keep the same date.
						if (slice != null && slice.size() > 0 && !datePicker.getValue().toString().equals(dpDate.getValue().toString())) {
							// The fourth argument is built from the slice position, giving
							// "01-Report" for the first slice and "010-Report" for the tenth.
							modifyDueDateTask = new ModifyDueDateTask(slice, key, dpDate.getValue().toString(),
									"0" + (sliceIndex + 1) + "-Report");
							updateDueDate(modifyDueDateTask, grid, sliceIndex);
						}
					} // end for

					// Incremented once per key. Each inner map holds one button, so each row uses
					// exactly one slice index.
					sliceIndex++;
				} // end key
			}
		});

		bp.setTop(hb);
		bp.setCenter(grid);
		return bp;
	}

}
