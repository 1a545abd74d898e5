/*
 * Holds the shared constants of the workflow code: read layouts, file format names, observer event
 * codes, variable keys and template tags. The only logic is getFileFormatFilter, which turns a
 * format name into a lowercase extension filter and expands each combined format into
 * pipe-separated alternatives.
 */
package com.calvetro.workflow;

public class WorkflowConstants {
	 
	public static  final String READS_TYPE_PAIRED_END  = "Paired-end";
	public static final  String READS_TYPE_SINGLE_END  = "Single-end";
	
	
	public static final String FILE_FORMAT_FASTQ  = "FASTQ";
	public static final String FILE_FORMAT_BAM = "BAM";
	public static final String FILE_FORMAT_GFF="GFF";
	public static final String FILE_FORMAT_SAM="SAM";
	public static final String FILE_FORMAT_FASTA="FASTA";
	public static final String FILE_FORMAT_FASTA_QUAL="FASTA and QUAL";
	public static final String FILE_FORMAT_CSV="CSV";
	public static final String FILE_FORMAT_TSV="TSV";
	public static final String FILE_FORMAT_TXT="TXT";
	public static final String FILE_FORMAT_TRE="TRE";
	public static final String FILE_FORMAT_BLAST_DB="BLAST_DB";
	public static final String FILE_FORMAT_FASTA_FASTQ="FASTA and FASTQ";
	public static final String FILE_FORMAT_FASTA_QUAL_FASTQ="FASTA, QUAL and FASTQ";
	
	public static final String FILE_FORMAT_ZIP="ZIP";
	public static final String FILE_FORMAT_VCF="VCF";
	public static final String FILE_FORMAT_VCF_GZ="VCF.GZ";
	public static final String FILE_FORMAT_GVCF="GVCF";
	public static final String FILE_FORMAT_MPILEUP="MPILEUP";
	
	
	/**
	 * Maps a format constant to an extension filter. The three combined formats get fixed
	 * pipe-separated lists, and any other name is lowercased, so FILE_FORMAT_VCF_GZ gives "vcf.gz"
	 * and FILE_FORMAT_FASTQ gives "fastq". A null name reaches toLowerCase and throws
	 * NullPointerException.
	 */
	public static String getFileFormatFilter(String constanFormatName) {
		if(FILE_FORMAT_FASTA_QUAL.equals(constanFormatName)) {
			return "fasta|qual";
		}
		if(FILE_FORMAT_FASTA_QUAL_FASTQ.equals(constanFormatName)) {
			return "fastq|qual|fasta";
		}
		
		if(FILE_FORMAT_FASTA_FASTQ.equals(constanFormatName)) {
			return "fastq|fasta";
		}
		
		return constanFormatName.toLowerCase();
	}
	
	/**
	 * Event codes that WorkflowObservable passes as the notification argument. Observers tell
	 * events apart by these values, so each must stay distinct.
	 */
	public static final int  EVENT_LAYOUT_CHANGED = 100; 
	public static final int  EVENT_VALUES_CHANGED = 200;
	public static final int  EVENT_VISABLITY_CHANGED = 300;
	public static final int  EVENT_VALIDATION_CHANGED = 400; 
	public static final int EVENT_STRUCTURE_CHANGED = 500;
	
	public static final int  EVENT_NONE = 10;
	
	/**
	 * Keys under which job variables are stored and looked up, for example
	 * getVariable(JOB_OUTPUT_FOLDER) in WorkflowStartupJob.
	 */
	public static final String EMAIL_VAR = "EMAIL_VAR";
	public static final String USER_MAX_NUM_SPAWN_PROCESSES = "USER_MAX_NUM_SPAWN_PROCESSES";
	public static final String INPUT_OUTPUT_FOLDER = "INPUT_OUTPUT_FOLDER";
	public static final String CUSTOM_JOB_NAME = "INPUT_CUSTOM_JOB_NAME"; 
	public static final String PREVIOUS_JOB_NAME = "PREVIOUS_JOB_NAME"; 
	public static final String PREVIOUS_JOB_TIMESTAMP = "PREVIOUS_JOB_TIMESTAMP"; 
	public static final String PREVIOUS_JOB_RESTART = "PREVIOUS_JOB_RESTART";
	/**
	 * Shares its key with CUSTOM_JOB_NAME, so both names address the same variable.
	 */
	public static final String PREVIOUS_JOB_OVERWRITE = CUSTOM_JOB_NAME;
	public static final String JOB_OUTPUT_FOLDER="JOB_OUTPUT_FOLDER";
 
	public static final String JOBS_OUTPUT_GROUP="Output";
	
	public static final String INPUT_FILES="INPUT_FILES";
	public static final String INPUT_LIBRARY_NAMES="INPUT_LIBRARY_NAMES";
	public static final String INPUT_GROUPS_NAMES="INPUT_GROUPS_NAMES";
	public static final String OUTPUT_FILES="OUTPUT_FILES";
	
	/**
	 * Key of the project name input. WorkflowStartupJob maps CUSTOM_JOB_NAME to it and uses its
	 * value to name the copied config file.
	 */
	public static final String WORKFLOW_INSTANT_NAME="PROJECT_NAME";
	 
	@Deprecated
	public static String WORKFLOW_OPTIONS_JOBID="Workflow_Options";
	
 
    public static final String WORKFLOW_TEMPLATE_TAG_PAIRED_END="pairend";
    public static final String WORKFLOW_TEMPLATE_TAG_SINGLE_END="singleend";
    public static final String WORKFLOW_TEMPLATE_TAG_GTF_GFF="GTF/GFF";
	
	
}
