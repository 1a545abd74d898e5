/*
 * Builds the editing controls for a job variable of type Strings, but only when the variable is
 * marked GUI visible. It shows a bold description link, a help link that asks the parent job
 * composite to show help on double click, and a ListTableControl table. The table's toolbar can
 * carry a custom-actions menu. Two listeners keep the variable and the table in step: a Modify
 * event on this composite pushes the variable's value into the table, and a Modify event from the
 * table writes the table's value back into the variable. The static createBasicControl builds a
 * plain SWT List editor of the variable's lines, with a context menu.
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.commons.SharedImages;
import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.ui.compsite.ListTableControl;
import com.calvetro.workflow.variables.JobVariable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Objects;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Use to create Literal List Variable Control
 * 
 */
public class LiteralListVariableComposite extends VariableComposite {

	/**
	 * Table-backed editor created in createContolsPart. It stays null when the variable is not GUI
	 * visible, and then varControl is never set, so setFocus falls back on the superclass.
	 */
	ListTableControl listTableControl;

	protected LiteralListVariableComposite(Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var,
			int compositeStyle) {
		super(parent, parentJobComposite, var, compositeStyle);
	}

	boolean varUpdateLoopBack = false;
	/**
	 * True only while the initial value is being pushed into the table during createContolsPart.
	 */
	boolean controlUpdateLoopBack = false;

	@Override
	protected void createContolsPart() {
		// The assert restricts this composite to Strings variables, so any other type fails here
		// before any widget is created.
		VariableType varType = var.getDescVarType();
		Assert.isTrue(varType == VariableType.Strings);

		// When the variable is hidden, nothing is built and listTableControl, controlDecoration
		// and varControl all stay unset.
		if (var.getDescGUIVisible()) {
			// The description label spans two grid columns, while the help link below spans one
			// column and two rows.
			int varDesclabelHSpan = 2;
			varDesclabel = new Link(this, SWT.WRAP | style);

			GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false, varDesclabelHSpan, 1);
			layoutData.minimumWidth = 50;
			layoutData.minimumWidth = 50;
			layoutData.widthHint = 400;
			varDesclabel.setLayoutData(layoutData);

			// With help support, the " : !" suffix and the fixed tooltip advertise the
			// double-click help. Without it, the variable's own help message becomes the tooltip,
			// and only when that message is non-null.
			if (parentJobComposite.supportShowHelp()) {
				varDesclabel.setText(var.getDescFriendlyName() + " : !");
				varDesclabel.setToolTipText("Double Click! to Show more help.");
			} else {
				varDesclabel.setText(var.getDescFriendlyName());
				if (var.getDescHelpMsg() != null) {
					varDesclabel.setToolTipText(var.getDescHelpMsg());
				}
			}

			// The bold font is derived from the first FontData of the label's current font. A new
			// Font holds an OS resource, so the dispose listener frees it together with the label.
			FontData fontdata = varDesclabel.getFont().getFontData()[0];
			fontdata.setStyle(SWT.BOLD);
			final Font font = new Font(getDisplay(), fontdata);
			varDesclabel.setFont(font);
			varDesclabel.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					font.dispose();
				}
			});

			Link varErrorslabel = new Link(this, SWT.WRAP | style);
			layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 2);
			layoutData.widthHint = 300;
			layoutData.horizontalIndent = 10;
			varErrorslabel.setLayoutData(layoutData);
			((ArrayList) disposableParts).add(varErrorslabel);

			String helpMsg = var.getDescHelpMsg();
			if (helpMsg == null) {
				helpMsg = "";
			}
			// Builds a prefix from the trimmed command parameter and its alternative. For example,
			// " -o " and "--out" give "(-o/--out) ". An empty parameter gives an empty prefix, and
			// the alternative is then ignored.
			String cmdParamater = var.getDescCommandParamater().trim();
			if (!cmdParamater.isEmpty()) {
				cmdParamater = "(" + cmdParamater;
				String alt = var.getDescCommandParamaterAlt().trim();
				if (!alt.isEmpty()) {
					cmdParamater = cmdParamater + "/" + alt;
				}
				cmdParamater = cmdParamater + ") ";
			}

			// This is a display-owned system cursor, so no dispose listener is attached for it,
			// unlike the cursor created in LiteralVariableComposite.
			varErrorslabel.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			varErrorslabel.addMouseListener(new MouseListener() {

				@Override
				public void mouseUp(MouseEvent e) {
				}

				@Override
				public void mouseDown(MouseEvent e) {
				}

				@Override
				public void mouseDoubleClick(MouseEvent e) {
					LiteralListVariableComposite.this.parentJobComposite.requestShowHelp(var);
				}
			});

			varHelplabel = varErrorslabel;
			// The stored help text is the prefix followed by the help message, e.g. "(-o/--out)
			// Output file". A missing message becomes "" above, so this is never "null".
			this.helpMsg = cmdParamater + helpMsg;

			layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
			layoutData.widthHint = 500;
			if (varType == VariableType.Strings) {
				layoutData.horizontalIndent = 50;
				layoutData.heightHint = 150;
				layoutData.horizontalSpan = 1;
				layoutData.minimumWidth = 500;
			}

			layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			layoutData.horizontalIndent = 25;
			layoutData.minimumWidth = 500;
			layoutData.heightHint = 150;

			// The anonymous subclass adds a push item to the table's toolbar only when the
			// variable has custom GUI actions. The item's menu is built once, here, and selecting
			// the item drops that menu just below it.
			listTableControl = new ListTableControl() {

				@Override
				protected void beforeCreatingToolbar(ToolBar toolBar) {
					if (var.hasCustomGUIActions()) {
						ToolItem item = new ToolItem(toolBar, SWT.PUSH);
						item.setToolTipText("Custom Actions");
						item.setImage(SharedImages.VIEW_MENU);
						final Menu menu = getCustomActionMenu(item.getParent().getShell());
						item.addSelectionListener(new SelectionListener() {
							@Override
							public void widgetSelected(SelectionEvent event) {
								ToolItem item = (ToolItem) event.widget;
								Rectangle rect = item.getBounds();
								// Converts the item's top-left corner from toolbar to display
								// coordinates, then adds the item's height. For example, an item
								// at (40,0) with height 22, in a toolbar whose origin is at
								// display (300,200), opens the menu at (340,222).
								Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
								menu.setLocation(pt.x, pt.y + rect.height);
								menu.setVisible(true);
							}

							@Override
							public void widgetDefaultSelected(SelectionEvent e) {
							}
						});
					}
				}
			};
			listTableControl.createTableControl(this);
			// The table's own decoration becomes this composite's controlDecoration, starting with
			// empty text and hidden.
			controlDecoration = listTableControl.getControlDecoration();
			controlDecoration.setDescriptionText("");
			controlDecoration.hide();
			listTableControl.getControl().setToolTipText(var.getDescHelpMsg());

			String value = var.getValue();
			// A null value leaves the table empty.
			if (value != null) {
				// avoid a loop back while setting the initial value
				controlUpdateLoopBack = true;
				listTableControl.setListValue(value);
				controlUpdateLoopBack = false;
			}

			// A Modify event on the composite pulls the variable's value into the table. The
			// equality check skips setListValue when the table already shows that value, e.g. when
			// the change came from the table's own Modify listener below.
			addListener(SWT.Modify, new Listener() {
				@Override
				public void handleEvent(Event event) {
					String value = var.getValue();
					if (!Objects.equals(value, listTableControl.getListValue())) {
						listTableControl.setListValue(value);
					}
				}
			});

			// varControl is the widget setFocus targets and the source of the table's Modify
			// events.
			varControl = listTableControl.getControl();

			// Every Modify from the table control writes the whole list value into the variable.
			// Together with the listener above, this makes the two-way sync.
			varControl.addListener(SWT.Modify, new Listener() {
				@Override
				public void handleEvent(Event event) {

					var.setValue(listTableControl.getListValue());
				}
			});

			listTableControl.addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
				}
			});

		}
	}

	/**
	 * Builds a button column for the given table: an optional 40x26 custom-actions button, 40x26
	 * arrow buttons for moving up and down, and 120-wide text buttons in between.
	 */
	void createBtns(final Composite parent, final Table varValueList) {

		if (var.hasCustomGUIActions()) {
			Button customActionBtn = addCustomActionMenuBtn(parent);
			GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true, 1, 1);
			layoutData.widthHint = 40;
			layoutData.heightHint = 26;
			customActionBtn.setLayoutData(layoutData);
			customActionBtn.setToolTipText("Actions Menu");
		}

		Button moveUp = new Button(parent, SWT.PUSH);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true, 1, 1);
		layoutData.widthHint = 40;
		layoutData.heightHint = 26;
		moveUp.setImage(SharedImages.ARROWUP);
		moveUp.setLayoutData(layoutData);
		moveUp.setToolTipText("Move selected Items Up");
		moveUp.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button buttonSelectAll = new Button(parent, SWT.PUSH);
		buttonSelectAll.setText("Select all");
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
		layoutData.widthHint = 120;
		buttonSelectAll.setLayoutData(layoutData);
		buttonSelectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selects every row of the table passed in.
				varValueList.selectAll();
			}
		});

		Button buttonSelectNone = new Button(parent, SWT.PUSH);
		buttonSelectNone.setText("Select None");
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
		layoutData.widthHint = 120;
		buttonSelectNone.setLayoutData(layoutData);
		buttonSelectNone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the selection of the table passed in.
				varValueList.deselectAll();
			}
		});

		Button buttonDeleteQuery = new Button(parent, SWT.PUSH);
		buttonDeleteQuery.setText("Delete Selected");
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
		layoutData.widthHint = 120;
		buttonDeleteQuery.setLayoutData(layoutData);
		buttonDeleteQuery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		Button moveDown = new Button(parent, SWT.PUSH);
		// BOTTOM alignment pins move-down to the foot of its cell, while move-up sits at the top
		// of its own cell.
		layoutData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, true, 1, 1);
		layoutData.widthHint = 40;
		layoutData.heightHint = 26;
		moveDown.setImage(SharedImages.ARROWDOWN);
		moveDown.setLayoutData(layoutData);
		moveDown.setToolTipText("Move selected Items Down");

		moveDown.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Creates a multi-select List whose items mirror the variable's value, one item per non-empty
	 * line. observerUpdateEvent is the event type that triggers a reload from the variable.
	 * orderBtn adds the move entries to the context menu, and sortBtn adds a Sort submenu.
	 */
	public static List createBasicControl( IWorkflowJobComposite parentJobComposite,Composite parent, final JobVariable variable,
			int observerUpdateEvent, boolean orderBtn, boolean sortBtn) {

		final List varValueList = new List(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		Listener updateEvenet = new Listener() {

			@Override
			public void handleEvent(Event event) {
				String value = variable.getValue();
				// A null value leaves the current items untouched. Otherwise the list is rebuilt,
				// and empty lines are dropped: "a\n\nb\n" gives the items "a" and "b".
				if (value != null) {
					varValueList.removeAll();
					String[] lines = variable.getValue().split("\n");
					for (String line : lines) {
						if (!line.isEmpty()) {
							varValueList.add(line);
						}
					}
				}
			}
		};

		// Calling the handler once with a null event fills the list from the current value before
		// any event arrives. This works because the handler never reads its event.
		updateEvenet.handleEvent(null);

		varValueList.addListener(observerUpdateEvent, updateEvenet);

		// On Modify, the value is rebuilt by appending "\n" after every item. Items "a" and "b"
		// give "a\nb\n", and an empty list gives "". Splitting that string again yields the same
		// items, because split drops the trailing empty string.
		varValueList.addListener(SWT.Modify, new Listener() {

			@Override
			public void handleEvent(Event event) {
				String val = "";
				for (String item : varValueList.getItems()) {
					val += item + "\n";
				}
				variable.setValue(val);
			}
		});

		// The context menu always has the two delete entries and the two selection entries. The
		// move group appears only with orderBtn, and a Sort cascade with two entries only with
		// sortBtn, each group preceded by a separator.
		Menu menu = new Menu(varValueList);
		varValueList.setMenu(menu);

		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("Delete Selected");

		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("Delete All");

		menuItem = new MenuItem(menu, SWT.SEPARATOR);

		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("Select All");
		menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("Select None");

		if (orderBtn) {

			menuItem = new MenuItem(menu, SWT.SEPARATOR);

			menuItem = new MenuItem(menu, SWT.NONE);
			menuItem.setText("Move Selected Up");
			menuItem.setImage(SharedImages.ARROWUP);

			menuItem = new MenuItem(menu, SWT.NONE);
			menuItem.setText("Move Selected Down");
			menuItem.setImage(SharedImages.ARROWDOWN);

		}

		if (sortBtn) {
			menuItem = new MenuItem(menu, SWT.SEPARATOR);

			menuItem = new MenuItem(menu, SWT.CASCADE);
			menuItem.setText("Sort");

			Menu subMenu = new Menu(menu);
			menuItem.setMenu(subMenu);

			menuItem = new MenuItem(subMenu, SWT.PUSH);
			menuItem.setText("Sort by Name");

			menuItem = new MenuItem(subMenu, SWT.PUSH);
			menuItem.setText("Sort by Name/number");
		}

		return varValueList;
	}

	/**
	 * Focus goes to the editor control when it exists and is not disposed. Otherwise, e.g. when
	 * the variable is hidden, the composite's default focus handling applies.
	 */
	@Override
	public boolean setFocus() {
		if (varControl != null && !varControl.isDisposed()) {
			return varControl.setFocus();
		} else {
			return super.setFocus();
		}
	}

	/**
	 * Selection listener for a drop-down tool item that owns a pop-up menu on the item's shell.
	 * add appends an entry whose selection copies its text into the tool item. Selecting the tool
	 * item opens the menu below it, using the same coordinate conversion as the custom-actions
	 * item.
	 */
	class DropdownSelectionListener extends SelectionAdapter {
		private ToolItem dropdown;
		private Menu menu;

		public DropdownSelectionListener(ToolItem dropdown) {
			this.dropdown = dropdown;
			menu = new Menu(dropdown.getParent().getShell());
		}

		public void add(String item) {
			MenuItem menuItem = new MenuItem(menu, SWT.NONE);
			menuItem.setText(item);
			menuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					MenuItem selected = (MenuItem) event.widget;
					dropdown.setText(selected.getText());
				}
			});
		}

		public void widgetSelected(SelectionEvent event) {
			ToolItem item = (ToolItem) event.widget;
			Rectangle rect = item.getBounds();
			Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
			menu.setLocation(pt.x, pt.y + rect.height);
			menu.setVisible(true);
		}
	}

}
