/*
 * Builds the catalog of ready-made perSVade workflow templates as static factory methods, each of
 * which creates a new WorkflowTemplate on every call and returns it. All seven factories follow
 * the same order: set an id and default name, fill the metadata from the shared author, reference
 * and tag constants, add the starter task, add each task with its inherited meta info, then wire
 * task outputs to task inputs with addMapping. Mappings name tasks by the same string ids that
 * were passed to addTask, so a task id must be changed in both places at once. Five templates
 * begin from read trimming and alignment, while the reference-preparation and multi-sample
 * templates feed their tasks only from the starter.
 */
package com.calvetro.prolive.workflow.manager;

import com.calvetro.prolive.workflow.starters.ProlivePipelineStarter;
import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.workflow.WorkflowMetadata;
import com.calvetro.workflow.template.WorkflowTemplate;

public class ProlivePipelinesCreatorHelper extends SharedCatalog {

    /**
     * Tag labels attached to template metadata and reused across factories, so one template can
     * carry several of them; the full workflow carries four: SV, CNV, Small Variants and perSVade.
     */
    static String TAG_SV = "SV";
    static String TAG_CNV = "CNV";
    static String TAG_SMALL_VARS = "Small Variants";
    static String TAG_PERSVADE = "perSVade";
    static String TAG_REF_GENOME = "Ref Genome";
    static String TAG_MULTI_SAMPLE = "Multi-Sample";

    /**
     * Author name written into the metadata of all seven templates below.
     */
    static final String sharedAuthor = "Calvetro";

    /**
     * Reference string set on every template's metadata, so all seven templates point to the same
     * project reference.
     */
    private static final String PERSVADE_REF = "https://github.com/Gabaldonlab/perSVade";

    // -- Full workflow: all tasks --
    public static WorkflowTemplate createWorkflow_perSVade_FullVariantAnalysis() {
        // Assembles the largest template: ten tasks after the starter and 21 mappings, covering
        // every task that the read-based templates below use.
        WorkflowTemplate wp = new WorkflowTemplate();
        // Each factory uses a distinct id, from 20010000 to 20070000 in steps of 10000.
        wp.setTemplateId("20010000");
        wp.setDefaultWorkflowName("perSVade_Full");
        // Name and description are display text only; the tags added below are the labels that the
        // narrower templates divide among themselves.
        WorkflowMetadata metaData = wp.getMetadata();
        metaData.setName("perSVade — Full Variant Analysis");
        metaData.setDesc("Full perSVade pipeline: preprocessing, alignment, SV calling (GRIDSS+CLOVE with parameter optimization), CNV calling (HMMcopy/AneuFinder/CONY), small variant calling (HaplotypeCaller/bcftools/FreeBayes), integration and VEP annotation.");
        metaData.setAuthor(sharedAuthor);
        metaData.setRef(PERSVADE_REF);
        metaData.addTag(TAG_SV);
        metaData.addTag(TAG_CNV);
        metaData.addTag(TAG_SMALL_VARS);
        metaData.addTag(TAG_PERSVADE);

        // The starter is added with true here and in every template that begins from reads; the
        // reference-preparation and multi-sample templates pass false instead.
        wp.addStarterTask(ProlivePipelineStarter.JOB_ID, new Object[]{true});

        // 1. Preprocessing
        wp.addTask("trim_reads_and_QC"); addTaskMetaInfo(wp, "trim_reads_and_QC");
        // Each addTask is paired on the same line with addTaskMetaInfo for the same id, a pattern
        // kept in every factory in this class.
        wp.addTask("align_reads"); addTaskMetaInfo(wp, "align_reads");
        wp.addTask("optimize_parameters"); addTaskMetaInfo(wp, "optimize_parameters");

        // 2. Variant calling
        wp.addTask("call_SVs"); addTaskMetaInfo(wp, "call_SVs");
        wp.addTask("call_CNVs"); addTaskMetaInfo(wp, "call_CNVs");
        wp.addTask("call_small_variants"); addTaskMetaInfo(wp, "call_small_variants");

        // 3. Integration
        wp.addTask("integrate_SV_CNV_calls"); addTaskMetaInfo(wp, "integrate_SV_CNV_calls");

        // 4. Post-calling
        wp.addTask("annotate_SVs"); addTaskMetaInfo(wp, "annotate_SVs");
        wp.addTask("annotate_small_vars"); addTaskMetaInfo(wp, "annotate_small_vars");
        wp.addTask("get_cov_genes"); addTaskMetaInfo(wp, "get_cov_genes");

        // -- Mappings --
        // Preprocessing
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_FILES", "trim_reads_and_QC", "INPUT_FASTQ1");
        // Trimmed mates go to separate alignment inputs, FASTQ1 to INPUT_FASTQ1 and FASTQ2 to
        // INPUT_FASTQ2, while the starter's OUTPUT_FILES reaches trimming through INPUT_FASTQ1
        // alone.
        wp.addMapping("trim_reads_and_QC", "OUTPUT_TRIMMED_FASTQ1", "align_reads", "INPUT_FASTQ1");
        wp.addMapping("trim_reads_and_QC", "OUTPUT_TRIMMED_FASTQ2", "align_reads", "INPUT_FASTQ2");
        // The starter's OUTPUT_REF_FASTA fans out as INPUT_REF to nine tasks in this template,
        // which is every task except trimming.
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "align_reads", "INPUT_REF");
        // The sorted BAM from align_reads is the main hub here: it feeds six tasks
        // (optimize_parameters, call_SVs, call_CNVs, call_small_variants, integrate_SV_CNV_calls
        // and get_cov_genes), so renaming that output means editing all six mappings.
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "optimize_parameters", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "optimize_parameters", "INPUT_REF");

        // SV calling -> optimize_parameters
        wp.addMapping("optimize_parameters", "OUTPUT_OPT_PARAMS", "call_SVs", "INPUT_SV_PARAMS");
        // call_SVs draws data from two upstream tasks, the tuned parameters from
        // optimize_parameters and the BAM from alignment, plus the reference from the starter.
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "call_SVs", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "call_SVs", "INPUT_REF");

        // CNV calling
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "call_CNVs", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "call_CNVs", "INPUT_REF");

        // Small variant calling
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "call_small_variants", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "call_small_variants", "INPUT_REF");

        // Integration
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "integrate_SV_CNV_calls", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "integrate_SV_CNV_calls", "INPUT_REF");

        // Post-calling
        wp.addMapping("integrate_SV_CNV_calls", "OUTPUT_VCF", "annotate_SVs", "INPUT_SV_CNV_VCF");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "annotate_SVs", "INPUT_REF");

        // The two annotation branches are separate: small-variant calls feed annotate_small_vars
        // through INPUT_MERGED_VCF, while annotate_SVs reads the integration VCF.
        wp.addMapping("call_small_variants", "OUTPUT_VARIANT_CALLS", "annotate_small_vars", "INPUT_MERGED_VCF");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "annotate_small_vars", "INPUT_REF");

        // get_cov_genes is fed only the BAM and the reference, so it hangs directly off alignment
        // rather than off any calling step.
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "get_cov_genes", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "get_cov_genes", "INPUT_REF");

        return wp;
    }

    // -- SV calling workflow --
    public static WorkflowTemplate createWorkflow_perSVade_SVCalling() {
        // Builds the four-task SV template; its mappings match the full workflow's mappings for
        // these same four tasks one for one, so a change to that chain in one factory has to be
        // repeated in the other.
        WorkflowTemplate wp = new WorkflowTemplate();
        wp.setTemplateId("20020000");
        wp.setDefaultWorkflowName("perSVade_SV");
        WorkflowMetadata metaData = wp.getMetadata();
        metaData.setName("perSVade — SV Calling");
        metaData.setDesc("perSVade pipeline for structural variant calling: preprocessing, alignment, SV parameter optimization and GRIDSS+CLOVE-based SV detection.");
        metaData.setAuthor(sharedAuthor);
        metaData.setRef(PERSVADE_REF);
        metaData.addTag(TAG_SV);
        metaData.addTag(TAG_PERSVADE);

        // Reads enter through the starter, so it gets the same true argument as the full workflow.
        wp.addStarterTask(ProlivePipelineStarter.JOB_ID, new Object[]{true});

        wp.addTask("trim_reads_and_QC"); addTaskMetaInfo(wp, "trim_reads_and_QC");
        wp.addTask("align_reads"); addTaskMetaInfo(wp, "align_reads");
        wp.addTask("optimize_parameters"); addTaskMetaInfo(wp, "optimize_parameters");
        wp.addTask("call_SVs"); addTaskMetaInfo(wp, "call_SVs");

        // Mappings
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_FILES", "trim_reads_and_QC", "INPUT_FASTQ1");
        // The trim, align, optimize and call chain is identical to the full workflow, with the
        // reference again fanned out to every task but trimming.
        wp.addMapping("trim_reads_and_QC", "OUTPUT_TRIMMED_FASTQ1", "align_reads", "INPUT_FASTQ1");
        wp.addMapping("trim_reads_and_QC", "OUTPUT_TRIMMED_FASTQ2", "align_reads", "INPUT_FASTQ2");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "align_reads", "INPUT_REF");
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "optimize_parameters", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "optimize_parameters", "INPUT_REF");
        wp.addMapping("optimize_parameters", "OUTPUT_OPT_PARAMS", "call_SVs", "INPUT_SV_PARAMS");
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "call_SVs", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "call_SVs", "INPUT_REF");

        return wp;
    }

    // -- SV + CNV calling workflow --
    public static WorkflowTemplate createWorkflow_perSVade_SV_CNV_Calling() {
        // Seven tasks: the SV chain plus CNV calling, integration and SV annotation, wired with
        // the same mappings as the full workflow but without the small-variant branch and gene
        // coverage.
        WorkflowTemplate wp = new WorkflowTemplate();
        wp.setTemplateId("20030000");
        wp.setDefaultWorkflowName("perSVade_SV_CNV");
        WorkflowMetadata metaData = wp.getMetadata();
        metaData.setName("perSVade — SV & CNV Calling");
        metaData.setDesc("perSVade pipeline for structural variant and copy number variant calling with integration: preprocessing, alignment, SV parameter optimization, GRIDSS+CLOVE SV calling, HMMcopy/AneuFinder/CONY CNV calling, SV-CNV integration and annotation.");
        metaData.setAuthor(sharedAuthor);
        metaData.setRef(PERSVADE_REF);
        metaData.addTag(TAG_SV);
        metaData.addTag(TAG_CNV);
        metaData.addTag(TAG_PERSVADE);

        wp.addStarterTask(ProlivePipelineStarter.JOB_ID, new Object[]{true});

        wp.addTask("trim_reads_and_QC"); addTaskMetaInfo(wp, "trim_reads_and_QC");
        wp.addTask("align_reads"); addTaskMetaInfo(wp, "align_reads");
        wp.addTask("optimize_parameters"); addTaskMetaInfo(wp, "optimize_parameters");
        wp.addTask("call_SVs"); addTaskMetaInfo(wp, "call_SVs");
        wp.addTask("call_CNVs"); addTaskMetaInfo(wp, "call_CNVs");
        wp.addTask("integrate_SV_CNV_calls"); addTaskMetaInfo(wp, "integrate_SV_CNV_calls");
        wp.addTask("annotate_SVs"); addTaskMetaInfo(wp, "annotate_SVs");

        // Mappings
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_FILES", "trim_reads_and_QC", "INPUT_FASTQ1");
        // In this template the sorted BAM feeds four tasks: optimization, SV calling, CNV calling
        // and integration.
        wp.addMapping("trim_reads_and_QC", "OUTPUT_TRIMMED_FASTQ1", "align_reads", "INPUT_FASTQ1");
        wp.addMapping("trim_reads_and_QC", "OUTPUT_TRIMMED_FASTQ2", "align_reads", "INPUT_FASTQ2");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "align_reads", "INPUT_REF");
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "optimize_parameters", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "optimize_parameters", "INPUT_REF");
        wp.addMapping("optimize_parameters", "OUTPUT_OPT_PARAMS", "call_SVs", "INPUT_SV_PARAMS");
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "call_SVs", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "call_SVs", "INPUT_REF");
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "call_CNVs", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "call_CNVs", "INPUT_REF");
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "integrate_SV_CNV_calls", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "integrate_SV_CNV_calls", "INPUT_REF");
        // annotate_SVs is the last step here and reads the integration task's OUTPUT_VCF as
        // INPUT_SV_CNV_VCF.
        wp.addMapping("integrate_SV_CNV_calls", "OUTPUT_VCF", "annotate_SVs", "INPUT_SV_CNV_VCF");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "annotate_SVs", "INPUT_REF");

        return wp;
    }

    // -- CNV calling workflow --
    public static WorkflowTemplate createWorkflow_perSVade_CNVCalling() {
        // Shortest read-based template: three tasks, with call_CNVs fed straight from alignment
        // and no parameter optimization step.
        WorkflowTemplate wp = new WorkflowTemplate();
        wp.setTemplateId("20040000");
        wp.setDefaultWorkflowName("perSVade_CNV");
        WorkflowMetadata metaData = wp.getMetadata();
        metaData.setName("perSVade — CNV Calling");
        metaData.setDesc("perSVade pipeline for copy number variant calling: preprocessing, alignment and HMMcopy/AneuFinder/CONY CNV detection.");
        metaData.setAuthor(sharedAuthor);
        metaData.setRef(PERSVADE_REF);
        metaData.addTag(TAG_CNV);
        metaData.addTag(TAG_PERSVADE);

        wp.addStarterTask(ProlivePipelineStarter.JOB_ID, new Object[]{true});

        wp.addTask("trim_reads_and_QC"); addTaskMetaInfo(wp, "trim_reads_and_QC");
        wp.addTask("align_reads"); addTaskMetaInfo(wp, "align_reads");
        wp.addTask("call_CNVs"); addTaskMetaInfo(wp, "call_CNVs");

        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_FILES", "trim_reads_and_QC", "INPUT_FASTQ1");
        wp.addMapping("trim_reads_and_QC", "OUTPUT_TRIMMED_FASTQ1", "align_reads", "INPUT_FASTQ1");
        wp.addMapping("trim_reads_and_QC", "OUTPUT_TRIMMED_FASTQ2", "align_reads", "INPUT_FASTQ2");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "align_reads", "INPUT_REF");
        // CNV calling needs only the BAM and the reference, so this chain ends after call_CNVs.
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "call_CNVs", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "call_CNVs", "INPUT_REF");

        return wp;
    }

    // -- Small variant calling workflow --
    public static WorkflowTemplate createWorkflow_perSVade_SmallVariantCalling() {
        // Five tasks; after alignment the chain splits in two, with annotation following the
        // variant calls and per-gene coverage reading the BAM.
        WorkflowTemplate wp = new WorkflowTemplate();
        wp.setTemplateId("20050000");
        wp.setDefaultWorkflowName("perSVade_SmallVars");
        WorkflowMetadata metaData = wp.getMetadata();
        metaData.setName("perSVade — Small Variant Calling");
        metaData.setDesc("perSVade pipeline for small variant calling: preprocessing, alignment, HaplotypeCaller/bcftools/FreeBayes variant calling, VEP annotation and per-gene coverage.");
        metaData.setAuthor(sharedAuthor);
        metaData.setRef(PERSVADE_REF);
        metaData.addTag(TAG_SMALL_VARS);
        metaData.addTag(TAG_PERSVADE);

        wp.addStarterTask(ProlivePipelineStarter.JOB_ID, new Object[]{true});

        wp.addTask("trim_reads_and_QC"); addTaskMetaInfo(wp, "trim_reads_and_QC");
        wp.addTask("align_reads"); addTaskMetaInfo(wp, "align_reads");
        wp.addTask("call_small_variants"); addTaskMetaInfo(wp, "call_small_variants");
        wp.addTask("annotate_small_vars"); addTaskMetaInfo(wp, "annotate_small_vars");
        wp.addTask("get_cov_genes"); addTaskMetaInfo(wp, "get_cov_genes");

        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_FILES", "trim_reads_and_QC", "INPUT_FASTQ1");
        wp.addMapping("trim_reads_and_QC", "OUTPUT_TRIMMED_FASTQ1", "align_reads", "INPUT_FASTQ1");
        wp.addMapping("trim_reads_and_QC", "OUTPUT_TRIMMED_FASTQ2", "align_reads", "INPUT_FASTQ2");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "align_reads", "INPUT_REF");
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "call_small_variants", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "call_small_variants", "INPUT_REF");
        // OUTPUT_VARIANT_CALLS maps to INPUT_MERGED_VCF, the same pairing the full workflow uses.
        wp.addMapping("call_small_variants", "OUTPUT_VARIANT_CALLS", "annotate_small_vars", "INPUT_MERGED_VCF");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "annotate_small_vars", "INPUT_REF");
        wp.addMapping("align_reads", "OUTPUT_SORTED_BAM", "get_cov_genes", "INPUT_SORTED_BAM");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "get_cov_genes", "INPUT_REF");

        return wp;
    }

    // -- Reference Genome Preparation --
    public static WorkflowTemplate createWorkflow_perSVade_RefGenomePreparation() {
        // Works from the reference alone: there are no reads, trimming or alignment tasks in this
        // template.
        WorkflowTemplate wp = new WorkflowTemplate();
        wp.setTemplateId("20060000");
        wp.setDefaultWorkflowName("perSVade_RefPrep");
        WorkflowMetadata metaData = wp.getMetadata();
        metaData.setName("perSVade — Reference Genome Preparation");
        metaData.setDesc("perSVade reference genome preparation: infer repeats and find homologous regions for a reference genome prior to variant calling.");
        metaData.setAuthor(sharedAuthor);
        metaData.setRef(PERSVADE_REF);
        metaData.addTag(TAG_REF_GENOME);
        metaData.addTag(TAG_PERSVADE);

        // false here matches the multi-sample template; these are the two factories with no
        // read-processing tasks.
        wp.addStarterTask(ProlivePipelineStarter.JOB_ID, new Object[]{false});

        wp.addTask("infer_repeats"); addTaskMetaInfo(wp, "infer_repeats");
        wp.addTask("find_homologous_regions"); addTaskMetaInfo(wp, "find_homologous_regions");

        // Both tasks take the same reference, and no mapping links them, so neither receives the
        // other's output.
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "infer_repeats", "INPUT_REF");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "find_homologous_regions", "INPUT_REF");

        return wp;
    }

    // -- Multi-Sample Integration --
    public static WorkflowTemplate createWorkflow_perSVade_MultiSampleIntegration() {
        // Two tasks in a chain after the starter, both also fed the reference.
        WorkflowTemplate wp = new WorkflowTemplate();
        wp.setTemplateId("20070000");
        wp.setDefaultWorkflowName("perSVade_MultiSample");
        WorkflowMetadata metaData = wp.getMetadata();
        metaData.setName("perSVade — Multi-Sample Integration");
        metaData.setDesc("perSVade multi-sample integration: gather optimization statistics across samples and integrate variant calls from several samples.");
        metaData.setAuthor(sharedAuthor);
        metaData.setRef(PERSVADE_REF);
        metaData.addTag(TAG_MULTI_SAMPLE);
        metaData.addTag(TAG_PERSVADE);

        wp.addStarterTask(ProlivePipelineStarter.JOB_ID, new Object[]{false});

        wp.addTask("get_stats_optimization"); addTaskMetaInfo(wp, "get_stats_optimization");
        wp.addTask("integrate_several_samples"); addTaskMetaInfo(wp, "integrate_several_samples");

        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "get_stats_optimization", "INPUT_REF");
        wp.addMapping(ProlivePipelineStarter.JOB_ID, "OUTPUT_REF_FASTA", "integrate_several_samples", "INPUT_REF");
        // This is the only task-to-task mapping here: the samples table from
        // get_stats_optimization becomes the INPUT_PATHS_TABLE of integrate_several_samples.
        wp.addMapping("get_stats_optimization", "OUTPUT_SAMPLES_TABLE", "integrate_several_samples", "INPUT_PATHS_TABLE");

        return wp;
    }
}
