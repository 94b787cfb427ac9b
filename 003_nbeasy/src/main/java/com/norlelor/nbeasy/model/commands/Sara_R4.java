package com.norlelor.nbeasy.model.commands;

import com.norlelor.nbeasy.model.commands.sara.sara_r4.ActionCommands;
import com.norlelor.nbeasy.model.commands.sara.sara_r4.ReadCommands;
import com.norlelor.nbeasy.model.commands.sara.sara_r4.SetCommands;

/**
 * The command builders of one device family; they hold no state, so one instance each serves all.
 */
public class Sara_R4 {

    private static final SetCommands SET_COMMANDS = new SetCommands();
    private static final ReadCommands READ_COMMANDS = new ReadCommands();
    private static final ActionCommands ACTION_COMMANDS = new ActionCommands();

    public static SetCommands getSetCommands() {
        return SET_COMMANDS;
    }

    public static ReadCommands getReadCommands() {
        return READ_COMMANDS;
    }

    public static ActionCommands getActionCommands() {
        return ACTION_COMMANDS;
    }
}
