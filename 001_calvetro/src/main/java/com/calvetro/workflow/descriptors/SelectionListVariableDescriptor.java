/*
 * A variable whose value is chosen from an ordered list of options. Each option may carry a
 * command-line value and a help text, kept in two maps. Both maps are created on the first
 * three-argument addOptionValue and dropped by clearOptionValues; while they are null, lookups
 * fall back to the raw option. The default can be chosen by index, which also sets the inherited
 * defaultValue.
 */
package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectionListVariableDescriptor extends VariableDescriptor {

    public SelectionListVariableDescriptor(String key, VariableRole varRole) {
        super(key, varRole);
        this.varType = VariableType.SelectionList;
    }

    /**
     * Index into optionsValues of the default option. It starts at 0, even before any option
     * exists.
     */
    private int defaultValueIndex = 0;
    private ArrayList<String> optionsValues = new ArrayList<>();
    private HashMap<String, String> optionsValuesCmdParam = null;
    private HashMap<String, String> optionsValuesHelpMsg = null;

    /**
     * Adds an option with no command value or help text. If the maps already exist,
     * getOptionValueCmdParamValue returns null for this option.
     */
    public SelectionListVariableDescriptor addOptionValue(String possibleValue) {
        optionsValues.add(possibleValue);
        return this;
    }

    public SelectionListVariableDescriptor addOptionValue(String possibleValue, String cmdParamValue, String helpMsg) {
        optionsValues.add(possibleValue);
        if (optionsValuesCmdParam == null) {
            optionsValuesCmdParam = new HashMap<>();
            optionsValuesHelpMsg = new HashMap<>();
        }
        // A repeated option value is listed again, while its map entries are overwritten.
        optionsValuesCmdParam.put(possibleValue, cmdParamValue);
        optionsValuesHelpMsg.put(possibleValue, helpMsg);

        return this;
    }

    public SelectionListVariableDescriptor clearOptionValues() {
        optionsValues.clear();
        if (optionsValuesCmdParam != null) {
            optionsValuesCmdParam.clear();
            optionsValuesCmdParam.clear();
            optionsValuesHelpMsg.clear();
            optionsValuesCmdParam = null;
            optionsValuesHelpMsg = null;
        }

        return this;
    }

    public ArrayList<String> getOptionsValues() {
        return optionsValues;
    }

    public SelectionListVariableDescriptor setDefaultIndexValue(int index) {
        // Out-of-range indexes are ignored and leave the previous default. With options a, b and
        // c, index 1 selects "b" and index 3 changes nothing.
        if (index < optionsValues.size() && index >= 0) {
            defaultValueIndex = index;
            defaultValue = optionsValues.get(index);
        }

        return this;
    }

    public int getDefaultValueIndex() {
        return defaultValueIndex;
    }

    public int getOptionValueIndex(String value) {
        return optionsValues.indexOf(value);
    }

    /**
     * Without the maps, every option is passed to the command as is. With them, the mapped value
     * is used instead.
     */
    public String getOptionValueCmdParamValue(String value) {
        if (optionsValuesCmdParam != null) {
            return optionsValuesCmdParam.get(value);
        }
        return value;
    }

    /**
     * Reverse lookup in option order, returning the first option whose command value matches.
     * Returns null when nothing matches or when no maps exist.
     */
    public String getOptionValueByCmdParamValue(String cmdParmValue) {
        if (optionsValuesCmdParam != null) {
            for (String pValue : optionsValues) {
                if (optionsValuesCmdParam.get(pValue) != null && optionsValuesCmdParam.get(pValue).equals(cmdParmValue)) {
                    return pValue;
                }
            }
        }
        return null;
    }

    public String[] getHelpAvlOptions() {

        // Only the SelectionList and MultiSelectionList types produce help lines: "option : help"
        // when help texts exist, otherwise the bare option. Any other type gets null.
        if ((this.varType == VariableType.SelectionList)
                || (this.varType == VariableType.MultiSelectionList)) {
            if (optionsValuesHelpMsg != null) {
                String[] msgs = new String[optionsValues.size()];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = optionsValues.get(i) + " : " + optionsValuesHelpMsg.get(optionsValues.get(i));
                }
                return msgs;
            } else {
                String[] msgs = new String[optionsValues.size()];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = optionsValues.get(i);
                }
                return msgs;
            }
        }
        return null;
    }

    public String getHelpAvlOption(String pValue) {
        if (optionsValuesHelpMsg != null) {
            return optionsValuesHelpMsg.get(pValue);
        }
        return null;
    }

    /**
     * May return null when no three-argument option has been added.
     */
    public HashMap<String, String> getOptionsValuesCmdParam() {
        return optionsValuesCmdParam;
    }

}
