/*
 * Builds the SWT controls for one job variable on top of the controls the superclass creates, and
 * only when the variable is marked visible in the GUI. For types other than Checked and FileList
 * it adds a bold name link and a help link. For File and Folder types it adds a text field tied to
 * the variable's value, an optional menu of custom actions, decorations and a drop target. It ends
 * with a short help label and, for File variables that have samples, a link that exports the
 * chosen sample. It shares state with the superclass, such as var, varDesclabel, varHelplabel,
 * helpMsg, controlDecoration, dropManager, varControl and disposableParts.
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.commons.SharedImages;
import com.calvetro.commons.model.DropManager;
import com.calvetro.users.InvalidLoginInfoException;
import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.VariableCustomAction;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.variables.JobVariable;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.InjectionException;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class FileVariableComposite extends VariableComposite {
	/**
	 * Prefix for the right-hand decoration's description, giving for example "Field Type : File".
	 */
	private static final String CONS_FIELD_TYPE_PREFIX = "Field Type : ";
	/**
	 * Set to true each time the Modify listener below reloads the text field from the variable.
	 */
	boolean loopBack = false;

	protected FileVariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable variable,
			int style) {
		super(parent, parentJobComposite, variable, style);
	}

	@Override
	protected void createContolsPart() {
		// The superclass controls are created first. If the variable is hidden, the method returns
		// before adding anything else, including the short help label.
		super.createContolsPart();

		if (!var.getDescGUIVisible()) {
			return;
		}

		VariableDescriptor.VariableType varType = var.getDescVarType();

		if ((varType != VariableDescriptor.VariableType.Checked)
				&& (varType != VariableDescriptor.VariableType.FileList)) {
			// The name link takes one grid column, with a 400 pixel width hint and a 50 pixel
			// minimum width.
			int varDesclabelHSpan = 1;
			varDesclabel = new Link(this, SWT.WRAP | style);
			GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, varDesclabelHSpan, 1);
			layoutData.minimumWidth = 50;
			layoutData.widthHint = 400;
			varDesclabel.setLayoutData(layoutData);
			// When the parent supports help, the name gets a " : !" suffix and a double-click
			// tooltip. Otherwise the help message, if present, becomes the tooltip.
			if (parentJobComposite.supportShowHelp()) {
				varDesclabel.setText(var.getDescFriendlyName() + " : !");
				varDesclabel.setToolTipText("Double Click! to Show more help.");
			} else {
				varDesclabel.setText(var.getDescFriendlyName());
				if (var.getDescHelpMsg() != null) {
					varDesclabel.setToolTipText(var.getDescHelpMsg());
				}
			}
			// A bold copy of the link's first FontData is made. The new Font is an OS resource, so
			// the Dispose listener frees it together with the link.
			FontData fontdata = varDesclabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			Font font = new Font(getDisplay(), fontdata);
			varDesclabel.setFont(font);
			varDesclabel.addListener(SWT.Dispose, event -> font.dispose());
		}

		if ((varType != VariableDescriptor.VariableType.Checked)
				&& (varType != VariableDescriptor.VariableType.FileList)) {
			// This link spans two columns and two rows. It is added to disposableParts so that the
			// superclass can dispose of it.
			Link varErrorslabel = new Link(this, SWT.WRAP | style);
			GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 2);
			layoutData.widthHint = 300;
			layoutData.horizontalIndent = 10;
			varErrorslabel.setLayoutData(layoutData);
			disposableParts.add(varErrorslabel);

			String helpMsg = var.getDescHelpMsg();
			if (helpMsg == null) {
				helpMsg = "";
			}

			// Builds a prefix for the help text. For example, parameter "-i" with alternative
			// "input" gives "(-i/input) ". If the parameter is empty, no prefix is added, even
			// when an alternative exists.
			String cmdParamater = var.getDescCommandParamater().trim();
			if (!cmdParamater.isEmpty()) {
				cmdParamater = "(" + cmdParamater;
				// if varAlt
				String alt = var.getDescCommandParamaterAlt().trim();
				if (!alt.isEmpty()) {
					cmdParamater += "/" + alt;
				}
				cmdParamater += ") ";
			}
			helpMsg = cmdParamater + helpMsg;

			// The text is only stored in the field here, and the link is kept as varHelplabel;
			// nothing sets the link's text in this method.
			this.helpMsg = helpMsg;
			varHelplabel = varErrorslabel;
		}

		if ((varType == VariableDescriptor.VariableType.File) || (varType == VariableDescriptor.VariableType.Folder)) {

			Composite topComposite = this;
			// With custom actions, an inner two-column composite holds the text field and the
			// arrow button side by side. Without them, the text sits directly in this composite.
			if (var.hasCustomGUIActions()) {
				Composite innerComposite = new Composite(this, SWT.NONE);
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				layoutData.horizontalIndent = 25;
				layoutData.widthHint = 500;
				innerComposite.setLayoutData(layoutData);
				innerComposite.setLayout(new GridLayout(2, false));
				topComposite = innerComposite;
			}

			Text varValueText = new Text(topComposite, SWT.BORDER | SWT.SINGLE);

			if (var.hasCustomGUIActions()) {
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				layoutData.horizontalIndent = 25;
				layoutData.widthHint = 500;
				varValueText.setLayoutData(layoutData);

				final Button actionsBtn = new Button(topComposite, SWT.ARROW | SWT.DOWN);
				Menu menu = new Menu(topComposite);

				// Each custom action gets one push item in the drop-down menu.
				for (final VariableCustomAction customAction : var.getCustomActions()) {

					MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
					menuItem.setText(customAction.getTitle());
					menuItem.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent event) {
							// The callback's @Execute method is invoked in a child context that
							// holds this JobVariable and inherits the rest from the composite's
							// Eclipse context. If injection fails, the action's own execute(var)
							// is called instead.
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
				// A click on the arrow button opens the menu that is attached to it.
				actionsBtn.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						actionsBtn.getMenu().setVisible(true);
					}
				});
				actionsBtn.setImage(SharedImages.CODE);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
				layoutData.horizontalIndent = 10;
				actionsBtn.setLayoutData(layoutData);
			} else {
				GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
				layoutData.horizontalIndent = 25;
				layoutData.widthHint = 500;
				varValueText.setLayoutData(layoutData);
			}

			varValueText.setToolTipText(var.getDescHelpMsg());

			// The left decoration starts hidden with an empty description, for later use through
			// the inherited controlDecoration field.
			controlDecoration = new ControlDecoration(varValueText, SWT.LEFT | SWT.CENTER);
			controlDecoration.setDescriptionText("");
			controlDecoration.hide();

			// The right decoration shows the File or Folder icon, and only while the field has
			// focus.
			ControlDecoration fieldTypeDecoration = new ControlDecoration(varValueText, SWT.RIGHT | SWT.CENTER);
			if (varType == VariableDescriptor.VariableType.File) {
				fieldTypeDecoration.setImage(SharedImages.FILE);
				fieldTypeDecoration.setDescriptionText(CONS_FIELD_TYPE_PREFIX + "File");
			}
			if (varType == VariableDescriptor.VariableType.Folder) {
				fieldTypeDecoration.setImage(SharedImages.FOLDER);
				fieldTypeDecoration.setDescriptionText(CONS_FIELD_TYPE_PREFIX + "Folder");
			}

			fieldTypeDecoration.setShowOnlyOnFocus(true);

			KeyListener clearSet = new KeyListener() {
				@Override
				public void keyReleased(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					// if esc, backspace or delete
					if (((e.keyCode == SWT.ESC) || (e.keyCode == SWT.BS) || (e.keyCode == SWT.DEL))
							&& (e.getSource() instanceof Text)) {

						// Esc, Backspace and Delete clear the variable's value, and with it the
						// field.
						var.setValue("");
					}
				}
			};
			varValueText.addKeyListener(clearSet);

			// A null value leaves the field empty.
			String value = var.getValue();
			if (value != null) {
				varValueText.setText(var.getValue());
			}
			// Typed text reaches the variable only when the field loses focus.
			varValueText.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					var.setValue(varValueText.getText());
				}

				@Override
				public void focusGained(FocusEvent e) {

				}
			});

			// -1 means no drop target. File maps to 3 and Folder to 4, which are passed to
			// DropManager.create as its type argument.
			int dropManagerType = -1;
			switch (varType) {
			case File:
				dropManagerType = 3;
				break;

			case Folder:
				dropManagerType = 4;
				break;
			}

			if (dropManagerType != -1) {

				// If any login-info lookup throws InvalidLoginInfoException, the stack trace is
				// printed and dropManager is not assigned for this field.
				try {
					String userName = parentJobComposite.getUserManager().getUserLoginInfo().getUserName();
					String serverURL = parentJobComposite.getUserManager().getUserLoginInfo().getHostInfo()
							.getServerURL();
					String password = parentJobComposite.getUserManager().getUserLoginInfo().getPassword();
					String ftpPort = parentJobComposite.getUserManager().getUserLoginInfo().getHostInfo().getFtpPort()
							+ "";
					dropManager = DropManager.create(varValueText, DND.DROP_MOVE, dropManagerType);
				} catch (InvalidLoginInfoException e) {
					e.printStackTrace();
				}
			}

			// A Modify event on this composite, not on the text field, reloads the field from the
			// variable's current value.
			addListener(SWT.Modify, new Listener() {
				@Override
				public void handleEvent(Event event) {
					loopBack = true;
					varValueText.setText(var.getValue());
				}
			});

			// The text field is published as the superclass's value control.
			varControl = varValueText;

		}

		// The default text names a folder unless the type is File. A non-empty short help from the
		// descriptor replaces it. Types other than File and Folder also get this label.
		String shortMsg = "Drag a folder from the FTP Browser";
		if (varType == VariableDescriptor.VariableType.File) {
			shortMsg = "Drag a file from the FTP Browser";
		}

		if ((var.getDescShortHelpMsg() != null) && !var.getDescShortHelpMsg().isEmpty()) {
			shortMsg = var.getDescShortHelpMsg();
		}

		// The label spans three columns with a 26 pixel indent.
		Label shortHelpLabel = new Label(this, SWT.NONE);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
		layoutData.horizontalIndent = 26;
		shortHelpLabel.setLayoutData(layoutData);
		shortHelpLabel.setText(shortMsg);

		if ((varType == VariableDescriptor.VariableType.File) && var.getHasSampleResources()) {

			Link link = new Link(this, SWT.NONE);
			link.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
			// The singular wording is used when there is exactly one sample. Each sample becomes
			// an anchor followed by ", ", and the final two characters are cut off afterwards.
			String linkText = "Examples of accepted Input format : ";
			if (var.getSampleResources().size() == 1) {
				linkText = "Example of accepted Input format : ";
			}
			for (String sample : var.getSampleResources()) {
				String sampleDisplayName = var.getSampleResourcesName(sample);
				linkText += "<a href=\"" + sample + "\">" + sampleDisplayName + "</a>, ";
			}

			link.setText(linkText.substring(0, linkText.length() - 2));
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// e.text is the clicked href, and only the part after the last '/' is kept.
					// For example, "samples/in.csv" gives "in.csv", and a value without '/' is
					// kept whole, since lastIndexOf returns -1.
					String filename = e.text.substring(e.text.lastIndexOf('/') + 1);
					exportResources(var.getJob().getJobDescID(), filename);
				}
			});
		}
	}
}
