/*
 * Builds the input widget shown for one job variable and keeps it in step with that variable and
 * with the parent job composite. The static factory picks a subclass by the variable's descriptor
 * type. The constructor registers with the parent job composite, lets the subclass create its
 * controls, then builds nested composites for variables that the descriptor's rules enable.
 * Notifications arriving through update are refired as SWT.Modify, which refreshes the error or
 * warning display and rebuilds the nested variables. It also toggles help text, builds
 * custom-action menus run through Eclipse context injection, and offers bundled job resources as
 * browser downloads.
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.commons.SharedImages;
import com.calvetro.commons.model.DropManager;
import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.VariableCustomAction;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.VariablesRule.Action;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.JobVariable;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.InjectionException;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.JavaScriptExecutor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

public class VariableComposite extends Composite implements Observer, com.calvetro.workflow.VariableControl {
	protected static final String VAR_HELP_SYM = "!";
	protected static final String HL_HELP_SYM = "!";
	protected static final String HL_HELP_TOOLTIP = "Double Click! to Show more help.";

	protected IWorkflowJobComposite parentJobComposite;

	public static final int VAR_DESC_LABEL_MINWIDTH = 50;
	public static final int OPTION_VAR_HORIZONTAL_INDENT = 25;
	public static final int HELP_LABEL_HORIZONTAL_INDENT = 10;
	public static final boolean GRAB_EXCESS_HORIZONTAL_SPACE = true;
	public static final int NORMAL_VAR_HORIZONTAL_INDENT = 25;

	public static final int LIST_OBJECT_HIGHT = 150;
	public static final int LIST_OBJECT_WIDTH = 500;
	public static final int SUB_VAR_HORIZONTAL_INDENT = 25;
	public static final int VAR_DESC_LABEL_WIDTH = 400;
	public static final int VAR_LIST_FILES_WIDTH = 500;
	public static final int VAR_INPUT_FIELD_WIDTH = 500;

	/**
	 * Dispatches on the descriptor type; any type not matched here falls through to the generic
	 * JobVariableComposite.
	 */
	public static VariableComposite createJobVariableComposite(Composite parent,
			IWorkflowJobComposite parentJobComposite, JobVariable var, int style) {
		VariableComposite newVariableComposite = null;
		if (var.getDescVarType() == VariableType.FileList) {
			return new FileListVariableComposite(parent, parentJobComposite, var, style);

		} else if (var.getDescVarType() == VariableType.String || var.getDescVarType() == VariableType.Double
				|| var.getDescVarType() == VariableType.Int) {
			return new LiteralVariableComposite(parent, parentJobComposite, var, style);
		} else if (var.getDescVarType() == VariableType.Strings) {
			return new LiteralListVariableComposite(parent, parentJobComposite, var, style);
		} else if (var.getDescVarType() == VariableType.Range) {
			return new RangeVariableComposite(parent, parentJobComposite, var, style);
		} else if (var.getDescVarType() == VariableType.Checked) {
			return new ButtonVariableComposite(parent, parentJobComposite, var, style);
		} else if (var.getDescVarType() == VariableType.SelectionList) {
			return new ListVariableComposite(parent, parentJobComposite, var, style);
		} else if (var.getDescVarType() == VariableType.MultiSelectionList) {
			return new MultiListVariableComposite(parent, parentJobComposite, var, style);
		} else if (var.getDescVarType() == VariableType.Files || var.getDescVarType() == VariableType.Folders) {
			return new FilesVariableComposite(parent, parentJobComposite, var, style);
		} else if (var.getDescVarType() == VariableType.File || var.getDescVarType() == VariableType.Folder) {
			return new FileVariableComposite(parent, parentJobComposite, var, style);
		} else {
			return new JobVariableComposite(parent, parentJobComposite, var, style);
		}
	}

	/**
	 * Hand cursor shared by all instances, created once from the display of the first composite
	 * built.
	 */
	public static Cursor cursor = null;
	protected Link varDesclabel;
	protected Link varHelplabel;
	protected String helpMsg = "";
	protected JobVariable var;
	protected Label varErrorslabel;
	protected ControlDecoration controlDecoration;
	protected Composite thisC;
	/**
	 * Shared shading colours, computed once by the first instance: colorDark is the widget
	 * background darkened by 15 per channel, and colorlight is the system list background.
	 */
	static Color colorDark = null;
	static Color colorlight = null;

	int style;

	DropManager dropManager;
	Composite childVars;

	protected VariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable variable,
			int style) {
		// SWT.BORDER is always added to whatever style the caller passes.
		super(parent, style | SWT.BORDER);
		var = variable;
		var.setBinding(this);
		this.parentJobComposite = parentJobComposite;
		// The parent job composite keeps a list of variable composites; the dispose listeners
		// below remove this entry again.
		parentJobComposite.addVarComposite(this);
		thisC = this;
		this.style = style;
		if (cursor == null) {
			cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		}
		if (colorDark == null) {
			Color c = this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			colorlight = this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			// Each channel is clamped at 0, e.g. a background of (240, 240, 240) gives (225, 225,
			// 225) and (10, 5, 0) gives (0, 0, 0).
			int r = c.getRed() - 15;
			int g = c.getGreen() - 15;
			int b = c.getBlue() - 15;
			if (r < 0)
				r = 0;
			if (g < 0)
				g = 0;
			if (b < 0)
				b = 0;
			colorDark = new Color(c.getDevice(), r, g, b);
			r = c.getRed() + 15;
			g = c.getGreen() + 15;
			b = c.getBlue() + 15;
			if (r > 255)
				r = 255;
			if (g > 255)
				g = 255;
			if (b > 255)
				b = 255;
		}
		this.setBackgroundMode(SWT.INHERIT_DEFAULT);

		int numOfColumns = 3;
		if (var.getDescVarRole() == VariableRole.Option) {
			numOfColumns = 3;
		}
		this.setLayout(new GridLayout(numOfColumns, false));

		// Hook for subclasses to create their controls; varControl, varDesclabel, varErrorslabel
		// and controlDecoration stay null unless it sets them, and every step below checks for
		// that.
		createContolsPart();

		// inInit is true here, so bindNewValue builds any enabled child variables without relaying
		// out or notifying the job.
		bindNewValue(true);

		// A mapped variable cannot be edited directly, so its input control is disabled; read-only
		// variables are treated the same way.
		if (var.hasMapping()) {
			if (varControl != null) {
				varControl.setEnabled(false);
			}
		}

		if (var.isReadOnly()) {
			if (varControl != null) {
				varControl.setEnabled(false);
			}
		}

		if (varControl != null) {
			varControl.addKeyListener(new KeyListener() {

				@Override
				public void keyReleased(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					// F1 in the input control asks the parent job composite to show help for this
					// variable.
					if (e.keyCode == SWT.F1) {
						parentJobComposite.requestShowHelp(var);
					}
				}
			});
		}

		if (varDesclabel != null) {

			varDesclabel.setCursor(cursor);
			varDesclabel.addMouseListener(new MouseListener() {
				@Override
				public void mouseUp(MouseEvent e) {
				}

				@Override
				public void mouseDown(MouseEvent e) {
				}

				@Override
				public void mouseDoubleClick(MouseEvent e) {
					parentJobComposite.requestShowHelp(var);
				}
			});
		}

		// Every Modify event refreshes the validation display; an event whose detail is 400 skips
		// rebuilding the child variables.
		this.addListener(SWT.Modify, new Listener() {

			@Override
			public void handleEvent(Event event) {
				setValidation();
				if (event.detail != 400) {
					bindNewValue(false);
				}
			}
		});
		setValidation();
		VariableComposite thisC = this;
		// Disposing either the parent or this composite detaches it from the variable and the job
		// composite, so both steps can run twice when the parent is disposed first.
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				var.deleteObserver(thisC);
				thisC.parentJobComposite.removeVarComposite(thisC);
			}
		});
		this.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				var.deleteObserver(thisC);
				thisC.parentJobComposite.removeVarComposite(thisC);
			}
		});

	}

	/**
	 * An invalid variable gets its message in red plus an error decoration. A valid one clears the
	 * label and shows a warning decoration only if a warning exists; otherwise the decoration is
	 * hidden.
	 */
	protected void setValidation() {

		if (!var.isValid()) {
			if (varErrorslabel != null) {
				varErrorslabel.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_RED));
				varErrorslabel.setText(var.getErrorMsg());
				// The error text can change length, so the layout is recomputed to make room for
				// it.
				thisC.layout(true);
			}
			if (controlDecoration != null) {
				controlDecoration.setImage(SharedImages.ERROR);
				controlDecoration.show();
				controlDecoration.setDescriptionText(var.getErrorMsg());
			}
		} else {
			if (varErrorslabel != null) {
				varErrorslabel.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLACK));
				varErrorslabel.setText("");
			}
			if (var.hasWarning() && controlDecoration != null) {
				controlDecoration.setImage(SharedImages.WARNNING_YELLOW);
				controlDecoration.show();
				controlDecoration.setDescriptionText(var.getWarning());
			} else {
				if (controlDecoration != null) {
					controlDecoration.hide();
					controlDecoration.setDescriptionText("");
				}
			}
		}

	}

	// Subclasses build their input controls here.
	protected void createContolsPart() {
	}

	/**
	 * Rebuilds the nested composites for variables that this variable's rules currently enable,
	 * after first discarding the old set.
	 */
	public void bindNewValue(boolean inInit) {
		boolean requireLayout = false;
		// Child composites are recreated on every call; disposing them fires their own dispose
		// listeners, which unregister them.
		if (childVars != null) {
			childVars.dispose();
			childVars = null;
			requireLayout = true;
		}
		ArrayList<JobVariable> activeVars = new ArrayList<JobVariable>();
		if (var.descHasRules()) {
			// Layout is deferred while children are added and removed, and released at the end of
			// this block.
			this.setLayoutDeferred(true);

			for (VariablesRule rule : var.getDescRules()) {
				// A rule counts only if it holds for the current value and its action is Enable;
				// its target is looked up by key in the same job, and invisible targets are
				// skipped.
				if (rule.isTrue(var) && rule.getAction() == Action.Enable) {
					requireLayout = true;
					JobVariable var2 = var.getJob().getVariable(rule.getActionVariable().getKey());
					if (var2.isVisable())
						activeVars.add(var2);
				}
			}

			// While any enabled child exists, this composite is shown even if its descriptor hides
			// it; otherwise visibility follows the descriptor.
			if (activeVars.size() > 0) {
				if (!var.getDescGUIVisible()) {
					setVisible(true);
				}
				if (childVars == null) {
					childVars = new Composite(this, SWT.NONE);
					// The child area spans all 3 columns of this grid and is indented by
					// SUB_VAR_HORIZONTAL_INDENT.
					GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
					layoutData.horizontalIndent = SUB_VAR_HORIZONTAL_INDENT;
					childVars.setLayoutData(layoutData);
					childVars.setLayout(new GridLayout(1, false));
					childVars.setBackgroundMode(SWT.INHERIT_NONE);
					childVars.setBackground(null);
				}
				// Children take consecutive shading indices after this one, e.g. a parent at 0
				// gives children 1, 2 and 3, shaded dark, light and dark.
				int colorIndex = localColorIndex + 1;
				for (JobVariable var2 : activeVars) {
					VariableComposite varComposite = createJobVariableComposite(childVars, parentJobComposite, var2,
							style);
					GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
					varComposite.setLayoutData(layoutData);
					varComposite.setColor(colorIndex);
					colorIndex++;
				}

			} else {
				if (var.getDescGUIVisible()) {
					setVisible(true);
				} else {
					setVisible(false);
				}
			}
			// Layout and the job's layout notification happen only after construction and only
			// when children were removed or a rule enabled one.
			if (requireLayout && !inInit) {
				this.layout(true);
				var.getJob().notifyLayoutchanged();
			}
			this.setLayoutDeferred(false);

		}
	}

	ArrayList<Control> disposableParts = new ArrayList<Control>();
	/**
	 * Main input control created by a subclass; null if the subclass creates none.
	 */
	Control varControl = null;

	/**
	 * Nesting-based shading index; 0 until setColor is called.
	 */
	int localColorIndex = 0;

	// Alternates the background colour by nesting index.
	public void setColor(int colorIndex) {

		// Odd indices use colorDark and even ones colorlight; children are renumbered from index +
		// 1 recursively, e.g. index 1 is dark and its two children 2 and 3 are light and dark.
		localColorIndex = colorIndex;
		if (localColorIndex % 2 == 1) {
			this.setBackground(colorDark);
		} else {
			this.setBackground(colorlight);
		}
		if (childVars != null) {
			childVars.setBackgroundMode(SWT.INHERIT_NONE);
			childVars.setBackground(null);
			int childIndex = localColorIndex + 1;
			for (Control child : childVars.getChildren()) {
				if (child instanceof VariableComposite) {
					((VariableComposite) child).setColor(childIndex++);
				}
			}
		}

	}

	@Override
	public void update(Observable o, Object arg) {
		if (this.isDisposed()) {
			var.deleteObserver(this);
			return;
		}
		Event e = new Event();
		e.detail = (Integer) arg;
		notifyListeners(SWT.Modify, e);
	}

	/**
	 * Lets a subclass reject a variable whose descriptor type it cannot display.
	 */
	protected void invalidVarType() {
		throw new InvalidParameterException(
				"VariableComposite has the wrong VarType Composite has " + var.getDescVarType());
	}

	/**
	 * Shows the help message only when the label is empty and a message exists, and clears it
	 * otherwise, so two calls in a row restore the first state.
	 */
	public void toggleHelpMsg() {
		if (this.varHelplabel != null) {
			if (varHelplabel.getText().isEmpty() && helpMsg != null && !helpMsg.isEmpty()) {
				varHelplabel.setText(helpMsg);
			} else {
				varHelplabel.setText("");
			}
			layout(true);
		}

	}

	/**
	 * Gives the user the classpath resource job_resources/<jobName>/<filename>, found through the
	 * workflow job's class loader, as a download in the browser.
	 */
	public void exportResources(String jobName, String filename) {
		exportResources(parentJobComposite.getWorkflowJob().getClass().getClassLoader(), jobName, filename);
	}

	/**
	 * Resource names follow job_resources/<jobName>/<filename>, e.g. "sort" and "in.txt" give
	 * job_resources/sort/in.txt. The stream is registered with RWT's resource manager and closed
	 * by try-with-resources. An IOException is only printed, and the download script still runs.
	 */
	public static void exportResources(ClassLoader classLoader, String jobName, String filename) {
		String resourceName = "job_resources/" + jobName + "/" + filename;
		try (InputStream in = classLoader.getResourceAsStream(resourceName)) {
			RWT.getResourceManager().register(resourceName, in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// RAP's FileDialog only uploads: a link with the download attribute makes the browser save the file.
		RWT.getClient().getService(JavaScriptExecutor.class).execute("var a = document.createElement('a'); a.href = '"
				+ RWT.getResourceManager().getLocation(resourceName) + "'; a.download = '" + filename
				+ "'; document.body.appendChild(a); a.click(); a.remove();");
	}

	/**
	 * Starts this bundle first if it is not active, since the OSGi service context needs its
	 * bundle context. Start failures are printed and lookup continues. The result is the workbench
	 * application's context.
	 */
	public static IEclipseContext getEclipseContext() {
		Bundle x = FrameworkUtil.getBundle(VariableComposite.class);
		if (x.getState() != Bundle.ACTIVE) {
			try {
				x.start();
			} catch (BundleException e) {
				e.printStackTrace();
			}
		}
		IEclipseContext serviceContext = EclipseContextFactory
				.getServiceContext(FrameworkUtil.getBundle(VariableComposite.class).getBundleContext());
		IEclipseContext eclipseContext = serviceContext.get(IWorkbench.class).getApplication().getContext();

		return eclipseContext;
	}

	public Menu getCustomActionMenu(Composite topComposite) {
		Menu menu = new Menu(topComposite);

		for (VariableCustomAction customAction : var.getCustomActions()) {
			MenuItem mi = new MenuItem(menu, SWT.PUSH);
			mi.setText(customAction.getTitle());
			mi.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					IEclipseContext eclipseContext = getEclipseContext();

					try {
						// A child context makes the variable injectable as JobVariable without
						// storing it in the shared application context.
						IEclipseContext varContext = EclipseContextFactory.create();
						varContext.set(JobVariable.class, var);
						varContext.setParent(eclipseContext);
						ContextInjectionFactory.invoke(customAction.getCustomActionCallback(), Execute.class,
								varContext);
					} catch (InjectionException e) {

						customAction.execute(var);
					}
				}
			});
		}
		return menu;
	}

	/**
	 * Builds the same custom-action items as getCustomActionMenu and attaches them to an arrow
	 * button that opens the menu when clicked.
	 */
	public Button addCustomActionMenuBtn(Composite topComposite) {
		Button actionsBtn = new Button(topComposite, SWT.ARROW | SWT.DOWN);
		Menu menu = new Menu(topComposite);
		for (VariableCustomAction customAction : var.getCustomActions()) {
			MenuItem mi = new MenuItem(menu, SWT.PUSH);
			mi.setText(customAction.getTitle());
			mi.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					IEclipseContext eclipseContext = getEclipseContext();
					try {
						IEclipseContext varContext = EclipseContextFactory.create();
						varContext.set(JobVariable.class, var);
						varContext.setParent(eclipseContext);
						ContextInjectionFactory.invoke(customAction.getCustomActionCallback(), Execute.class,
								varContext);
					} catch (InjectionException e) {

						customAction.execute(var);
					}
				}
			});
		}

		actionsBtn.setMenu(menu);
		actionsBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				actionsBtn.getMenu().setVisible(true);
			}
		});
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
		// Indented like the help label so the button lines up with it in the grid.
		layoutData.horizontalIndent = HELP_LABEL_HORIZONTAL_INDENT;
		actionsBtn.setLayoutData(layoutData);

		return actionsBtn;
	}

}
