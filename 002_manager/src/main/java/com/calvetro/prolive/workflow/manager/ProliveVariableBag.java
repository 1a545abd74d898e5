/*
 * Extends the shared VariableBag with string keys for variant files, recalibration inputs and
 * tumor/normal or trio BAM and pileup sets, adding only constants and no methods.
 */
package com.calvetro.prolive.workflow.manager;

import com.calvetro.workflow.VariableBag;

public class ProliveVariableBag extends VariableBag
{
    /**
     * The key is each constant's value, not its Java name, and the two differ for several; for
     * example, OUTPUT_VARIANTS_SNP_VCF holds OUTPUT_SNP_VCF.
     */
    public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";
    public static final String OUTPUT_VARIANTS_SNP_VCF = "OUTPUT_SNP_VCF";
    public static final String OUTPUT_VARIANTS_INDEL_VCF = "OUTPUT_INDEL_VCF";

    public static final String GATK_INPUT_VARIANTS_VCF = "INPUT_VARIANTS_VCF";
    public static final String GATK_OUTPUT_RECAL_TABLE = "OUTPUT_RECAL_TABLE";
    public static final String GATK_INPUT_KNOWN_SITES = "INPUT_KNOWN_SITES";

    /**
     * The VARSCAN_ and INPUT_ prefixes appear only in the names; values such as MPILEUP_FILES and
     * TUMOR_BAM carry no prefix.
     */
    public static final String VARSCAN_MPILEUP_FILES = "MPILEUP_FILES";
    public static final String INPUT_TUMOR_BAM_FILES = "TUMOR_BAM";
    public static final String INPUT_NORMAL_BAM_FILES = "NORMAL_BAM";
    public static final String VARSCAN_FATHER_BAM_FILES = "FATHER_BAM";
    public static final String VARSCAN_MOTHER_BAM_FILES = "MOTHER_BAM";
    public static final String VARSCAN_CHILD_BAM_FILES = "CHILD_BAM";
    public static final String VARSCAN_TUMOR_MPILEUP_FILES = "TUMOR_MPILEUP";
    public static final String VARSCAN_NORMAL_MPILEUP_FILES = "NORMAL_MPILEUP";
    public static final String VARSCAN_OUTPUT_VARIANT_FILES = "OUTPUT_VARIANT_FILES";
    public static String OUTPUT_BAM_FILES = "OUTPUT_BAM_FILES";

}
