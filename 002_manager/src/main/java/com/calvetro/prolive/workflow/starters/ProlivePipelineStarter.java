/*
 * Defines the pipelines' first job, which holds the user's chosen inputs. It declares two inputs
 * (the reads and the reference FASTA) and two outputs in jobDesc, builds the job from that
 * description, and maps each output onto its input so that later jobs receive the same files.
 */
package com.calvetro.prolive.workflow.starters;

import com.calvetro.workflow.WorkflowStartupJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * Startup job of the perSVade pipelines. It declares the read files and the reference FASTA and
 * hands them on as OUTPUT_FILES and OUTPUT_REF_FASTA.
 */
public class ProlivePipelineStarter extends WorkflowStartupJob {

    public static final String JOB_NAME = "Experiment configuration";

    public static String JOB_ID = "Prolive_Workflow_Options";

    public static final String INPUT_REF_FASTA = "INPUT_REF_FASTA";

    public static final String OUTPUT_REF_FASTA = "OUTPUT_REF_FASTA";

    public ProlivePipelineStarter() {
        this(true);
    }

    /**
     * withReads is true for the templates that feed OUTPUT_FILES into trimming; the reference-only
     * templates pass false and do not ask for reads.
     */
    public ProlivePipelineStarter(boolean withReads) {
        // INPUT_FASTQ_FILE and OUTPUT_FILES are not declared here, so they come from
        // WorkflowStartupJob or one of its supertypes.
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Review and setup Configuration for a Pipelines Analysis.");
        VariableDescriptor varFastaQ = VariableDescriptor.createDescriptorFor(INPUT_FASTQ_FILE, VariableType.FileList,
                VariableRole.Input);
        // With withReads false, the reads are neither required nor shown, so such a template can
        // be filled in with only the reference.
        varFastaQ.isRequired = withReads;
        varFastaQ.setGUIVisible(withReads);
        varFastaQ.setVariableName("FASTQ");
        varFastaQ.addAcceptedFileFormat("FASTQ", true, false);
        jobDesc.addVariable(varFastaQ);

        VariableDescriptor varRefFasta = VariableDescriptor.createDescriptorFor(INPUT_REF_FASTA, VariableType.File,
                VariableRole.Input);
        // The reference is required in both forms, unlike the reads.
        varRefFasta.isRequired = true;
        varRefFasta.setVariableName("Reference Fasta file");
        varRefFasta.addAcceptedFileFormat("FASTA");
        jobDesc.addVariable(varRefFasta);

        VariableDescriptor outputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_FILES, VariableType.FileList,
                VariableRole.Output);
        outputFiles.setVariableName("Input Files");
        outputFiles.addAcceptedFileFormat("FASTQ", false, true);
        jobDesc.addVariable(outputFiles);

        VariableDescriptor outputRefFasta = VariableDescriptor.createDescriptorFor(OUTPUT_REF_FASTA, VariableType.File,
                VariableRole.Output);
        outputRefFasta.setVariableName("Reference Fasta");
        jobDesc.addVariable(outputRefFasta);

        // Runs after every descriptor has been added and before the maps below, which look up the
        // input variables with getVariable.
        initJobFromDesc(jobDesc);

        // Each output takes its value from the matching input, so the job passes the reads and
        // reference straight through to the jobs that follow.
        addVariableMap(OUTPUT_FILES, getVariable(INPUT_FASTQ_FILE));
        addVariableMap(OUTPUT_REF_FASTA, getVariable(INPUT_REF_FASTA));
    }

}
