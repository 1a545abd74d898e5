/*
 * Turns a single-choice list variable into bash and command-line text. The descriptor is cast once
 * in the constructor and stored. From then on, every lookup goes through the descriptor to map a
 * stored option to its command parameter value. onGetBashVarDecleration emits each option's
 * command value as a bash comment and then assigns the chosen one to the variable name.
 */
package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

import java.util.Collection;

public class ListJobVariable extends JobVariable {
    /**
     * Hides the inherited descriptor field but refers to the same object, typed as the
     * selection-list descriptor so its option methods can be called.
     */
    SelectionListVariableDescriptor desc;

    protected ListJobVariable(WorkflowJob containerJob, VariableDescriptor varDesc) {
        super(containerJob, varDesc);
        // Throws ClassCastException at construction if the descriptor is not a selection-list
        // descriptor.
        desc = (SelectionListVariableDescriptor) varDesc;

    }

    @Override
    protected String onGetBashVarDecleration() {
        String result = "";

        String varName = this.getBashVarName();

        // Only the SelectionList type yields a declaration; any other type gives an empty string.
        if (desc.getVarType() == VariableDescriptor.VariableType.SelectionList) {
            result += "## Possible values are :- \n";
            for (String pValue : desc.getOptionsValues()) {
                result += "## " + desc.getOptionValueCmdParamValue(pValue) + "\n";
            }
            // Example: if the chosen option maps to a"b, the line written is VAR="a\"b". A null
            // mapping writes VAR="".
            result += varName + "=\"" + quoteForBash(desc.getOptionValueCmdParamValue(this.value)) + "\" \n\n";
            return result;
        }

        return "";
    }

    /**
     * Escapes backslash, double quote, dollar and backtick so the text stays literal inside bash
     * double quotes; null becomes empty.
     */
    private static String quoteForBash(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '"' || c == '$' || c == '`') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    @Override
    public String get_cmdValue() {


        // The command value is the option's mapped parameter value, not the raw stored option.
        return desc.getOptionValueCmdParamValue(value);
    }

    public int getDescpValueIndex(String value) {
        return desc.getOptionValueIndex(value);

    }


    public String getDescpValueCmdParamValue(String value) {
        return desc.getOptionValueCmdParamValue(value);
    }

    public String getDescDefaultValue() {
        return desc.getDefaultValue();
    }

    public String[] getDescHelpAvlOptions() {
        return desc.getHelpAvlOptions();

    }


    public String getDescHelpAvlOption(String pValue) {
        return desc.getHelpAvlOption(pValue);

    }


    public Collection<String> getDescpValues() {
        return desc.getOptionsValues();
    }


    public String getpValueCmdParamValue(String value) {

        return desc.getOptionValueCmdParamValue(value);
    }
}
