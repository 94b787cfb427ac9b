/*
 * Finds the device's position and shows it on a Google map in the JavaFX view. findLocation
 * disables the search button and starts a background Service, whose task picks a source. For
 * BG-syntax devices with Wi-Fi selected, and for all other devices, it refreshes cell info and
 * asks GeoLocationApi. For BG devices without Wi-Fi, it drives the module's GNSS through AT
 * commands. Results reach the FX thread via Platform.runLater into checkStatus, which fills the
 * latitude and longitude fields and calls setCoordinates to draw a marker and info window. Every
 * path on which the task returns normally schedules the button to be enabled again.
 */
package com.norlelor.nbeasy.view;

import com.dlsc.gmapsfx.javascript.object.InfoWindow;
import com.dlsc.gmapsfx.javascript.object.InfoWindowOptions;
import com.dlsc.gmapsfx.javascript.object.LatLong;
import com.dlsc.gmapsfx.javascript.object.Marker;
import com.dlsc.gmapsfx.javascript.object.MarkerOptions;
import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.geolocation.Coordinates;
import com.norlelor.nbeasy.model.geolocation.GeoLocationApi;
import com.norlelor.nbeasy.model.geolocation.StatusGeoApi;
import com.norlelor.nbeasy.model.geolocation.Wifi;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.response.BG77;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.tools.Time;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import netscape.javascript.JSException;

public class GeoLocation {

	private Controller controller;

	public GeoLocation(Controller controller) {
		this.controller = controller;
	}

	/**
	 * The button stays disabled while the task runs, so the service cannot be started a second
	 * time; the task re-enables it when it finishes.
	 */
	public void findLocation() {
		controller.getSearchLocationButton().setDisable(true);
		searchLocationService.start();
	}

	/**
	 * A Service builds a new Task from createTask on each start; running() is called on the FX
	 * thread when the service enters the RUNNING state, so clearing the label there is safe for
	 * the UI.
	 */
	private Service<Void> searchLocationService = new Service<Void>() {

		@Override
		protected void running() {
			controller.getPositionLabel().setText("");

			super.running();
		}

		@Override
		protected Task<Void> createTask() {
			return new Task<>() {

				@Override
				protected Void call() {
					// call() runs on a background thread, which is why every change to controls
					// below is wrapped in Platform.runLater.
					if (controller.getActiveDevice() != null) {
						// BG
						if (controller.getActiveDevice().getSyntax().isBg()) {
							if (controller.getRadioButtonWithWiFi().isSelected()) {
								// The cell info map is refreshed first because GeoLocationApi
								// reads it when it is constructed and started.
								controller.cellInfoUpdate();

								GeoLocationApi geoLocationApi = new GeoLocationApi(controller.getCellInfoMap(), controller.getRadioButtonWithWiFi().isSelected());
								Coordinates coordinates = geoLocationApi.start();

								Platform.runLater(() -> {
									checkStatus(coordinates);
								});
							} else {
								// Asks for the GNSS state; the parser then looks up the QGPS
								// response, and isCurrent keeps an older message from being used.
								controller.send(new Command(new Procedure(DeviceMode.AT, "AT+QGPS?"), Timeout.DEFAULT));
								Message message = controller.getParsing().suchMessageProcedureConfirm(MessageType.RESPONSE, BG77.QGPS.getName());
								if (message != null && message.isCurrent()) {
									// When the reported state is "0", GNSS is switched on with
									// AT+QGPS=1; if that command is not acknowledged, the task
									// ends early but still re-enables the button.
									if (message.getParameters().get(Parameter.STAT.getName()).equals("0")) {
										if (!controller.send(new Command(new Procedure(DeviceMode.AT, "AT+QGPS=1"), Timeout.DEFAULT)).isOk()) {
											Platform.runLater(() -> controller.getSearchLocationButton().setDisable(false));
											return null;
										}
									}
									// Requests a position fix; the latitude, longitude and
									// altitude strings are then read from the QGPSLOC response
									// parameters.
									controller.send(new Command(new Procedure(DeviceMode.AT, "AT+QGPSLOC=2"), Timeout.DEFAULT));
									message = controller.getParsing().suchMessageProcedureConfirm(MessageType.RESPONSE, BG77.QGPSLOC.getName());
									if (message != null && message.isCurrent()) {
										String lat = message.getParameters().get(Parameter.LATITUDE.getName());
										String longit = message.getParameters().get(Parameter.LONGITUDE.getName());
										String alt = message.getParameters().get(Parameter.ALTITUDE.getName());

										Platform.runLater(() -> {
											checkStatus(parseCoordinates(lat, longit, alt));
										});

										Platform.runLater(() -> {
											controller.getPositionLabel().setText("");
										});
									} else {
										// No current QGPSLOC response means no fix yet, which the
										// user sees as text instead of a map update.
										Platform.runLater(() -> {
											controller.getPositionLabel().setText("Position not found");
										});
									}
								}
							}

							Platform.runLater(() -> controller.getSearchLocationButton().setDisable(false));
						} else {
							controller.cellInfoUpdate();

							GeoLocationApi geoLocationApi = new GeoLocationApi(controller.getCellInfoMap(), controller.getRadioButtonWithWiFi().isSelected());
							Coordinates coordinates = geoLocationApi.start();

							// With Wi-Fi selected, an empty Wi-Fi scan shows an error instead of
							// the computed result; without Wi-Fi, the result is always shown.
							if (controller.getRadioButtonWithWiFi().isSelected()) {
								if (Wifi.readWifi().size() == 0) {
									controller.setNotificationErrorText("Wifi access not working");
								} else {
									Platform.runLater(() -> {
										checkStatus(coordinates);
									});
								}
							} else {
								Platform.runLater(() -> {
									checkStatus(coordinates);
								});
							}

							Platform.runLater(() -> controller.getSearchLocationButton().setDisable(false));
						}
					} else {
						// Without an active device there is nothing to search; the button is usable again.
						Platform.runLater(() -> controller.getSearchLocationButton().setDisable(false));
					}
					return null;
				}

				// Strips hemisphere letters and cuts altitude to whole units, e.g. "49.5N",
				// "16.6E", "312.7" become "49.5", "16.6", "312". Only the "N" and "E" letters are
				// removed.
				private Coordinates parseCoordinates(String latitude, String longit, String alt) {
					latitude = latitude.replace("N", "");
					longit = longit.replace("E", "");
					alt = alt.replaceFirst("\\..+", "");
					return new Coordinates(latitude, longit, alt);
				}
			};
		}
	};

	/**
	 * A null result is ignored. An OK status fills the text fields and draws the map. ERROR shows
	 * a fixed message about the internet connection, and any other status shows its own
	 * description.
	 */
	private void checkStatus(Coordinates coordinates) {
		if (coordinates != null) {
			if (coordinates.getStatus() == StatusGeoApi.OK) {
				controller.getGeoTextFieldLat().setText(coordinates.getLat());
				controller.getGeoTextFieldLon().setText(coordinates.getLon());
				setCoordinates(coordinates);
			} else if (coordinates.getStatus() == StatusGeoApi.ERROR) {
				controller.setNotificationErrorText("Internet connections are not activated");
			} else {
				controller.setNotificationErrorText(coordinates.getStatus().getDescription());
			}
		}
	}

	/**
	 * Converts the coordinate text to numbers for the map; the status is checked again because
	 * this method is package-visible and can be called apart from checkStatus.
	 */
	void setCoordinates(Coordinates coordinates) {
		if (coordinates != null) {
			if (coordinates.getStatus() == StatusGeoApi.OK) {
				Double latitude = Double.valueOf(coordinates.getLat());
				Double longitude = Double.valueOf(coordinates.getLon());

				// The map objects are made in the map page, which throws a JSException while the map
				// script is not loaded.
				try {
					LatLong norlelorLocation = new LatLong(latitude, longitude);

					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(norlelorLocation);
					Marker norlelorMarker = new Marker(markerOptions);

					// Old markers are removed, so only the newest position is shown.
					controller.getMap().clearMarkers();
					controller.getMap().addMarker(norlelorMarker);

					InfoWindowOptions infoWindowOptions = new InfoWindowOptions();

					String info = "<h2>" + controller.getLanguage("string.currentLocation") + "</h2>" +
							"<font size=\"3\">" + controller.getLanguage("string.latitude") + coordinates.getLat() + "<br>" + controller.getLanguage("string.longitude") +
							coordinates.getLon() + "</font>";

					// Accuracy and the current time are added to the info window only when the
					// result carries an accuracy value.
					if (coordinates.getAccuracy() != null) {
						info += "<br><font size=\"3\">" + controller.getLanguage("string.accuracy") + coordinates.getAccuracy() + " " + controller.getLanguage("string.meter") + "</font>";
						info += "<br><font size=\"3\">" + controller.getLanguage("tableColumn.time") + ": " + Time.timeHHMMSS();
					}

					infoWindowOptions.content(info);

					// The map is zoomed to level 13 and centred on the new marker before the info
					// window opens on it.
					controller.getMap().setZoom(13);
					controller.getMap().setCenter(norlelorLocation);

					InfoWindow norlelorWindow = new InfoWindow(infoWindowOptions);
					norlelorWindow.open(controller.getMap(), norlelorMarker);

					// The position is stored in the cell info map under the GEO identifier, so it
					// is kept with the other cell data in its cloud string form.
					controller.getCellInfoMap().addToCellInfoMap(CellInfoType.GEO.getIdentifierAt(), coordinates.toStringForCloud());

					// Moving the caret to the end of each text field is deferred to a later FX
					// pulse, after the text set in checkStatus.
					Platform.runLater(() -> {
						controller.getGeoTextFieldLat().positionCaret(coordinates.getLat().length());
						controller.getGeoTextFieldLon().positionCaret(coordinates.getLon().length());
					});
				} catch (NullPointerException | JSException e) {
					// A failure while building map objects reloads the map page; the position is
					// not drawn again after the reload.
					controller.getMapViewGoogle().getWebview().getEngine().reload();
				}
			} else {
				controller.setNotificationErrorText(coordinates.getStatus().getDescription());
			}
		}
	}

	/**
	 * Copies cell ID, TAC, MCC and MNC into their labels. A label changes only when its entry
	 * exists and differs from the shown text, so a missing entry leaves the old value.
	 */
	public void setCellTowerIndicationLabel() {
		if (controller.getCellInfoMap().get(CellInfoType.CELL_ID) != null &&
				!controller.getLabelCid().getText().equals(controller.getCellInfoMap().get(CellInfoType.CELL_ID).getString())) {
			controller.getLabelCid().setText(controller.getCellInfoMap().get(CellInfoType.CELL_ID).getString());
		}
		if (controller.getCellInfoMap().get(CellInfoType.TAC) != null &&
				!controller.getLabelTac().getText().equals(controller.getCellInfoMap().get(CellInfoType.TAC).getString())) {
			controller.getLabelTac().setText(controller.getCellInfoMap().get(CellInfoType.TAC).getString());
		}
		if (controller.getCellInfoMap().get(CellInfoType.MCC) != null &&
				!controller.getLabelMcc().getText().equals(controller.getCellInfoMap().get(CellInfoType.MCC).getString())) {
			controller.getLabelMcc().setText(controller.getCellInfoMap().get(CellInfoType.MCC).getString());
		}
		if (controller.getCellInfoMap().get(CellInfoType.MNC) != null &&
				!controller.getLabelMnc().getText().equals(controller.getCellInfoMap().get(CellInfoType.MNC).getString())) {
			controller.getLabelMnc().setText(controller.getCellInfoMap().get(CellInfoType.MNC).getString());
		}
	}
}
