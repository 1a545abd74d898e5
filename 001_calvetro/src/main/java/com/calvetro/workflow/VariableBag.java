/*
 * Shared key names for job variables. INPUT_BAM_FILES has the same value as INPUT_FILES, so both
 * name one key.
 */
package com.calvetro.workflow;

public class VariableBag {

	public final static String INPUT_FILES = "INPUT_FILES";
	public final static String OUTPUT_FILES = "OUTPUT_FILES";
	public static String INPUT_BAM_FILES = "INPUT_FILES";
	public final static String OUTPUT_MPILEUP_FILES = "OUTPUT_MPILEUP_FILES";
	public static String INPUT_REF_FASTA = "INPUT_REF_FASTA";
}
