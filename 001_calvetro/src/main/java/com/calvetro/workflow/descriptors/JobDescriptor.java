/*
 * Describes one job for the workflow. It registers the job's variables and sorts them into lookup
 * tables by key, by registration order, by role and by group. It also holds the job's
 * publications, links, command-line tools, filters, extractors, version and an optional validation
 * descriptor. Variables enter the tables only through addVariable, which fixes each variable's
 * final key and updates every table in one pass. Publications and links are kept per task key, and
 * the constructors create the default task's lists that the no-argument accessors read. Tools and
 * extractors record output-to-input variable pairs in a shared transformation map.
 */
package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.ITaskDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class JobDescriptor implements ITaskDescriptor {

    public String jobId;

    /**
     * One command-line tool used by the job, built with chained setters. getId derives an
     * identifier when none was set explicitly. When both public variable fields are set,
     * addCLITool uses them to record which input variable the tool turns into which output.
     */
    public static class CLIToolInfo {

        String id;
        String name;
        String baseCLI;
        String baseCLISubtool;

        public String getId() {
            // An explicit id wins. Otherwise the id is built from the base command and the
            // subtool: base "tool" with subtool "sub" gives "tool_sub", and base "tool" alone
            // gives "tool".
            if (id != null) {
                return id;
            } else if (baseCLISubtool != null) {
                return String.format("%s_%s", baseCLI, baseCLISubtool);
            } else {
                return baseCLI;
            }
        }

        public CLIToolInfo setId(String id) {
            this.id = id;
            return this;
        }

        public String getName() {
            return name;
        }

        public CLIToolInfo setName(String name) {
            this.name = name;
            return this;
        }

        public String getBaseCLI() {
            return baseCLI;
        }

        public CLIToolInfo setBaseCLI(String baseCLI) {
            this.baseCLI = baseCLI;
            return this;
        }

        public String getBaseCLISubtool() {
            return baseCLISubtool;
        }

        public CLIToolInfo setBaseCLISubtool(String baseCLISubtool) {
            this.baseCLISubtool = baseCLISubtool;
            return this;
        }

        @Override
        public String toString() {
            return getId();
        }

        public String mainInputVariable = null;
        public String generatedOutputVariable = null;
        /**
         * JobDescriptor.addCLITool sets this to true when the tool is registered as the main one,
         * and nothing in this class clears it.
         */
        public boolean mainTool;

        public CLIToolInfo setMainInputVariable(String inputVariableKey) {
            mainInputVariable = inputVariableKey;
            return this;
        }

        public CLIToolInfo setGeneratedOutputVariable(String outputVariableKey) {
            generatedOutputVariable = outputVariableKey;
            return this;
        }
    }

    /**
     * Variable tables filled only by addVariable. Each is a LinkedHashMap, so its key sets and
     * value views iterate in registration order.
     */
    private HashMap<String, VariableDescriptor.VariableType> inputVariables = new LinkedHashMap<>();
    private HashMap<String, VariableDescriptor.VariableType> outputVariables = new LinkedHashMap<>();
    private HashMap<String, VariableDescriptor> variables = new LinkedHashMap<>();
    /**
     * Maps each group name to its members. groupTypes records the role of the variable that
     * created each group.
     */
    private HashMap<String, ArrayList<VariableDescriptor>> variablesGroup = new LinkedHashMap<>();
    private HashMap<String, VariableDescriptor.VariableRole> groupTypes = new LinkedHashMap<>();
    /**
     * Keyed by varCount at the moment of insertion, so values run 0, 1, 2 and so on in
     * registration order. Skipped duplicates do not use up a number.
     */
    private HashMap<Integer, VariableDescriptor> orderedVariables = new LinkedHashMap<>();
    private int varCount = 0;

    /**
     * Pre-creates the default task's publication and link lists. addPublication,
     * clearPublications, getPublications, addLink and getLinks fetch that entry without checking,
     * so it has to exist.
     */
    public JobDescriptor() {

        publicationsPerTool.put(defaultTaskKey, new ArrayList<>());
        jobLinksPerTool.put(defaultTaskKey, new ArrayList<>());
    }

    public JobDescriptor(String jobID) {
        this.jobId = jobID;

        publicationsPerTool.put(defaultTaskKey, new ArrayList<>());
        jobLinksPerTool.put(defaultTaskKey, new ArrayList<>());
    }

    public Collection<VariableDescriptor> getAllVariables() {
        return orderedVariables.values();
    }

    public void addVariable(VariableDescriptor var) {

        String varKey = var.getKey();
        // Requires a non-empty key: null and "" are both rejected with NullPointerException before
        // any table changes.
        if (varKey == null || varKey.isEmpty()) {
            throw new NullPointerException("Variable Key can not be null not Empty.");
        }

        // A key that is already registered is ignored without error, and the first descriptor is
        // kept.
        if (variables.containsKey(var.getKey())) {
            return;
        }

        String tempKey = var.getKey();
        // The key "auto" is replaced with one derived from the command switch, preferring the
        // alternative switch, then the main one, and otherwise "_Var_" plus the current count.
        // Both switch getters must return non-null here, because isEmpty is called on them.
        if (tempKey.equals("auto")) {
            String keyPostfix = "_Var_" + varCount;
            if (!var.getCommandParamaterAlt().isEmpty()) {
                keyPostfix = var.getCommandParamaterAlt();

                // Dashes, dots and spaces become underscores, and "--" is replaced first so a
                // double dash yields one underscore. For example, "--min-len" becomes "_min-len",
                // then "_min_len", giving the key "opt_min_len".
                keyPostfix = keyPostfix.replace("--", "_");
                keyPostfix = keyPostfix.replace("-", "_");
                keyPostfix = keyPostfix.replace(".", "_");
                keyPostfix = keyPostfix.replace(" ", "_");

            } else if (!var.getCommandParamater().isEmpty()) {
                keyPostfix = var.getCommandParamater();

                keyPostfix = keyPostfix.replace("--", "_");
                keyPostfix = keyPostfix.replace("-", "_");
                keyPostfix = keyPostfix.replace(".", "_");
                keyPostfix = keyPostfix.replace(" ", "_");

            }

            // Subprogram variables are prefixed with the subprogram name, so "_min_len" under
            // subprogram "align" becomes "opt_align_min_len".
            if (var.isSubProg()) {
                keyPostfix = "_" + var.getSubProgName() + keyPostfix;
            }

            // If the derived key is already taken, the variable is dropped rather than renamed
            // further, and its key stays "auto".
            if (variables.containsKey("opt" + keyPostfix)) {
                return;
            }
            var.setKey("opt" + keyPostfix);
        }
        variables.put(var.getKey(), var);

        // varCount advances only for variables actually stored. It also feeds the "_Var_" fallback
        // for the next auto key.
        orderedVariables.put(varCount, var);
        varCount++;

        // Only the Input and Output roles get a type entry. The Option role just marks the job as
        // having options.
        if (var.getVarRole() == VariableDescriptor.VariableRole.Input) {
            inputVariables.put(var.getKey(), var.getVarType());
        }
        if (var.getVarRole() == VariableDescriptor.VariableRole.Output) {
            outputVariables.put(var.getKey(), var.getVarType());
        }
        if (var.getVarRole() == VariableDescriptor.VariableRole.Option) {
            hasOptionsVar = true;
        }
        // The first variable of a group creates the list and fixes the group's role in groupTypes.
        // Later members with other roles do not change that role.
        if (var.hasGroup()) {
            String groupName = var.getVarGroup();
            if (!variablesGroup.containsKey(groupName)) {
                ArrayList<VariableDescriptor> group = new ArrayList<>();
                variablesGroup.put(groupName, group);
                groupTypes.put(groupName, var.getVarRole());
            }
            variablesGroup.get(groupName).add(var);
        }

    }

    String desc = "";

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Builds help text from desc plus one tab-indented entry per Input variable that has no
     * actions, in registration order. Outputs, options and inputs with actions are left out.
     */
    public String getHelpMsgAll() {

        String msg = desc + "\n";
        Iterator<VariableDescriptor> itr = orderedVariables.values().iterator();
        while (itr.hasNext()) {
            VariableDescriptor var = itr.next();
            if (var.getVarRole() == VariableDescriptor.VariableRole.Input
                    && !var.hasActions()) {
                msg += "\t" + var.getHelpMsgAll();
            }
        }
        return msg;
    }

    @Deprecated
    String jobRef = null;

    @Deprecated
    public void setRef(String ref) {
        jobRef = ref;
    }

    @Deprecated
    public String getRef() {
        return jobRef;
    }

    /**
     * These return live views of the internal maps, so a caller's edits change this descriptor.
     * Group lookups return null for an unknown name.
     */
    public Set<String> getVarGroups() {
        return variablesGroup.keySet();
    }

    public VariableDescriptor.VariableRole groupType(String groupName) {
        return groupTypes.get(groupName);
    }

    public ArrayList<VariableDescriptor> getGroupVars(String groupName) {
        return variablesGroup.get(groupName);
    }

    public boolean hasVar(String name) {
        if (variables.containsKey(name)) {
            return true;
        }
        return false;
    }

    Boolean hasOptionsVar = false;

    String defaultTaskKey;

    public boolean hasOptions() {
        return hasOptionsVar;
    }

    /**
     * Scans variables in registration order and returns the first whose main or alternative switch
     * equals cmdSwitch. Returns null for a null switch or when nothing matches.
     */
    public VariableDescriptor getVariableDescByCMDSwitch(String cmdSwitch) {
        if (cmdSwitch == null) {
            return null;
        }
        for (VariableDescriptor varDesc : variables.values()) {
            if (cmdSwitch.equals(varDesc.getCommandParamater()) || cmdSwitch.equals(varDesc.getCommandParamaterAlt())) {
                return varDesc;
            }
        }
        return null;
    }

    public VariableDescriptor getVariableDescById(String varId) {
        return variables.get(varId);
    }

    HashMap<String, List<Publication>> publicationsPerTool = new HashMap<>();
    HashMap<String, List<JobLink>> jobLinksPerTool = new HashMap<>();
    CLIToolInfo mainTaskCmd;

    public void addPublication(Publication pub) {
        publicationsPerTool.get(defaultTaskKey).add(pub);
    }

    public void clearPublications() {
        publicationsPerTool.get(defaultTaskKey).clear();
    }

    public Publication[] getPublications() {
        return publicationsPerTool.get(defaultTaskKey).toArray(new Publication[0]);
    }

    /**
     * Creates the subtask's list on first use. Publications are appended in call order with no
     * duplicate check.
     */
    public void addPublication(Publication pub, String subTask) {
        if (!publicationsPerTool.containsKey(subTask)) {
            publicationsPerTool.put(subTask, new ArrayList<>());
        }
        publicationsPerTool.get(subTask).add(pub);
    }

    /**
     * An unknown subtask gives an empty array, not null. The returned arrays are fresh copies of
     * the list.
     */
    public Publication[] getPublications(String subTask) {
        if (publicationsPerTool.containsKey(subTask)) {
            return publicationsPerTool.get(subTask).toArray(new Publication[0]);
        }
        return new Publication[0];
    }

    public void addLink(JobLink link) {

        jobLinksPerTool.get(defaultTaskKey).add(link);
    }

    public JobLink[] getLinks() {
        return jobLinksPerTool.get(defaultTaskKey).toArray(new JobLink[0]);
    }

    List<CLIToolInfo> subTaskCmd = new ArrayList<>();

    /**
     * Registers the tool as a non-main tool.
     */
    public void addCLITool(CLIToolInfo cliToolInfo) {
        addCLITool(cliToolInfo, false);
    }

    HashMap<String, String> variableTransformationMap = new HashMap<>();

    /**
     * Every tool is appended to subTaskCmd in call order. A main tool becomes mainTaskCmd and is
     * flagged; a later main tool replaces mainTaskCmd, while the earlier object keeps its flag.
     */
    public void addCLITool(CLIToolInfo cliToolInfo, boolean mainTool) {
        subTaskCmd.add(cliToolInfo);
        if (mainTool) {
            mainTaskCmd = cliToolInfo;
            mainTaskCmd.mainTool = true;
        }

        // When both variables are set, maps the generated output key to the main input key. A
        // later tool with the same output key overwrites the entry.
        if (cliToolInfo.mainInputVariable != null && cliToolInfo.generatedOutputVariable != null) {
            variableTransformationMap.put(cliToolInfo.generatedOutputVariable, cliToolInfo.mainInputVariable);
        }
    }

    String toolGroup = null;

    public void setToolGroup(String toolGroup) {
        this.toolGroup = toolGroup;
    }

    public String getToolGroup() {
        return this.toolGroup;
    }

    List<DescFilters.JobDescriptorFilterExtractor> jobFilterExtractors = new ArrayList<>();

    /**
     * Also maps the extractor's store variable key to its input variable key, in the same
     * transformation map the tools use. Both variables must be non-null.
     */
    public void addExtractor(DescFilters.JobDescriptorFilterExtractor qRF) {
        jobFilterExtractors.add(qRF);
        variableTransformationMap.put(qRF.getStoreVariable().getKey(), qRF.getInputVariable().getKey());
    }

    /**
     * getExtractors, getFilters and getTaskCmdTools return the internal lists themselves, not
     * copies.
     */
    public List<DescFilters.JobDescriptorFilterExtractor> getExtractors() {
        return jobFilterExtractors;
    }

    List<DescFilters.JobDescriptorFilterBase> jobDescriptorThresholdFilters = new ArrayList<>();

    String version;

    public void addThresholdFilter(DescFilters.JobDescriptorFilterBase jobDescriptorThresholdFilter) {

        jobDescriptorThresholdFilters.add(jobDescriptorThresholdFilter);

    }

    public List<DescFilters.JobDescriptorFilterBase> getFilters() {
        return jobDescriptorThresholdFilters;
    }

    boolean latest = false;

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * latest defaults to false and is changed only by this overload. The one-argument setVersion
     * leaves it as it was.
     */
    public void setVersion(String version, boolean latest) {
        this.version = version;
        this.latest = latest;
    }

    public String getVersion() {

        return version;
    }

    public boolean isLatestVersion() {
        return latest;
    }

    JobDescriptor validationJobDesc;

    public void setValidationDesc(JobDescriptor validationJobDesc) {
        this.validationJobDesc = validationJobDesc;
    }

    public JobDescriptor getValidationDesc() {
        return this.validationJobDesc;
    }

    /**
     * Linear search in insertion order for the first filter whose name equals filterName,
     * returning null if there is none. Each filter's name must be non-null.
     */
    public DescFilters.JobDescriptorFilterBase getThresholdFilter(String filterName) {

        for (DescFilters.JobDescriptorFilterBase thresholdFilter : jobDescriptorThresholdFilters) {
            if (thresholdFilter.getName().equals(filterName)) {
                return thresholdFilter;
            }
        }
        return null;
    }

    /**
     * The same first-match lookup, applied to the extractors.
     */
    public DescFilters.JobDescriptorFilterExtractor getFilterExtractor(String extractorName) {

        for (DescFilters.JobDescriptorFilterExtractor filterExtractor : jobFilterExtractors) {
            if (filterExtractor.getName().equals(extractorName)) {
                return filterExtractor;
            }
        }
        return null;
    }

    public List<CLIToolInfo> getTaskCmdTools() {
        return this.subTaskCmd;
    }
}
