/*
 * Builds one grid row of widgets for a single job variable: a label with its command parameter, a
 * bold description label, a type label and an input control picked by the variable's type. The
 * constructor binds the row to the variable and registers it with the parent job composite. Edits
 * in the widgets go back to the variable through setValue. When notified as an Observer, update
 * refreshes the validation decoration and sends CUSTOM_EVENT to the input control, whose listener
 * reloads the widget from the variable's current value. Disposing the parent detaches the row from
 * both the variable and the job composite.
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.commons.SharedImages;
import com.calvetro.commons.model.DropManager;
import com.calvetro.users.InvalidLoginInfoException;
import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.JobVariable;
import com.calvetro.workflow.variables.ListJobVariable;
import com.calvetro.workflow.variables.MultiListJobVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class CMDOptionControls implements Observer, com.calvetro.workflow.VariableControl {

	/**
	 * SWT event type that update sends to varControl; each input control built here listens for it
	 * and reloads its state from the variable.
	 */
	public static int CUSTOM_EVENT = 100;

	protected static final String VAR_HELP_SYM = "!";

	protected static final String HL_HELP_SYM = "!";
	/**
	 * Shown as the description label's tooltip; the same symbol is appended to the label text.
	 */
	protected static final String HL_HELP_TOOLTIP = "Double Click"+ HL_HELP_SYM +" to Show more help.";

	protected Composite parent;

	protected IWorkflowJobComposite parentJobComposite;
	protected JobVariable variable;
	protected int style;

	protected org.eclipse.swt.widgets.Label varDesclabel;
	protected org.eclipse.swt.widgets.Label varHelplabel;
	protected org.eclipse.swt.widgets.Label varErrorslabel;
	
	protected ControlDecoration controlDecoration;
	
	protected Label cmdOptoin;

	protected Control varControl;

	protected String helpMsg = "";

	/**
	 * Shared by every instance and created from the display of the first parent seen, so later
	 * rows reuse the same hand cursor.
	 */
	protected static Cursor cursor = null;
	
	/**
	 * renderControlPart must run before the mouse listener below is added, because it is what
	 * creates varDesclabel.
	 */
	public CMDOptionControls(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable variable, int style) {
		this.parent = parent;
		if(cursor == null){
			cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		}
		this.parentJobComposite = parentJobComposite;
		this.variable = variable;
		this.variable.setBinding(this);
		parentJobComposite.addVarComposite(this);
		this.style = style;
		renderControlPart();
		
		// Lets the anonymous listeners reach this instance.
		final CMDOptionControls thisC = this; 
		
		// double click on the description label shows the variable help
		if(this.varDesclabel !=null){
			this.varDesclabel.addMouseListener(new MouseListener() {
				
				@Override
				public void mouseUp(MouseEvent e) {
				}
				
				@Override
				public void mouseDown(MouseEvent e) {
				}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					parentJobComposite.requestShowHelp(thisC.variable);
				}
			});
		}
		
		
		// Cleanup is tied to the parent, so the row stays registered with the variable and the job
		// composite for as long as the parent composite exists.
		parent.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				thisC.variable.deleteObserver(thisC);
				thisC.parentJobComposite.removeVarComposite(thisC);
			}
		});
	}

	/**
	 * Widgets are created in the order they should appear, because SWT fills grid cells in child
	 * creation order: command label, description, type, then the value control.
	 */
	private void renderControlPart() {

		// command option label -------------------------------
		this.cmdOptoin = new Label(parent, SWT.NONE);
		this.cmdOptoin.setText(variable.getDescCommandParamater());
		GridData layoutData = new GridData(SWT.FILL, SWT.TOP, false, false);
		GC gc = new GC(cmdOptoin);
		FontMetrics fontMetrics = gc.getFontMetrics();
		// The width comes from the longest command parameter length reported by the job composite,
		// plus two characters, so every row gets the same width. For example, a length of 10 with
		// an average char width of 7 gives 7 * 12 = 84 px.
		layoutData.widthHint = fontMetrics.getAverageCharWidth() * (parentJobComposite.varsCommandParamaterMaxStrLen() + 2);
		// The GC holds a native resource and is only needed to read the metrics.
		gc.dispose();
		cmdOptoin.setLayoutData(layoutData);
		
		// Press and release details are printed to standard output; a double click does nothing
		// here.
		cmdOptoin.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				System.out.println("mouseUp " + e.count + "\t" + e.button + "\t"+ e.time);
				
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				System.out.println("mouseDown  " + e.count + "\t" + e.button +  "\t" + e.time);
				System.out.println("-\n\n");
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}
		});
		
		// description label -------------------------------
		this.varDesclabel = new Label(parent, SWT.WRAP);
		this.varDesclabel.setText(variable.getDescFriendlyName() + " "+ HL_HELP_SYM);
		layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
		layoutData.horizontalIndent = 25;
		this.varDesclabel.setToolTipText(HL_HELP_TOOLTIP);
		// Takes the first FontData of the label's current font and turns it into a bold copy.
		FontData fontdata = varDesclabel.getFont().getFontData()[0];
		fontdata.setStyle(SWT.BOLD);

		// This font belongs to the row and is disposed together with the description label.
		final Font font = new Font(parent.getDisplay(), fontdata);
		varDesclabel.setFont(font);
		varDesclabel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		this.varDesclabel.setLayoutData(layoutData);
		this.varDesclabel.setCursor(cursor);
		// type -------------------------------
		Label varType = new Label(parent, SWT.NONE);
		// Stays "--" for any type that setTypeLabel does not match.
		varType.setText("--");

		setTypeLabel(varType);
		layoutData = new GridData(SWT.FILL, SWT.TOP, false, false);
		layoutData.minimumWidth = 50;
		layoutData.widthHint = 70;
		varType.setLayoutData(layoutData);
		// -------------------------------------------------------------
		renderControlValue();
		
		// The control is disabled after it is built, so its listeners stay attached but the user
		// cannot change the value.
		if(variable.isReadOnly()){
			varControl.setEnabled(false);
		}
	}

	/**
	 * Each test compares against different enum constants, so at most one branch sets the text.
	 * Int, Range and Double all show NUMBER, and File and Files both show FILE.
	 */
	void setTypeLabel(Label varType) {

		if (variable.getDescVarType() == VariableType.Checked) {
			varType.setText("YES/NO");
		}
		if ((variable.getDescVarType() == VariableType.Int) || (variable.getDescVarType() == VariableType.Range)) {
			varType.setText("NUMBER");
		}
		if (variable.getDescVarType() == VariableType.File) {
			varType.setText("FILE");
		}
		if (variable.getDescVarType() == VariableType.Files) {
			varType.setText("FILE");
		}
		if (variable.getDescVarType() == VariableType.Double) {
			varType.setText("NUMBER");
		}
		if ((variable.getDescVarType() == VariableType.SelectionList) || (variable.getDescVarType() == VariableType.MultiSelectionList)) {
			varType.setText("SELECT");
		}
		if (variable.getDescVarType() == VariableType.Folder) {
			varType.setText("FOLDER");
		}
		if (variable.getDescVarType() == VariableType.String) {
			varType.setText("TEXT");
		}
	}

	/**
	 * By default the control spans two columns at 200 px. File, Folder, Int, Double, Range and
	 * String all fall through to the text control.
	 */
	private void renderControlValue() {
		// var controll -------------------------------
		GridData layoutData = new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1);
		layoutData.widthHint = 200;
		
		layoutData.horizontalIndent = 25;
		
		if (variable.getDescVarType() == VariableType.Checked) {
			this.varControl = this.createCheckControl();
			// The check box takes a single column, so the label created below fills the second
			// one.
			layoutData.horizontalSpan = 1;
			layoutData.widthHint = 20;
			layoutData.heightHint = 25;
			
			// fills the second column left free by the single-span check box
			Label emptyOne = new Label(parent, SWT.NONE);
			GridData emptyOneLayoutData = new GridData(SWT.FILL, SWT.CENTER, false, false);
			emptyOneLayoutData.widthHint = 130;
			emptyOne.setLayoutData(emptyOneLayoutData);
			
		} else if (variable.getDescVarType() == VariableType.SelectionList) {
			this.varControl = this.createSelectListControl();

		} else if (variable.getDescVarType() == VariableType.MultiSelectionList) {

			this.varControl = this.createMultiListControl();
			// Taller so that several check list rows are visible at once.
			layoutData.heightHint = 75;
		} else if (variable.getDescVarType() == VariableType.Files) {

			this.varControl = this.createFilesListControl();
			
		} else {
			this.varControl = this.createTextControl();
		}

		// The decoration stays hidden until setValidation finds an error or a warning.
		this.controlDecoration = new ControlDecoration(this.varControl, SWT.LEFT | SWT.CENTER);
		this.controlDecoration.setDescriptionText("");
		this.controlDecoration.hide();
		
		this.varControl.setToolTipText(variable.getDescHelpMsg());
		this.varControl.setLayoutData(layoutData);
	}

	/**
	 * update later sends CUSTOM_EVENT to the list returned from here, just as it does for the
	 * other controls.
	 */
	private Control createFilesListControl() {
		org.eclipse.swt.widgets.List varValueList = FilesVariableComposite.createBasicControl(parentJobComposite, parent, variable, CUSTOM_EVENT) ;
		return varValueList;
	}



	/**
	 * A value is treated as checked when it equals "true", ignoring case. A null or empty value
	 * leaves the box as it is, both when it is created and when it is refreshed.
	 */
	protected Control createCheckControl() {

		final Button checkBtn = new Button(parent, SWT.CHECK);

		String varValue = variable.getValue();

		if ((varValue != null) && !varValue.isEmpty()) {
			checkBtn.setSelection(varValue.equalsIgnoreCase("true"));
		}

		checkBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				variable.setValue(checkBtn.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		checkBtn.addListener(CUSTOM_EVENT, new Listener() {

			@Override
			public void handleEvent(Event event) {
				String varValue = variable.getValue();
				if ((varValue != null) && !varValue.isEmpty()) {
					checkBtn.setSelection(varValue.equalsIgnoreCase("true"));
				}
			}
		});
		
		return checkBtn;
	}

	/**
	 * The variable is written only when focus is lost, not on each keystroke. A CUSTOM_EVENT
	 * overwrites the text with the variable's value.
	 */
	protected Control createTextControl() {

		final Text conVarValue = new Text(parent, SWT.BORDER | SWT.SINGLE);
		// variable.getValue() must not be null here, because SWT Text rejects a null string.
		conVarValue.setText(variable.getValue());

		conVarValue.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				variable.setValue(conVarValue.getText());
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		conVarValue.addListener(CUSTOM_EVENT, new Listener() {

			@Override
			public void handleEvent(Event event) {
				conVarValue.setText(variable.getValue());
			}
		});
		
		
		if (variable.getDescVarType() == VariableType.File || variable.getDescVarType() == VariableType.Folder) {
			
			// file and folder paths are not typed in; these keys clear the value
			final KeyListener clearSet = new KeyListener() {
				
				@Override
				public void keyReleased(KeyEvent e) {	
				}
				
				@Override
				public void keyPressed(KeyEvent e) {
					// The field is not editable, so Escape, Backspace and Delete are the only way
					// to empty a File or Folder value from the keyboard.
					if(e.keyCode == SWT.ESC || e.keyCode == SWT.BS || e.keyCode == SWT.DEL ){
						if(e.getSource() instanceof Text){
							variable.setValue("");
						}
					}
				}
			}; 
			
			conVarValue.addKeyListener(clearSet);
			
			conVarValue.setEditable(false);
			
			// The enclosing if only admits File and Folder, so one of these two cases always sets
			// a value and drop support is always attempted.
			int dropManagerType = -1;
			switch (variable.getDescVarType()) {
			case File:
				dropManagerType = 3;
				break;
			case Folder:
				dropManagerType = 4;
				break;
			case Files:
				break;
			case SelectionList:
				break;
			case Checked:
				break;
			case Double:
				break;
			case Int:
				break;
			case MultiSelectionList:
				break;
			case Range:
				break;
			case String:
				break;
			default:
				break;
			}
			if (dropManagerType != -1) {
				try {
					// If the user manager throws InvalidLoginInfoException while reading the login
					// info, DropManager.create is skipped. The stack trace is printed and the text
					// control is still returned.
					String userName = parentJobComposite.getUserManager().getUserLoginInfo().getUserName();
					String serverUrl = parentJobComposite.getUserManager().getUserLoginInfo().getHostInfo().getServerURL();
					String password = parentJobComposite.getUserManager().getUserLoginInfo().getPassword();
					String ftpPort = parentJobComposite.getUserManager().getUserLoginInfo().getHostInfo().getFtpPort() + "";

					DropManager.create(conVarValue, DND.DROP_MOVE, dropManagerType);
				} catch (InvalidLoginInfoException e1) {
					e1.printStackTrace();
				}
			}
		}
		return conVarValue;
	}

	/**
	 * An error takes precedence over a warning. The null check covers calls made before
	 * renderControlValue has created the decoration.
	 */
	protected void setValidation() {
		
		if(controlDecoration == null){
			return;
		}
		
		if (!variable.isValid()) {
			controlDecoration.setImage(SharedImages.ERROR);
			controlDecoration.show();
			controlDecoration.setDescriptionText(variable.getErrorMsg());
		}

		else if (variable.hasWarning()) {

			controlDecoration.setImage(SharedImages.WARNNING_YELLOW);
			controlDecoration.show();
			controlDecoration.setDescriptionText(variable.getWarning());
		}

		else {
			controlDecoration.hide();
			controlDecoration.setDescriptionText("");
		}
	}

	protected Control createSelectListControl() {

		// Read-only, so the user can only pick one of the listed values.
		final Combo comboVar = new Combo(parent, SWT.FLAT | SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		// The variable must be a ListJobVariable, or this cast throws ClassCastException.
		final ListJobVariable variable = (ListJobVariable)this.variable;
		
		Collection<String> pValues = null;
		int pValueOffset = 0;
		// optional variables get an extra empty entry at the top
		if(!variable.getDescIsRequired()){
			pValues = new ArrayList<String>();
			pValues.add("");
			pValues.addAll(variable.getDescpValues());
			pValueOffset = 1;
		} else {
			pValues = variable.getDescpValues();
		}
		final int pValueOffsetFinal = pValueOffset; 

		comboVar.setItems(pValues.toArray(new String[pValues.size()]));
		comboVar.select(variable.getDescpValueIndex(variable.getValue()) + pValueOffsetFinal);

		comboVar.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println("List select Event");
				// Stores the item text, so picking the empty entry sets the value to "".
				variable.setValue(comboVar.getText());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		comboVar.addListener(CUSTOM_EVENT, new Listener() {

			@Override
			public void handleEvent(Event event) {
				comboVar.select(variable.getDescpValueIndex(variable.getValue()) + pValueOffsetFinal);
			}
		});
		
		return comboVar;
	}

	protected Control createMultiListControl() {
		
		// Checked items make up the value: the viewer's checked elements are written as the value,
		// and the value is read back one item per line.
		final CheckboxTableViewer listComboVar = CheckboxTableViewer.newCheckList(this.parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		
		final MultiListJobVariable var = (MultiListJobVariable)variable;
		
		Collection<String> pValues = var.getDescpValues();

		// Elements are the plain option strings, so setChecked below matches them by string
		// equality.
		listComboVar.add(pValues.toArray(new String[var.getDescpValues().size()]));
		listComboVar.getTable().setToolTipText(var.getDescHelpMsg());

		listComboVar.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Every check or selection change writes the full set of currently checked
				// elements.
				Object[] checkedItems = listComboVar.getCheckedElements();
				var.setValue(checkedItems);
			}
		});
		
		// check the items stored in the value, one per line
		String items[] = var.getValue().split("\n");
		// Clearing first unchecks items that are no longer in the value. Lines that match no
		// element, such as the single "" produced by an empty value, are ignored by setChecked.
		listComboVar.setAllChecked(false);
		for(String item: items){
			listComboVar.setChecked(item, true);
		}
		// Registered on the Table because the table is what this method returns as varControl, and
		// update notifies varControl.
		listComboVar.getTable().addListener(CUSTOM_EVENT, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				String items[] = var.getValue().split("\n");
				listComboVar.setAllChecked(false);
				for(String item: items){
					listComboVar.setChecked(item, true);
				}
			}
		});

		Menu menu = new Menu(listComboVar.getTable());
		listComboVar.getTable().setMenu(menu);
		MenuItem mntmSelectAll = new MenuItem(menu, SWT.NONE);
		mntmSelectAll.setText("Select All");
		mntmSelectAll.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Everything is checked first, so the value written is the whole option list.
				listComboVar.setAllChecked(true);
				Object[] checkedItems = listComboVar.getCheckedElements();
				var.setValue(checkedItems);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		MenuItem mntmDeSelectAll = new MenuItem(menu, SWT.NONE);
		mntmDeSelectAll.setText("Deselect All");
		mntmDeSelectAll.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				listComboVar.setAllChecked(false);
				// Deselect All writes an empty string directly instead of an empty array.
				var.setValue("");
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		var.getDescHelpAvlOptions();

		// Returning the table makes the decoration, tooltip, layout data and CUSTOM_EVENT apply to
		// the table widget.
		return listComboVar.getTable();
	}

	@Override
	public void update(Observable o, Object arg) {
		this.setValidation();
		
		Event e = new Event();
		e.detail = (Integer) arg; 
		this.varControl.notifyListeners(CUSTOM_EVENT, e);
	}

	/**
	 * Required by VariableControl; it does nothing in this class.
	 */
	@Override
	public
	void toggleHelpMsg() {
		
	}

}
