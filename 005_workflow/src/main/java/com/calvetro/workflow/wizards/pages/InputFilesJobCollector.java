/*
 * Defines a workflow job with two input variables, a required FASTQ file list and a list of
 * library names, plus the checks and name helpers around them. The constructor builds the
 * descriptor, attaches three buttons that rewrite the library names, and initialises the job from
 * it. Value changes flag count mismatches or duplicate names on the library variable, and isValid
 * adds the same checks to the inherited ones.
 */
package com.calvetro.workflow.wizards.pages;

import com.calvetro.utils.StringUtils;
import com.calvetro.workflow.VariableCustomAction;
import com.calvetro.workflow.VariableCustomAction.CustomActionCallback;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.configuration.IConfigurationWithInputFileList;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.JobVariable;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Label;

public class InputFilesJobCollector extends WorkflowJob {

	public static final String INPUT_FASTQ_FILE = "INPUT_FILES";
	public static final String INPUT_LIBRARY_NAMES = "INPUT_LIBRARY_NAMES";
	IConfigurationWithInputFileList expConfig;
	Label infoLabel;
	
	public static final String OUTPUT_FILES = "OUTPUT_FILES";

	public InputFilesJobCollector(IConfigurationWithInputFileList expConfig, Label infoLabel, boolean withGTF) {
		this.expConfig = expConfig;
		this.infoLabel = infoLabel;
		jobName = "Input Files";
		jobDesc = new JobDescriptor("_input_files_");

		VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE,
				VariableType.FileList, VariableRole.Input);
		varFastaQ.isRequired = true;
		varFastaQ.setVariableName("Input FASTQ");
		varFastaQ.addAcceptedFileFormat("FASTQ", expConfig.isPairEnd(), false);
		jobDesc.addVariable(varFastaQ);
		
		VariableDescriptor outputVarLibraryName = VariableDescriptor.createDescriptorFor(INPUT_LIBRARY_NAMES,
				VariableType.Strings, VariableRole.Input);
		outputVarLibraryName.setVariableName("Library Names");
		outputVarLibraryName.setHelpMsg("Library Names");
		// Each button callback ignores its variable argument and rewrites INPUT_LIBRARY_NAMES from
		// the current files or names.
		outputVarLibraryName.addCustomAction(new VariableCustomAction("Generate Names", VariableCustomAction.Button,
				new CustomActionCallback() {

					@Override
					public void call(JobVariable variable) {
						generateNames();

					}
				}));
		outputVarLibraryName.addCustomAction(new VariableCustomAction("Remove Common Suffix",
				VariableCustomAction.Button, new CustomActionCallback() {

					@Override
					public void call(JobVariable variable) {
						removeCommonSuffix();

					}
				}));
		outputVarLibraryName.addCustomAction(new VariableCustomAction("Remove Common Prefix",
				VariableCustomAction.Button, new CustomActionCallback() {

					@Override
					public void call(JobVariable variable) {
						removeCommonPrefix();

					}
				}));
		jobDesc.addVariable(outputVarLibraryName);

		initJobFromDesc(jobDesc, false, false, false);

	}

	/**
	 * Errors reach the library variable through setExternalErrMsg, not the return value, which is
	 * always true; an empty name list skips the uniqueness check.
	 */
	public boolean notifyVarValueChanged(String varKey, String value) {
		if ((INPUT_FASTQ_FILE.equals(varKey) || INPUT_LIBRARY_NAMES.equals(varKey))) {
			if (!validateEqualNumberOfFiles(INPUT_FASTQ_FILE, INPUT_LIBRARY_NAMES)) {
				getVariable(INPUT_LIBRARY_NAMES).setExternalErrMsg("Library Names does not match number of input files.");
			}
		}
		if (INPUT_LIBRARY_NAMES.equals(varKey)) {
			String[] names = getList(getValue(INPUT_LIBRARY_NAMES));
			if (names.length == 0) {
				return true;
			}
			Set<String> strSet = new HashSet<>();
			for (String n : names) {
				strSet.add(n);
			}
			// Example: names "a", "b", "a" give a set of size 2 against 3 entries, so the
			// uniqueness error is set.
			if (strSet.size() != names.length) {
				getVariable(INPUT_LIBRARY_NAMES).setExternalErrMsg(
						"Library Names must be unique.");
			}
		}

		return true;
	}

	@Override
	public String notifyVarValueChanging(String varKey, String value) {
		return value;
		
	}

	@Override
	public boolean isValid() {

		boolean valid = super.isValid();

		// The &= keeps earlier failures: valid is true only if the inherited check and both added
		// checks pass.
		valid &= validateEqualNumberOfFiles(INPUT_FASTQ_FILE, INPUT_LIBRARY_NAMES);
		valid &= validateNoDuplicates(INPUT_LIBRARY_NAMES);
		return valid;
	}

	void generateNames() {
		String[][] filesValue = getPairList(getValue(INPUT_FASTQ_FILE));
		if (filesValue.length == 0) {
			return;
		}
		String names[] = null;
		if (expConfig.isPairEnd()) {
			names = generateNames(filesValue[0], filesValue[1]);
		} else {
			names = generateNames(filesValue[0]);
		}
		setValue(INPUT_LIBRARY_NAMES, StringUtils.join(names, "\n"));
	}

	/**
	 * FilenameUtils.getBaseName drops the path and only the last extension: "/data/s1.fastq" gives
	 * "s1", while "s1.fastq.gz" gives "s1.fastq".
	 */
	static String[] generateNames(String[] f1) {
		Assert.isNotNull(f1);
		String[] names = new String[f1.length];
		for (int i = 0; i < f1.length; i++) {
			String f1Name = FilenameUtils.getBaseName(f1[i]);
			names[i] = f1Name;
		}
		return names;

	}

	/**
	 * Overwrites the caller's f1 and f2 entries with their base names, then builds one name per
	 * pair from the two reads after cutting the suffix both lists share.
	 */
	static String[] generateNames(final String[] f1, final String[] f2) {
		Assert.isNotNull(f1);
		Assert.isNotNull(f2);
		Assert.isTrue(f1.length == f2.length, "generateNames: the given two array have different size");

		for (int i = 0; i < f1.length; i++) {
			f1[i] = FilenameUtils.getBaseName(f1[i]);
			f2[i] = FilenameUtils.getBaseName(f2[i]);
		}

		String names[] = new String[f1.length];
		StringUtils.longestCommonPrefix(f1);
		StringUtils.longestCommonPrefix(f2);
		// Strip the suffix shared by both file lists
		String f1Suffix = StringUtils.longestCommonSuffix(f1);
		String f2Suffix = StringUtils.longestCommonSuffix(f2);
		// Example: if the lists end in "_R1.trim" and "_R2.trim", only ".trim" is shared by both
		// and cut, leaving the read-specific part for the substring step.
		String suffix = StringUtils.longestCommonSuffix(new String[] { f1Suffix, f2Suffix });
		int suffixLen = suffix.length();
		for (int i = 0; i < f1.length; i++) {
			String f1Name = f1[i];
			String f2Name = f2[i];
			if (f1Name.length() > suffixLen) {
				f1Name = f1Name.substring(0, f1Name.length() - suffixLen);
			}
			if (f2Name.length() > suffixLen) {
				f2Name = f2Name.substring(0, f2Name.length() - suffixLen);
			}
			String commonName = StringUtils.longestCommonSubStr(f1Name, f2Name);
			// If the two reads share nothing, both names are joined with an underscore, so "x" and
			// "y" give "x_y".
			if (commonName.isEmpty()) {
				commonName = f1Name + "_" + f2Name;
			}
			names[i] = commonName;
		}
		suffix = StringUtils.longestCommonSuffix(names);

		// A suffix still shared by all names is cut only from its last '.', '-' or '_' onward; one
		// without such a character is kept. Example: shared "CELL_R" has '_' at index 4, so 6 - 4
		// = 2 characters, "_R", are removed.
		if (!suffix.isEmpty()) {
			int lastIndex = suffix.lastIndexOf(".");
			int index = suffix.lastIndexOf("-");
			if (index > lastIndex) {
				lastIndex = index;
			}
			index = suffix.lastIndexOf("_");
			if (index > lastIndex) {
				lastIndex = index;
			}
			if (lastIndex == -1) {
				return names;
			}
			int suffixToRemoveLen = suffix.length() - lastIndex;
			for (int i = 0; i < names.length; i++) {
				names[i] = names[i].substring(0, names[i].length() - suffixToRemoveLen);
			}
		}
		return names;

	}

	/**
	 * Unlike generateNames, a shared suffix with no separator is removed whole. Example:
	 * "S1_R1.fq" and "S2_R1.fq" sharing "_R1.fq" have the last separator '.' at index 3, so 3
	 * characters go, giving "S1_R1" and "S2_R1".
	 */
	protected void removeCommonSuffix() {
		String[] names = getList(getValue(INPUT_LIBRARY_NAMES));
		String suffix = StringUtils.longestCommonSuffix(names);
		if (!suffix.isEmpty()) {
			int lastIndex = suffix.lastIndexOf(".");
			int index = suffix.lastIndexOf("-");
			if (index > lastIndex) {
				lastIndex = index;
			}
			index = suffix.lastIndexOf("_");
			if (index > lastIndex) {
				lastIndex = index;
			}
			int suffixToRemoveLen = suffix.length();
			if (lastIndex == -1) {
				suffixToRemoveLen = suffix.length();
			} else {
				suffixToRemoveLen = suffix.length() - lastIndex;
			}
			for (int i = 0; i < names.length; i++) {
				names[i] = names[i].substring(0, names[i].length() - suffixToRemoveLen);
			}
		}
		setValue(INPUT_LIBRARY_NAMES, StringUtils.join(names, "\n"));

	}

	/**
	 * Removes the whole shared prefix with no separator rule; if "run1" and "run2" share "run",
	 * they become "1" and "2".
	 */
	protected void removeCommonPrefix() {
		String[] names = getList(getValue(INPUT_LIBRARY_NAMES));
		String prefix = StringUtils.longestCommonPrefix(names);
		if (!prefix.isEmpty()) {
			for (int i = 0; i < names.length; i++) {
				names[i] = names[i].substring(prefix.length());
			}
		}
		setValue(INPUT_LIBRARY_NAMES, StringUtils.join(names, "\n"));
	}

	/**
	 * Returns a 2-by-n array with n the number of lines; empty text gives an empty array.
	 * "a.fq,b.fq" fills both columns, a line with one name fills column 0, and blank lines leave
	 * null in both columns at that index.
	 */
	public static String[][] getPairList(String value) {
		if (StringUtils.isEmpty(value)) {
			return new String[0][0];
		}
		String[] lines = value.split("\n");
		String[][] finalList = new String[2][lines.length];
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// skip empty line
			if (line.isEmpty()) {
				continue;
			}
			String[] pairedFiles = line.split(",");
			if (pairedFiles.length == 2) {
				finalList[0][i] = (pairedFiles[0].trim());
				finalList[1][i] = (pairedFiles[1].trim());
			} else if (pairedFiles.length > 0) {
				if (line.startsWith(",")) {
					finalList[1][i] = pairedFiles[1].trim();
				} else {
					finalList[0][i] = pairedFiles[0].trim();
				}
			}
		}
		return finalList;

	}

	/**
	 * Prints the names generated for six paired read files, one per line.
	 */
	public static void main(String[] argv) {
		String[] f1 = new String[] { "1NCELL_R1.large_intersect.fastq", "2NCELL_R1.large_intersect.fastq",
				"3NCELL_R1.large_intersect.fastq", "1TCELL_R1.large_intersect.fastq", "2TCELL_R1.large_intersect.fastq",
				"3TCELL_R1.large_intersect.fastq" };
		String[] f2 = new String[] { "1NCELL_R2.large_intersect.fastq", "2NCELL_R2.large_intersect.fastq",
				"3NCELL_R2.large_intersect.fastq", "1TCELL_R2.large_intersect.fastq", "2TCELL_R2.large_intersect.fastq",
				"3TCELL_R2.large_intersect.fastq" };
		
		System.out.println(StringUtils.join(InputFilesJobCollector.generateNames(f1, f2), "\n"));
	}

	/**
	 * Computes the same names as the Generate Names button but returns them instead of writing
	 * them to the variable; the input page uses them when no names are given.
	 */
	public String[] getDefaulLibraryNames() {
		String[][] filesValue = getPairList(getValue(INPUT_FASTQ_FILE));
		String names[] = null;
		if (expConfig.isPairEnd()) {
			names = generateNames(filesValue[0], filesValue[1]);
		} else {
			names = generateNames(filesValue[0]);
		}
		return names;
	}

}
