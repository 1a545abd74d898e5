package com.calvetro.workflow.configuration;

import java.util.List;

public interface IConfigurationWithInputFileList extends IConfigurationWithBase{
	
	/**
	 * Accepted input format names, kept as plain strings and compared as exact text.
	 */
	String FILE_FORMAT_FASTA = "fasta";
	String FILE_FORMAT_FASTQ = "fastq";
	String FILE_FORMAT_FASTA_QUAL = "fasta+qual";

	
	
	/**
	 * Sets the list of input files as one entity; the library name is set to default.
	 * @param inputFiles
	 */
	@Deprecated
	void setAllInputFiles(String [] inputFiles);
	
	/**
	 * Sets mixed libraries such as SE and PE at the same time.
	 * @param inputFiles1 		: SE library or by default first library of PE library
	 * @param inputFiles_n_2	: by default PE libraries; any entry without 2nd files is added as SE 
	 */
	void setInputFiles(String [] inputFiles1, String[] ... inputFiles_n_2);
	
	boolean isPairEnd();
	
	void setLibrary(String[] inputLibraries);
	List<String> getLibrary();
	
	
	/**
	 * getInputFiles1 holds single-end files or first mates; getInputFiles2 holds the second mates
	 * of paired libraries.
	 */
	List<String> getInputFiles1();
	List<String> getInputFiles2();

}
