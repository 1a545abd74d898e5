package com.calvetro.workflow.expert;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Resolution panel of the expert-system view: the text of each resolution of the current request,
 * one per line.
 */
public class ExpertSystemResolutionView {

	Text text;

	public ExpertSystemResolutionView(Section section) {
		text = new Text(section, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		section.setClient(text);
	}

	public void clear() {
		text.setText("");
	}

	public void addResolution(String resolution) {
		text.append(resolution + "\n");
	}
}
