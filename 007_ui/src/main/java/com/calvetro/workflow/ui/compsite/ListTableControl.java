/*
 * Builds an SWT editable single-column string list with a vertical toolbar, keeping the ArrayList
 * `values` in step with the table rows and reporting each change as an indexed "values" property
 * change. createTableControl must run before any other method that touches the table, because it
 * creates the table, the TableEditor, the toolbar items and the decoration that the rest of the
 * class uses. Toolbar buttons carry an Integer event code in their data and share one selection
 * listener that dispatches on it, then recomputes button enablement. Edits happen in a Text
 * overlay placed by the TableEditor and are validated on Return or focus loss before being written
 * to both the row and the list. After each model change the table is sent SWT.Modify, which clears
 * the error decoration and is forwarded to the container.
 */
package com.calvetro.workflow.ui.compsite;

import com.calvetro.commons.SharedImages;
import com.calvetro.utils.StringUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ListTableControl {

	/**
	 * Property name for every indexed change event; listeners get the row index, the old value
	 * (null on add) and the new value (null on remove).
	 */
	static final String VALUES_PROPERTY = "values";
	
	/**
	 * Codes stored as toolbar item data; the shared selection listener switches on them, so each
	 * must be distinct and match a case there.
	 */
	public final static int TABLE_EVENT_addItem = 0;
	public final static int TABLE_EVENT_deleteSelection = 1;
	public final static int TABLE_EVENT_deleteALL = 2;
	public final static int TABLE_EVENT_clearSelection = 3;
	public final static int TABLE_EVENT_selectAll = 4;
	public final static int TABLE_EVENT_moveUp = 5;
	public final static int TABLE_EVENT_MoveDown = 6;

	/**
	 * The table has a single column, so index 0 is the only editable one.
	 */
	final int EDITABLECOLUMN = 0;
	/**
	 * Model list; entry i must match table row i, because updates, removals and moves address both
	 * by the same index.
	 */
	ArrayList<String> values = new ArrayList<String>();
	Table varValueList;

	private PropertyChangeSupport support;
	private SelectionListener selectionListener;
	private SelectionListener toolBoxSelectionUpdate;
	TableEditor editor;
	Composite controlContainer;
	/**
	 * When true, an edit is rejected if its text equals any other entry.
	 */
	private boolean unique = false;
	/**
	 * Set through the container's setEnabled; blocks paste and double-click editing and disables
	 * the edit buttons.
	 */
	private boolean readOnly = false;
	private ControlDecoration controlDecoration;
	ToolItem clearSelectionToolItem;
	ToolItem removeSelectionToolItem;
	ToolItem removeAllToolItem;
	ToolItem selectAllToolItem;
	ToolItem addNewToolItem;
	ToolItem moveSelectedUpToolItem;
	ToolItem moveSelectedDownToolItem;

	public ListTableControl() {
		this.support = new PropertyChangeSupport(this);
	}

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		support.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		support.removePropertyChangeListener(pcl);
	}

	public Composite createTableControl(final Composite parent) {
		controlContainer = new Composite(parent, SWT.NONE) {
			// Disabling switches the control to read-only mode; the container itself stays enabled
			@Override
			public void setEnabled(boolean enabled) {
				readOnly = !enabled;
				// toolBoxSelectionUpdate reads readOnly, so the flag must be set before this call.
				toolBoxSelectionUpdate();
				super.setEnabled(true);
			}
		};

		// Spans two columns of the parent's GridLayout, indented 25 pixels.
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		layoutData.horizontalIndent = 25;
		layoutData.minimumWidth = 500;
		controlContainer.setLayoutData(layoutData);
		controlContainer.setLayout(new GridLayout(2, false));

		// MULTI lets several rows be selected at once, which the delete and move handlers act on
		// together.
		varValueList = new Table(controlContainer, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		layoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
		layoutData.minimumWidth = 500;
		layoutData.heightHint = 150;
		varValueList.setLayoutData(layoutData);
		// Built before createToolbar runs, because createToolbar registers this field on each
		// button.
		selectionListener = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				handleEvent(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				handleEvent(e);
			}

			void handleEvent(SelectionEvent e) {
				// Items without an Integer in their data, such as separators, are ignored.
				if (e.widget.getData() instanceof Integer) {
					switch ((Integer) e.widget.getData()) {
					case TABLE_EVENT_addItem:
						addNewItemEventHandler();
						break;
					case TABLE_EVENT_deleteSelection:
						deleteSelectionEventHandler();
						break;
					case TABLE_EVENT_deleteALL:
						deleteAllEventHandler();
						break;
					case TABLE_EVENT_clearSelection:
						varValueList.deselectAll();
						break;
					case TABLE_EVENT_selectAll:
						varValueList.selectAll();
						break;

					case TABLE_EVENT_moveUp:
						moveSelectionUpEventHandler();
						break;
					case TABLE_EVENT_MoveDown: 
						moveSelectionDownEventHandler();
						break;

					default:
						System.out.print("default");
						break;
					}
					// Runs after every dispatched action so the buttons match the new selection
					// and row count.
					toolBoxSelectionUpdate();
				}
			}
		};

		 TableColumn column1 = new TableColumn(varValueList, SWT.NONE);
		column1.setResizable(true);
		column1.setWidth(500);
		
		ToolBar toolBar = new ToolBar(controlContainer, SWT.SHADOW_OUT | SWT.VERTICAL);
		layoutData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		toolBar.setLayoutData(layoutData);
		createToolbar(toolBar);

		// Ctrl+C works in read-only mode since it only reads; Ctrl+V replaces the whole list, so
		// it is blocked there.
		varValueList.addListener(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == 'c') {
					copyListToCP();
				} else if (!readOnly && (e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == 'v') {
					pasteToList();
				}
			}
		});

		varValueList.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				toolBoxSelectionUpdate();
			}
		});

		// Hosts the Text overlay used for editing; grabHorizontal stretches it across the column,
		// at least 50 pixels wide.
		editor = new TableEditor(varValueList);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		editor.minimumWidth = 50;

		varValueList.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (!readOnly)
					editSelection();
			}
		});

		// Modify is sent by hand after each model change; this clears any error, refreshes the
		// buttons and re-sends the event on the container so outside code can listen through
		// getControl.
		varValueList.addListener(SWT.Modify, new Listener() {

			@Override
			public void handleEvent(Event event) {
				System.out.println(" varValueList.addListener SWT.Modify");
				setErrorMessage(null);
				toolBoxSelectionUpdate();
				controlContainer.notifyListeners(SWT.Modify, event);

			}
		});
		// Starts hidden; setErrorMessage shows it.
		controlDecoration = new ControlDecoration(varValueList, SWT.LEFT | SWT.CENTER);
		controlDecoration.setDescriptionText("");
		controlDecoration.hide();
		// Returns the table itself; getControl returns the enclosing container.
		return varValueList;
	}

	/**
	 * Appends a row with a free placeholder label, records it in the model at the new last index,
	 * then opens an editor on it.
	 */
	protected void addNewItemEventHandler() {
		System.err.println("addNewItemEventHandler");

		String newItemValue = getSaveLabel();
		TableItem item = new TableItem(varValueList, SWT.NONE);
		item.setText(newItemValue);
		addItem(newItemValue);
		varValueList.notifyListeners(SWT.Modify, new Event());
		// Deferred until the current toolbar event has finished, so the last row is selected and
		// its editor opens and takes focus after the handler returns.
		varValueList.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				varValueList.deselectAll();
				varValueList.setSelection(varValueList.getItemCount() - 1);
				editSelection(varValueList.getItemCount() - 1);
			}
		});
	}

	/**
	 * Alternative add path: every keystroke is copied straight into the row, and the model entry
	 * is only appended when the editor is disposed, which its focus-lost handler triggers.
	 */
	protected void addNewItem_() {
		Control oldEditor = editor.getEditor();
		if (oldEditor != null)
			oldEditor.dispose();

		String newItem = getSaveLabel();
		final TableItem item = new TableItem(varValueList, SWT.NONE);
		item.setText(newItem);
		varValueList.deselectAll();

		final Text newEditor = new Text(varValueList, SWT.NONE);
		newEditor.setText(item.getText(EDITABLECOLUMN));
		newEditor.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent me) {
				Text text = (Text) editor.getEditor();
				editor.getItem().setText(EDITABLECOLUMN, text.getText());
			}
		});

		newEditor.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN)
					e.doit = false;
				if (e.detail == SWT.TRAVERSE_ESCAPE)
					e.doit = false;
			}
		});

		newEditor.selectAll();
		newEditor.setFocus();
		editor.setEditor(newEditor, item, EDITABLECOLUMN);

		newEditor.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				String newItem = item.getText();
				addItem(newItem);
				varValueList.notifyListeners(SWT.Modify, new Event());
			}
		});

		newEditor.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				newEditor.dispose();
			}

			@Override
			public void focusGained(FocusEvent e) {

			}
		});

	}

	/**
	 * Returns "new_label" if it is not in the model, otherwise the first free "new_label_N"; with
	 * new_label and new_label_1 present it returns new_label_2.
	 */
	private String getSaveLabel() {
		String label = "new_label";
		int i = 0;
		while (values.contains(label)) {
			label = "new_label_" + (++i);
		}
		return label;
	}

	/**
	 * Uses the first selected row; with no selection the index is -1, which editSelection(int)
	 * ignores.
	 */
	protected void editSelection() {
		int selectedItemIndex = varValueList.getSelectionIndex();
		editSelection(selectedItemIndex);
	}

	/**
	 * Sends a synthetic FocusOut with no data to an open editor, so its focus handler validates,
	 * stores a valid value and disposes the editor; an invalid value is dropped with the editor.
	 */
	private void exitEditMode() {
		final Control oldEditor = editor.getEditor();
		if (oldEditor != null) {
			System.out.println("oldEditor" + oldEditor);
			if (!oldEditor.isDisposed()){
				System.out.println("oldEditor notifyListeners SWT.FocusOut");
				oldEditor.notifyListeners(SWT.FocusOut, new Event());
			}
		}
	}

	/**
	 * Closes any editor that is still open before the range check, so a bad index still ends the
	 * previous edit.
	 */
	protected void editSelection(int selectedItemIndex) {
		exitEditMode();
		if (selectedItemIndex < 0 || selectedItemIndex >= varValueList.getItemCount())
			return;
		final TableItem item = varValueList.getItem(selectedItemIndex);
		final Text newEditor = new Text(varValueList, SWT.NONE);
		newEditor.setText(item.getText(EDITABLECOLUMN));
		newEditor.selectAll();
		newEditor.setFocus();
		editor.setEditor(newEditor, item, EDITABLECOLUMN);

		// A Boolean in the event data comes from the Return path, where the value was already
		// stored; otherwise the value is validated and stored here. Either way the editor is
		// closed and focus returns to the table.
		FocusListener focusListener = new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				System.out.println(e);
				boolean doUpdate = false;
				if (e.data instanceof Boolean)
					doUpdate = (Boolean) e.data;
				else
					doUpdate = finishEditingItem(selectedItemIndex);

				// Detached before disposing so this handler cannot run a second time for the same
				// editor.
				newEditor.removeFocusListener(this);
				newEditor.dispose();
				editor.setEditor(null);
				varValueList.setFocus();
				// Modify is sent only when a value was stored.
				if (doUpdate)
					varValueList.notifyListeners(SWT.Modify, new Event());
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		};

		newEditor.addFocusListener(focusListener);

		final TraverseListener traverseListener = new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// doit=false keeps Return from traversing. A valid value is stored and closing
				// goes through the focus handler with data true to skip a second validation; an
				// invalid value leaves the editor open with the error shown.
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					boolean doUpdate = finishEditingItem(selectedItemIndex);
					if (doUpdate) {
						Event focusEvent = new Event();
						focusEvent.data = doUpdate;
						newEditor.notifyListeners(SWT.FocusOut, focusEvent);
					}
				}
				// Escape drops the typed text: the row and model keep their old value and the
				// error decoration is cleared.
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					e.doit = false;
					setErrorMessage(null);
					newEditor.dispose();
					varValueList.setFocus();
				}
			}
		};

		newEditor.addTraverseListener(traverseListener);

		// Once the editor is gone both listeners are detached from it.
		newEditor.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				newEditor.removeFocusListener(focusListener);
				newEditor.removeTraverseListener(traverseListener);
			}
		});

	}

	/**
	 * Blank text, as judged by StringUtils.isBlank, is rejected. With unique set, the text is
	 * compared exactly against every entry except the row being edited, so with [a, b] changing
	 * row 1 to "a" fails while re-saving row 0 as "a" passes.
	 */
	protected boolean canFinishEditing(TableEditor editor, int selectedItemIndex) {
		Text text = (Text) editor.getEditor();
		String newValue = text.getText();
		if (StringUtils.isBlank(newValue)) {
			setErrorMessage("Value Can not be empty");
			return false;
		} else if (unique) {
			for (int i = 0; i < values.size(); i++)
				if (i != selectedItemIndex) {
					if (newValue.equals(values.get(i))) {
						setErrorMessage("New Value must be unique (No duplication)");
						return false;
					}
				}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Clears the previous error first so only the result of this check is shown; on success writes
	 * the row and the model and returns true.
	 */
	protected boolean finishEditingItem(int selectedItemIndex) {
		editor.getEditor();
		setErrorMessage(null);
		if (canFinishEditing(editor, selectedItemIndex)) {
			Text text = (Text) editor.getEditor();
			String newValue = text.getText();
			varValueList.getItem(selectedItemIndex).setText(newValue);
			updateItem(selectedItemIndex, newValue);
			return true;
		}
		return false;
	}

	/**
	 * PropertyChangeSupport sends nothing when old and new are equal and non-null, so re-saving
	 * unchanged text notifies no listener.
	 */
	protected void updateItem(int itemIndex, String newValue) {
		String oldValue = values.get(itemIndex);
		values.set(itemIndex, newValue);
		support.fireIndexedPropertyChange(VALUES_PROPERTY, itemIndex, oldValue, newValue);
	}

	/**
	 * Null old value marks an addition at the new last index.
	 */
	protected void addItem(String newValue) {
		String oldValue = null;
		values.add(newValue);

		support.fireIndexedPropertyChange(VALUES_PROPERTY, (values.size() - 1), oldValue, newValue);
	}

	/**
	 * Null new value marks a removal; callers removing several entries go from the highest index
	 * down so the remaining indices stay valid.
	 */
	protected void removeItem(int itemIndex) {
		String oldValue = values.get(itemIndex);
		values.remove(itemIndex);
		String newValue = null;
		support.fireIndexedPropertyChange(VALUES_PROPERTY, itemIndex, oldValue, newValue);
	}

	/**
	 * Replaces the whole list with the clipboard text rather than appending; with no text on the
	 * clipboard the list is unchanged, though Modify is still sent.
	 */
	protected void pasteToList() {
		TextTransfer transfer = TextTransfer.getInstance();
		Clipboard cb = new Clipboard(varValueList.getDisplay());
		String data = (String) cb.getContents(transfer);
		if (data != null) {
			data = data.trim();
			setListValue(data);
		}
		// The Clipboard holds native resources, so it is disposed after each use.
		cb.dispose();
		varValueList.notifyListeners(SWT.Modify, new Event());
	}

	protected void copyListToCP() {
		String listValue = getListValue();
		Clipboard cb = new Clipboard(varValueList.getDisplay());
		TextTransfer textTransfer = TextTransfer.getInstance();
		cb.setContents(new Object[] { listValue }, new Transfer[] { textTransfer });
		cb.dispose();
	}

	/**
	 * Splits on "\n" and trims each line, which also strips a trailing "\r", then drops empty
	 * lines: "a\r\n\n b " gives [a, b]. Clearing sends no events; one add event per new entry at
	 * indices 0..n-1 follows, then the rows are rebuilt.
	 */
	public void setListValue(String value) {
		values.clear();
		String[] lines = value.split("\n");
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty())
				continue;
			values.add(line);
		}
		int i = 0;
		for (String srtItem : values) {
			support.fireIndexedPropertyChange(VALUES_PROPERTY, i++, null, srtItem);
		}
		updateTable();
	}

	/**
	 * Joins entries with "\n" and trims the result, so there is no trailing newline and an empty
	 * list gives "".
	 */
	public String getListValue() {
		String retValue = "";
		for (String item : values) {
			retValue += item + "\n";
		}
		return retValue.trim();
	}

	/**
	 * Lets a subclass put items first through beforeCreatingToolbar. The edit buttons start
	 * disabled until toolBoxSelectionUpdate runs; the move buttons stay enabled and their handlers
	 * return early when nothing can move.
	 */
	private void createToolbar(ToolBar toolBar) {
		beforeCreatingToolbar(toolBar);
		addNewToolItem = new ToolItem(toolBar, SWT.SEPARATOR);
		addNewToolItem = new ToolItem(toolBar, SWT.PUSH);
		addNewToolItem.setToolTipText("Add Item");
		addNewToolItem.setImage(SharedImages.ADD_ITEM);
		addNewToolItem.setData(Integer.valueOf(TABLE_EVENT_addItem));
		addNewToolItem.addSelectionListener(selectionListener);
		addNewToolItem.setSelection(readOnly);
		ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);

		selectAllToolItem = new ToolItem(toolBar, SWT.PUSH);
		selectAllToolItem.setToolTipText("Select All");
		selectAllToolItem.setData(Integer.valueOf(TABLE_EVENT_selectAll));
		selectAllToolItem.setImage(SharedImages.SELECT_ALL);
		selectAllToolItem.addSelectionListener(selectionListener);
		selectAllToolItem.setEnabled(false);

		clearSelectionToolItem = new ToolItem(toolBar, SWT.PUSH);
		clearSelectionToolItem.setToolTipText("Clear Selection");
		clearSelectionToolItem.setData(Integer.valueOf(TABLE_EVENT_clearSelection));
		clearSelectionToolItem.setImage(SharedImages.SELECT_NONE);
		clearSelectionToolItem.addSelectionListener(selectionListener);
		clearSelectionToolItem.setEnabled(false);

		removeSelectionToolItem = new ToolItem(toolBar, SWT.PUSH);
		removeSelectionToolItem.setToolTipText("Remove Selection");
		removeSelectionToolItem.setData(Integer.valueOf(TABLE_EVENT_deleteSelection));
		removeSelectionToolItem.setImage(SharedImages.REMOVE_ITEM);
		removeSelectionToolItem.addSelectionListener(selectionListener);
		removeSelectionToolItem.setEnabled(false);
		item = new ToolItem(toolBar, SWT.SEPARATOR);

		removeAllToolItem = new ToolItem(toolBar, SWT.PUSH);
		removeAllToolItem.setToolTipText("Remove All");
		removeAllToolItem.setData(Integer.valueOf(TABLE_EVENT_deleteALL));
		removeAllToolItem.setImage(SharedImages.REMOVE_ALL);
		removeAllToolItem.addSelectionListener(selectionListener);
		removeAllToolItem.setEnabled(false);

		moveSelectedUpToolItem = new ToolItem(toolBar, SWT.SEPARATOR);
		moveSelectedUpToolItem = new ToolItem(toolBar, SWT.PUSH);
		moveSelectedUpToolItem.setToolTipText("Move selected Items Up");
		moveSelectedUpToolItem.setData(Integer.valueOf(TABLE_EVENT_moveUp));
		moveSelectedUpToolItem.setImage(SharedImages.ARROWUP);
		moveSelectedUpToolItem.addSelectionListener(selectionListener);

		moveSelectedDownToolItem = new ToolItem(toolBar, SWT.PUSH);
		moveSelectedDownToolItem.setToolTipText("Move selected Items Down");
		moveSelectedDownToolItem.setData(Integer.valueOf(TABLE_EVENT_MoveDown));
		moveSelectedDownToolItem.setImage(SharedImages.ARROWDOWN);
		moveSelectedDownToolItem.addSelectionListener(selectionListener);
		item = new ToolItem(toolBar, SWT.SEPARATOR);

	}

	/**
	 * Selection buttons need at least one selected row and list-wide buttons need at least one
	 * row. Read-only mode then disables all of them except move up and move down, which this
	 * method leaves alone.
	 */
	void toolBoxSelectionUpdate() {
		if (varValueList.getSelectionIndices().length == 0) {
			clearSelectionToolItem.setEnabled(false);
			removeSelectionToolItem.setEnabled(false);
		} else {
			clearSelectionToolItem.setEnabled(true);
			removeSelectionToolItem.setEnabled(true);
		}
		if (varValueList.getItemCount() == 0) {
			removeAllToolItem.setEnabled(false);
			selectAllToolItem.setEnabled(false);
		} else {
			removeAllToolItem.setEnabled(true);
			selectAllToolItem.setEnabled(true);
		}
		addNewToolItem.setEnabled(!readOnly);
		if (readOnly) {
			addNewToolItem.setEnabled(false);
			removeAllToolItem.setEnabled(false);
			clearSelectionToolItem.setEnabled(false);
			removeSelectionToolItem.setEnabled(false);
			selectAllToolItem.setEnabled(false);
		}
	}

	/**
	 * Empty hook, called before any built-in item is added, so items added here appear at the top
	 * of the toolbar.
	 */
	protected void beforeCreatingToolbar(ToolBar toolBar) {

	}

	/**
	 * Builds a context menu on the table with optional ordering and sort entries; only labels and
	 * images are set here.
	 */
	private void createMenu(boolean orderBtn, boolean sortBtn) {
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
	}

	/**
	 * Closes any open editor first, then removes the model entries from the last selected index to
	 * the first so earlier removals do not shift later ones.
	 */
	protected void deleteSelectionEventHandler() {
		System.err.println("deleteSelectionEventHandler");
		exitEditMode();
		if (varValueList.getItemCount() == 0)
			return;

		int[] selIndices = varValueList.getSelectionIndices();
		if (selIndices.length == 0)
			return;
		for (int i = selIndices.length - 1; i >= 0; i--) {
			removeItem(selIndices[i]);
		}
		// Removes all selected rows in one call, using the same indices as the model removals.
		varValueList.remove(selIndices);

		// Selects the row before the first deleted one, or row 0: with five rows and rows 2 and 3
		// deleted, three rows remain and row 1 is selected.
		if (varValueList.getItemCount() != 0)
			if (selIndices[0] > 0)
				varValueList.setSelection(selIndices[0] - 1);
			else
				varValueList.setSelection(0);
		varValueList.notifyListeners(SWT.Modify, new Event());
	}

	/**
	 * Sends one removal event per entry from the last index down, then clears every row.
	 */
	protected void deleteAllEventHandler() {
		System.err.println("deleteAllEventHandler");
		exitEditMode();
		String[] oldItems = values.toArray(new String[0]);
		for (int i = oldItems.length - 1; i >= 0; i--) {
			removeItem(i);
		}
		varValueList.removeAll();
		varValueList.notifyListeners(SWT.Modify, new Event());
	}

	/**
	 * Does nothing when the last selected row is already at the bottom. Selected rows are swapped
	 * downward from the bottom one up, so a block moves as a whole: [a,b,c,d] with b and c
	 * selected becomes [a,b,d,c], then [a,d,b,c], with rows 2 and 3 selected.
	 */
	protected void moveSelectionDownEventHandler() {
		System.err.println("moveSelectionDownEventHandler");
		exitEditMode();
		if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0)
			return;

		int[] selIndices = varValueList.getSelectionIndices();
		int startIndex = selIndices[0];

		int lastIndex = selIndices[selIndices.length - 1];
		if (lastIndex >= varValueList.getItemCount() - 1)
			return;

		for (int i = selIndices.length - 1; i >= 0; i--) {
			moveBlockSelectionDown(selIndices[i], 1);
			selIndices[i]++;
		}
		varValueList.setSelection(selIndices);
		// Moves change only row texts, so the model is rewritten from the table afterwards; this
		// sends no property change events.
		tableValueToModel();
		varValueList.notifyListeners(SWT.Modify, new Event());
	}

	/**
	 * Copies each row's text into the same model position; the row count and model size must be
	 * equal.
	 */
	private void tableValueToModel() {
		int i = 0;
		for (TableItem srtItem : varValueList.getItems()) {
			values.set(i, srtItem.getText());
			i++;
		}

	}

	/**
	 * Does nothing when the first selected row is already at the top. Rows are swapped upward from
	 * the top one down: [a,b,c,d] with c and d selected becomes [a,c,b,d], then [a,c,d,b], with
	 * rows 1 and 2 selected.
	 */
	protected void moveSelectionUpEventHandler() {
		System.err.println("moveSelectionUpEventHandler");
		exitEditMode();
		if (varValueList.getItemCount() == 0) {
			return;
		}

		int[] selIndices = varValueList.getSelectionIndices();
		if (selIndices.length == 0) {
			return;
		}

		TableItem[] items = varValueList.getItems();
		int startIndex = selIndices[0];

		if (startIndex == 0)
			return;

		for (int i = 0; i < selIndices.length; i++) {
			moveBlockSelectionUp(selIndices[i], 1);
			selIndices[i]--;
		}
		varValueList.setSelection(selIndices);
		tableValueToModel();
		varValueList.notifyListeners(SWT.Modify, new Event());
	}

	/**
	 * With count 1 this swaps the texts of row startIndex and the row above it; row 0 is left as
	 * is.
	 */
	private void moveBlockSelectionUp(int startIndex, int count) {
		if (startIndex == 0)
			return; 
		TableItem[] items = varValueList.getItems();
		String beforeSelection = items[startIndex - 1].getText();
		for (int i = 0; i < count; i++) {
			varValueList.getItem(startIndex + i - 1).setText(items[startIndex + i].getText());
		}
		int lastIndex = (startIndex + count - 1);
		varValueList.getItem(lastIndex).setText(beforeSelection);
	}

	/**
	 * With count 1 this swaps the texts of row startIndex and the row below it; nothing happens
	 * when the block ends at the last row.
	 */
	private void moveBlockSelectionDown(int startIndex, int count) {
		int lastIndex = (startIndex + count - 1);
		TableItem[] items = varValueList.getItems();
		if (lastIndex == items.length - 1)
			return; 
		String afterSelection = items[lastIndex + 1].getText();
		for (int i = 0; i < count; i++) {
			varValueList.getItem(startIndex + i + 1).setText(items[startIndex + i].getText());
		}
		varValueList.getItem(startIndex).setText(afterSelection);
	}

	/**
	 * Rebuilds all rows from the model; the texts are trimmed for display only, and the model is
	 * not changed.
	 */
	private void updateTable() { 
		varValueList.removeAll();
		if (values.isEmpty())
			return;
		for (String srtItem : values) {
			TableItem item = new TableItem(varValueList, SWT.NONE);
			item.setText(srtItem.trim());
		}

	}

	public boolean isUnique() {
		return unique;
	}

	/**
	 * Checked only when an edit is finished; entries already in the list are not re-checked.
	 */
	public void setUnique(boolean unique) {
		this.unique = unique;
	}
	/**
	 * Null hides the decoration; any other text shows the error image with that text as its
	 * description.
	 */
	public void setErrorMessage(String error) {
		if (error == null) {
			controlDecoration.hide();
			controlDecoration.setDescriptionText(error);
		} else {
			controlDecoration.setImage(SharedImages.ERROR);
			controlDecoration.show();
			controlDecoration.setDescriptionText(error);
		}
	}
	public ControlDecoration getControlDecoration() {
		return controlDecoration;
	}

	/**
	 * The container holding both the table and the toolbar.
	 */
	public Control getControl() {
		return controlContainer;
	}

}
