/*
 * Sets and reads the modem's radio access technologies through URAT commands sent over the shared
 * controller. The constructor captures the Cat M1 and Cat NB1 checkbox states. set() turns them
 * into a RAT list and sends one URAT set command. read() sends the URAT read command and maps the
 * first two AcT values of the confirmed response back to RATs. isRatsEquals compares the captured
 * selection with such a list.
 */
package com.norlelor.nbeasy.model.radioaccess;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RadioAccessTechnology {

    /**
     * These hold the checkbox states at construction, so later checkbox changes need a new
     * instance.
     */
    private final boolean catM1;
    private final boolean catNB1;
    private Controller controller;

    public RadioAccessTechnology(Controller controller) {
        this.catM1 = controller.getUratM1CheckBox().isSelected();
        this.catNB1 = controller.getUratNB1CheckBox().isSelected();
        this.controller = controller;
    }

    public boolean set() {
        return setRatOfDevice(convertBooleansToRats(catM1, catNB1));
    }

    public List<RAT> read() {
        return convertMessageParameterToRatParameter(readRatParameterFromDevice());
    }

    /**
     * The list is checked in both directions, so order does not matter. User [CAT_M1, CAT_NB1]
     * against device [CAT_NB1, CAT_M1] is true, and against [CAT_M1] it is false. Two empty lists
     * compare equal.
     */
    public boolean isRatsEquals(List<RAT> deviceRat) {
        List<RAT> userRat = convertBooleansToRats(catM1, catNB1);

        for (RAT user : userRat) {
            if (!deviceRat.contains(user)) {
                return false;
            }
        }
        for (RAT device : deviceRat) {
            if (!userRat.contains(device)) {
                return false;
            }
        }
        return true;
    }

    //--------------------------------------- private-methods -------------------------------------------------------//

    private boolean setRatOfDevice(List<RAT> rats) {
        // With both selected this sends urat(7, 8), Cat M1 first. With one selected it sends just
        // that code. With none selected it returns false without sending anything.
        if (rats.containsAll(Arrays.asList(RAT.CAT_M1, RAT.CAT_NB1))) {
            return controller.send(Sara_R4.getSetCommands().urat(RAT.CAT_M1.getParameter(), RAT.CAT_NB1.getParameter()))
                    .isOk();
        } else if (rats.contains(RAT.CAT_M1)) {
            return controller.send(Sara_R4.getSetCommands().urat(RAT.CAT_M1.getParameter())).isOk();
        } else if (rats.contains(RAT.CAT_NB1)) {
            return controller.send(Sara_R4.getSetCommands().urat(RAT.CAT_NB1.getParameter())).isOk();
        }
        return false;
    }

    private List<RAT> convertMessageParameterToRatParameter(Message message) {
        if (message != null) {
            String act1ST = message.getParameters().get(Parameter.AcT_1_ST.getName());
            String act2ST = message.getParameters().get(Parameter.AcT_2_ST.getName());

            // When only one value is present, only that value is passed on. When both are null,
            // the two-element list below is filtered down to empty by getRats.
            if (act1ST == null && act2ST != null) {
                return getRats(Collections.singletonList(act2ST));
            }

            if (act2ST == null && act1ST != null) {
                return getRats(Collections.singletonList(act1ST));
            }

            return getRats(Arrays.asList(act1ST, act2ST));
        }
        return Collections.emptyList();
    }

    private List<RAT> getRats(List<String> rats) {
        List<RAT> result = new ArrayList<>();
        for (String rat : rats) {
            // Only the single digit 7 or 8 is accepted, and it is matched against RAT.toString().
            // Values such as "9", "78" or null are dropped, so unknown codes give a shorter or
            // empty list.
            if (rat != null && rat.matches("[7-8]")) {
                if (rat.equals(RAT.CAT_M1.toString())) {
                    result.add(RAT.CAT_M1);
                } else if (rat.equals(RAT.CAT_NB1.toString())) {
                    result.add(RAT.CAT_NB1);
                }
            }
        }
        return result;
    }

    private Message readRatParameterFromDevice() {
        // A failed send yields an empty Message and skips the search of parsed responses. A null
        // result from the search becomes an empty RAT list in
        // convertMessageParameterToRatParameter.
        if(!controller.send(Sara_R4.getReadCommands().urat()).isOk()){
            return new Message();
        }
        return controller.getParsing().suchMessageProcedureConfirm(MessageType.RESPONSE, R410.URAT.getName());
    }

    private List<RAT> convertBooleansToRats(boolean catM1, boolean catNB1) {
        List<RAT> rats = new ArrayList<>();

        if (catM1) {
            rats.add(RAT.CAT_M1);
        }
        if (catNB1) {
            rats.add(RAT.CAT_NB1);
        }

        return rats;
    }

}
