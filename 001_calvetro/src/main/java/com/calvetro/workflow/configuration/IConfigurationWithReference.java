/*
 * Declares the reference settings of a configuration: a reference index or the FASTA file it is
 * built from (with a build-new flag), an optional GTF annotation, a name prefix and a mapper name,
 * plus a check of that mapper against a workflow abbreviation.
 */
package com.calvetro.workflow.configuration;

public interface IConfigurationWithReference extends IConfigurationWithBase{
	
	/**
	 * Keys for the variables that reference-based configurations store; this interface only
	 * defines the key strings.
	 */
	String CONFIG_VARNAME_INPUT_FORMAT = "input_format";
	String CONFIG_VARNAME_MIN_INSERT = "min_insert";
	String CONFIG_VARNAME_MAX_INSERT = "max_insert";
	String CONFIG_VARNAME_MATE_INNER_DIST = "mate_inner_dist";
	String CONFIG_VARNAME_MATE_STD_DEV = "mate_std_dev";
	String CONFIG_VARNAME_ALIGNMENT_PAIRS_ORIENTATION = "alignment_pairs_orientation";	
	String CONFIG_VARNAME_MAPPING_FILTER_RM = "RM";
	
	void setReferenceIndexSourceFastaFile(String sourcefastaIndexFile, boolean buildNew);
	String getReferenceIndexSourceFastaFile();
	
	void setRefereneceGTF(String gtf);
	String getRefereneceGTF();	
	boolean isOptionalGTF();
	boolean isWithGTF();
	boolean isBuildNew();
	
	
	void setReferenecePrefix(String prefix);
	String getReferenecePrefix();
	
	void setReferenceIndex(String inputFile);
	
	
	String getReferenceIndex();
	
	/**
	 * for example check if tophat and tophat workflow are equal return true
	 * @param abbrevWorkflow
	 */
	public boolean checkMapperRefAgaisntWorkflowMapper(String abbrevWorkflow);
	
	public String getMapperName();
}
