/*
 * Gathers radio-cell information from the active modem and turns it into table rows. updating()
 * picks a command set by the device's Syntax, sends AT commands through the controller, looks up
 * each parsed RESPONSE message by procedure name and writes selected parameters into the shared
 * cell-info map. Some values are converted on the way: timers to seconds, signal power through
 * rssiTodBm, TAC quoted, RSRP/RSRQ trimmed, and the operator code split into MCC and MNC. Every
 * map entry then becomes a TableCellInfo row, and refreshTables replaces the table contents on the
 * JavaFX thread. Requested TAU and active-time values bypass the map and are kept in fields so
 * they can be appended as the last two rows.
 */
package com.norlelor.nbeasy.model.CellInfo;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.TableCellInfo;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.response.BG77;
import com.norlelor.nbeasy.response.Easy;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.N211;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;
import com.norlelor.nbeasy.tools.Convert;
import com.norlelor.nbeasy.tools.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;

/**
 * One instance is reused across updating() calls, so the requested-value fields carry over from
 * one call to the next.
 */
public class CellInfoMapUpdate {
	private Controller ctr;
	/**
	 * Set only by addCell from a REQUESTED_PERIODIC_TAU value and never cleared here, so the last
	 * row read successfully stays and is shown on later updates.
	 */
	private TableCellInfo requestedPeriodicTau;
	/**
	 * Counterpart for REQUESTED_ACTIVE_TIME; both fields must be set before either is shown.
	 */
	private TableCellInfo requestedActiveTime;
	private CellInfoMap cellInfoMap;
	private Parsing parsing;

	/**
	 * The map and parser are read from the controller once here, while most other code fetches the
	 * map from the controller on each use.
	 */
	public CellInfoMapUpdate(Controller controller) {
		ctr = controller;
		cellInfoMap = controller.getCellInfoMap();
		parsing = controller.getParsing();
	}

	/**
	 * Does nothing unless a device is active and attached. The table list is replaced by the rows
	 * of the whole map, so rows are not duplicated across calls.
	 */
	public void updating() {
		Device device = ctr.getActiveDevice();
		if (device != null && device.getModemStatus().isAttached()) {
			Syntax syntax = device.getSyntax();
			// The rows are collected here and put into the table's list on the FX thread.
			List<TableCellInfo> cellInfo = new ArrayList<>();
			ResultCode resultCode;

			// Each case only writes into the cell-info map, and rows are built after the switch.
			// Nothing here removes map entries, so values this call does not write keep what the
			// map already held.
			switch (syntax) {
			case SARA_R:
				
				// set the operator format for VOD_EXL devices
				if (device.getDeviceType() == DeviceType.VOD_EXL) {
					ctr.send(Sara_R4.getSetCommands().cops(3, 2));
				}
				// addCell sends the commands in order. Only if every one returned OK does it read
				// the RESPONSE messages named in the second list and copy the listed parameters;
				// here CSQ's signal power goes through rssiTodBm.
				addCell(new ArrayList<Command>() {{ add(Sara_R4.getActionCommands().csq());}}, 
					new ArrayList<String>() {{ add(R410.CSQ.getName());}},
					new ArrayList<Parameter>() {{
						add(Parameter.SIGNAL_POWER);
					}});
				
				// The set command is sent before the read. All four parameters are looked up in
				// each of the RSRP and RSRQ responses, and a later hit overwrites an earlier one.
				addCell(new ArrayList<Command>() {{
							add(Sara_R4.getSetCommands().ucged(5));
							add(Sara_R4.getReadCommands().ucged());}}, 
						new ArrayList<String>() {{ 
							add(R410.RSRP.getName());
							add(R410.RSRQ.getName());}},
						new ArrayList<Parameter>() {{
							add(Parameter.P_CID);
							add(Parameter.EARFCN);
							add(Parameter.RSRP);
							add(Parameter.RSRQ);
						}});
				
				// If the CEREG message found is not current, addCell still copies CI, TAC and ACT
				// from it.
				addCell(new ArrayList<Command>() {{
					add(Sara_R4.getSetCommands().cereg(2));
					add(Sara_R4.getReadCommands().cereg());}}, 
				new ArrayList<String>() {{ add(R410.CEREG.getName());}},
				new ArrayList<Parameter>() {{
						add(Parameter.CI);
						add(Parameter.TAC);
						add(Parameter.ACT);
				}});
				
				// OPER is not stored under its own name; addMccAndMnc splits it into MCC and MNC.
				addCell(new ArrayList<Command>() {{ add(Sara_R4.getReadCommands().cops());}},
						new ArrayList<String>() {{ add(R410.COPS.getName());}}, 
						new ArrayList<Parameter>() {{
							add(Parameter.OPER);
				}});
				
				addCell(new ArrayList<Command>() {{ add(Sara_R4.getReadCommands().cind());}}, 
						new ArrayList<String>() {{ add(R410.CIND.getName());}},
						new ArrayList<Parameter>() {{
							add(Parameter.SIGNAL);
				}});
				
				// Both timers are converted to seconds by Convert before they are stored in the
				// map.
				addCell(new ArrayList<Command>() {{ add(Sara_R4.getReadCommands().ucpsms());}}, 
					new ArrayList<String>() {{ add(R410.UCPSMS.getName());}},
					new ArrayList<Parameter>() {{
							add(Parameter.PERIODIC_TAU);
							add(Parameter.ACTIVE_TIME);
				}});
				
				// The requested values go into the two fields as hh:mm:ss rows, not into the map;
				// the lookup uses N211's CPSMS name.
				addCell(new ArrayList<Command>() {{ add(Sara_R4.getReadCommands().cpsms());}}, 
					new ArrayList<String>() {{ add(N211.CPSMS.getName());}}, 
					new ArrayList<Parameter>() {{
							add(Parameter.REQUESTED_PERIODIC_TAU);
							add(Parameter.REQUESTED_ACTIVE_TIME);
				}});
				
				// Sent after all queries; its result code is not checked and does not affect the
				// rows.
				ctr.send(Sara_R4.getSetCommands().usorf(ctr.getActiveDevice().getSocketId(), 3)); 
				
				break;
				
			case SARA_N:
				// Cell data is parsed only when NUESTATS returns OK; the queries below run either
				// way.
				if (ctr.send(Sara_N2.getSetCommands().nuestats("ALL")) == ResultCode.OK) {
					String response = Parsing.parseDeviceInfo(ctr.getSerialReader().getResponse(), "", DeviceMode.AT);
					// split also keeps the text before the first marker, so a response with two
					// markers yields three pieces, and each piece is passed to the map.
					String[] ueStatsRaw = response.split("NUESTATS: ");
					for (String cellInfoString: ueStatsRaw) {
						ctr.getCellInfoMap().addCellInfoByAtModeString(cellInfoString);
					}
					
					// Runs only after the NUESTATS values are in the map, because it reads RSRP,
					// SNR and RRC_STATE from there.
					addSignalBar();
				}

				addCell(new ArrayList<Command>() {{ add(Sara_N2.getReadCommands().cops());}},
						new ArrayList<String>() {{ add(N211.COPS.getName());}},
						new ArrayList<Parameter>() {{ add(Parameter.OPER);}});
				
				// Unlike SARA_R, TAC and both timers come from CEREG here, after the set command
				// with 5.
				addCell(new ArrayList<Command>() {{ 
							add(Sara_N2.getSetCommands().cereg(5));
							add(Sara_N2.getReadCommands().cereg());
						}}, 
						new ArrayList<String>() {{ add(N211.CEREG.getName());}},
						new ArrayList<Parameter>() {{
							add(Parameter.TAC);
							add(Parameter.PERIODIC_TAU);
							add(Parameter.ACTIVE_TIME);
						}});
				
				
				addCell(new ArrayList<Command>() {{ add(Sara_N2.getReadCommands().cpsms());}},
						new ArrayList<String>() {{ add(N211.CPSMS.getName());}},
						new ArrayList<Parameter>() {{
							add(Parameter.REQUESTED_PERIODIC_TAU);
							add(Parameter.REQUESTED_ACTIVE_TIME);
						}});
				
				addCell(new ArrayList<Command>() {{ add(Sara_N2.getReadCommands().cscon());}}, 
						new ArrayList<String>() {{ add(N211.CSCON.getName());}}, 
						new ArrayList<Parameter>() {{
							add(Parameter.RRC_STATE);
						}});
				
				
				// The result code is not checked, as with usorf in the SARA_R case.
				ctr.send(Sara_N2.getSetCommands().nsorf(0,3));
				
				break;

			case BG:
				
				// BG devices reuse the Sara_R4 CEREG commands but go through addBG77CellInfo,
				// which stores values unconverted except for quoting TAC.
				addBG77CellInfo(new ArrayList<Command>() {{ 
					add(Sara_R4.getSetCommands().cereg(4));
					add(Sara_R4.getReadCommands().cereg());
					}}, 
					new ArrayList<String>() {{ add(R410.CEREG.getName());}},
					new ArrayList<Parameter>() {{
						add(Parameter.STAT);
						add(Parameter.TAC);
						add(Parameter.CI);
						add(Parameter.ACT);
						add(Parameter.RAC_OR_MME);
						add(Parameter.CAUSE_TYPE);
						add(Parameter.REJECT_CAUSE);
						add(Parameter.ACTIVE_TIME);
						add(Parameter.PERIODIC_TAU);
				}});
				
				addBG77CellInfo(new ArrayList<Command>() {{ 
					// Raw AT procedures are built inline with the default timeout rather than
					// taken from a command class.
					add(new Command(new Procedure(DeviceMode.AT, "AT+QNWINFO"), Timeout.DEFAULT));
					}}, 
					new ArrayList<String>() {{ add(BG77.QNWINFO.getName());}},
					new ArrayList<Parameter>() {{
						add(Parameter.TECHNOLOGY);
						add(Parameter.OPER);
						add(Parameter.BAND);
						add(Parameter.CHANNEL);
				}});
				
				addBG77CellInfo(new ArrayList<Command>() {{ 
					add(new Command(new Procedure(DeviceMode.AT, "AT+QCSCON=1"), Timeout.DEFAULT));
					add(new Command(new Procedure(DeviceMode.AT, "AT+QCSCON?"), Timeout.DEFAULT));
					}}, 
						new ArrayList<String>() {{ add(BG77.QCSCON.getName());}}, 
						new ArrayList<Parameter>() {{
							add(Parameter.MODE);
							add(Parameter.RRC_STATE);
						}});
				
				addBG77CellInfo(new ArrayList<Command>() {{
					add(new Command(new Procedure(DeviceMode.AT, "AT+QENG=\"servingcell\""), Timeout.DEFAULT));
					}}, 
					new ArrayList<String>() {{ add(BG77.QENG.getName());}},
					new ArrayList<Parameter>() {{
						add(Parameter.CELL_TYPE);
						add(Parameter.STATE);
						add(Parameter.DUPLEX);
						add(Parameter.MCC);
						add(Parameter.MNC);
						add(Parameter.CI);
						add(Parameter.P_CID);
						add(Parameter.EARFCN);
						add(Parameter.FREQ_BAND_IND);
						add(Parameter.UL_BANDWIDTH);
						add(Parameter.DL_BANDWIDTH);
						add(Parameter.TAC);
						add(Parameter.RSRP);
						add(Parameter.RSRQ);
						add(Parameter.SIGNAL_POWER);
						add(Parameter.SINR);						
				}});
				
				// The CE-level query is made only when the NB1 checkbox is selected.
				if (ctr.getUratNB1CheckBox().isSelected()) {
					addBG77CellInfo(new ArrayList<Command>() {{
						add(new Command(new Procedure(DeviceMode.AT, "AT+QCFG=\"CELEVEL\""), Timeout.DEFAULT));
						}}, 
						new ArrayList<String>() {{ add(BG77.QCFG.getName());}},
						new ArrayList<Parameter>() {{
							add(Parameter.STATE);
							add(Parameter.CE_LEVEL);
					}});
				}
				
				break;

			case EASY:
				
				// EASY devices answer with a single message, which the map parses as a whole
				// instead of per parameter.
				resultCode = ctr.send(Easy_IF.getActionCommands().cellInfo());
				
				if (resultCode == ResultCode.OK) {
					// The CELL_INFO response is handed on without the isCurrent check that addCell
					// makes.
					Message message = parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, Easy.CELL_INFO.getName());
					cellInfoMap.addCellInfosByEasyModeString(message);

				}
				break;

			default:
				break;
			}
			
			
			
			// Add all the updated cellInfoMap data to the cell table and AutoTX table
			for (Map.Entry<CellInfoType, CellInfo> entry : ctr.getCellInfoMap().entrySet()) {
				// T3412 and T3324 hold seconds and are shown through Time.timeSecondToHhMmSs. A
				// value that is not an int prints the error and leaves that row out, without
				// stopping the loop.
				if (entry.getKey().getName().equals(CellInfoType.T3412.getName()) || entry.getKey().getName().equals(CellInfoType.T3324.getName()) ) {
					try {
						int seconds =  Integer.parseInt(entry.getValue().getString());
						cellInfo.add(new TableCellInfo(entry.getKey().getName(), Time.timeSecondToHhMmSs(seconds)));
					} catch (NumberFormatException e) {
						System.err.println(e.toString());
					}
		
				} else {
					cellInfo.add(new TableCellInfo(entry.getKey().getName(), entry.getValue().getValueStringWithUnit(entry.getKey())));
				}
			} 
			
			// The requested rows are appended only as a pair; if only one of them has ever been
			// read, neither is shown.
			if (requestedPeriodicTau != null && requestedActiveTime != null) {
				cellInfo.add(requestedPeriodicTau); // place the requested values always at the end
				cellInfo.add(requestedActiveTime);
			}
			
			refreshTables(cellInfo);
		}
	}
	
	private void refreshTables(List<TableCellInfo> rows) {
		// The table's list and views may only be touched on the JavaFX Application Thread, so the
		// new rows and the refresh are posted there whichever thread calls updating().
		Platform.runLater(() -> {
			ctr.getTableCellInfo().setAll(rows);
			ctr.getCellInfoTableAutoTX().refresh();
			ctr.getCellInfoTable().refresh();
		});
	}
	
	/**
	 * Needs RSRP and SNR in the map; RRC_STATE is used when present, and 0 otherwise. All three
	 * must parse as int, because Integer.parseInt's NumberFormatException is not caught here. The
	 * result is stored under SIGNAL_BARS's AT identifier.
	 */
	private void addSignalBar() {
		int signalBar;
		
		if (ctr.getCellInfoMap().get(CellInfoType.RSRP) != null && ctr.getCellInfoMap().get(CellInfoType.SNR) != null) {
			if (ctr.getCellInfoMap().get(CellInfoType.RRC_STATE) != null) {
				signalBar = Convert.signalBars(Integer.parseInt(ctr.getCellInfoMap().get(CellInfoType.RSRP).getString()), 
						Integer.parseInt(ctr.getCellInfoMap().get(CellInfoType.SNR).getString()), 
						Integer.parseInt(ctr.getCellInfoMap().get(CellInfoType.RRC_STATE).getString()));
			} else {
				signalBar = Convert.signalBars(Integer.parseInt(ctr.getCellInfoMap().get(CellInfoType.RSRP).getString()), 
						Integer.parseInt(ctr.getCellInfoMap().get(CellInfoType.SNR).getString()), 0);
			}
			ctr.getCellInfoMap().addToCellInfoMap(CellInfoType.SIGNAL_BARS.getIdentifierAt(), String.valueOf(signalBar));
		}
		
		
	}
	
	/**
	 * Splits the operator code after removeNull. With 5 characters, 12345 gives MCC 123 and MNC
	 * 45; with 6 characters the MNC takes 3 digits. Shorter codes store nothing, and longer ones
	 * store only the MCC. Callers pass only messages whose OPER value is non-null.
	 */
	private void addMccAndMnc(Message message) {
		String cops = message.getParameters().get(Parameter.OPER.getName());
		cops = removeNull(cops);
		if (cops.length() >= 5) {
			String mcc = cops.substring(0, 3);
			ctr.getCellInfoMap().addToCellInfoMap(CellInfoType.MCC.getName(), mcc);
		}
		if (cops.length() == 5) {
			String Mnc = cops.substring(3, 5);
			ctr.getCellInfoMap().addToCellInfoMap(CellInfoType.MNC.getName(), Mnc);
		} else if (cops.length() == 6) {
			String Mnc = cops.substring(3, 6);
			ctr.getCellInfoMap().addToCellInfoMap(CellInfoType.MNC.getName(), Mnc);
		}
	}
	
	// Drops the leading zeros in front of the last '.', except one directly before it
	public static String removeNull(String rsrq) {
		// Only characters before the last '.' are examined. Without a '.', index stays 0 and the
		// string comes back unchanged apart from any removed spaces.
		char[] arrays = rsrq.toCharArray();
		int index = 0;
		for (int i = 0; i < arrays.length; i++) {
			if (arrays[i] == '.') {
				index = i;
			}
		}
		for (int i = 0; i < index; i++) {
			// only zeros with nothing but the sign or removed zeros in front of them are leading
			boolean leading = i == 0 || arrays[i - 1] == ' ' || arrays[i - 1] == '-';
			// A pair of zeros is blanked together. For -008.5, at i=1 both zeros become spaces,
			// and at i=3 the '8' follows a space but is not a zero, so it is kept, giving -8.5.
			if (leading && arrays[i] == arrays[i + 1]) {
				if (arrays[i + 1] != '.') {
					if (arrays[i] == '0') {
						arrays[i] = ' ';
						arrays[i + 1] = ' ';
					}
				}
			}
			// A single leading zero is blanked unless the '.' follows it, so -0.5 stays -0.5.
			if (leading && arrays[i] == '0') {
				if (arrays[i + 1] != '.') {
					arrays[i] = ' ';
				}
			}
		}
		// All blanks are stripped in one pass, including any spaces already in the input.
		return String.valueOf(arrays).replaceAll(" ", "");
	}
	
	/**
	 * Every command is sent even after one fails, but any non-OK result skips all parsing for this
	 * group.
	 */
	private void addCell(ArrayList<Command> commands, 
			ArrayList<String> strings, 
			ArrayList<Parameter> parameters) {
		
		boolean result = true;
		for(Command command : commands){
			if (ctr.send(command) != ResultCode.OK) {
				result = false;
			} 
		}
		
		if (result) {
			for(String procedure: strings) {
				Message message;
				message = ctr.getParsing().suchMessageProcedureConfirm(MessageType.RESPONSE, procedure);
				
				// For a current message only the listed parameters are copied, each with its own
				// conversion.
				if (message != null && message.isCurrent()) {
					for(Parameter parameter: parameters) {
						String sensor = message.getParameters().get(parameter.getName());
						if (sensor != null) {
							if (parameter == Parameter.OPER) {
								addMccAndMnc(message);
							} else if (parameter == Parameter.RSRQ || parameter == Parameter.RSRP) {
								ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), removeNull(sensor));
							} else if (parameter == Parameter.PERIODIC_TAU) {
								ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), String.valueOf(Convert.t3412toSeckonds(sensor)));
							} else if (parameter == Parameter.ACTIVE_TIME) {
								ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), String.valueOf(Convert.t3324toSekonds(sensor)));
							} else if (parameter == Parameter.REQUESTED_PERIODIC_TAU) {
								try {
									// The converted seconds go through String.valueOf and
									// parseInt; a result that is not an int prints the error and
									// keeps the previous field value.
									int seconds = Integer.parseInt(String.valueOf(Convert.t3412toSeckonds(sensor)));
									requestedPeriodicTau = new TableCellInfo(parameter.getName(), Time.timeSecondToHhMmSs(seconds));
								} catch (NumberFormatException e) {
									System.err.println(e.toString());
								}		
							} else if (parameter == Parameter.REQUESTED_ACTIVE_TIME) {
								try {
									int seconds =  Integer.parseInt(String.valueOf(Convert.t3324toSekonds(sensor)));
									requestedActiveTime = new TableCellInfo(parameter.getName(), Time.timeSecondToHhMmSs(seconds));
								} catch (NumberFormatException e) {
									System.err.println(e.toString());
								}
								
							} else if (parameter == Parameter.SIGNAL_POWER) {
								// The raw value must parse as an int; a NumberFormatException here
								// is not caught.
								ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), String.valueOf(Convert.rssiTodBm(Integer.parseInt(sensor))));
							}  else if (parameter == Parameter.TAC) {
								// TAC is wrapped in double quotes before it is stored.
								ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), "\"" + sensor + "\"");
							} else {
								ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), sensor);
							}
						}
					}
				} else if( message != null && !message.isCurrent()) {
					// A message that isCurrent reports as not current contributes only CI, TAC and
					// ACT, whatever parameters were requested.
					List<Parameter> networkParameters = Arrays.asList(Parameter.CI, Parameter.TAC, Parameter.ACT);
					
					for(Parameter parameter: networkParameters) {
						String sensor = message.getParameters().get(parameter.getName());
						if (sensor != null) {
							if (parameter == Parameter.TAC) {
								ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), "\"" + sensor + "\"");
							} else {
								ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), sensor);
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Same flow as addCell, but with no conversions beyond quoting TAC, and the fallback for a
	 * message that is not current copies only CI and TAC.
	 */
	private void addBG77CellInfo(ArrayList<Command> commands, 
			ArrayList<String> strings, 
			ArrayList<Parameter> parameters) {
		
		boolean result = true;
		for(Command command : commands){
			if (ctr.send(command) != ResultCode.OK) {
				result = false;
			} 
		}
		
		if (result) {
			for(String procedure: strings) {
				Message message;
				message = ctr.getParsing().suchMessageProcedureConfirm(MessageType.RESPONSE, procedure);
				
				if (message != null && message.isCurrent()) {
					for(Parameter parameter: parameters) {
						String sensor = message.getParameters().get(parameter.getName());
						if (sensor != null) {
							if (parameter == Parameter.TAC) {
								ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), "\"" + sensor + "\"");
							} else {
								ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), sensor);
							}
						}
					}
				} else if( message != null && !message.isCurrent()) {
					List<Parameter> networkParameters = Arrays.asList(Parameter.CI, Parameter.TAC);
					
					for(Parameter parameter: networkParameters) {
						String sensor = message.getParameters().get(parameter.getName());
						if (sensor != null) {
							if (parameter == Parameter.TAC) {
								ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), "\"" + sensor + "\"");
							} else {
								ctr.getCellInfoMap().addToCellInfoMap(parameter.getName(), sensor);
							}
						}
					}
				}
			}
		}
	}
}
