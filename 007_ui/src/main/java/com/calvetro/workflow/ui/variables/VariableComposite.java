/*
 * Base SWT composite that renders one JobVariable, with a static factory that picks the concrete
 * subclass from the variable's descriptor type. The constructor binds the composite to its
 * variable, registers it with the owning job composite, lets the subclass build its controls
 * through createContolsPart, and then runs bindNewValue to build nested child rows for variables
 * that the descriptor's rules enable. Observer notifications from the variable are turned into
 * SWT.Modify events, which refresh the error or warning display and usually rebuild the child
 * rows. Nested rows alternate between two shared background colors by depth, and helpers build
 * custom action menus whose callbacks run through Eclipse dependency injection.
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.commons.SharedImages;
import com.calvetro.commons.model.DropManager;
import com.calvetro.utils.Constants;
import com.calvetro.utils.WorkspaceUtils;
import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.VariableControl;
import com.calvetro.workflow.VariableCustomAction;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.VariablesRule.Action;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.JobVariable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.InjectionException;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.operation.IRunnableWithProgress;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

public class VariableComposite extends Composite implements Observer, VariableControl {
 
	protected static final String VAR_HELP_SYM="!";
	protected static final String HL_HELP_SYM="!";
	protected static final String HL_HELP_TOOLTIP="Double Click! to Show more help.";

	protected IWorkflowJobComposite parentJobComposite;
	public static final int VAR_DESC_LABEL_MINWIDTH = 50;

	/**
	 * Layout constants shared with subclasses; the indents are in pixels and feed
	 * GridData.horizontalIndent.
	 */
	protected static final int	  OPTION_VAR_HORIZONTAL_INDENT	   = 25;

	public static final int 	  HELP_LABEL_HORIZONTAL_INDENT		   = 10;

	protected static final boolean GRAB_EXCESS_HORIZONTAL_SPACE = true;
	public static final int	    NORMAL_VAR_HORIZONTAL_INDENT	   = 25;
	public static final int LIST_OBJECT_HIGHT=150;

	public static final int LIST_OBJECT_WIDTH=500;

	protected static final int	SUB_VAR_HORIZONTAL_INDENT = 25;

	public static final int VAR_DESC_LABEL_WIDTH = 400;
	protected static final int VAR_LIST_FILES_WIDTH = 500;
	public static final int VAR_INPUT_FIELD_WIDTH = 500;

	/**
	 * Chooses the subclass from getDescVarType, checking FileList first. A type that no branch
	 * matches, including any new enum value, falls back to the generic JobVariableComposite, so
	 * new types must be added here to get a dedicated editor.
	 */
	public static VariableComposite createJobVariableComposite( final Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var, int style ) {

		VariableComposite newVariableComposite=null;
		
		if (var.getDescVarType() == VariableType.FileList) {
			return new FileListVariableComposite(parent, parentJobComposite, var, style );
		}
		
		if (var.getDescVarType() == VariableType.String ||
				var.getDescVarType() == VariableType.Double ||
				var.getDescVarType() == VariableType.Int	 ) {
			
			return new LiteralVariableComposite(parent, parentJobComposite, var, style );
			
		} else if (var.getDescVarType() == VariableType.Strings ) {
			return new LiteralListVariableComposite(parent, parentJobComposite, var, style );
		} else if (var.getDescVarType() == VariableType.Range ) {
			return new RangeVariableComposite(parent, parentJobComposite, var, style );
		} else if (var.getDescVarType() == VariableType.Checked ) {
			return new ButtonVariableComposite( parent, parentJobComposite, var, style );
		} else if (var.getDescVarType() == VariableType.SelectionList ) {
			return new ListVariableComposite(parent, parentJobComposite, var, style ); 
		} else if (var.getDescVarType() == VariableType.MultiSelectionList ) {
			return new MultiListVariableComposite(parent, parentJobComposite, var, style ); 
		} else if (var.getDescVarType() == VariableType.Files || var.getDescVarType() == VariableType.Folders ) {
			return new FilesVariableComposite(parent, parentJobComposite, var, style ); 
		} else if (var.getDescVarType() == VariableType.File || var.getDescVarType() == VariableType.Folder ) {
			return new FileVariableComposite(parent, parentJobComposite, var, style ); 
		} else {
			return new JobVariableComposite(parent, parentJobComposite, var, style );
		}
	}

	/**
	 * Hand cursor shared by all instances; it is created lazily from the display of the first
	 * parent to construct one.
	 */
	protected static Cursor 	cursor = null;
	protected Link varDesclabel;
	protected Link varHelplabel;
	protected String	helpMsg = "";

	protected JobVariable 	var;

	protected Label			varErrorslabel;

	protected ControlDecoration controlDecoration;

	protected Composite thisC;
	
	/**
	 * Static, so every instance on the display uses the same pair of row colors. They are computed
	 * once by the first constructor.
	 */
	static Color colorDark	= null;
	static Color colorlight = null;
	int style;
	DropManager dropManager;
	Composite childVars;
	/**
	 * Adds SWT.BORDER to the caller's style. createContolsPart is called from here, so subclass
	 * field initializers have not run yet when it executes; overrides must set up what they need
	 * inside the method.
	 */
	protected VariableComposite( final Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var, int style ) {
		super( parent, style|SWT.BORDER	);


		this.var 				= var;
		// Binding and registering with the parent job composite happen before any controls exist,
		// so the variable and the job composite can reach this composite during construction.
		this.var.setBinding(this);
		this.parentJobComposite = parentJobComposite;
		parentJobComposite.addVarComposite(this);
		thisC = this;
		this.style = style;
		
		if (cursor==null) {
			cursor= new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		}

		
		// shared background colors used to alternate nested variable rows
		if (colorDark==null) {
			Color systemColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			colorlight = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			// Dark color is the widget background darkened by 15 per channel, clamped at 0; for
			// example, (240,240,240) becomes (225,225,225), and (10,5,0) becomes (0,0,0).
			int r = systemColor.getRed()-15;
			int g = systemColor.getGreen()-15;
			int b = systemColor.getBlue()-15;
			if (r<0) r=0;
			if (g<0) g=0;
			if (b<0) b=0;
			colorDark = new Color(systemColor.getDevice(), r,g,b);
			r = systemColor.getRed()+15;
			g = systemColor.getGreen()+15;
			b = systemColor.getBlue()+15;
			if (r>255) r=255;
			if (g>255) g=255;
			if (b>255) b=255;
		}
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		

		// Three columns, matching the horizontal span of 3 used for the child-variable area in
		// bindNewValue.
		int numOfColumns=3;
		if (var.getDescVarRole() == VariableRole.Option) {
			numOfColumns = 3;
		}
		setLayout( new GridLayout( numOfColumns, false /* makeColumnsEqualWidth */ ) );
		
		createContolsPart();
		bindNewValue(true);
		
		// Mapped or read-only variables get a disabled main control, but only when a subclass
		// assigned varControl in createContolsPart.
		if (var.hasMapping()) {
			if (varControl!=null) 
			varControl.setEnabled(false);
		}
		
		if (var.isReadOnly()) {
			if (varControl!=null) 
			varControl.setEnabled(false);
		}

		if (varControl!=null) {
			// F1 on the main input control asks the job composite to show help for this variable.
			varControl.addKeyListener(new KeyListener() {
				
				@Override
				public void keyReleased(KeyEvent e) {
				}
				
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode==SWT.F1) {
						parentJobComposite.requestShowHelp(VariableComposite.this.var);
					}
					
				}
			});
		}
		
		// Double-clicking the description link also requests help; the hand cursor signals that it
		// can be clicked.
		if (varDesclabel!=null )  {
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
					parentJobComposite.requestShowHelp(VariableComposite.this.var);
				}
			});
		}

		// Raised by update() when the variable changes. Validation always refreshes; an event
		// whose detail is 400 skips rebuilding the rule-driven child rows.
		addListener(SWT.Modify, new 
				Listener() {


			@Override
			public void handleEvent(Event event) {
				VariableComposite.this.setValidation();
				if (event.detail==400) return;
				bindNewValue(false);
			}
		});
			// Shows the initial valid, warning or error state before any change event arrives.
			setValidation();
			final VariableComposite thisC=this;

		   // Cleanup is registered on both the parent and this composite, so disposing either one
		   // detaches the observer and unregisters from the job composite.
		   parent.addDisposeListener(new DisposeListener() {
		        @Override
		        public void widgetDisposed(DisposeEvent e) {
		        	VariableComposite.this.var.deleteObserver(thisC);	
		    		thisC.parentJobComposite.removeVarComposite(thisC);


		        }
		    });

		   this.addDisposeListener(new DisposeListener() {
		        @Override
		        public void widgetDisposed(DisposeEvent e) {
		        	VariableComposite.this.var.deleteObserver(thisC);	
		    		thisC.parentJobComposite.removeVarComposite(thisC);

		        }
		    });
		}
	
	/**
	 * Applies the variable's state in priority order: an error sets red text and the error icon;
	 * otherwise a warning shows the yellow icon; otherwise the decoration is hidden. Only the
	 * error path re-lays out this composite, because the error text can change the label size.
	 */
	protected void setValidation() {
		if (! var.isValid()) {
			if (varErrorslabel!=null) {
				varErrorslabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
				varErrorslabel.setText(var.getErrorMsg());
				thisC.layout(true);
			}
			if (controlDecoration!=null) {
				controlDecoration.setImage(SharedImages.ERROR);
				controlDecoration.show();
				controlDecoration.setDescriptionText (var.getErrorMsg()) ;
			}

		} else {
			if (varErrorslabel!=null) {
				varErrorslabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
				varErrorslabel.setText("");
			}
			if (var.hasWarning()) {
				if (controlDecoration!=null) {
					controlDecoration.setImage(SharedImages.WARNNING_YELLOW);
					controlDecoration.show();
					controlDecoration.setDescriptionText (var.getWarning()) ;
				}
				
			} else {
				
				if (controlDecoration!=null) {
					controlDecoration.hide();
					controlDecoration.setDescriptionText ("");
				}
				
			}

		}
	}

	/**
	 * Hook for subclasses to create their widgets and assign varControl, varDesclabel,
	 * varHelplabel, varErrorslabel and controlDecoration as they need; the base version creates
	 * nothing.
	 */
	protected void createContolsPart() {
		
	}

	/**
	 * Rebuilds the nested rows from scratch on every call by disposing any previous childVars.
	 * Apart from that disposal, it does work only when the descriptor has rules. inInit is true
	 * from the constructor, which suppresses the layout and the job notification while the
	 * composite is being built.
	 */
	public void bindNewValue(final boolean inInit) { 
		boolean requireLayout=false;
		if (childVars!=null) {
			childVars.dispose();
			childVars=null;
			requireLayout=true;
		}
		
		ArrayList<JobVariable> activeVars=new ArrayList<JobVariable>();
		if (var.descHasRules()) {
			// Deferring layout while children are created avoids a relayout per child; it is
			// released at the end of this branch.
			setLayoutDeferred(true);
			for (VariablesRule rule: var.getDescRules()) {
				// Only rules that currently evaluate true with action Enable contribute. The
				// target variable is looked up by key in the same job and shown only if it is
				// visible. Any matching rule forces a relayout, even when its target is hidden,
				// because rows may have been removed.
				if (rule.isTrue(var) && rule.getAction()==Action.Enable) {
					requireLayout=true;
					JobVariable ruleVar=var.getJob().getVariable(rule.getActionVariable().getKey());
					if (ruleVar.isVisable()) {
						activeVars.add(ruleVar);
					}
				}
			}
			if (activeVars.size()>0) {
				// A variable whose descriptor hides it is still shown while it has enabled
				// children, so those children have a visible container.
				if (! var.getDescGUIVisible()) setVisible(true);
				if (childVars==null) {
					childVars= new Composite(this, SWT.NONE);
					GridData layoutData = new GridData( SWT.FILL, SWT.FILL, true, true, 3, 1 );
					layoutData.horizontalIndent=OPTION_VAR_HORIZONTAL_INDENT;
					childVars.setLayoutData(layoutData);
					childVars.setLayout(new GridLayout(1, false));
					childVars.setBackgroundMode (SWT.INHERIT_NONE);
					childVars.setBackground(null);
				}
				// Children continue the color sequence from this row. For example, at
				// localColorIndex 0 two children get 1 and 2, which gives dark then light. Each
				// child also inherits the current help toggle.
				int colorIndex = localColorIndex+1;
				for (JobVariable activeVar: activeVars) {
						VariableComposite varComposite = VariableComposite.createJobVariableComposite(childVars, parentJobComposite, activeVar, style);
						GridData layoutData = new GridData( SWT.FILL, SWT.FILL, true, false, 1, 1 );
						varComposite.setLayoutData(layoutData);
						varComposite.setColor(colorIndex);
						varComposite.toggleHelpMsg(toggleHelpStatus);
						colorIndex++;
				}
			} else {
				// With no enabled children, visibility falls back to the descriptor's GUI flag.
				if (var.getDescGUIVisible()) setVisible(true);
				else  setVisible(false);
			}
		    if (requireLayout && ! inInit) {
		    		  layout(true);
		    		  // Tells the job that the layout changed, so enclosing containers can resize
		    		  // to the added or removed rows.
		    		  var.getJob().notifyLayoutchanged();
		    }
		    setLayoutDeferred(false);
		}

	}

	ArrayList<Control>	disposableParts=new ArrayList<Control>();
	/**
	 * Main input control set by subclasses. While it is null, the disable, F1 and read-only steps
	 * in the constructor are skipped.
	 */
	Control	varControl=null;
	/**
	 * Nesting-based color index; odd values use the dark color and even values use the light
	 * color.
	 */
	int localColorIndex = 0;;
	/**
	 * Recolors this row and renumbers every nested VariableComposite depth-first. For example,
	 * index 1 makes this row dark, and its two children get 2 and 3, which gives light then dark.
	 * childVars has its background reset with INHERIT_NONE, so each child row keeps the color
	 * assigned here.
	 */
	public void setColor(int colorIndex) {
		localColorIndex=colorIndex;
		if (localColorIndex%2 ==1) {
			setBackground(colorDark);
		} else
			setBackground(colorlight);
		if (childVars!=null) {
			childVars.setBackgroundMode (SWT.INHERIT_NONE);
			childVars.setBackground(null);
			int childIndex = localColorIndex+1;
			for (Control child: childVars.getChildren()) {
				if (child instanceof VariableComposite) ((VariableComposite) child).setColor(childIndex++);
			}
		}

	}
	/**
	 * Observer callback from the variable. A disposed composite detaches itself instead of
	 * touching widgets. Otherwise the argument is cast to int and passed as the Modify event
	 * detail, so notifiers must supply an Integer.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (this.isDisposed()) {
			var.deleteObserver(this);
			return;
		}
		Event e=  new Event();
		e.detail = (int) arg;;
		notifyListeners(SWT.Modify, e);		
	}
	
	/**
	 * Lets subclasses reject a variable whose descriptor type does not match the editor they
	 * implement.
	 */
	protected void invalidVarType() {
		throw new InvalidParameterException("VariableComposite has the wrong VarType " + "Composite has " + var.getDescVarType());
	}
	boolean toggleHelpStatus=false;
	public void toggleHelpMsg() {
		toggleHelpMsg(!toggleHelpStatus);
	}
	/**
	 * The status is stored even when there is no help label, so child rows created later in
	 * bindNewValue receive it. Help text appears only when helpMsg is non-empty; turning help off
	 * clears the label.
	 */
	private void toggleHelpMsg(boolean toggleHelpStatus) {
		this.toggleHelpStatus=toggleHelpStatus;
		if (varHelplabel!=null) {
			if (toggleHelpStatus) {
				if (helpMsg !=null && !helpMsg.isEmpty())
					varHelplabel.setText(helpMsg);
			} else {
				varHelplabel.setText("");
			}
			 layout(true);
		}
		
	}
		
	/**
	 * Copies a resource bundled at job_resources/<jobName>/<filename>, resolved through the
	 * workflow job's class loader, to a path the user chooses. The file filter comes from the last
	 * four characters of the name; for example, "data.csv" gives "*.csv". filename must therefore
	 * have at least four characters.
	 */
	public void exportResources(String jobName, String filename) {
		String resourcesFolder = "job_resources";
		String resourceName=resourcesFolder + "/" + jobName + "/" + filename;
		ClassLoader classLoader = parentJobComposite.getWorkflowJob().getClass().getClassLoader();
		URL url=classLoader.getResource(resourceName);
		String outputFileExtension=filename.substring(filename.length()-4);
		
		FileDialog fileDialog=new FileDialog(WorkspaceUtils.getShell(), SWT.SAVE);
		fileDialog.setFileName(filename);
		fileDialog.setFilterExtensions(new String[] {"*" + outputFileExtension } );
		final String outputFilePath=fileDialog.open();
		
		// A cancelled save dialog returns null, and nothing is copied.
		if (outputFilePath!=null) {
		
		    IRunnableWithProgress runnable = new IRunnableWithProgress()
		    {
		        @Override
		        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
		        {
					monitor.beginTask("Copying ", IProgressMonitor.UNKNOWN);
		            
				File dest = new File(outputFilePath);
				try {
						FileUtils.copyURLToFile(url, dest);
						
				} catch (IOException e) {
							e.printStackTrace();
							// Wrapping the IOException makes ProgressMonitorDialog.run throw,
							// which the outer catch reports as a warning instead of a success.
							throw new InvocationTargetException(e);
				}
		              
		            monitor.done();

		        }
		    };

		    // run the copy with a progress dialog
		    try
		    {
		    	// Runs the copy in a forked, cancellable progress dialog. The success message
		    	// shows only if run returns normally.
		    	new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true, true, runnable);
		        MessageDialog.openInformation(WorkspaceUtils.getShell(), Constants.MODULE_NAME, "Finished successfully");

		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();
		        MessageDialog.openWarning(WorkspaceUtils.getShell(), Constants.MODULE_NAME, "Operation was interrupted");

		    }

		}
	}
	
	/**
	 * Starts this bundle if it is not active; a start failure is only printed. It then reads the
	 * IWorkbench from the bundle's service context and returns the application's Eclipse context.
	 */
	public static IEclipseContext getEclipseContext() {
		Bundle bundle = FrameworkUtil.getBundle(VariableComposite.class);
	    if (bundle.getState()!=Bundle.ACTIVE) {
	    	try {
				bundle.start();
			} catch (BundleException e) {
				e.printStackTrace();
			}
	    }
	    IEclipseContext serviceContext = EclipseContextFactory.getServiceContext(FrameworkUtil.getBundle(VariableComposite.class).getBundleContext());
	    IEclipseContext eclipseContext = ((IWorkbench) serviceContext.get(IWorkbench.class)).getApplication().getContext();
	    return eclipseContext;
	}

	public Menu getCustomActionMenu(Composite topComposite) {
	    Menu menu=new Menu(topComposite);

		for (VariableCustomAction customAction: var.getCustomActions()) {
			final MenuItem mi = new MenuItem(menu, SWT.PUSH);
			mi.setText(customAction.getTitle());
			mi.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(final SelectionEvent event) {
	           	IEclipseContext eclipseContext = getEclipseContext();
	           	try {
					IEclipseContext varContext=EclipseContextFactory.create();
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
	 * Builds the same custom-action menu as getCustomActionMenu and attaches it to a down-arrow
	 * button. The button is sized for a GridLayout cell in topComposite and returned to the
	 * caller.
	 */
	public Button addCustomActionMenuBtn(Composite topComposite) {
		
		Button actionsBtn=new Button(topComposite, SWT.ARROW | SWT.DOWN);
		Menu menu=new Menu(topComposite);

		for (VariableCustomAction customAction: var.getCustomActions()) {
			final MenuItem mi = new MenuItem(menu, SWT.PUSH);
			mi.setText(customAction.getTitle());
			mi.addSelectionListener(new SelectionAdapter() {
	            @Override
	            public void widgetSelected(final SelectionEvent event) {
	        
	           	IEclipseContext eclipseContext = getEclipseContext();
	           	

	           		try {
		        		IEclipseContext varContext=EclipseContextFactory.create();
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
 
		      public void widgetSelected(final SelectionEvent event) {
		        // setMenu alone makes the menu a pop-up menu, so a plain click opens it
		        // explicitly.
		        actionsBtn.getMenu().setVisible(true);
		      }
		});
		

		GridData layoutData = new GridData( SWT.FILL, SWT.BEGINNING, false, false, 1, 1 );
		layoutData.horizontalIndent=HELP_LABEL_HORIZONTAL_INDENT;
		layoutData.heightHint=30;
		actionsBtn.setLayoutData(layoutData);
		return actionsBtn;
	}
}
