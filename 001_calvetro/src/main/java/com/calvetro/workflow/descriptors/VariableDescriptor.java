/*
 * Describes one workflow variable: its key, display name, role, type, default value,
 * command-parameter text, help text, rules and actions, accepted file formats, sample resources
 * and GUI flags. Static factories build the concrete subclass for a type, either called by name or
 * chosen through createDescriptorFor from a VariableType value. Most setters return the descriptor
 * itself, so a variable can be declared in one chained expression. varType stays NONE unless a
 * subclass assigns it, as the string descriptors do in their constructors after calling the base
 * constructor.
 */
package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.IVariableDescriptor;
import com.calvetro.workflow.VariableCustomAction;
import com.calvetro.workflow.VariablesRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class VariableDescriptor implements IVariableDescriptor {
    /**
     * Complex has no factory here and no branch in createDescriptorFor.
     */
    public enum VariableType {File, Folder, Files, FileList, Folders, Range, NONE, SelectionList, MultiSelectionList, Checked, String, Int, Strings, Double, Complex}

    public enum VariableRole {Input, Output, Option, Internal, NONE}

    public static FileVariableDescriptor File(String key, VariableRole varRole) {
        return new FileVariableDescriptor(key, varRole);
    }

    public static FolderVariableDescriptor Folder(String key, VariableRole varRole) {
        return new FolderVariableDescriptor(key, varRole);
    }

    public static FilesVariableDescriptor Files(String key, VariableRole varRole) {
        return new FilesVariableDescriptor(key, varRole);
    }

    public static PairedFilesVariableDescriptor FileList(String key, VariableRole varRole) {
        return new PairedFilesVariableDescriptor(key, varRole);
    }

    public static FoldersVariableDescriptor Folders(String key, VariableRole varRole) {
        return new FoldersVariableDescriptor(key, varRole);
    }

    public static RangeVariableDescriptor Range(String key, VariableRole varRole) {
        return new RangeVariableDescriptor(key, varRole);
    }

    public static SelectionListVariableDescriptor SelectionList(String key, VariableRole varRole) {
        return new SelectionListVariableDescriptor(key, varRole);
    }

    public static MultiSelectionListVariableDescriptor MultiSelectionList(String key, VariableRole varRole) {
        return new MultiSelectionListVariableDescriptor(key, varRole);
    }

    public static CheckedVariableDescriptor Checked(String key, VariableRole varRole) {
        return new CheckedVariableDescriptor(key, varRole);
    }

    public static StringVariableDescriptor String(String key, VariableRole varRole) {
        return new StringVariableDescriptor(key, varRole);
    }

    public static IntVariableDescriptor Int(String key, VariableRole varRole) {
        return new IntVariableDescriptor(key, varRole);
    }

    public static StringsVariableDescriptor Strings(String key, VariableRole varRole) {
        return new StringsVariableDescriptor(key, varRole);
    }

    public static DoubleVariableDescriptor Double(String key, VariableRole varRole) {
        return new DoubleVariableDescriptor(key, varRole);
    }

    /**
     * Group and List descriptors have no VariableType branch, so they can only be built through
     * these two factories.
     */
    public static GroupVariableDescriptor Group(String key, VariableRole varRole) {
        return new GroupVariableDescriptor(key, varRole);
    }
    public static ListVariableDescriptor List(String key, VariableRole varRole) {
        return new ListVariableDescriptor(key, varRole);
    }

    /**
     * Tests each VariableType in turn; the values are distinct, so at most one branch assigns.
     * NONE and Complex match no branch and return null, so callers must check the result. Example:
     * ("out", Strings, Output) yields a StringsVariableDescriptor whose separator is ",".
     */
    public static VariableDescriptor createDescriptorFor(String key, VariableType varType, VariableRole varRole) {
        VariableDescriptor varDesc = null;
        if (varType == VariableType.File)
            varDesc = VariableDescriptor.File(key, varRole);
        if (varType == VariableType.Folder)
            varDesc = VariableDescriptor.Folder(key, varRole);
        if (varType == VariableType.Files)
            varDesc = VariableDescriptor.Files(key, varRole);
        if (varType == VariableType.FileList)
            varDesc = VariableDescriptor.FileList(key, varRole);
        if (varType == VariableType.Folders)
            varDesc = VariableDescriptor.Folders(key, varRole);
        if (varType == VariableType.Range)
            varDesc = VariableDescriptor.Range(key, varRole);
        if (varType == VariableType.SelectionList)
            varDesc = VariableDescriptor.SelectionList(key, varRole);
        if (varType == VariableType.MultiSelectionList)
            varDesc = VariableDescriptor.MultiSelectionList(key, varRole);
        if (varType == VariableType.Checked)
            varDesc = VariableDescriptor.Checked(key, varRole);
        if (varType == VariableType.String)
            varDesc = VariableDescriptor.String(key, varRole);
        if (varType == VariableType.Int)
            varDesc = VariableDescriptor.Int(key, varRole);
        if (varType == VariableType.Strings)
            varDesc = VariableDescriptor.Strings(key, varRole);
        if (varType == VariableType.Double)
            varDesc = VariableDescriptor.Double(key, varRole);

        return varDesc;
    }

    /**
     * Counts descriptors built across all instances; both constructors pass through
     * VariableDescriptor(String), which increments it.
     */
    static int __Count = 0;
    private String key;
    protected String defaultValue = "";
    /**
     * The display name starts equal to the key, and a later setKey does not change it.
     */
    private String variableName;
    private VariableRole varRole = VariableRole.NONE;
    protected VariableType varType = VariableType.NONE;

    /**
     * Public, and also set through setIsRequired; both paths write the same field.
     */
    public boolean isRequired = false;

    public VariableDescriptor(String key) {
        __Count++;
        this.key = key;
        this.variableName = key;
    }

    public VariableDescriptor(String key, VariableRole varRole) {
        this(key);
        this.varRole = varRole;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String k) {
        key = k;
    }

    public VariableRole getVarRole() {
        return varRole;
    }

    public VariableType getVarType() {
        return varType;
    }


    public String getVariableName() {
        return variableName;
    }

    @Override
    public VariableDescriptor setVariableName(String varName) {
        this.variableName = varName;
        return this;
    }

    public VariableDescriptor setDefaultValue(String val) {
        defaultValue = val;
        return this;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Rules come only from addRule and actions only from addAction; the has* methods just test
     * whether each list is non-empty.
     */
    private ArrayList<VariablesRule> rules = new ArrayList<>();
    private ArrayList<VariablesRule> actions = new ArrayList<>();

    /**
     * Returns the live list, so changes made by a caller affect this descriptor.
     */
    public ArrayList<VariablesRule> getRules() {
        return rules;
    }

    public void addRule(VariablesRule variablesRule) {
        rules.add(variablesRule);
    }

    public boolean hasRules() {
        if (rules.size() > 0)
            return true;

        return false;
    }

    public boolean hasActions() {
        if (actions.size() > 0)
            return true;

        return false;
    }

    /**
     * addAction sets this when an Enable action arrives, and nothing in this class clears it, so
     * hasEnableActions answers without scanning the action list.
     */
    boolean hasEnableAction = false;

    private String helpMsg;
    private String shortHelpMsg;

    public boolean hasEnableActions() {
        return hasEnableAction;
    }

    public void addAction(VariablesRule variablesRule) {
        actions.add(variablesRule);
        if (variablesRule.getAction() == VariablesRule.Action.Enable)
            hasEnableAction = true;
    }

    public VariableDescriptor setHelpMsg(String hMsg) {
        helpMsg = hMsg;
        return this;
    }

    @Override
    public VariableDescriptor setShortHelpMsg(String shortHelpMsg) {
        this.shortHelpMsg = shortHelpMsg;
        return this;
    }

    public String getHelpMsg() {
        return helpMsg;
    }

    public String getShortHelpMsg() {
        return shortHelpMsg;
    }

    /**
     * Both parameter texts default to empty and the separator defaults to one space.
     */
    String commandParamater = "";
    String commandParamaterAlt = "";

    String commandParamaterSep = " ";


    public void setCommandParamaterSep(String sep) {
        this.commandParamaterSep = sep;
    }

    @Override
    public String getCommandParamaterSep() {
        return commandParamaterSep;
    }

    public VariableDescriptor setCommandParamater(String paramater) {
        commandParamater = paramater;
        return this;
    }

    public VariableDescriptor setCommandParamaterAlt(String paramaterAlt) {
        commandParamaterAlt = paramaterAlt;
        return this;
    }

    public String getHelpMsgAll() {
        return helpMsg;
    }


    /**
     * null means no group; hasGroup also treats an empty name as no group.
     */
    String groupName = null;

    @Override
    public VariableDescriptor setVariableGroup(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public boolean hasGroup() {
        if (groupName == null || groupName.isEmpty())
            return false;

        return true;
    }

    public String getVarGroup() {
        return groupName;
    }

    @Override
    public String getCommandParamater() {
        return commandParamater;
    }

    @Override
    public String getCommandParamaterAlt() {
        return commandParamaterAlt;
    }


    /**
     * Created by the first addAcceptedFileFormat call; until then every lookup falls back to a
     * generated default. The index selects which accepted type getDefaultFileFormat returns.
     */
    HashMap<String, FileFormatInfo> acceptedFileFormatInfo = null;
    int defualtFileFomatIndex = 0;

    /**
     * A registered format returns the stored object itself. An unregistered one gets a fresh
     * unpaired entry titled with the variable name that is not stored, so edits to it are lost.
     */
    public FileFormatInfo getAcceptedFileFormatInfo(String fileFormat) {
        if (acceptedFileFormatInfo != null && acceptedFileFormatInfo.containsKey(fileFormat))
            return acceptedFileFormatInfo.get(fileFormat);

        FileFormatInfo info = new FileFormatInfo();
        info.fileFormatName = fileFormat;
        info.isPaired = false;
        info.showPairingOptions = false;
        info.title1 = getVariableName();
        info.title2 = getVariableName();

        return info;
    }


    /**
     * Every overload calls this first and then overwrites fields. Adding a format again replaces
     * the earlier entry, and titles copy the variable name as it is now, so a later
     * setVariableName leaves them unchanged.
     */
    public FileFormatInfo addAcceptedFileFormat(String fileFormat) {
        if (acceptedFileFormatInfo == null)
            acceptedFileFormatInfo = new HashMap<>();

        FileFormatInfo info = new FileFormatInfo();
        info.fileFormatName = fileFormat;
        info.isPaired = false;
        info.showPairingOptions = false;
        info.title1 = getVariableName();
        info.title2 = getVariableName();

        acceptedFileFormatInfo.put(fileFormat, info);

        return info;
    }

    public FileFormatInfo addAcceptedFileFormat(String fileFormat, boolean isPaired, boolean showPairningOptions, String title1, String title2) {
        FileFormatInfo info = addAcceptedFileFormat(fileFormat);

        info.isPaired = isPaired;
        info.showPairingOptions = showPairningOptions;
        info.title1 = title1;
        info.title2 = title2;

        return info;
    }

    /**
     * Unlike the boolean overloads, this one always turns pairing options on and stores the
     * message shown with them.
     */
    public FileFormatInfo addAcceptedFileFormat(String fileFormat, boolean isPaired, String showPairningOptionsMsg, String title1, String title2) {
        FileFormatInfo info = addAcceptedFileFormat(fileFormat);

        info.isPaired = isPaired;
        info.showPairingOptions = true;
        info.PairningOptionsMsg = showPairningOptionsMsg;
        info.title1 = title1;
        info.title2 = title2;

        return info;
    }

    /**
     * Titles get numbered suffixes: a variable named "Reads" gives "Reads 1" and "Reads 2".
     */
    public FileFormatInfo addAcceptedFileFormat(String fileFormat, boolean isPaired, boolean showPairningOptions) {
        FileFormatInfo info = addAcceptedFileFormat(fileFormat);

        info.isPaired = isPaired;
        info.showPairingOptions = showPairningOptions;
        info.title1 = getVariableName() + " 1";
        info.title2 = getVariableName() + " 2";

        return info;
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing descriptor; the
     * overloads above write its public fields directly.
     */
    public class FileFormatInfo {
        public String PairningOptionsMsg;
        public String fileFormatName;
        public boolean isPaired;
        public boolean showPairingOptions;
        public String title1;
        public String title2;

        /**
         * A field-by-field copy: the strings are shared but immutable, so editing the copy's
         * fields leaves the original untouched, and the copy belongs to the same enclosing
         * descriptor.
         */
        public FileFormatInfo createCopy() {
            FileFormatInfo newCopy = new FileFormatInfo();
            newCopy.PairningOptionsMsg = this.PairningOptionsMsg;
            newCopy.fileFormatName = this.fileFormatName;
            newCopy.isPaired = this.isPaired;
            newCopy.showPairingOptions = this.showPairingOptions;
            newCopy.title1 = this.title1;
            newCopy.title2 = this.title2;
            return newCopy;
        }
    }

    /**
     * Same numbered titles as the three-argument overload, but pairing options are always off.
     */
    public FileFormatInfo addAcceptedFileFormat(String fileFormat, boolean isPaired) {
        FileFormatInfo info = addAcceptedFileFormat(fileFormat);

        info.isPaired = isPaired;
        info.showPairingOptions = false;
        info.title1 = getVariableName() + " 1";
        info.title2 = getVariableName() + " 2";

        return info;
    }

    public FileFormatInfo addAcceptedFileFormat(String fileFormat, boolean isPaired, String title1, String title2) {
        FileFormatInfo info = addAcceptedFileFormat(fileFormat);

        info.isPaired = isPaired;
        info.showPairingOptions = false;
        info.title1 = title1;
        info.title2 = title2;

        return info;
    }

    /**
     * Builds a new list on each call, empty when no format was added; its order follows HashMap
     * iteration, not the order of the addAcceptedFileFormat calls.
     */
    public ArrayList<String> getAcceptedFileTypes() {
        ArrayList<String> acceptedFileTypes = new ArrayList<>();
        if (acceptedFileFormatInfo != null)
            acceptedFileTypes.addAll(acceptedFileFormatInfo.keySet());

        return acceptedFileTypes;
    }

    /**
     * Takes the entry at defualtFileFomatIndex (0) of that list, so with several formats the
     * result follows hash order; returns "" when the list is too short, for example when no format
     * was added.
     */
    public String getDefaultFileFormat() {
        ArrayList<String> acceptedFileTypes = getAcceptedFileTypes();
        if (acceptedFileTypes != null && acceptedFileTypes.size() > defualtFileFomatIndex)
            return acceptedFileTypes.get(defualtFileFomatIndex);

        return "";
    }

    /**
     * Visible by default; isTracked below defaults to false.
     */
    boolean guiVisible = true;

    public VariableDescriptor setGUIVisible(boolean b) {
        guiVisible = b;
        return this;
    }

    public boolean getGUIVisible() {
        return guiVisible;
    }

    boolean isTracked = false;

    public boolean getIsTracked() {
        return isTracked;
    }

    public void setIsTracked(boolean isTracked) {
        this.isTracked = isTracked;
    }

    /**
     * Sample names keep insertion order and may repeat, while the display-name map keeps only the
     * last name given for a repeated sample.
     */
    ArrayList<String> samplesResources = new ArrayList<>();
    HashMap<String, String> samplesResourcesDisplyName = new HashMap<>();

    public void addSampleResources(String sampleName, String diplayName) {
        samplesResources.add(sampleName);
        samplesResourcesDisplyName.put(sampleName, diplayName);
    }

    public ArrayList<String> getSampleResources() {
        return samplesResources;
    }

    public boolean hasResources() {
        if (samplesResources.size() > 0)
            return true;
        return false;
    }

    /**
     * Returns null for a sample that was never added.
     */
    public String getSampleResourcesName(String sample) {
        return samplesResourcesDisplyName.get(sample);
    }


    String subProg = null;

    /**
     * Spaces become underscores, so "Align reads" is stored as "Align_reads"; a null argument
     * throws NullPointerException from replace.
     */
    @Override
    public VariableDescriptor setSubProgName(String subProgName) {
        subProg = subProgName.replace(" ", "_");
        return this;
    }

    /**
     * Returns true for any name once set, including an empty one.
     */
    public boolean isSubProg() {
        if (subProg == null)
            return false;

        return true;
    }

    public String getSubProgName() {
        return subProg;
    }


    boolean isFileName = false;

    public void setIsFileName(boolean isFileName) {
        this.isFileName = isFileName;
    }

    public boolean isFileName() {
        return isFileName;
    }

    @Override
    public VariableDescriptor setRecommendedValue(String value) {
        return this;
    }

    public VariableDescriptor setRecommendedValueIndex(int index) {
        return this;
    }

    @Override
    public VariableDescriptor setRecommendationDesc(String recDesc) {
        return this;
    }

    /**
     * Stays null until the first addCustomAction, so getCustomActions can return null rather than
     * an empty list.
     */
    List<VariableCustomAction> variableCustomActions = null;

    public VariableDescriptor addCustomAction(VariableCustomAction variableCustomAction) {
        if (variableCustomActions == null)
            variableCustomActions = new ArrayList<>();
        variableCustomActions.add(variableCustomAction);
        return this;
    }

    public List<VariableCustomAction> getCustomActions() {
        return variableCustomActions;
    }

    /**
     * Defaults to false; setReadOnly and isReadOnly are its only accessors.
     */
    private boolean isLocked;

    public VariableDescriptor setReadOnly(boolean bValue) {
        this.isLocked = bValue;
        return this;
    }

    public boolean isReadOnly() {
        return isLocked;
    }

    public VariableDescriptor setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
        return this;
    }

}
