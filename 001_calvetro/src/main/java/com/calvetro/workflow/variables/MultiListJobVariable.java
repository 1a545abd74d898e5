/*
 * Handles a list variable that can hold several selected options, stored as one option per line in
 * value. The bash declaration lists all option command values as comments, then adds each selected
 * option's command value to a bash array through BashHelper. The command value depends on the
 * descriptor's merge strategy: the items are joined once after the switch, the switch is repeated
 * per item, or nothing is returned.
 */
package com.calvetro.workflow.variables;

import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.MultiSelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

public class MultiListJobVariable extends ListJobVariable {
    /**
     * Hides ListJobVariable's field with the same descriptor object, typed as the multi-selection
     * descriptor.
     */
    MultiSelectionListVariableDescriptor desc;

    protected MultiListJobVariable(WorkflowJob containerJob, VariableDescriptor varDesc) {
        super(containerJob, varDesc);
        desc = (MultiSelectionListVariableDescriptor) varDesc;
    }

    @Override
    protected String onGetBashVarDecleration() {
        String result = "";

        this.getBashVarName();

        if (desc.getVarType() == VariableDescriptor.VariableType.MultiSelectionList) {
            result += "## Possible values are :- \n";
            for (String pValue : desc.getOptionsValues()) {
                result += "## " + desc.getOptionValueCmdParamValue(pValue) + "\n";
            }

            // Each line is one selected option, as written by setValue(Object[]). Lines that map
            // to null or empty command values are not added.
            String[] lines2 = value.split("\n");

            for (String line : lines2) {

                line = desc.getOptionValueCmdParamValue(line);
                if (line != null && !line.isEmpty()) {
                    result += BashHelper.arrayAdd(this, line) + "\n";
                }
            }
            return result;
        }

        return "";
    }

    @Override
    public String get_cmdValue() {
        // An empty selection yields no command fragment at all.
        if (value.isEmpty())
            return null;

        // Indexed returns null. Once gives parameter + separator + all items joined by the merger
        // separator. Repeat emits the switch once per item.
        if (desc.getCmdListMergeStrategy() == CmdListMergeStrategy.Indexed) {
            return null;
        } else if (desc.getCmdListMergeStrategy() == CmdListMergeStrategy.Once) {

            return desc.getCommandParamater() + desc.getCommandParamaterSep()
                    + BashHelper.hlpArrAppend(this, desc.getCmdListMergerSep());

        } else if (desc.getCmdListMergeStrategy() == CmdListMergeStrategy.Repeat) {
            return BashHelper.hlpCmdSwitchAppend(this, desc.getCommandParamater(), desc.getCommandParamaterSep());
        }

        // Used only when the strategy matches none of the three above.
        return desc.getOptionValueCmdParamValue(value);
    }

    @Override
    protected String get_cmdValuePrefix() {
        return "";
    }

    /**
     * Example: {"a","b"} becomes "a\nb\n". split drops the trailing empty piece, so the
     * declaration sees two lines.
     */
    public void setValue(Object[] checkedItems) {
        String value = "";
        for (Object item : checkedItems) {
            value += item + "\n";
        }
        this.setValue(value);
    }
}
