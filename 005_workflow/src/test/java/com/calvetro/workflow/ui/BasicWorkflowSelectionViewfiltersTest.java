/*
 * Checks the tag filters of BasicWorkflowSelectionViewfilters on four pipeline templates. An
 * anonymous subclass turns the UI hooks into no-ops, so no widgets are needed. Each test puts
 * FiltersGroup objects straight into filtersGroups, runs applyFilters or applyStaticFilters, and
 * compares the kept template names in order.
 */
package com.calvetro.workflow.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvetro.workflow.template.WorkflowTemplate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Group;
import org.junit.jupiter.api.Test;

class BasicWorkflowSelectionViewfiltersTest {

	/**
	 * Only the filtering logic is exercised; the overridden column and filter-group hooks are
	 * never expected to be called.
	 */
	BasicWorkflowSelectionViewfilters filters = new BasicWorkflowSelectionViewfilters() {
		@Override
		protected void addCommonsFilters(Group filterGroup) {
		}

		@Override
		public void addSelectionTableViewerColumns(TableViewer tableViewer) {
		}

		@Override
		public String getColumnText(WorkflowTemplate wf, int columnIndex) {
			return null;
		}
	};

	static WorkflowTemplate template(String name, String... tags) {
		WorkflowTemplate template = new WorkflowTemplate();
		template.getMetadata().setName(name);
		for (String tag : tags)
			template.getMetadata().addTag(tag);
		return template;
	}

	static List<String> names(List<WorkflowTemplate> templates) {
		List<String> names = new ArrayList<String>();
		for (WorkflowTemplate template : templates)
			names.add(template.getMetadata().getName());
		return names;
	}

	/**
	 * There are three pair-end templates and one single-end one. Only pe-bwa-cutadapt has CUTADAPT
	 * without trimmomatic.
	 */
	final List<WorkflowTemplate> templates = List.of(template("pe-bowtie2", "pairend", "Bowtie2"),
			template("se-bowtie2", "singleend", "Bowtie2"), template("pe-bwa-cutadapt", "pairend", "bwa", "CUTADAPT"),
			template("pe-bowtie2-cutadapt-trimmomatic", "pairend", "Bowtie2", "CUTADAPT", "trimmomatic"));

	@Test
	void checkedStepKeepsItsPipelinesAndUncheckedStepDropsTheirs() {
		BasicWorkflowSelectionViewfilters.FiltersGroup preprocessing = filters.new FiltersGroup();
		// Requires CUTADAPT and excludes trimmomatic. pe-bwa-cutadapt passes, while the
		// trimmomatic template and the two without CUTADAPT are dropped.
		preprocessing.hasTags.add("CUTADAPT");
		preprocessing.doesNotContainsTags.add("trimmomatic");
		filters.filtersGroups.put(BasicWorkflowSelectionViewfilters.FILTERS_GROUP_PREPROCESSING_KEY, preprocessing);

		assertEquals(List.of("pe-bwa-cutadapt"), names(filters.applyFilters(templates)));
	}

	@Test
	void groupWithNothingCheckedFiltersNothing() {
		BasicWorkflowSelectionViewfilters.FiltersGroup mapping = filters.new FiltersGroup();
		// This group has only an exclusion tag and no required tag. The test expects it to filter
		// nothing, so the bwa template stays.
		mapping.doesNotContainsTags.add("bwa");
		filters.filtersGroups.put(BasicWorkflowSelectionViewfilters.FILTERS_GROUP_MAPPING_KEY, mapping);

		assertEquals(names(templates), names(filters.applyFilters(templates)));
	}

	@Test
	void readLayoutKeepsPipelinesOfTheChosenLayout() {
		// The default layout is pair-end, so only the single-end template is dropped, and the
		// order follows the input list.
		assertEquals(List.of("pe-bowtie2", "pe-bwa-cutadapt", "pe-bowtie2-cutadapt-trimmomatic"), names(filters.applyStaticFilters(templates)));
		filters.isPairEnd = false;
		// Switching isPairEnd to false keeps exactly the one singleend template.
		assertEquals(List.of("se-bowtie2"), names(filters.applyStaticFilters(templates)));
	}
}
