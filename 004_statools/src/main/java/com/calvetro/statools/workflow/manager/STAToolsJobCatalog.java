/*
 * Registers the statistics jobs and builds the toolbox menu that exposes them. A static
 * initializer runs once when the class is initialised. It builds the toolbox, stores it in
 * toolboxPerApp under SCRIPTS_PRTOCOL and makes that key the JobsCatalog default. initCatalog
 * appends a catalog item (display name, job id, class name) for each job: three VQS jobs under
 * literal ids and eighteen toolbox jobs under their JOB_ID constants. The toolbox groups the same
 * job classes into six menus, and each of its 21 entries has a matching catalog item, so adding a
 * menu entry also needs a line in initCatalog.
 */
package com.calvetro.statools.workflow.manager;

import com.calvetro.statools.jobs.graphical.ClusterAnalysisJob;
import com.calvetro.statools.jobs.graphical.HeatMapJob;
import com.calvetro.statools.jobs.graphical.PCAJob;
import com.calvetro.statools.jobs.graphical.VennDiagramJob;
import com.calvetro.statools.jobs.microbiota.DiversityIndicesJob;
import com.calvetro.statools.jobs.microbiota.KRONAJob;
import com.calvetro.statools.jobs.microbiota.UnifracJob;
import com.calvetro.statools.jobs.plot.BarPlotJob;
import com.calvetro.statools.jobs.plot.BoxPlotJob;
import com.calvetro.statools.jobs.plot.ScatterPlotJob;
import com.calvetro.statools.jobs.plot.TimeSeriesPlotJob;
import com.calvetro.statools.jobs.stats.SummariesJob;
import com.calvetro.statools.jobs.testing.AnovaJob;
import com.calvetro.statools.jobs.testing.ChiSquareTestJob;
import com.calvetro.statools.jobs.testing.FisherExactTestJob;
import com.calvetro.statools.jobs.testing.MultipleTestingCorrectionJob;
import com.calvetro.statools.jobs.testing.SNKTestJob;
import com.calvetro.statools.jobs.testing.TukeyTestJob;
import com.calvetro.statools.jobs.vqshaplotyper.CheckMetadataJob;
import com.calvetro.statools.jobs.vqshaplotyper.MISeqRAVQAPiplineJob;
import com.calvetro.statools.jobs.vqshaplotyper.VQSHaplotyperJob;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.ui.menus.JobsToolBox;
import com.calvetro.workflow.ui.menus.JobsToolBoxItemList;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

public class STAToolsJobCatalog extends JobsCatalog {

	/**
	 * The class loader goes straight to JobsCatalog; nothing else is stored here.
	 */
	public STAToolsJobCatalog(ClassLoader classLoader) {
		super(classLoader);
	}

	/**
	 * Key under which the toolbox is stored in toolboxPerApp, and also the value written to the
	 * shared default toolbox id.
	 */
	public static final String SCRIPTS_PRTOCOL = "SCRIPTS_PRTOCOL";
	static {
		// This needs the static createSTAToolsMainViewToolboox, because it runs before any
		// instance exists.
		toolboxPerApp.put(SCRIPTS_PRTOCOL, createSTAToolsMainViewToolboox());
		// defaultToolBoxId is a JobsCatalog static, so initialising this class changes the default
		// for the whole catalog type, not just this subclass.
		JobsCatalog.defaultToolBoxId = SCRIPTS_PRTOCOL;
	}

	@Override
	protected void initCatalog() {

		// The second argument is the job id. STAToolsPipelinesCreatorHelper refers to
		// "checkMetadata", "Quality_Analysis_Pipeline" and "VQSHaplotyper" by these exact strings,
		// so renaming one breaks the VQS template.
		JobCatalogItem jobItem = new JobCatalogItem("Check Metadata", "checkMetadata",
				CheckMetadataJob.class.getName());
		// Each item is appended to the inherited jobsItems list.
		jobsItems.add(jobItem);
		jobItem = new JobCatalogItem("Quality Analysis Pipeline", "Quality_Analysis_Pipeline",
				MISeqRAVQAPiplineJob.class.getName());
		jobsItems.add(jobItem);
		jobItem = new JobCatalogItem("VQS Haplotyper", "VQSHaplotyper", VQSHaplotyperJob.class.getName());
		jobsItems.add(jobItem);

		// The toolbox jobs, by id, so tracking, restart and Resolve can create them again.
		jobsItems.add(new JobCatalogItem(HeatMapJob.JOB_NAME, HeatMapJob.JOB_ID, HeatMapJob.class.getName()));
		// Name and id come from each job class's JOB_NAME and JOB_ID constants rather than
		// literals, so the catalog entry follows those constants if they change.
		jobsItems.add(new JobCatalogItem(ClusterAnalysisJob.JOB_NAME, ClusterAnalysisJob.JOB_ID, ClusterAnalysisJob.class.getName()));
		jobsItems.add(new JobCatalogItem(PCAJob.JOB_NAME, PCAJob.JOB_ID, PCAJob.class.getName()));
		jobsItems.add(new JobCatalogItem(VennDiagramJob.JOB_NAME, VennDiagramJob.JOB_ID, VennDiagramJob.class.getName()));
		jobsItems.add(new JobCatalogItem(BarPlotJob.JOB_NAME, BarPlotJob.JOB_ID, BarPlotJob.class.getName()));
		jobsItems.add(new JobCatalogItem(BoxPlotJob.JOB_NAME, BoxPlotJob.JOB_ID, BoxPlotJob.class.getName()));
		jobsItems.add(new JobCatalogItem(TimeSeriesPlotJob.JOB_NAME, TimeSeriesPlotJob.JOB_ID, TimeSeriesPlotJob.class.getName()));
		jobsItems.add(new JobCatalogItem(ScatterPlotJob.JOB_NAME, ScatterPlotJob.JOB_ID, ScatterPlotJob.class.getName()));
		jobsItems.add(new JobCatalogItem(AnovaJob.JOB_NAME, AnovaJob.JOB_ID, AnovaJob.class.getName()));
		jobsItems.add(new JobCatalogItem(ChiSquareTestJob.JOB_NAME, ChiSquareTestJob.JOB_ID, ChiSquareTestJob.class.getName()));
		jobsItems.add(new JobCatalogItem(FisherExactTestJob.JOB_NAME, FisherExactTestJob.JOB_ID, FisherExactTestJob.class.getName()));
		jobsItems.add(new JobCatalogItem(MultipleTestingCorrectionJob.JOB_NAME, MultipleTestingCorrectionJob.JOB_ID, MultipleTestingCorrectionJob.class.getName()));
		jobsItems.add(new JobCatalogItem(SNKTestJob.JOB_NAME, SNKTestJob.JOB_ID, SNKTestJob.class.getName()));
		jobsItems.add(new JobCatalogItem(TukeyTestJob.JOB_NAME, TukeyTestJob.JOB_ID, TukeyTestJob.class.getName()));
		jobsItems.add(new JobCatalogItem(DiversityIndicesJob.JOB_NAME, DiversityIndicesJob.JOB_ID, DiversityIndicesJob.class.getName()));
		jobsItems.add(new JobCatalogItem(KRONAJob.JOB_NAME, KRONAJob.JOB_ID, KRONAJob.class.getName()));
		jobsItems.add(new JobCatalogItem(UnifracJob.JOB_NAME, UnifracJob.JOB_ID, UnifracJob.class.getName()));
		jobsItems.add(new JobCatalogItem(SummariesJob.JOB_NAME, SummariesJob.JOB_ID, SummariesJob.class.getName()));

	}

	/**
	 * Every menu entry here is also registered by id in initCatalog.
	 */
	public static JobsToolBox createSTAToolsMainViewToolboox() {
		JobsToolBox varAnalysisToolbox = new JobsToolBox();
		// Name shown for the whole toolbox.
		varAnalysisToolbox.setName("STATools");

		// The menu variable is reused for each group. An entry belongs to whichever menu was
		// assigned most recently, so new entries go before the next menu = new line.
		JobsToolBoxItemList menu = new JobsToolBoxItemList("Graphical Analysis");
		varAnalysisToolbox.addItem(menu);
		// Menu labels are set here, separately from the catalog names. This entry shows
		// "HeatMapJob" while the catalog uses HeatMapJob.JOB_NAME.
		JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("HeatMapJob", HeatMapJob.class);
		menu.addItem(item);

		item = new JobsToolBoxJobItemTool("Cluster Analysis", ClusterAnalysisJob.class);
		menu.addItem(item);

		item = new JobsToolBoxJobItemTool("Principal Component Analysis", PCAJob.class);
		menu.addItem(item);

		item = new JobsToolBoxJobItemTool("Venn Diagram", VennDiagramJob.class);
		menu.addItem(item);

		// Plot
		menu = new JobsToolBoxItemList("Plots");
		// Each new menu is attached to the toolbox before it is filled. Six menus are attached in
		// all.
		varAnalysisToolbox.addItem(menu);

		item = new JobsToolBoxJobItemTool("Bar Plot", BarPlotJob.class);
		menu.addItem(item);

		item = new JobsToolBoxJobItemTool("BoxPlot", BoxPlotJob.class);
		menu.addItem(item);

		item = new JobsToolBoxJobItemTool("Time Series", TimeSeriesPlotJob.class);
		menu.addItem(item);

		item = new JobsToolBoxJobItemTool("Scatter Plot", ScatterPlotJob.class);
		menu.addItem(item);

		// Hypotheses Testing
		menu = new JobsToolBoxItemList("Hypotheses Testing");
		varAnalysisToolbox.addItem(menu);

		item = new JobsToolBoxJobItemTool("ANOVA: Analysis of Variance", AnovaJob.class);
		menu.addItem(item);

		item = new JobsToolBoxJobItemTool("Chi-Square Test", ChiSquareTestJob.class);
		menu.addItem(item);

		item = new JobsToolBoxJobItemTool("Fisher Exact Test", FisherExactTestJob.class);
		menu.addItem(item);

		item = new JobsToolBoxJobItemTool("Multiple Testing Correction", MultipleTestingCorrectionJob.class);
		menu.addItem(item);

		item = new JobsToolBoxJobItemTool("SNK Test", SNKTestJob.class);
		menu.addItem(item);

		item = new JobsToolBoxJobItemTool("Tukey Test", TukeyTestJob.class);
		menu.addItem(item);

		// STATOOLS APPLICATION SPECIFIC
		// Micro biota

		menu = new JobsToolBoxItemList("Microbiota Specific");
		varAnalysisToolbox.addItem(menu);

		item = new JobsToolBoxJobItemTool("Diversity Indices", DiversityIndicesJob.class);
		menu.addItem(item);

		// As with the heat map, the label is the class-like text "KRONAJob" rather than the
		// catalog's JOB_NAME.
		item = new JobsToolBoxJobItemTool("KRONAJob", KRONAJob.class);
		menu.addItem(item);

		item = new JobsToolBoxJobItemTool("Unifrac", UnifracJob.class);
		menu.addItem(item);

		// Statistics Metrics

		menu = new JobsToolBoxItemList("Statistics Metrics");
		varAnalysisToolbox.addItem(menu);

		item = new JobsToolBoxJobItemTool("Summaries", SummariesJob.class);
		menu.addItem(item);

		// VQS Haplotyper pipeline
		menu = new JobsToolBoxItemList("VQS Haplotyper");
		varAnalysisToolbox.addItem(menu);

		// These three classes are registered in initCatalog under literal ids, not JOB_ID
		// constants.
		item = new JobsToolBoxJobItemTool("Check Metadata", CheckMetadataJob.class);
		menu.addItem(item);
		item = new JobsToolBoxJobItemTool("Quality Analysis Pipeline", MISeqRAVQAPiplineJob.class);
		menu.addItem(item);
		item = new JobsToolBoxJobItemTool("VQS Haplotyper", VQSHaplotyperJob.class);
		menu.addItem(item);
		// A fresh toolbox is built on each call; the static initializer calls it once.
		return varAnalysisToolbox;

	}
}
