/*
 * Stores a list of free-text strings in value, one per line. In bash, each trimmed non-empty line
 * is added to an array through BashHelper. The command value comes from the array items under the
 * descriptor's merge strategy. It can use a mapped variable's value instead of its own. Helpers
 * split value into an array, append one string, or rebuild value from a list.
 */
package com.calvetro.workflow.variables;

import com.calvetro.utils.StringUtils;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.IListVariableDescriptor;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

import java.util.List;

public class StringsJobVariable extends JobVariable {

    protected StringsJobVariable(WorkflowJob containerJob, VariableDescriptor varDesc) {
        super(containerJob, varDesc);
        // Rejects descriptors whose type is not Strings when the variable is constructed.
        checkType(varDesc, VariableDescriptor.VariableType.Strings);
    }

    @Override
    protected String onGetBashVarDecleration() {
        String result = "";

        this.getBashVarName();

        if (desc.getVarType() == VariableDescriptor.VariableType.Strings) {
            String[] lines = value.split("\n");
            result += "# which is an array of Strings \n";

            for (String line : lines) {
                // Surrounding whitespace is dropped, and blank lines add no array element.
                line = line.trim();
                if (!line.isEmpty()) {
                    result += BashHelper.arrayAdd(this, line) + "\n";
                }
            }
            return result;
        }

        return "";
    }

    @Override
    public String get_cmdValue() {
        // When mapped, the command's array items come from the mapped variable. The empty check
        // uses the mapped variable's value, and the merge strategy still uses this variable's own descriptor.
        JobVariable thisOrMapped = this;

        if (this.hasMapping()) {
            thisOrMapped = this.mappedToVar;
        }

        if (StringUtils.isEmpty(thisOrMapped.getValue())) {
            return null;
        }

        // Indexed gives no command fragment, and Once joins all items after one switch.
        if (((IListVariableDescriptor) desc).getCmdListMergeStrategy() == CmdListMergeStrategy.Indexed) {
            return null;
        } else if (((IListVariableDescriptor) desc).getCmdListMergeStrategy() == CmdListMergeStrategy.Once) {

            return desc.getCommandParamater() + desc.getCommandParamaterSep()
                    + BashHelper.hlpArrAppend(thisOrMapped, ((IListVariableDescriptor) desc).getCmdListMergerSep());

        } else {
            // Covers Repeat and any other strategy, quoting each item with the descriptor's quote
            // setting.
            return BashHelper.hlpCmdSwitchAppend(thisOrMapped, desc.getCommandParamater(), desc.getCommandParamaterSep(), ((IListVariableDescriptor) desc).getCmdListMergerQuate());
        }
    }

    @Override
    protected String get_cmdValuePrefix() {
        return "";
    }


    public String[] getStringsList() {

        // Empty value gives a zero-length array rather than one empty entry.
        if (StringUtils.isEmpty(value))
            return new String[0];

        String[] strings = this.getValue().split("\n");
        return strings;
    }

    public void addString(String newValue) {
        if (!StringUtils.isEmpty(value)) {
            // Example: value "a" plus "b" gives "a\nb". After setValue(List) left "a\n", the
            // result is "a\n\nb", whose split keeps an empty middle entry.
            newValue = this.value + "\n" + newValue;
        }
        this.setValue(newValue);
    }

    public void setValue(List<String> values) {

        // Each item is followed by a newline, so ["a","b"] becomes "a\nb\n".
        String newStrValue = "";
        for (String value : values) {
            newStrValue = newStrValue + value + "\n";
        }

        this.setValue(newStrValue);

    }


}
