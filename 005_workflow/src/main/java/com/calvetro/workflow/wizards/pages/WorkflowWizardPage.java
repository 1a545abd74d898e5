/*
 * Base wizard page that wraps each subclass's content in a scrollable, single-column container and
 * offers bordered rows whose backgrounds alternate between two shades. createControl derives the
 * bold fonts and row colours from the parent first, then builds the scroller and lets the subclass
 * fill the container before measuring it. The page starts incomplete and immediately calls the
 * subclass's validate, which decides completeness. Subclasses that add or remove widgets later
 * call layoutPage to refresh the scroll extent.
 */
package com.calvetro.workflow.wizards.pages;

import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

import jakarta.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class WorkflowWizardPage extends WizardPage{
	@Inject protected IEclipseContext cntx;
	@Inject protected IPipelineConfiguration wfConfig;
	@Inject protected IWorkflowManager workflowManager;
	protected static final int TEXT_MIN_WIDTH = 400;
    protected static final int INPUT_FIELD_LABEL_WIDTH = 500;
    protected static final int HORIZONTAL_INDENT = 50;
    protected static final int MAX_WIDTH=1000;
    
    protected Font boldFont11=null;
	protected Font boldFont12=null;
	
	protected Color colorlight;
	protected Color colorDark;
	ScrolledComposite scrolledComposite;
	
	protected Composite container;
	
	protected WorkflowWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		setUpColorsAndFonts(parent);
		scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		container = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 1;

		// Subclass content must exist before the container is measured below, otherwise the scroll
		// minimum size would be computed for an empty composite.
		onCreatePageControl(container);

		scrolledComposite.setContent(container);
		scrolledComposite.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		setControl(scrolledComposite);
		// Marked incomplete first so only validate can enable Next or Finish.
		setPageComplete(false);
		validate();
	}
	protected abstract void validate(); 

	protected abstract void onCreatePageControl(Composite parent);
	
	/**
	 * Shared by every row this page creates, so alternation continues across separate calls to
	 * createRow.
	 */
	int rowCount=0;
	protected Composite createRow(Composite parent){
		return createRow(parent, 3);
	}
	/**
	 * Rows get a border, fill horizontally but not vertically, and take their colour from the
	 * running row count.
	 */
	protected Composite createRow(Composite parent, int numOfClms){
		
		Composite row = new Composite(parent,SWT.BORDER);
		row.setLayout(new GridLayout(numOfClms, false));
		row.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		autoSetColor(row, rowCount++);
		return row;
	}
	protected void autoSetColor(Composite composite, int colorIndex) {
		int localColorIndex=colorIndex;
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Odd indices get the lighter shade, even ones the darker: the first row (index 0) is
		// dark.
		if (localColorIndex%2==1){
			composite.setBackground(colorlight);
		}else{
			composite.setBackground(colorDark);
		}
		
	}
	protected void setUpColorsAndFonts(Composite parent) {
		FontData fontdata = parent.getFont().getFontData()[0];
    	// The same FontData is reused, so the 12-point font below is also bold.
    	fontdata.setStyle(SWT.BOLD);
    	fontdata.setHeight(11);
		boldFont11 = new Font(parent.getDisplay(), fontdata);
		fontdata.setHeight(12);
		boldFont12 = new Font(parent.getDisplay(), fontdata);
		
		// Alternating row colours: slightly darker and lighter than the widget background
		final int colorDelta = 10;
		Color c = parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND); 
		
		
		int r = c.getRed()-colorDelta;
		int g = c.getGreen()-colorDelta;
		int b = c.getBlue()-colorDelta;
		
		// Clamped to the valid 0-255 range: a background channel of 240 gives 230 here and 250 for
		// the light shade, while 250 would give 255.
		if(r<0) r=0;
		if(g<0) g=0;
		if(b<0) b=0;
		
		colorDark = new Color(c.getDevice(), r, g, b);
		r = c.getRed()+colorDelta;
		g = c.getGreen()+colorDelta;
		b = c.getBlue()+colorDelta;
		
		if(r>255) r=255;
		if(g>255) g=255;
		if(b>255) b=255;
		
		colorlight = new Color(c.getDevice(), r, g, b);
    }
	
	
	@Override
	public void dispose() {
		if (boldFont11 != null) {
			boldFont11.dispose();
			boldFont11 = null;
		}
		if (boldFont12 != null) {
			boldFont12.dispose();
			boldFont12 = null;
		}
		super.dispose();
	}

	protected void layoutPage(){
		container.layout(true);
		// Recomputed so the scrollbars match content added or removed after creation.
		scrolledComposite.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	@Override
	public void setVisible(boolean visible) {
		// Subclass runs its display hook before the page is actually shown.
		if(visible) onPageDisplay();
		super.setVisible(visible);
	}
	public abstract void onPageDisplay(); 
}
