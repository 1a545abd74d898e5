/*
 * Builds the "Reference Options" job for a pipeline's genomic reference and keeps the
 * configuration in step with what the user enters. The constructor takes the mapper name and GTF
 * flags from the configuration and picks one of two variable sets: STAR works with index folders,
 * every other mapper with index files and a prefix. notifyVarValueChanging works out the mapper
 * from the file name of an existing index and stores it in the internal INPUT_INDEX_MAPPER
 * variable. isValid compares that stored mapper with the pipeline's mapper. notifyVarValueChanged
 * passes each committed value to the configuration.
 */
package com.calvetro.workflow.wizards.pages;

import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.configuration.IConfigurationWithReference;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

public class MapperReferenceJobCollector extends WorkflowJob {
	public static final String INPUT_INDEX_CHOICE = "INPUT_INDEX_CHOICE";
	public static final String INPUT_INDEX_FILE = "INPUT_INDEX_FILE";
	public static final String INPUT_INDEX_FASTA_FILE = "INDEX_FASTA_FILE";
	public static final String INPUT_INDEX_PREFIX = "INPUT_INDEX_PREFIX";
	public static final String INPUT_GTF_FILE = "INPUT_GTF_FILE";
	public static final String INPUT_INDEX_MAPPER="INPUT_INDEX_MAPPER";
	
	/**
	 * Only Mapper_STAR is compared with the configured mapper name, and that comparison is
	 * case-sensitive; the other four are only written into INPUT_INDEX_MAPPER, exactly as spelled
	 * here.
	 */
	static final String  Mapper_Bwa ="bwa";
	static final String  Mapper_Bowtie2 ="Bowtie2";
	static final String  Mapper_Tophat ="Tophat";
	static final String  Mapper_Hisat2 ="hisat2";
	static final String  Mapper_STAR ="STAR";
	
	private  IConfigurationWithReference expConfig;
	private Label infoLabel;
	private boolean isPairEnd;
	/**
	 * True when the configuration asks for a GTF or the workflow metadata has the "GTF/GFF" tag;
	 * the GTF variable exists only in that case.
	 */
	boolean withGTF;
	/**
	 * Read once in the constructor. It decides both which variable set is built and how
	 * notifyVarValueChanging treats the index path.
	 */
	String pipelineMapper ;
	WorkflowWizardPage wizardPage;
	public MapperReferenceJobCollector(IConfigurationWithReference expConfig,Label infoLabel,WorkflowWizardPage wizardPage) {
		this.expConfig=expConfig;
		this.infoLabel = infoLabel;
		this.jobName = "Reference Options";
		this.jobDesc = new JobDescriptor("Reference_Options");
		this.isPairEnd =  expConfig.getWorkflow().getMetadata().hasTag("pairend");
		this.withGTF = expConfig.isWithGTF() || expConfig.getWorkflow().getMetadata().hasTag("GTF/GFF");
		this.pipelineMapper = expConfig.getMapperName();
		this.wizardPage =wizardPage;
		// The checkbox defaults to "false", meaning an existing index is used. The rules at the
		// end of the constructor turn the index and Fasta fields on or off from this value.
		VariableDescriptor varIndexChioce = VariableDescriptor.createDescriptorFor(INPUT_INDEX_CHOICE,
				VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
		varIndexChioce.isRequired = true;
		varIndexChioce.setVariableName("Create new index from a Fasta File");
		varIndexChioce.setHelpMsg("Create new Index from a Fasta File or Use an exisiting index.");
		varIndexChioce.setDefaultValue("false");
		jobDesc.addVariable(varIndexChioce);
		// STAR indexes are directories, so the existing index and the output location are Folder
		// variables. They carry STAR-style command parameters together with the "_NO_CMD_"
		// sub-program name.
		if(Mapper_STAR.equals(this.pipelineMapper)) {
			VariableDescriptor varUsedIndexFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FILE,
					VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Input);
			varUsedIndexFile.isRequired = true;
			varUsedIndexFile.setVariableName("Genome Index Directory");
			varUsedIndexFile.setShortHelpMsg("Drag an Existing STAR referenece genome index folder");
			varUsedIndexFile.setHelpMsg("Directory where genome indices files are stored and genereted by STAR from prevoius runs.");
			varUsedIndexFile.setCommandParamater("--genomeDir");
			varUsedIndexFile.setSubProgName("_NO_CMD_");
			jobDesc.addVariable(varUsedIndexFile);
			VariableDescriptor varIndexFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FASTA_FILE,
					VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
			varIndexFile.isRequired = true;
			varIndexFile.setVariableName("Input Reference Fasta File");
			varIndexFile.setHelpMsg("Reference Fasta file with genome reference sequences to build a new index.");
			varIndexFile.setShortHelpMsg("Drag a Fasta file to build a new index.");
			varIndexFile.setCommandParamater("--genomeFastaFiles");
			varIndexFile.setSubProgName("_NO_CMD_");
			jobDesc.addVariable(varIndexFile);
			VariableDescriptor varIndexFilePrefix = VariableDescriptor.createDescriptorFor(INPUT_INDEX_PREFIX,
					VariableDescriptor.VariableType.Folder, VariableDescriptor.VariableRole.Input);
			// The prefix is not required here. Its help text says that when it is empty, a
			// directory is created inside the job output folder.
			varIndexFilePrefix.setVariableName("Genome directory");
			varIndexFilePrefix.setHelpMsg("Specifies path to the directory, where the genome indices are stored."
					+ " The file system needs to have at least 100GB of diskspace available for a typical mammalian genome."+
					" It is recommended to remove all files from the genome directory before running the genome generation step."
					+ " This directory path will be supplied at the mapping step to identify the reference genome. "+
			"If not provided a directory will be created insided the job output folder.");
			varIndexFilePrefix.setCommandParamater("--genomeDir");
			varIndexFilePrefix.setSubProgName("_NO_CMD_");
			jobDesc.addVariable(varIndexFilePrefix);
			
			
			
		} else {
			// Every other mapper points at one file of an existing index. notifyVarValueChanging
			// then cuts that file name down to the index base path.
			VariableDescriptor varUsedIndexFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FILE,
					VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
			varUsedIndexFile.isRequired = true;
			varUsedIndexFile.setVariableName("Index File");
			varUsedIndexFile.setShortHelpMsg("Drag an Existing index file.");
			varUsedIndexFile.setHelpMsg("Make sure that the index is in the same format used by the mapper that is selected in the protocol.");
			jobDesc.addVariable(varUsedIndexFile);
			VariableDescriptor varIndexFile = VariableDescriptor.createDescriptorFor(INPUT_INDEX_FASTA_FILE,
					VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
			varIndexFile.isRequired = true;
			varIndexFile.setVariableName("Input Reference Fasta File");
			varIndexFile.setHelpMsg("Reference Fasta file to build a new index.");
			varIndexFile.setShortHelpMsg("Drag a Fasta file to build a new index.");
			jobDesc.addVariable(varIndexFile);
			VariableDescriptor varIndexFilePrefix = VariableDescriptor.createDescriptorFor(INPUT_INDEX_PREFIX,
					VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
			varIndexFilePrefix.setVariableName("Prefix");
			// Marked as a file name, because for these mappers the prefix names the output index
			// file and is not a folder.
			varIndexFilePrefix.setIsFileName(true);
			varIndexFilePrefix.setHelpMsg("A prefix name for the output index file."
					+ " Defualt value is the same as the prefix of the input Fasta File Name.");
			jobDesc.addVariable(varIndexFilePrefix);
		}
		
		// An Int threshold with default 80, in its own group. The label says the pipeline stops
		// when fewer than that percentage of reads map.
		VariableDescriptor tempVar = VariableDescriptor.createDescriptorFor("RM",
				VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Input);
		tempVar.setVariableName("Stop the pipeline if the % of reads successfully mapped against the reference less than:");
		tempVar.setHelpMsg("Mapping filter rule to control pipeline execution.");
		tempVar.setDefaultValue("80");
		tempVar.setVariableGroup("Mapping filter rules");
		jobDesc.addVariable(tempVar);
		
		// The user never edits this internal variable. notifyVarValueChanging fills it with the
		// detected mapper, and isValid reads it.
		tempVar = VariableDescriptor.createDescriptorFor(INPUT_INDEX_MAPPER,
				VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Internal);
		tempVar.setVariableName("Mapper Type");
		jobDesc.addVariable(tempVar);
		
		if(this.withGTF) {
			 VariableDescriptor varGTFFile = VariableDescriptor.createDescriptorFor(INPUT_GTF_FILE,
						VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Input);
				// The GTF is required unless the configuration marks it optional.
				varGTFFile.isRequired = !expConfig.isOptionalGTF();
				varGTFFile.setVariableName("GTF-guide file");
				varGTFFile.setHelpMsg("Reference genome GTF guide file");
				jobDesc.addVariable(varGTFFile);
		}
		// The variables are created from jobDesc here, and the rules below look them up with
		// getVariable, so the rules must come after this call.
		initJobFromDesc(jobDesc, false, false, false);
		
		// INPUT_INDEX_FILE is tied to the choice with Condition.False, while the Fasta file and
		// prefix are tied with Condition.True. At any moment only one of the two paths, existing
		// index or new build, is enabled.
		new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FILE), VariablesRule.Condition.False,
				VariablesRule.Action.Enable, true);
		new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_FASTA_FILE), VariablesRule.Condition.True,
				VariablesRule.Action.Enable, true);
		
		new VariablesRule(getVariable(INPUT_INDEX_CHOICE), getVariable(INPUT_INDEX_PREFIX), VariablesRule.Condition.True,
				VariablesRule.Action.Enable, true);
		
		
		
		
	}
	
	/**
	 * Passes committed values to the matching configuration setter by key and always returns true.
	 * The Fasta file is passed with an extra true flag, and INPUT_INDEX_MAPPER is matched but
	 * causes no change.
	 */
	public boolean notifyVarValueChanged(String varKey, String value) {
		if(varKey.equals(INPUT_INDEX_FASTA_FILE))
			expConfig.setReferenceIndexSourceFastaFile(value, true);
		if(varKey.equals(INPUT_INDEX_PREFIX))
			expConfig.setReferenecePrefix(value);
		if(varKey.equals(INPUT_INDEX_FILE))
			this.expConfig.setReferenceIndex(value);
		if(varKey.equals(INPUT_GTF_FILE))
			this.expConfig.setRefereneceGTF(value);
		if(varKey.equals(INPUT_INDEX_MAPPER)) {
			
		}
		// Either checkbox value makes the info label visible. Only "true" (build new) also clears
		// its text, for example a "Bowtie Index detected." message left from an earlier selection.
		if(varKey.equals(INPUT_INDEX_CHOICE)) {
			if(value.equals("true")) {
				this.infoLabel.setVisible(true);
				this.infoLabel.setText("");
			}else {
				this.infoLabel.setVisible(true);
			}
			
		}
		
		return true;
	}
	
	/**
	 * Runs while INPUT_INDEX_FILE is being edited and returns the value to store. For a recognised
	 * index it returns the base path and records the mapper in INPUT_INDEX_MAPPER; otherwise it
	 * returns the input unchanged. Any other key passes through untouched.
	 */
	@Override
	public String notifyVarValueChanging(String varKey, String value) {
		try {
			if (varKey.equals(INPUT_INDEX_FILE)) {
				// The label is turned blue again on each index change, before the detection
				// message is written.
				infoLabel.setForeground(infoLabel.getDisplay().getSystemColor(SWT.COLOR_BLUE));
				String refIndex = value;
				String ext = FilenameUtils.getExtension(refIndex);
				System.out.println(value);
				// check for star
				if(Mapper_STAR.equals(this.pipelineMapper)) {
					// this is a folder
					this.infoLabel.setText("A directory is selected.");
					// For STAR the value is a folder, so no extension is checked. The mapper is
					// recorded as STAR and the folder path is returned as it is.
					this.setValue(INPUT_INDEX_MAPPER,Mapper_STAR);
					return value;
				}
				
				
				// Bowtie2 index files carry two suffixes over the base name, and reverse files a third
				// ".rev", so all are stripped, e.g. genome.1.bt2 and genome.rev.1.bt2 give genome.
				if (ext != null && (ext.equals(".bt2") || ext.equals(".bt") || ext.equals(".bt2l"))) {
					String raw = FilenameUtils.getBasename(refIndex, true);
					raw = FilenameUtils.getBasename(raw, true);
					String ext2 = FilenameUtils.getExtension(raw, true);
					if (ext2 != null && ext2.equals(".rev")) {
						raw = FilenameUtils.getBasename(raw, true);
					}
					String path = org.apache.commons.io.FilenameUtils.getFullPath(refIndex);
					System.out.println(path);
					getVariable(INPUT_INDEX_FILE).setWarning("Bowtie Index detected.");
					this.infoLabel.setText("Bowtie Index detected.");
					this.setValue(INPUT_INDEX_MAPPER,Mapper_Bowtie2);
					// Commons IO getFullPath keeps the leading prefix, including any drive. For
					// example, /data/ref/genome.1.bt2 becomes /data/ref/genome.
					return path + raw;
				}
				// Hisat2 files are trimmed the same way as Bowtie2 files. For example,
				// /data/ref/genome.rev.1.ht2 loses ".ht2", then ".1", then ".rev", and returns
				// /data/ref/genome.
				if (ext!= null && ( ext.equals(".ht2") || ext.equals(".ht"))) {
					String raw = FilenameUtils.getBasename(refIndex, true);
					raw = FilenameUtils.getBasename(raw, true);
					String ext2 = FilenameUtils.getExtension(raw, true);

					if (ext2 != null && ext2.equals(".rev")) {
						raw = FilenameUtils.getBasename(raw, true);

					}
					String path = org.apache.commons.io.FilenameUtils.getFullPath(refIndex);
					 
					
					getVariable(INPUT_INDEX_FILE).setWarning("Hisat2 Index detected.");
					this.infoLabel.setText("Hisat2 Index detected."); 
					this.setValue(INPUT_INDEX_MAPPER,Mapper_Hisat2);
					return path + raw;
				}
				// A BWA index has only one suffix on its base name, so only one is removed. For
				// example, /data/ref/genome.fa.bwt becomes /data/ref/genome.fa.
				if (ext != null && (ext.equals(".amb") || ext.equals(".ann") || ext.equals(".bwt") || ext.equals(".pac")|| ext.equals(".sa"))) {
					String raw = FilenameUtils.getBasename(refIndex, true);
					String path = org.apache.commons.io.FilenameUtils.getFullPath(refIndex);
					
					getVariable(INPUT_INDEX_FILE).setWarning("BWA Index detected.");
					this.infoLabel.setText("BWA Index detected.");
					this.setValue(INPUT_INDEX_MAPPER,Mapper_Bwa);
					return path + raw;
				}
				
				// When the type is unknown, INPUT_INDEX_MAPPER is cleared to "", so a mapper from
				// an earlier file cannot carry over into isValid.
				this.infoLabel.setText("Unable to detect the index type.");
				this.setValue(INPUT_INDEX_MAPPER,"");
				getVariable(INPUT_INDEX_FILE).setWarning("Unable to detect the index type.");
				return value;
				
			}
			
		} catch (Exception ex) {
			// After an exception the value falls through to the final return unchanged, and only a
			// console line is written.
			System.out.println("notifyVarValueChanging Error in " + varKey + "  " + this.getJobDescID());
		}
		return value;
	}
	
	/**
	 * Adds one check to the inherited validation. When an existing index is used, the mapper
	 * detected from it must match the pipeline's mapper. A mismatch is reported as an error on the
	 * index file variable.
	 */
	@Override
	public boolean isValid() {
		boolean isValid = super.isValid();
		// When a new index is built from Fasta there is no detected mapper to compare, so the
		// check is skipped.
		if (!expConfig.isBuildNew()) {
			String targetMapper = getValue(MapperReferenceJobCollector.INPUT_INDEX_MAPPER);
			boolean match = expConfig.checkMapperRefAgaisntWorkflowMapper(targetMapper);
			if (!match) {
				isValid = false;
				getVariable(MapperReferenceJobCollector.INPUT_INDEX_FILE)
						.setExternalErrMsg("Selected Reference does not match selected pipeline mapper.");

			}

		}
		return isValid;
	}
}
