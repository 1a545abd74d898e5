/*
 * Checks that a WorkflowValidationSet takes the worst severity of its children and that merging
 * another set flattens it into them.
 */
package com.calvetro.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WorkflowValidationSetTest {

	@Test
	void severityIsTheWorstOfTheChildren() {
		WorkflowValidationSet set = new WorkflowValidationSet();
		assertTrue(set.isOK());

		// The code 5000 has no effect on severity; only the WARNING flag counts.
		set.add(new ValidationResult(IValidationResult.WARNING, 5000, "no description"));
		set.add(ValidationResult.Valid_RESULT);
		assertEquals(IValidationResult.WARNING, set.getSeverity());
		assertTrue(set.matches(IValidationResult.WARNING | IValidationResult.ERROR));
		assertFalse(set.matches(IValidationResult.ERROR));

		WorkflowValidationSet jobs = new WorkflowValidationSet();
		jobs.add(new ValidationResult(IValidationResult.ERROR, -100, "job not valid"));
		jobs.add(new ValidationResult(IValidationResult.INFO, 0, "note"));
		set.merge(jobs); // a multi result brings its children, not itself
		assertEquals(IValidationResult.ERROR, set.getSeverity());
		// Two results were added directly and the merged set contributed two children, so there
		// are 4 in total, not 3.
		assertEquals(4, set.getChildren().length);
		assertFalse(set.isOK());
		// The shared OK result matches none of the severity flags, even all of them combined.
		assertFalse(ValidationResult.Valid_RESULT.matches(IValidationResult.ERROR | IValidationResult.WARNING
				| IValidationResult.INFO | IValidationResult.CANCEL));
	}
}
