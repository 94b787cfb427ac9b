package com.norlelor.nbeasy.model.commands;

import com.norlelor.nbeasy.model.commands.easy_if.ActionCommands;
import com.norlelor.nbeasy.model.commands.easy_if.SetCommands;

/**
 * The command builders of one device family; they hold no state, so one instance each serves all.
 */
public class Easy_IF {

    private static final SetCommands SET_COMMANDS = new SetCommands();
    private static final ActionCommands ACTION_COMMANDS = new ActionCommands();

    public static SetCommands getSetCommands() {
        return SET_COMMANDS;
    }

    public static ActionCommands getActionCommands() {
        return ACTION_COMMANDS;
    }
}
