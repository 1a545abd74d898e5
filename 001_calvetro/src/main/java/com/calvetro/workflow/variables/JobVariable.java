/*
 * Abstract base for one variable of a workflow job: it holds a trimmed string value that starts
 * from its descriptor's default, validates it, applies the descriptor's rules, and renders it as
 * command-line text and bash declarations. Each change goes through setValue, which lets the
 * container job rewrite the value, maps selection command values back to options, enforces rules,
 * pushes the value to linked variables, revalidates, and notifies observers and the job. A mapped
 * variable reads its value, validity and bash names from the variable it is mapped to, and that
 * variable lists it among its linked variables. The static createVariable factory picks a subclass
 * from the descriptor type, and subclasses supply get_cmdValue and onGetBashVarDecleration.
 */
package com.calvetro.workflow.variables;

import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.utils.StringUtils;
import com.calvetro.workflow.IBindable;
import com.calvetro.workflow.VariableCustomAction;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits from IBindable the observer calls used below: notifyValueChanged,
 * notifyValidationChanged, countObservers and isBinded.
 */
public abstract class JobVariable extends IBindable {

    /**
     * Joins the lines of a Strings value into one command argument, so "a\nb" becomes "a,b".
     */
    public static final String PAIRED_FILE_SEP = ",";
    public static final String LISTITEM_VALUE_EOL = "\n";

    /**
     * Checked variables store their state as these two strings. An empty Checked default becomes
     * FALSE_VALUE in the constructor.
     */
    public static final String FALSE_VALUE = "false";
    public static final String TRUE_VALUE = "true";

    /**
     * Raw value of this variable, trimmed by setValue and set to "" on null. getValue may return a
     * value derived from a mapping or a parent instead.
     */
    protected String value;

    protected VariableDescriptor desc;
    protected WorkflowJob containerJob;

    /**
     * Appended after the variable name when a required variable is empty. setRequired(false)
     * restores this default text.
     */
    String requiredErrorMsg = "field is required.";
    /**
     * Result of the last validate call, or the state forced by setExternalErrMsg or reset.
     */
    protected boolean _isValid = true;
    protected String errorMsg;

    protected boolean isEnabled = true;

    private boolean isRequired = false;
    private boolean readOnly = false;
    private String warning = "";
    /**
     * True only while warning is a non-empty string. setValue and reset clear it.
     */
    private boolean hasWarnning;

    /**
     * Variables mapped to this one. Each of them receives every new value set here.
     */
    ArrayList<JobVariable> linkedVars;
    /**
     * Variable this one follows. Non-null means hasMapping, and then value, validity and bash
     * names are read from it.
     */
    JobVariable mappedToVar;
    /**
     * Set by setRelativeTo. When present, getValue treats this value as a path under the parent's
     * value.
     */
    JobVariable parentVar;

    @Override
    public String toString() {
        String varAsString = "{ key=" + this.getKey() + ",  Type=" + this.getVarDesc().getVarType() + ", Role=" + this.getVarDesc().getVarRole() + " ";
        // Only Files variables list their accepted formats, giving for example "
        // InputFormat=|bam|sam|".
        if (this.getVarDesc().getVarType() == VariableDescriptor.VariableType.Files && this.desc.getAcceptedFileTypes() != null) {
            varAsString += " InputFormat=|";
            for (String fileFormat : this.desc.getAcceptedFileTypes())
                varAsString += fileFormat + "|";
        }

        varAsString += " }";
        return varAsString;
    }

    /**
     * Builds an untyped variable from a bare name, whatever the name is.
     */
    public static JobVariable createVariable(WorkflowJob containerJob, String name) {
        return new NoneTypeJobVariable(containerJob, name);
    }

    /**
     * Several types share a class: Range, String, Int and Double all become SimpleVariable, and
     * File and Folders both become FileVariable. Any other type falls to NoneTypeJobVariable.
     */
    public static JobVariable createVariable(WorkflowJob containerJob, VariableDescriptor varDesc) {

        switch (varDesc.getVarType()) {
            case File:
                return new FileVariable(containerJob, varDesc);
            case Folder:
                return new FolderVariable(containerJob, varDesc);
            case Files:
                return new FilesVariable(containerJob, varDesc);
            case FileList:
                return new FileListVariable(containerJob, varDesc);
            case Folders:
                return new FileVariable(containerJob, varDesc);
            case Range:
                return new SimpleVariable(containerJob, varDesc);
            case SelectionList:
                return new ListJobVariable(containerJob, varDesc);
            case MultiSelectionList:
                return new MultiListJobVariable(containerJob, varDesc);
            case Checked:
                return new CheckedJobVariable(containerJob, varDesc);
            case String:
                return new SimpleVariable(containerJob, varDesc);
            case Int:
                return new SimpleVariable(containerJob, varDesc);
            case Strings:
                return new StringsJobVariable(containerJob, varDesc);
            case Double:
                return new SimpleVariable(containerJob, varDesc);
            default:
                return new NoneTypeJobVariable(containerJob, varDesc);
        }
    }

    /**
     * Throws IllegalArgumentException when the descriptor's own type differs from varType.
     */
    protected static void checkType(VariableDescriptor varDesc, VariableDescriptor.VariableType varType) {
        if (varType != varDesc.getVarType())
            throw new IllegalArgumentException("Tryping to init an instance of " + varDesc.getVarType() + " variable with the wrong Class of Type " + varType);
    }

    protected JobVariable(WorkflowJob containerJob, VariableDescriptor varDesc) {
        linkedVars = new ArrayList<>();
        mappedToVar = null;
        parentVar = null;
        value = "";
        this.containerJob = containerJob;
        this.desc = varDesc;
        // The default value is taken without trimming, unlike values passed to setValue.
        if (desc.getDefaultValue() != null)
            value = desc.getDefaultValue();
        this.isRequired = this.desc.isRequired;
        // Gives a Checked variable with no default the value "false", so it starts unchecked
        // rather than empty.
        if (varDesc.getVarType() == VariableDescriptor.VariableType.Checked && value.isEmpty())
            value = FALSE_VALUE;
    }

    /**
     * Builds its own descriptor from name, type and role. It copies neither a default nor the
     * required flag, so value stays "" and isRequired stays false.
     */
    protected JobVariable(WorkflowJob containerJob, String name, VariableDescriptor.VariableType varType, VariableDescriptor.VariableRole varRole) {
        linkedVars = new ArrayList<>();
        value = "";
        this.containerJob = containerJob;
        // desc has no initializer, so it is still null here and a descriptor is always created.
        if (this.desc == null)
            this.desc = VariableDescriptor.createDescriptorFor(name, varType, varRole);
    }

    public void setValue(String value) {
        // Null is treated as an empty value, so clearing a variable is done with null or "".
        if (value == null)
            value = "";
        value = value.trim();
        // Comparison happens after trimming, so setting "x " over "x" returns at once without
        // rules, propagation or notifications.
        if (this.value != null && this.value.equals(value)) return;
        this.warning = "";
        this.hasWarnning = false;
        // The job may rewrite the value, and the rewritten text is what gets stored.
        String value_modifed = this.containerJob.notifyVarValueChanging(this.getKey(), value);
        this.value = value_modifed;

        // a selection value that is not a known option may be given as its command parameter value
        if (this.desc.getVarType() == VariableDescriptor.VariableType.SelectionList &&
                ((SelectionListVariableDescriptor) this.desc).getOptionValueIndex(value) == -1) {
            // The lookup uses the trimmed input and not the job-rewritten value. If the input
            // matches neither an option value nor a command value, the selection is cleared.
            String pValue = ((SelectionListVariableDescriptor) this.desc).getOptionValueByCmdParamValue(value);
            if (pValue == null)
                this.value = "";
            else
                this.value = pValue;
        }

        // Rules run after the new value is stored, so rule conditions see it.
        this.enforceRules();

        // Linked variables receive the trimmed input, not the job-rewritten or option-mapped
        // value.
        for (JobVariable linked : this.linkedVars)
            linked.setValue(value);
        // Validates without firing a validation-change event. Listeners hear of the change through
        // the notifications below.
        this.validate(false);

        // A bound, visible variable notifies its own observers. Otherwise the job is told
        // visibility may have changed, since rules run above can show or hide variables.
        if (isBinded()) {
            if (isVisable())
                this.notifyValueChanged();
            else
                this.containerJob.notifyVisablitychanged();

        } else if (isVisable())
            this.containerJob.notifyVisablitychanged();

        // The job's value listeners hear only about values that passed validation.
        if (_isValid) {
            this.containerJob.notifyVarValueChanged(this.getKey(), this.value);
            this.containerJob.notifyValueschanged();
        }
    }

    public void setValue(boolean value) {
        this.setValue((value ? "true" : "false"));
    }


    /**
     * Does nothing when there are no rules, no container job, or the variable is disabled. Each
     * rule is applied with this variable as the source and the job's variable named by the rule's
     * action key as the target.
     */
    public void enforceRules() {
        if (desc.hasRules() == false || containerJob == null || !isEnabled)
            return;

        for (VariablesRule rule : desc.getRules()) {
            JobVariable actionVar = containerJob.getVariable(rule.getActionVariable().getKey());
            rule.applyRule(this, actionVar);
        }
    }

    /**
     * A mapping is used only when no parent is set. With a parent the own value is made relative
     * to it: a Files value "a.txt\nb.txt" under parent "/data" gives "/data/a.txt\n/data/b.txt".
     */
    public String getValue() {
        if (parentVar == null) {
            if (hasMapping())
                return mappedToVar.getValue();

            return value;
        }

        if (desc.getVarType() == VariableDescriptor.VariableType.Files || desc.getVarType() == VariableDescriptor.VariableType.Folders) {
            String newValue = value.replaceAll("\n", "\n" + parentVar.getValue() + "/");
            return parentVar.getValue() + "/" + newValue;
        }
        return parentVar.getValue() + "/" + value;
    }

    public String getKey() {
        return this.desc.getKey();
    }

    protected VariableDescriptor getVarDesc() {
        return this.desc;
    }

    public WorkflowJob getJob() {
        return this.containerJob;
    }

    /**
     * Goes through setValue, so a default passes through rules, propagation and notifications, and
     * a null default becomes "".
     */
    public void setDefualt() {
        this.setValue(desc.getDefaultValue());
    }

    /**
     * Hook run by validate after the required check. Subclasses may set _isValid and errorMsg
     * here.
     */
    protected void onValidate() {

    }

    public final void validate() {
        this.validate(true);
    }

    /**
     * Resets _isValid to true first, so only the required check or onValidate can mark the
     * variable invalid.
     */
    public final void validate(boolean fireValidationChange) {
        boolean wasValid = this._isValid;
        String preErrorMsg = this.errorMsg;
        this._isValid = true;
        // Disabled and Output variables are always valid. This branch returns before any
        // notification, so a switch from invalid to valid here fires no event.
        if (this.isEnabled == false || desc.getVarRole() == VariableDescriptor.VariableRole.Output) {
            this._isValid = true;
            this.errorMsg = "";
            return;
        }
        // A mapped variable skips its own required check and onValidate and takes the target's
        // current validity. No event fires on this path either.
        if (hasMapping()) {
            boolean mappingValid = mappedToVar.isValid();
            if (!mappingValid) {
                this.errorMsg = desc.getVariableName() + " Mapping is not Valid";
                this._isValid = false;
                return;
            }
            this.errorMsg = "";
            this._isValid = mappingValid;
            return;
        }

        if (this.isRequired) {
            if (this.value == null) {
                this.errorMsg = desc.getVariableName() + " " + this.requiredErrorMsg;
                this._isValid = false;
            }
            if (value.isEmpty()) {
                this.errorMsg = desc.getVariableName() + " " + this.requiredErrorMsg;
                this._isValid = false;
            }
        }

        // Runs even after a failed required check, so a subclass may replace the required message.
        onValidate();

        if (this._isValid)
            this.errorMsg = "";

        // Events fire only when requested and when at most one observer is attached. A switch from
        // valid to invalid with a different earlier message meets both conditions and fires twice.
        if (fireValidationChange && this.countObservers() <= 1) {
            if (wasValid != this._isValid)
                this.notifyValidationChanged();

            if (!this._isValid && preErrorMsg != null && !preErrorMsg.equals(this.errorMsg))
                this.notifyValidationChanged();
        }
    }

    public boolean isValid() {
        return this._isValid;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    /**
     * Marks the variable invalid and registers the message with the job. The next validate call
     * recomputes _isValid and drops this message.
     */
    public void setExternalErrMsg(String msg) {
        this.errorMsg = msg;
        this._isValid = false;

        this.containerJob.addExternalErrMsg(this.errorMsg);
        this.notifyValidationChanged();
    }

    public boolean hasWarning() {
        return hasWarnning;
    }

    public String getWarning() {
        return warning;
    }

    /**
     * An empty warning clears the flag. A validation-change event fires in every case.
     */
    public void setWarning(String warning) {
        this.warning = warning;
        hasWarnning = true;
        if (warning.isEmpty())
            hasWarnning = false;

        this.notifyValidationChanged();
    }

    /**
     * setDefualt fires its notifications first. Validity and messages are then forced clear
     * without revalidating.
     */
    public void reset() {
        this.setDefualt();
        this._isValid = true;
        this.errorMsg = "";
        this.warning = "";
        this.hasWarnning = false;
    }


    /**
     * Cascades through Enable rules. Enabling enables each target only when the rule holds for
     * this variable, while disabling disables every Enable target without checking. Targets
     * recurse through their own rules.
     */
    public void setEnable(boolean isEnabled) {
        this.isEnabled = isEnabled;

        if (desc.hasRules() == false) return;

        for (VariablesRule rule : this.getVarDesc().getRules()) {
            if (rule.getAction() == VariablesRule.Action.Enable) {
                JobVariable targetVar = this.getJob().getVariable(rule.getActionVariable().getKey());
                if (isEnabled) {
                    if (rule.isTrue(this))
                        targetVar.setEnable(isEnabled);
                } else
                    targetVar.setEnable(isEnabled);
            }
        }
    }

    /**
     * Notifies observers but does not revalidate. The new requirement takes effect on the next
     * validate call.
     */
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
        if (!isRequired)
            requiredErrorMsg = "field is required.";

        this.notifyValueChanged();
    }


    /**
     * The custom message is set before setRequired, which resets it to the default when b is
     * false, so it only lasts when b is true.
     */
    public void setRequired(boolean b, String errorMsgIfNot) {
        requiredErrorMsg = errorMsgIfNot;
        this.setRequired(b);
    }

    /**
     * Pushes the current value to inputVar, detaches inputVar from any previous source, then
     * points it at this variable.
     */
    public void addVarMap(JobVariable inputVar) {
        linkedVars.add(inputVar);
        if (value != null)
            inputVar.setValue(value);

        if (inputVar.mappedToVar != null)
            inputVar.mappedToVar.removeVarMap(inputVar);

        inputVar.mappedToVar = this;
    }

    public void removeVarMap(JobVariable inputVar) {
        linkedVars.remove(inputVar);
        inputVar.mappedToVar = null;
    }

    public boolean hasMapping() {
        if (this.mappedToVar != null) {
            return true;
        } else
            return false;
    }

    public boolean hasMappedVars() {
        if (this.linkedVars.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mapped variables without rules, and Output and Internal variables, are hidden. A mapped
     * variable with rules is visible only if some true Enable rule targets a visible variable.
     * Every other variable is visible.
     */
    public boolean isVisable() {
        if ((hasMapping() && !this.desc.hasRules()) || desc.getVarRole() == VariableDescriptor.VariableRole.Output || desc.getVarRole() == VariableDescriptor.VariableRole.Internal)
            return false;

        if (this.desc.hasRules() && hasMapping()) {
            boolean atLeastOne = false;
            for (VariablesRule rule : this.getVarDesc().getRules()) {
                if (rule.isTrue(this) && rule.getAction() == VariablesRule.Action.Enable) {
                    JobVariable targetVar = this.getJob().getVariable(rule.getActionVariable().getKey());
                    if (targetVar.isVisable())
                        atLeastOne = true;
                }
            }
            return atLeastOne;
        }

        return true;
    }

    @Override
    public void notifyValueChanged() {
        super.notifyValueChanged();
    }


    /**
     * Builds a space-padded argument. With parameter "-t", separator " " and Int value "4" the
     * result is " -t 4 ". It returns "" when disabled, when the parameter or value is empty, or
     * for types without a branch below.
     */
    public String getCMDParamaterValue() {
        String cmdParamterValue = "";

        if (isEnabled &&
                (this.desc.getCommandParamater() != null && !this.desc.getCommandParamater().isEmpty() && !value.isEmpty())
                        && desc.getVarType() != VariableDescriptor.VariableType.Checked) {

            String cmdValue = "";
            if (this.desc.getVarType() == VariableDescriptor.VariableType.Double
                    || this.desc.getVarType() == VariableDescriptor.VariableType.Int
                    || this.desc.getVarType() == VariableDescriptor.VariableType.Range
                    || this.desc.getVarType() == VariableDescriptor.VariableType.String) {
                cmdValue = this.value;
            }

            if (this.desc.getVarType() == VariableDescriptor.VariableType.Strings) {
                // Carriage returns are removed first, so lines ending in "\r\n" do not leave "\r"
                // before each comma.
                cmdValue = this.value.replaceAll("\r", "");
                cmdValue = cmdValue.replaceAll("\n", PAIRED_FILE_SEP);
            }

            if (this.desc.getVarType() == VariableDescriptor.VariableType.File || this.desc.getVarType() == VariableDescriptor.VariableType.Folder) {
                // File and Folder paths are passed through PipelineUtils.sanitizeFilePathWithTelda
                // together with the user's home path and the chroot flag.
                cmdValue = PipelineUtils.sanitizeFilePathWithTelda(
                        containerJob.getWorkflowManager().getUserManager().getHostPathManager().getUserHomePath(),
                        this.value,
                        containerJob.getWorkflowManager().getUserManager().getIsChRooted());
            }

            if (this.desc.getVarType() == VariableDescriptor.VariableType.SelectionList) {
                cmdValue = ((SelectionListVariableDescriptor) this.desc).getOptionValueCmdParamValue(value);
            }

            if (cmdValue.isEmpty() == false || desc.getVarType() == VariableDescriptor.VariableType.Checked) {
                cmdParamterValue = " " + this.desc.getCommandParamater() +
                        this.desc.getCommandParamaterSep() + cmdValue + " ";
            }
        }
        // A Checked variable emits only its flag, as " -x ", and only when its value is exactly
        // "true".
        if (isEnabled && this.desc.getVarType() == VariableDescriptor.VariableType.Checked && this.value.equals("true")) {
            cmdParamterValue = " " + desc.getCommandParamater() + " ";
        }

        return cmdParamterValue;
    }

    /**
     * Calls getCommandParamater().isEmpty() directly, so this assumes the descriptor's parameter
     * is not null. With array OPTS, key "threads", prefix "-t " and command value "4", it emits "#
     * -t 4 \n[ -n \"4\" ] && OPTS[threads]=\"-t 4\"\n".
     */
    public String getCMDParamaterKeyValueDeclaration() {
        if (isEnabled && !this.desc.getCommandParamater().isEmpty()) {
            String cmdValue = get_cmdValue();
            if (cmdValue == null || cmdValue.isEmpty())
                return "";

            String varArrayValue = optionArray_cmd();
            // Sub-program variables write into that sub-program's options array rather than the
            // job's.
            if (desc.isSubProg())
                varArrayValue = optionArray_cmd(desc.getSubProgName());

            String cmdParamterValue = "#  " + get_cmdValuePrefix() + cmdValue + " \n";
            // When cmdValue is a shell expansion that is empty at run time, the test fails and no
            // array entry is set.
            String ifMappedCheck = "[ -n \"" + cmdValue + "\" ] && ";
            cmdParamterValue += ifMappedCheck + varArrayValue + "=\"" + get_cmdValuePrefix() + cmdValue + "\"" + "\n";

            return cmdParamterValue;
        } else {
            return "";
        }
    }

    /**
     * Subclasses return the value text for the shell. Null or empty makes
     * getCMDParamaterKeyValueDeclaration emit nothing.
     */
    public abstract String get_cmdValue();

    protected String get_cmdValuePrefix() {
        return desc.getCommandParamater() + desc.getCommandParamaterSep();
    }

    /**
     * Writes the parameter and value as two entries, OPTS[key,cmdKey] and OPTS[key,cmdValue].
     * Mapped variables reference the target's bash variable and unset both entries when it expands
     * empty, and a true Checked variable replaces everything built before it.
     */
    public String getCMDParamaterKeyValueDeclaration_oldVersion() {
        String cmdParamterValue = "";

        // Runs for a non-Checked variable with a parameter and a value, or for any mapped variable
        // with a parameter, even when its own value is empty.
        if (isEnabled &&
                ((this.desc.getCommandParamater() != null && !this.desc.getCommandParamater().isEmpty() && !value.isEmpty()) && desc.getVarType() != VariableDescriptor.VariableType.Checked ||
                        (hasMapping() && this.desc.getCommandParamater() != null && !this.desc.getCommandParamater().isEmpty()))) {

            String cmdValue = "";
            if (this.desc.getVarType() == VariableDescriptor.VariableType.Double
                    || this.desc.getVarType() == VariableDescriptor.VariableType.Int
                    || this.desc.getVarType() == VariableDescriptor.VariableType.Double
                    || this.desc.getVarType() == VariableDescriptor.VariableType.String) {
                cmdValue = this.value;
            }

            if (this.desc.getVarType() == VariableDescriptor.VariableType.Strings) {
                // Strings values are joined at run time into a companion variable named
                // "<bashName>_all". BashHelper.BLOCK_groupArray below writes the block that fills
                // it.
                cmdValue = "${" + this.getBashVarName() + "_all" + "}";
            }

            if (this.desc.getVarType() == VariableDescriptor.VariableType.File || this.desc.getVarType() == VariableDescriptor.VariableType.Folder) {
                cmdValue = PipelineUtils.sanitizeFilePathWithTelda(
                        containerJob.getWorkflowManager().getUserManager().getHostPathManager().getUserHomePath(),
                        this.value,
                        containerJob.getWorkflowManager().getUserManager().getIsChRooted());
            }

            if (this.desc.getVarType() == VariableDescriptor.VariableType.SelectionList) {
                // selection lists contribute no command value here
            }

            if (cmdValue.isEmpty() == false || desc.getVarType() == VariableDescriptor.VariableType.Checked) {
                cmdParamterValue = "#  " + this.desc.getCommandParamater() + this.desc.getCommandParamaterSep() +
                        cmdValue + " " + "\n";

                if (this.desc.getVarType() == VariableDescriptor.VariableType.Strings)
                    cmdParamterValue += BashHelper.BLOCK_groupArray(this.getBashVarName(), this.getBashVarName() +
                            "_all", ",");

                String varArrayKey = containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + "," + "cmdKey" + "]";
                String varArrayValue = containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + "," + "cmdValue" + "]";
                if (desc.isSubProg()) {
                    varArrayKey = containerJob.getOptionsBashVarName(desc.getSubProgName()) + "[" + this.desc.getKey() + "," + "cmdKey" + "]";
                    varArrayValue = containerJob.getOptionsBashVarName(desc.getSubProgName()) + "[" + this.desc.getKey() + "," + "cmdValue" + "]";
                }
                cmdParamterValue += varArrayKey + "=\"" + this.desc.getCommandParamater() +
                        this.desc.getCommandParamaterSep() + "\"" + "\n";

                // An unmapped variable points the value entry at its own expansion, and a mapped
                // one points it at the target's.
                if (!hasMapping()) {
                    if (this.desc.getVarType() == VariableDescriptor.VariableType.Strings) {
                        cmdParamterValue += varArrayValue + "=\"${" + this.getBashVarName() + "_all" + "}\"" + "\n";
                    } else {
                        cmdParamterValue += varArrayValue + "=\"" + this.$() + "\"" + "\n";
                    }
                } else {
                    if (this.desc.getVarType() == VariableDescriptor.VariableType.Strings) {
                        cmdParamterValue += varArrayValue + "=\"${" + this.mappedToVar.getBashVarName() + "_all" + "}\"" + "\n";
                    } else {
                        cmdParamterValue += varArrayValue + "=\"" + this.mappedToVar.$() + "\"" + "\n";
                    }
                }

                // When the target expands empty at run time, both entries are unset so no empty
                // option reaches the command.
                if (hasMapping() && !(desc.getVarType() == VariableDescriptor.VariableType.Checked)) {
                    cmdParamterValue += "\n" + "[ -n \"${" + varArrayValue + "}\" ] || {" + "\n" +
                            "unset  " + varArrayValue + "\n" +
                            "unset  " + varArrayKey + "\n"
                            + "}" + "\n";
                }
            }
            // A mapped variable with an empty value replaces the output built above with plain
            // entries that point at the target.
            if (hasMapping() && this.value.isEmpty()) {
                String varArrayKey = containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + "," + "cmdKey" + "]";
                String varArrayValue = containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + "," + "cmdValue" + "]";
                if (desc.isSubProg()) {
                    varArrayKey = containerJob.getOptionsBashVarName(desc.getSubProgName()) + "[" + this.desc.getKey() + "," + "cmdKey" + "]";
                    varArrayValue = containerJob.getOptionsBashVarName(desc.getSubProgName()) + "[" + this.desc.getKey() + "," + "cmdValue" + "]";
                }
                cmdParamterValue = "#  " + this.desc.getCommandParamater() + this.desc.getCommandParamaterSep() +
                        cmdValue + " " + "\n";
                cmdParamterValue += varArrayKey + "=\"" + this.desc.getCommandParamater() +
                        this.desc.getCommandParamaterSep() + "\"" + "\n";
                cmdParamterValue += varArrayValue + "=\"" + this.mappedToVar.$() + "\"" + "\n";
            }
        }

        // The value entry is a single space, so a flag-only option still has a non-empty value
        // entry.
        if (isEnabled && this.desc.getVarType() == VariableDescriptor.VariableType.Checked && this.value.equals("true")) {
            cmdParamterValue = "# " + this.desc.getCommandParamater() + " " + "\n";
            cmdParamterValue += containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + "," + "cmdKey" + "]=\"" +
                    this.desc.getCommandParamater() + this.desc.getCommandParamaterSep() + "\"" + "\n";
            cmdParamterValue += containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + "," + "cmdValue" + "]=\" \"" + "\n";
        }

        return cmdParamterValue;
    }

    /**
     * Entry names in the options array. With array OPTS and key "threads" these give
     * OPTS[threads], OPTS[threads,cmdKey] and OPTS[threads,cmdValue].
     */
    protected String optionArray_cmd() {
        return containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + "]";
    }

    protected String optionArray_cmd(String subProg) {
        return containerJob.getOptionsBashVarName(subProg) + "[" + this.desc.getKey() + "]";
    }

    protected String oa_cmdKey() {
        return containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + "," + "cmdKey" + "]";
    }

    protected String oa_cmdValue() {
        return containerJob.getOptionsBashVarName() + "[" + this.desc.getKey() + "," + "cmdValue" + "]";
    }

    protected String oa_cmdKey(String subProg) {
        return containerJob.getOptionsBashVarName(subProg) + "[" + this.desc.getKey() + "," + "cmdKey" + "]";
    }

    protected String oa_cmdValue(String subProg) {
        return containerJob.getOptionsBashVarName(subProg) + "[" + this.desc.getKey() + "," + "cmdValue" + "]";
    }

    /**
     * A mapped variable emits only a comment naming its source. An Option with no value and no
     * command text emits nothing. Otherwise the subclass declaration is wrapped in a header and a
     * footer, or "" is returned when the subclass returns nothing.
     */
    public final String getBashVarDecleration() {
        String decl = "";
        decl += "\n" + "#     " + this.desc.getVariableName() + "  Value in " + this.containerJob.getFriendlyName() + " " + "\n";
        if (hasMapping()) {

            decl += "# (" + this.containerJob.getJobID() + "_" + this.desc.getKey() + ") is mapped to " + this.mappedToVar.desc.getVariableName() + " in " + this.mappedToVar.getJob().getFriendlyName() + "\n";
            return decl;
        }
        if (getValue().isEmpty() && getCMDParamaterValue().isEmpty()  && desc.getVarRole() == VariableDescriptor.VariableRole.Option)
            return "";

        String varDeclaration = onGetBashVarDecleration();
        if (StringUtils.isEmpty(varDeclaration) == false) {
            decl += varDeclaration;
            decl += "\n" + "# ******* " + this.desc.getVariableName() + " *******" + "\n" + "\n";
            return decl;
        }
        return "";
    }


    protected abstract String onGetBashVarDecleration();

    /**
     * Checked variables that are empty or "false" emit nothing. Strings become an indexed array
     * with blank lines skipped, so "a\n\nb" gives name[0]="a" and name[1]="b". Scalar types become
     * name="value", and all other types give "".
     */
    public String getBashVarDecleration_oldVersion() {
        if (desc.getVarType() == VariableDescriptor.VariableType.Checked && (getValue().isEmpty() || getValue().equals("false")))
            return "";

        String decl = "";
        decl += "" + "\n" + "#     " + this.desc.getVariableName() + "  Value in " + this.containerJob.getFriendlyName() + " " + "\n";
        if (hasMapping()) {

            decl += "# (" + this.containerJob.getJobID() + "_" + this.desc.getKey() + ") is mapped to " + this.mappedToVar.desc.getVariableName() + " in " + this.mappedToVar.getJob().getFriendlyName() + "\n";
            return decl;
        }
        if (getValue().isEmpty() && getCMDParamaterValue().isEmpty()
                && desc.getVarRole() == VariableDescriptor.VariableRole.Option)
            return "";

        String varName = this.getBashVarName();
        if (this.desc.getVarType() == VariableDescriptor.VariableType.Strings) {
            String[] lines = this.value.split("\n");
            int counter = 0;
            decl += "# which is an array of Strings " + "\n";
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty())
                    continue;
                decl += varName + "[" + counter + "]=\"" + line + "\" " + "\n";
                counter++;
            }
            decl += "# ******* " + this.desc.getVariableName() + " *******" + "\n" + "\n";
            return decl;
        }
        if ((this.desc.getVarType() == VariableDescriptor.VariableType.String
                || this.desc.getVarType() == VariableDescriptor.VariableType.Int
                || this.desc.getVarType() == VariableDescriptor.VariableType.Range
                || this.desc.getVarType() == VariableDescriptor.VariableType.Double
                || this.desc.getVarType() == VariableDescriptor.VariableType.Checked)
                ) {
            decl += varName + "=\"" + this.value + "\" " + "\n" + "\n";
            return decl;
        }
        return "";
    }

    /**
     * Counts non-empty lines: "a\n\nb" gives 2, and "" gives 0 because split returns one empty
     * element. A line holding only spaces is still counted.
     */
    public static int numberOfLines(String value) {
        String[] lines = value.split("\n");
        int counter = 0;
        for (String line : lines) {
            if (line.isEmpty())
                continue;
            counter++;
        }
        return counter;
    }

    /**
     * Follows the mapping chain to its end, so every variable mapped to the same source shares one
     * bash name, such as "J1_input" for job "J1" and key "input".
     */
    public String getBashVarName() {
        if (this.hasMapping()) {
            return this.mappedToVar.getBashVarName();
        }

        String name = this.containerJob.getJobID() + "_" + this.desc.getKey();
        return name;
    }

    public String getBashVarName(String index) {
        if (this.hasMapping()) {
            return this.mappedToVar.getBashVarName(index);
        }

        String name = this.containerJob.getJobID() + "_" + this.desc.getKey() + "[" + index + "]";
        return name;
    }

    /**
     * Bash expansion of the name, for example "${J1_input}", following mappings the same way as
     * getBashVarName.
     */
    public String $() {
        if (this.hasMapping()) {
            return this.mappedToVar.$();
        }
        String name = "${" + this.containerJob.getJobID() + "_" + this.desc.getKey() + "}";
        return name;
    }

    public String $(String index) {
        if (this.hasMapping()) {
            return this.mappedToVar.$(index);
        }

        String name = "${" + this.containerJob.getJobID() + "_" + this.desc.getKey() + "[" + index + "]}";
        return name;
    }


    /**
     * Makes getValue return this value as a path under variable's value. Passing null removes the
     * link.
     */
    public void setRelativeTo(JobVariable variable) {
        parentVar = variable;
    }

    public VariableDescriptor.VariableRole getDescVarRole() {
        return desc.getVarRole();
    }

    public String getDescFriendlyName() {
        return desc.getVariableName();
    }

    public boolean descHasEnableActions() {
        return desc.hasEnableActions();
    }

    public VariableDescriptor.VariableType getDescVarType() {
        return desc.getVarType();
    }

    public boolean getDescGUIVisible() {
        return desc.getGUIVisible();
    }

    public String getDescHelpMsg() {
        return desc.getHelpMsg();
    }


    public boolean getDescIsRequired() {
        return desc.isRequired;
    }

    public ArrayList<String> getDescAcceptedFileTypes() {
        return desc.getAcceptedFileTypes();
    }

    public boolean descHasRules() {
        return desc.hasRules();
    }

    public ArrayList<VariablesRule> getDescRules() {
        return desc.getRules();
    }

    public boolean descHasGroup() {
        return desc.hasGroup();
    }

    public String getDescVarGroup() {
        return desc.getVarGroup();
    }

    public boolean descHasActions() {
        return desc.hasActions();
    }

    public String getDescCommandParamater() {
        return desc.getCommandParamater();
    }

    public String getDescCommandParamaterAlt() {
        return desc.getCommandParamaterAlt();
    }

    public void setDescVarName(String varName) {
        desc.setVariableName(varName);
    }

    public void addRule(VariablesRule variablesRule) {
        desc.addRule(variablesRule);
    }

    public void addAction(VariablesRule variablesRule) {
        desc.addAction(variablesRule);
    }

    public boolean getHasSampleResources() {
        return desc.hasResources();
    }

    public ArrayList<String> getSampleResources() {
        return desc.getSampleResources();
    }

    public String getSampleResourcesName(String sample) {
        return desc.getSampleResourcesName(sample);
    }

    public String getPropertiesAsBashVar() {
        return "";
    }

    /**
     * Job's full key, a dot, then this key, for example "wf.J1.input" when the job's full key is
     * "wf.J1".
     */
    public String getFullKey() {
        String fullKey = this.containerJob.getFullKey() + "." + this.getKey();
        return fullKey;
    }

    public void setAtts(String atts) {

    }

    public String getAtts() {
        return "";
    }

    public boolean getDescIsTracked() {
        return desc.getIsTracked();
    }

    /**
     * True when this variable is mapped to an Input-role variable of the same job.
     */
    public boolean skipOutputCkeck() {
        if (hasMapping() && this.mappedToVar.getDescVarRole() == VariableDescriptor.VariableRole.Input
                && this.mappedToVar.containerJob == this.containerJob)
            return true;
        return false;
    }

    /**
     * Takes the word after the first "default" in the lowercased help message, dropping a leading
     * "is". For "Threads. Default is 4" this gives "4". More than one word after it, or no
     * "default" at all, gives "", and the result is always lower case.
     */
    public String getDescBlankDefaultValue() {
        if (this.getDescHelpMsg() == null)
            return "";
        String[] tokens = this.getDescHelpMsg().toLowerCase().split("default");
        if (tokens.length > 1) {
            String def = tokens[1];
            def = def.replaceFirst("^\\s*is\\b", "");
            def = def.trim();
            if (def.split(" ").length > 1) {
                return "";
            }
            return def;
        }
        return "";
    }

    public String getDescShortHelpMsg() {
        return desc.getShortHelpMsg();
    }


    /**
     * Only a variable whose primary and alternative parameters are both empty has no command
     * parameter.
     */
    public boolean hasCommandParameter() {
        if (this.getDescCommandParamater().isEmpty() && this.getDescCommandParamaterAlt().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * A null action list counts the same as an empty one.
     */
    public boolean hasCustomGUIActions() {
        if (this.desc.getCustomActions() == null || this.desc.getCustomActions().size() <= 0)
            return false;
        return true;
    }


    public List<VariableCustomAction> getCustomActions() {
        return desc.getCustomActions();
    }

    public String getSubProgName() {
        return desc.getSubProgName();
    }

    public boolean isReadOnly() {
        return desc.isReadOnly();
    }

    public void setReadOnly(boolean readOnly) {
        desc.setReadOnly(readOnly);

    }

    /**
     * Does nothing without a container job. Otherwise the job is asked to recheck visibility.
     */
    public void refresh() {
        if (containerJob != null)
            this.containerJob.notifyVisablitychanged();
    }


}
