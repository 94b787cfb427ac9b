/*
 * Wires up the JavaFX window through the shared Controller. start, or startWithHost (which first
 * records host services), stores the branding and stage, fills the controls, and attaches text
 * listeners. Those listeners filter, clamp or trim input and enable or disable buttons to match
 * what the fields hold. The controller is the only shared state, and every method reaches the
 * controls through it. googleMapInitialized separately builds the map and writes clicked positions
 * into the latitude and longitude fields, so map clicks pass through the same listeners as typed
 * input.
 */
package com.norlelor.nbeasy.view;

import com.dlsc.gmapsfx.javascript.event.GMapMouseEvent;
import com.dlsc.gmapsfx.javascript.event.UIEventType;
import com.dlsc.gmapsfx.javascript.object.LatLong;
import com.dlsc.gmapsfx.javascript.object.MapOptions;
import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.model.Operator;
import com.norlelor.nbeasy.model.geolocation.Coordinates;
import com.norlelor.nbeasy.model.geolocation.StatusGeoApi;
import com.norlelor.nbeasy.tools.systems.Linux;
import com.norlelor.nbeasy.tools.systems.OS;
import com.norlelor.nbeasy.view.toggleButton.AttachToggleButton;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.Tab;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * The Class to start and initialize the GUI Elements.
 */
public class Initialize {
	
    /**
     * Character cap for the transmit field; the plain text field uses PLAIN_TEXT the same way.
     */
    private static final int TRANSMIT_TEXT = 100;
    private static final int PLAIN_TEXT = 200;

    private Controller ctr;
    
    /**
     * Keeps the controller whose getters supply every control these methods touch.
     */
    public Initialize(Controller controller) {
        this.ctr = controller;
	}
    
    /**
     * Sets up the GUI elements and their listeners.
     * 
     */
    public void start(Branding branding,Stage primaryStage) {
    	
    	// Branding must be on the controller before setupPLMN and readCommand run, because both
    	// build a Configuration from ctr.getBranding().
    	ctr.setBranding(branding);
        ctr.setStage(primaryStage);
        // Add Items to Value TextField
        ctr.getSendValueTextField().getItems().addAll(ctr.getProcedureHistory());

        // Add Cloud to the Cloud TextField
        ctr.getCloudTextField().setText(branding.getLinkToCloud());
        ctr.getModeToggleButton().setText("");
        ctr.bodyButtonDeviceScanAction();
		// Only the update tab is removed; a tab not in the pane is simply ignored by the list's
		// remove.
		removeTabs(Arrays.asList(ctr.getTabUpdate()), ctr.getCentralTabPane().getTabs());
	    
	    ctr.tableViewSetup();
	    ctr.setTargetServer(branding.getDefaultServer());
	    
	    setupPLMN(branding);
	    
		// Strips every double quote as it is typed. The setText re-fires this listener with a
		// quote-free value, so the nested call changes nothing.
		ctr.getTransmitTextField().textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if(newValue.contains("\"")) {
            	ctr.getTransmitTextField().setText(newValue.replaceAll("\"", ""));
            }
         });

        new Menu(ctr).newVersion.start();
        new Menu(ctr).defaultSelectionLanguage();
        new AttachToggleButton(ctr).add();
        
        intervalCheckNumberValue(ctr.getIntervalHours(),ctr.getIntervalMinutes());
        pingCheckNumber(ctr.getTimeoutTextField(),ctr.getPingNumTextField());
        setupTextFieldLatitudeAndLongitude(ctr.getGeoTextFieldLat(),ctr.getGeoTextFieldLon());
        addLimitForTextFieldTransmit(TRANSMIT_TEXT);
        addLimitToTextFieldPlainText();
       	// Consuming the event vetoes the close, so the window stays open while isClosingBlocked()
       	// returns true.
       	primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
       		public void handle(WindowEvent windowEvent) {
    			if(ctr.isClosingBlocked()) {
        			windowEvent.consume();
    			}
    		}
       	});
		// The update button is usable only while the path field holds some text.
		ctr.getTextFieldPath().textProperty().addListener((observable, oldValue, newValue) -> {
			if(newValue.equals("")) {
				ctr.getButtonUpdate().setDisable(true);
			} else {
				ctr.getButtonUpdate().setDisable(false);
			}
		});
		// On Linux the WiFi option is disabled and cleared when the version is unknown or cannot
		// be read.
		if(OS.getOperatingSystem() == OS.LINUX) {
			try {
				if(Linux.getLinuxVersion() == Linux.UNKNOWN) {
					ctr.getRadioButtonWithWiFi().setDisable(true);
		        	ctr.getRadioButtonWithWiFi().setSelected(false);
				}
			} catch (IOException e) {
				ctr.getRadioButtonWithWiFi().setDisable(true);
	        	ctr.getRadioButtonWithWiFi().setSelected(false);
			}
		}
        // Runs last, once branding is stored, because it reads the commands file through the
        // controller's branding.
        readCommand();
    }

    /**
     * Begrenzt die TextFelder für den Zeitout auf 255 und die Ping Ziffer auf 10.
     * @param timeoutTextField
     * @param pingNumTextField
     */
	private void pingCheckNumber(JFXTextField timeoutTextField,JFXTextField pingNumTextField) {
		// Accepts only whole numbers 1 to 255. For example "25" stays, while "0", "256" or "1x"
		// fail the range pattern and are cleared. Clearing is queued with runLater, so it happens
		// after the current change notification finishes.
		timeoutTextField.textProperty().addListener((observable, oldValue, newValue) -> {
			if(!newValue.equals("")) {
				if(newValue.matches("\\D")) {
					Platform.runLater(timeoutTextField::clear);
				} else if (! newValue.matches("^([1-9]|[1-9][0-9]|1[0-9][0-9]|2[0-4][0-9]|25[0-5])$") ) {
					Platform.runLater(timeoutTextField::clear);
				}
			}
			
		});
		// Same scheme for the ping count, which accepts only 1 to 10; "11" or "0" is cleared.
		pingNumTextField.textProperty().addListener((observable, oldValue, newValue) -> {
			if(observable == null) {
				System.out.println();
			}
			if(!newValue.equals("")) {
				if(newValue.matches("\\D")) {
					Platform.runLater(pingNumTextField::clear);
				} else if (! newValue.matches("^([1-9]|10)$") ) {
					Platform.runLater(pingNumTextField::clear);
				}
			}
			
		});
	}
	
	/**
	 * Removes the given Tabs from the Tab List.
	 * @param removed
	 * @param tabs
	 */
	private void removeTabs(List<Tab> removed, ObservableList<Tab> tabs) {
		removed.forEach(tabs::remove);
	}
	
	/**
	 * Read the commands .properties file and add its values to the commands.
	 */
	private void readCommand() {
		// A null result leaves the command list as it was. Only the property values are added and
		// the keys are ignored, in the iteration order of the Properties table.
		Configuration configuration = new Configuration(ctr.getBranding());
		Properties properties = configuration.readCommandsProperties();
		if (properties != null) {
			properties.forEach((k,v) -> {
				ctr.getCommands().add((String) v);
			});;
		}
	}
	
	/**
	 * Allows only numeric input in the latitude and longitude TextFields and
	 * updates the coordinates when both are filled.
	 * @param geoTextFieldLon 
	 * @param geoTextFieldLat 
	 * 
	 */
	private void setupTextFieldLatitudeAndLongitude(JFXTextField geoTextFieldLat, JFXTextField geoTextFieldLon) {
		geoTextFieldLat.textProperty().addListener((observable, oldValue, newValue) -> {
			// The pattern allows an optional sign, digits, one dot and more digits, so "-12.5"
			// passes while "1a" is rejected. Rejected text is put back to oldValue, which re-fires
			// this listener with a value that passes.
			if (!newValue.matches("^[-+]?\\d*\\.?\\d*$")) {
				geoTextFieldLat.setText(oldValue);
            } else if(!geoTextFieldLat.getText().equals("") && !geoTextFieldLon.getText().equals("") ) {
            	// Once both fields are non-empty, the pair is stored in the cell info map under
            	// the GEO identifier with status OK and also handed to GeoLocation.
            	Coordinates coordinates = new Coordinates();
            	coordinates.setStatus(StatusGeoApi.OK);
            	coordinates.setLat(newValue);
            	coordinates.setLon(geoTextFieldLon.getText());
            	ctr.getCellInfoMap().addToCellInfoMap(CellInfoType.GEO.getIdentifierAt(), coordinates.toStringForCloud());
            	new GeoLocation(ctr).setCoordinates(coordinates);
            }
			
			// Transmitting coordinates is allowed only while both fields are filled.
			if(!geoTextFieldLat.getText().equals("") && !geoTextFieldLon.getText().equals("")) {
				ctr.getTransmitGeoButton().setDisable(false);
			} else {
				ctr.getTransmitGeoButton().setDisable(true);
			}
        });
		
		// Mirror of the latitude listener. When one field changes, the other field's current text
		// completes the pair.
		geoTextFieldLon.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue.matches("^[-+]?\\d*\\.?\\d*$")) {
				geoTextFieldLon.setText(oldValue);
            } else  if(!geoTextFieldLon.getText().equals("") && !geoTextFieldLat.getText().equals("") ) {
            	Coordinates coordinates = new Coordinates();
            	coordinates.setStatus(StatusGeoApi.OK);
            	coordinates.setLat(geoTextFieldLat.getText());
            	coordinates.setLon(newValue);
            	ctr.getCellInfoMap().addToCellInfoMap(CellInfoType.GEO.getIdentifierAt(), coordinates.toStringForCloud());
            	new GeoLocation(ctr).setCoordinates(coordinates);
            } 
			if(!geoTextFieldLon.getText().equals("") && !geoTextFieldLat.getText().equals("")) {
				ctr.getTransmitGeoButton().setDisable(false);
			} else {
				ctr.getTransmitGeoButton().setDisable(true);
			}
        });
	}
	
    /**
     * Add a limitation to the Transmit text filed.
     * @param limit number of characters
     */
	private void addLimitForTextFieldTransmit(int limit) {
		ctr.getTransmitTextField().textProperty().addListener((observable, oldValue, newValue) -> {
	        // The cut happens once the length reaches TRANSMIT_TEXT and keeps the first limit
	        // characters; start passes TRANSMIT_TEXT as the limit.
	        if (newValue.length() >= TRANSMIT_TEXT) {
	        	ctr.getTransmitTextField().setText(newValue.substring(0, limit));
	        }
		});
	}
	
	private void addLimitToTextFieldPlainText() {
		// Keeps at most the first PLAIN_TEXT characters. Because setText re-fires the listener, a
		// pasted 250-character string ends up as 200 characters.
		ctr.getPlainTextTextField().textProperty().addListener((observable, oldValue, newValue) -> {
	        if (newValue.length() >= PLAIN_TEXT) {
	        	ctr.getPlainTextTextField().setText(newValue.substring(0, PLAIN_TEXT));
	        }
		});
	}
	
	
	/**
	 * Sett a Limit to Hours and Minutes TextField.
	 * 
	 * @param intervalHours
	 * @param intervalMinutes
	 */
	private void intervalCheckNumberValue(JFXTextField intervalHours, JFXTextField intervalMinutes) {
		intervalHours.textProperty().addListener((observable, oldValue, newValue) -> {
			// Any text that is not a single digit has its non-digits stripped, so "1a" becomes
			// "1". The nested listener call then sees the cleaned value.
			if(! newValue.matches("[0-9]")) {
				intervalHours.setText(newValue.replaceAll("[\\D]", ""));
			} if(newValue.length() > 2) {
				intervalHours.setText(newValue.substring(0, 2));
			} if(newValue.length() > 2) {
				intervalHours.setText(newValue.substring(0, 2));
			} else if(!intervalHours.getText().equals("") && Integer.parseInt(intervalHours.getText()) > 24) {
				intervalHours.setText("24");
			} 
			// A 24-hour interval has no minutes part.
			if(intervalHours.getText().equals("24")) {
				intervalMinutes.setText("00");
			}
		});
		
		intervalMinutes.textProperty().addListener((observable, oldValue, newValue) -> {
			if(! newValue.matches("[0-9]")) {
				intervalMinutes.setText(newValue.replaceAll("[\\D]", ""));
			}  if(newValue.length() > 2) {
				intervalMinutes.setText(newValue.substring(0, 2));
			} else if(!intervalMinutes.getText().equals("") && Integer.parseInt(intervalMinutes.getText()) > 59) {
				intervalMinutes.setText("59");
			}
			// Re-applied here so that minutes typed while hours read "24" are overwritten with
			// "00".
			if(intervalHours.getText().equals("24")) {
				intervalMinutes.setText("00");
			}
		});
		
	}
	
	/**
	 * Setup the PLMN ComboBox and select if the user has a plmn property in the configuration.
	 */
	public void setupPLMN(Branding branding) {
		// Rebuilds the combo from scratch, so it can be called again without duplicate entries.
		ctr.getComboBoxPLMN().getItems().clear();

		// A stored "plmn" value overwrites operator 0 with that PLMN and a localized name; this
		// requires at least one operator in the branding.
		String plmn = new Configuration(ctr.getBranding()).read("plmn");
		if(plmn == null) {
			ctr.setUserPLMN(false);
		} else {
			ctr.setUserPLMN(true);
			ctr.getBranding().getOperators().get(0).setPlmn(plmn);
			ctr.getBranding().getOperators().get(0).setName(ctr.getLanguage("label.userPlmn"));
		}
		int i = 0;
		int j = 0;
		// Operator.USER is left out unless a user PLMN exists. i counts the combo entries actually
		// added, and j records the combo index of the branding's default operator.
		for(Operator operator : branding.getOperators()) {
			if(!ctr.isUserPLMN() && operator == Operator.USER) {
				continue;
			} else {
				if(operator == branding.getDefaultOperator()) {
					j = i;
				}
				i++;
				ctr.getComboBoxPLMN().getItems().add(operator.toString());
			}
		}
		// Only the presence of "defaultPLMN" decides the flag; its value is matched below.
		String checkDefaultPLMN = new Configuration(ctr.getBranding()).read("defaultPLMN");
		if(checkDefaultPLMN != null) {
			ctr.setUserDefaultPLMN(true);
		} else {
			ctr.setUserDefaultPLMN(false);
		}
		
		// With a user PLMN nothing is skipped, so list index and combo index agree. Entry 0 is
		// selected first, and a later operator whose PLMN equals defaultPLMN replaces that
		// selection; the last match wins.
		if(ctr.isUserPLMN()) {
			ctr.setOperator(branding.getOperators().get(0));
			ctr.getComboBoxPLMN().getSelectionModel().select(0);
			if(ctr.isUserDefaultPLMN()) {
				i = 0;
				for(Operator operator : branding.getOperators()) {
					if(operator.getPlmn().equals(checkDefaultPLMN)) {
						ctr.setOperator(branding.getOperators().get(i));
						ctr.getComboBoxPLMN().getSelectionModel().select(i);;
					}
					i++;
				}
			}
		} else {
			ctr.setOperator(branding.getDefaultOperator());
			ctr.getComboBoxPLMN().getSelectionModel().select(j);
			if(ctr.isUserDefaultPLMN()) {
				i = 0;
				for(Operator operator : branding.getOperators()) {
					if(operator.getPlmn().equals(checkDefaultPLMN)) {
						ctr.setOperator(branding.getOperators().get(i));
						// Subtracting one turns the operator list index into the combo index,
						// which is one lower for operators after the skipped USER entry.
						ctr.getComboBoxPLMN().getSelectionModel().select(i-1);;
					}
					i++;
				}
			}
		}
	}
	
    /**
     * Host services and the active flag are set before start, so they are already in place while
     * the GUI is built.
     */
    public void startWithHost(Branding branding,HostServices hostServices, Stage stage) {
    		ctr.setHostServices(hostServices);
    		ctr.setHostServiceActive(true);
    		start(branding,stage);
    }
    
    /**
     * Initialize the Google Map visualization and adds a MapMouseEventHandler
     * to identify a mouse click and the coordinates.
     */
    public void googleMapInitialized(){

        // create new mapOptionsBuilder
        MapOptions mapOptionsBuilder = new MapOptions();

        // set the intial center point of google map
        mapOptionsBuilder.center(new LatLong(51.165, 10.455278))
                .mapTypeControl(true)
                .overviewMapControl(false)
                .panControl(false)
                .rotateControl(false)
                .scaleControl(false)
                .streetViewControl(false)
                .zoomControl(true)
                .zoom(5);

        // create the map using google map view api provided
        ctr.setMap(ctr.getMapViewGoogle().createMap(mapOptionsBuilder));

        // Latitude is written before longitude. If longitude already held a value, a pair with the
        // new latitude and the old longitude is stored first, and the second setText then stores
        // the clicked pair.
        ctr.getMap().addMouseEventHandler(UIEventType.click, (GMapMouseEvent event) -> {
            LatLong latLong = event.getLatLong();

            // show clicked coordinates in google maps
            ctr.getGeoTextFieldLat().setText(String.valueOf(latLong.getLatitude()));
            ctr.getGeoTextFieldLon().setText(String.valueOf(latLong.getLongitude()));

        });
    }
    
}
