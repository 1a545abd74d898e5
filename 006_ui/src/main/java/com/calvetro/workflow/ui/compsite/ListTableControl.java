/*
 * Builds an SWT composite holding a single-column, multi-select table beside a vertical toolbar,
 * and keeps a list of strings in step with the table rows, reporting changes as indexed property
 * changes named "values". Each toolbar push item stores an Integer event code as its data. One
 * shared selection listener switches on that code to run the add, delete, select or move handler,
 * then refreshes which toolbar items are enabled. Double-clicking a row, or adding one, lays a
 * Text editor over it through one TableEditor: Return commits after validation, Escape cancels,
 * and losing focus commits unless the focus-out event carries a Boolean. createTableControl
 * creates the table, toolbar items and decoration, so it must run before any other method that
 * uses them.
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

/**
 * This control use to Create list table Control
 * 
 */
public class ListTableControl {
    /**
     * Property name given to every indexed change event fired by updateItem, addItem, removeItem
     * and setListValue.
     */
    static final String VALUES_PROPERTY = "values";

    /**
     * Event codes stored as toolbar item data; the shared selection listener switches on them, so
     * each must stay distinct and match a case there.
     */
    public static final int TABLE_EVENT_addItem = 0;
    public static final int TABLE_EVENT_deleteSelection = 1;
    public static final int TABLE_EVENT_deleteALL = 2;
    public static final int TABLE_EVENT_clearSelection = 3;
    public static final int TABLE_EVENT_selectAll = 4;
    public static final int TABLE_EVENT_moveUp = 5;
    public static final int TABLE_EVENT_MoveDown = 6;
    /**
     * Index of the only column, used both to read row text and to place the inline editor.
     */
    final int EDITABLECOLUMN = 0;
    /**
     * Model mirroring the table rows index for index; handlers change both and fire a change for
     * each touched index.
     */
    ArrayList<String> values = new ArrayList<String>();
    Table varValueList;
    /**
     * Created in the constructor, so listeners can register before the widgets exist.
     */
    private PropertyChangeSupport support;
    private SelectionListener selectionListener;
    private SelectionListener toolBoxSelectionUpdate;
    TableEditor editor;
    Composite controlContainer;
    /**
     * When true, canFinishEditing rejects an edited value equal to any other row's value.
     */
    private boolean unique = false;
    private ControlDecoration controlDecoration;
    /**
     * Held as fields so toolBoxSelectionUpdate can enable or disable them as selection and content
     * change.
     */
    ToolItem clearSelectionToolItem;
    ToolItem removeSelectionToolItem;
    ToolItem removeAllToolItem;
    ToolItem selectAllToolItem;

    public ListTableControl() {
        this.support = new PropertyChangeSupport(this);
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        this.support.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        this.support.removePropertyChangeListener(pcl);
    }

    /**
     * Returns the table itself, not the container, even though the declared type is Composite.
     */
    public Composite createTableControl(Composite parent) {
        controlContainer = new Composite(parent, SWT.NONE);
        // Spans two columns of the parent's grid, is indented 25 pixels and grows only
        // horizontally.
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        layoutData.horizontalIndent = 25;
        layoutData.minimumWidth = 500;
        controlContainer.setLayoutData(layoutData);
        controlContainer.setLayout(new GridLayout(2, false));

        // SWT.MULTI lets several rows be selected at once; the delete and move handlers work on
        // all selected rows.
        varValueList = new Table(controlContainer,
                SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
        layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        layoutData.minimumWidth = 500;
        layoutData.heightHint = 150;
        varValueList.setLayoutData(layoutData);

        // Keeps toolbar enablement in step when the user changes the selection in the table.
        toolBoxSelectionUpdate = new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                toolBoxSelectionUpdate();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                toolBoxSelectionUpdate();
            }
        };
        varValueList.addSelectionListener(toolBoxSelectionUpdate);

        // Shared by every toolbar push item; the action comes from the firing item's data, not
        // from which object fired.
        selectionListener = new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                handleEvent(e);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                handleEvent(e);
            }

            void handleEvent(SelectionEvent e) {
                // Widgets without Integer data are ignored, and toolbar state is then left
                // untouched.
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

                    }
                    // Runs after every action, since each can change the selection or the row
                    // count.
                    toolBoxSelectionUpdate();

                }
            }
        };

        TableColumn column1 = new TableColumn(varValueList, SWT.NONE);
        column1.setResizable(true);

        // Matches the 500-pixel minimum width of the table's layout data.
        column1.setWidth(500);

        // Placed in the second grid column, aligned to the start and stretched vertically beside
        // the table.
        ToolBar toolBar = new ToolBar(controlContainer, SWT.SHADOW_OUT | SWT.VERTICAL);
        layoutData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
        toolBar.setLayoutData(layoutData);
        // Must come after selectionListener is assigned, because createToolbar registers that
        // field on each item.
        createToolbar(toolBar);
        // Ctrl+C copies the list, Ctrl+V replaces it with the clipboard content
        varValueList.addListener(SWT.KeyDown, new Listener() {
            public void handleEvent(Event e) {
                // Only the Ctrl bit of stateMask is tested, so the shortcut still matches if other
                // modifiers are held as well.
                if (((e.stateMask & SWT.CTRL) == SWT.CTRL) && e.keyCode == 99)
                    copyListToCP();
                else if (((e.stateMask & SWT.CTRL) == SWT.CTRL) && e.keyCode == 118)
                    pasteToList();
            }
        });
        // One TableEditor is reused for every inline edit, so only one editor control is attached
        // at a time.
        this.editor = new TableEditor(varValueList);
        this.editor.horizontalAlignment = SWT.LEFT;
        this.editor.grabHorizontal = true;
        this.editor.minimumWidth = 50;
        varValueList.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {
            }

            @Override
            public void mouseDown(MouseEvent e) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // Opens an editor on the first selected row.
                editSelection();
            }
        });
        // The handlers in this class send SWT.Modify by hand after changing content; this clears
        // any shown error and refreshes toolbar state.
        varValueList.addListener(SWT.Modify, new Listener() {
            @Override
            public void handleEvent(Event event) {
                System.out.println(" varValueList.addListener SWT.Modify");
                setErrorMessage(null);
                toolBoxSelectionUpdate();
            }
        });

        // Starts hidden with empty text; setErrorMessage shows and hides it.
        this.controlDecoration = new ControlDecoration(varValueList, SWT.LEFT | SWT.CENTER);
        this.controlDecoration.setDescriptionText("");
        this.controlDecoration.hide();

        return varValueList;
    }

    /**
     * Appends a row with a free placeholder label to both table and model, then opens an editor on
     * it.
     */
    protected void addNewItemEventHandler() {
        System.err.println("addNewItemEventHandler");

        String newItemValue = getSaveLabel();
        TableItem item = new TableItem(varValueList, SWT.NONE);
        item.setText(newItemValue);
        addItem(newItemValue);
        varValueList.notifyListeners(SWT.Modify, new Event());
        // Runs later on the UI thread, after the current toolbar event has returned; the last
        // index is the new row, since the item was appended at the end.
        varValueList.getDisplay().asyncExec(new Runnable() {// set Editor
                    public void run() {
                        varValueList.deselectAll();
                        varValueList.setSelection(varValueList.getItemCount() - 1);
                        toolBoxSelectionUpdate();
                        editSelection(varValueList.getItemCount() - 1);
                    }
                });
    }

    /**
     * Alternative add path: the row text follows each keystroke, and the value is appended to the
     * model only when the editor is disposed, which losing focus triggers.
     */
    protected void addNewItem_() {
        // The control that will be the editor must be a child of the
        // Table
        Control oldEditor = this.editor.getEditor();
        if (oldEditor != null) {
            oldEditor.dispose();
        }
        String newItem = getSaveLabel();
        final TableItem item = new TableItem(varValueList, SWT.NONE);
        item.setText(newItem);
        varValueList.deselectAll();
        final Text newEditor = new Text(varValueList, SWT.NONE);
        newEditor.setText(item.getText(0));
        // Copies each keystroke into the row, so the dispose listener reads the final text from
        // the item.
        newEditor.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent me) {
                Text text = (Text) editor.getEditor();

                editor.getItem().setText(0, text.getText());
            }
        });
        // Return and Escape are only suppressed here; they neither commit nor cancel, so only
        // focus loss ends this editor.
        newEditor.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    e.doit = false;
                }
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    e.doit = false;
                }
            }
        });
        newEditor.selectAll();
        newEditor.setFocus();
        this.editor.setEditor(newEditor, item, EDITABLECOLUMN);
        newEditor.addDisposeListener(new DisposeListener() {
            @Override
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
     * Tries "new_label", then "new_label_1", "new_label_2" and so on, checking only the model:
     * with values holding new_label and new_label_1, the loop ends at new_label_2.
     */
    private String getSaveLabel() {
        String label = "new_label";
        for (int i = 0; values.contains(label); i++, label = "new_label_" + i)
            ;

        return label;
    }

    /**
     * getSelectionIndex gives -1 when nothing is selected, which editSelection(int) rejects after
     * closing any open editor.
     */
    protected void editSelection() {
        final int selectedItemIndex = varValueList.getSelectionIndex();
        editSelection(selectedItemIndex);
    }

    /**
     * Ends an open edit by sending a FocusOut with no data, so the editor's own focusLost listener
     * runs its commit and disposal.
     */
    private void exitEditMode() {

        Control oldEditor = this.editor.getEditor();
        if (oldEditor != null) {
            System.out.println("oldEditor" + oldEditor);
            if (!oldEditor.isDisposed()) {
                System.out.println("oldEditor notifyListeners SWT.FocusOut");
                oldEditor.notifyListeners(SWT.FocusOut, new Event());

            }

        }
    }

    /**
     * Closes any previous edit first; an index outside the rows then returns without opening an
     * editor.
     */
    protected void editSelection(final int selectedItemIndex) {
        exitEditMode();
        if (selectedItemIndex < 0 || selectedItemIndex >= varValueList.getItemCount())
            return;
        final TableItem item = varValueList.getItem(selectedItemIndex);
        // The control that will be the editor must be a child of the
        // Table
        final Text newEditor = new Text(varValueList, SWT.NONE);
        newEditor.setText(item.getText(EDITABLECOLUMN));
        newEditor.selectAll();
        newEditor.setFocus();
        this.editor.setEditor(newEditor, item, EDITABLECOLUMN);
        // On focus loss an invalid value is dropped: finishEditingItem returns false, the row
        // keeps its old text and the error stays shown, but the editor still closes.
        newEditor.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
                System.out.println(e);
                // a Boolean in data means no commit is needed
                if (!(e.data instanceof Boolean)) {
                    // Skipped for the Return and Escape paths, which either committed already or
                    // must not commit.
                    finishEditingItem(selectedItemIndex);
                }
                // Detached before disposal so any later focus-out on this editor does not repeat
                // the commit.
                newEditor.removeFocusListener(this);
                newEditor.dispose();
                editor.setEditor(null);
                varValueList.setFocus();
            }

            @Override
            public void focusGained(FocusEvent e) {
            }
        });

        // e.doit = false keeps Return and Escape from moving focus out of the Text by traversal.
        newEditor.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN) {
                    e.doit = false;
                    // Closes only when validation passes; otherwise the editor stays open with the
                    // error shown so the user can correct it.
                    if (finishEditingItem(selectedItemIndex)) {

                        Event focusEvent = new Event();
                        // A Boolean in data tells focusLost to skip committing, since this path
                        // already committed.
                        focusEvent.data = true;
                        newEditor.notifyListeners(SWT.FocusOut, focusEvent);
                    }

                }
                if (e.detail == SWT.TRAVERSE_ESCAPE) {
                    e.doit = false;
                    // Escape discards the typed text: the row and model keep their old value.
                    setErrorMessage(null);
                    Event focusEvent = new Event();
                    focusEvent.data = true;
                    newEditor.notifyListeners(SWT.FocusOut, focusEvent);

                }
            }
        });
    }

    /**
     * Rejects blank text and, when unique is set, any value equal to another model entry; the
     * edited index is skipped so saving it unchanged passes. Example: values [a, b], editing index
     * 1 to "a" fails at i = 0.
     */
    protected boolean canFinishEditing(final TableEditor editor, int selectedItemIndex) {

        Text text = (Text) editor.getEditor();
        String newValue = text.getText();
        if (StringUtils.isBlank(newValue)) {

            setErrorMessage("Value Can not be empty");
            return false;
        }
        if (unique) {
            for (int i = 0; i < values.size(); i++) {
                if (i != selectedItemIndex && newValue.equals(values.get(i))) {

                    setErrorMessage("New Value must be unique (No duplication)");
                    return false;
                }
            }
            return true;

        }
        return true;
    }

    /**
     * Clears any earlier error, then on success writes the text to the table row and the model and
     * sends Modify; returns whether the value was committed.
     */
    protected boolean finishEditingItem(int selectedItemIndex) {
        Control control = editor.getEditor();
        setErrorMessage(null);
        if (canFinishEditing(editor, selectedItemIndex)) {
            Text text = (Text) editor.getEditor();
            String newValue = text.getText();
            varValueList.getItem(selectedItemIndex).setText(newValue);
            // Fires the indexed change with the model's previous value as the old value.
            updateItem(selectedItemIndex, newValue);
            varValueList.notifyListeners(SWT.Modify, new Event());
            return true;
        }
        return false;
    }

    protected void updateItem(int itemIndex, String newValue) {
        String oldValue = values.get(itemIndex);
        values.set(itemIndex, newValue);
        this.support.fireIndexedPropertyChange(VALUES_PROPERTY, itemIndex, oldValue, newValue);
    }

    /**
     * The event carries null as old value and the new last index.
     */
    protected void addItem(String newValue) {
        String oldValue = null;
        this.values.add(newValue);
        this.support.fireIndexedPropertyChange(VALUES_PROPERTY, values.size() - 1, oldValue, newValue);
    }

    /**
     * Later indices shift down by one, so callers removing several entries go from the highest
     * index down.
     */
    protected void removeItem(int itemIndex) {
        String oldValue = values.get(itemIndex);
        this.values.remove(itemIndex);
        this.support.fireIndexedPropertyChange(VALUES_PROPERTY, itemIndex, oldValue, null);
    }

    protected void pasteToList() {
        TextTransfer transfer = TextTransfer.getInstance();
        // Clipboard holds native resources and is disposed after reading.
        Clipboard cb = new Clipboard(varValueList.getDisplay());
        String data = (String) cb.getContents(transfer);
        // Without text on the clipboard the list is left as is, but Modify is still sent below.
        if (data != null) {
            data = data.trim();
            setListValue(data);
        }
        cb.dispose();
        varValueList.notifyListeners(SWT.Modify, new Event());
    }

    /**
     * Copies the model as text, each item followed by a newline, for pasting into other programs
     * or back into this list.
     */
    protected void copyListToCP() {
        String listValue = getListValue();

        Clipboard cb = new Clipboard(varValueList.getDisplay());
        TextTransfer textTransfer = TextTransfer.getInstance();
        cb.setContents(new Object[] { listValue }, new Transfer[] { textTransfer });
        cb.dispose();
    }

    /**
     * Splits on "\n", trims each line and drops blank ones; trim also strips a carriage return
     * from CRLF text. Example: "a\n\n b \n" gives [a, b]. Duplicates are kept as given.
     */
    public void setListValue(String value) {
        values.clear();
        for (String file : value.split("\n"))
            if (!file.trim().isEmpty()) {

                String newItem = file.trim();
                values.add(newItem);
            }
        int i = 0;
        for (String newItem : values) {
            // One event per resulting entry, each with null as old value, even at indices that
            // held values before.
            support.fireIndexedPropertyChange(VALUES_PROPERTY, i, null, newItem);
            i++;
        }
        updateTable();
    }

    /**
     * Inverse of setListValue: [a, b] gives "a\nb\n", and an empty list gives "".
     */
    public String getListValue() {
        String retValue = "";
        for (String item : values)
            retValue += item + "\n";
        return retValue;
    }

    private void createToolbar(ToolBar toolBar) {
        // Called first, so items added by a subclass come before the built-in ones.
        this.beforeCreatingToolbar(toolBar);
        ToolItem item;

        item = new ToolItem(toolBar, SWT.SEPARATOR);

        // new Tool Item
        item = new ToolItem(toolBar, SWT.PUSH);
        item.setToolTipText("Add Item");
        item.setImage(SharedImages.ADD_ITEM);
        item.setData(TABLE_EVENT_addItem);
        item.addSelectionListener(selectionListener);
        item = new ToolItem(toolBar, SWT.SEPARATOR);
        // select all Tool Item
        selectAllToolItem = new ToolItem(toolBar, SWT.PUSH);
        selectAllToolItem.setToolTipText("Select All");
        selectAllToolItem.setData(TABLE_EVENT_selectAll);
        selectAllToolItem.setImage(SharedImages.SELECT_ALL);
        selectAllToolItem.addSelectionListener(selectionListener);
        // These four depend on selection or row count and start disabled until
        // toolBoxSelectionUpdate runs.
        selectAllToolItem.setEnabled(false);

        // clear selection Tool Item
        clearSelectionToolItem = new ToolItem(toolBar, SWT.PUSH);
        clearSelectionToolItem.setToolTipText("Clear Selection");
        clearSelectionToolItem.setData(TABLE_EVENT_clearSelection);
        clearSelectionToolItem.setImage(SharedImages.SELECT_NONE);
        clearSelectionToolItem.addSelectionListener(selectionListener);
        clearSelectionToolItem.setEnabled(false);

        // remove selection Tool Item
        removeSelectionToolItem = new ToolItem(toolBar, SWT.PUSH);
        removeSelectionToolItem.setToolTipText("Remove Selection");
        removeSelectionToolItem.setData(TABLE_EVENT_deleteSelection);
        removeSelectionToolItem.setImage(SharedImages.REMOVE_ITEM);
        removeSelectionToolItem.addSelectionListener(selectionListener);
        removeSelectionToolItem.setEnabled(false);

        item = new ToolItem(toolBar, SWT.SEPARATOR);
        // remove all Tool Item
        removeAllToolItem = new ToolItem(toolBar, SWT.PUSH);
        removeAllToolItem.setToolTipText("Remove All");
        removeAllToolItem.setData(TABLE_EVENT_deleteALL);
        removeAllToolItem.setImage(SharedImages.REMOVE_ALL);
        removeAllToolItem.addSelectionListener(selectionListener);
        removeAllToolItem.setEnabled(false);

        item = new ToolItem(toolBar, SWT.SEPARATOR);
        // move up Tool Item
        item = new ToolItem(toolBar, SWT.PUSH);
        item.setToolTipText("Move selected Items Up");
        item.setData(TABLE_EVENT_moveUp);
        item.setImage(SharedImages.ARROWUP);
        item.addSelectionListener(selectionListener);

        // move down Tool Item

        item = new ToolItem(toolBar, SWT.PUSH);
        item.setToolTipText("Move selected Items Down");
        item.setData(TABLE_EVENT_MoveDown);
        item.setImage(SharedImages.ARROWDOWN);
        item.addSelectionListener(selectionListener);

        item = new ToolItem(toolBar, SWT.SEPARATOR);
    }

    /**
     * Selection-dependent items are enabled when any row is selected; list-dependent ones when the
     * table has any row.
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
    }

    /**
     * Empty hook a subclass can override to add tool items ahead of the built-in ones.
     */
    protected void beforeCreatingToolbar(ToolBar toolBar) {
    }

    /**
     * Builds a context menu on the table; orderBtn adds the move entries and sortBtn adds a Sort
     * cascade with two entries.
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

    protected void deleteSelectionEventHandler() {
        System.err.println("deleteSelectionEventHandler");
        // Closes any edit first so its commit lands before indices are read.
        exitEditMode();
        if (varValueList.getItemCount() == 0) {
            return;
        }
        int[] selIndices = varValueList.getSelectionIndices();
        if (selIndices.length == 0) {
            return;
        }
        // Walks from last to first so, with ascending indices, each removal leaves the lower
        // indices valid.
        for (int i = selIndices.length - 1; i >= 0; i--) {
            removeItem(selIndices[i]);
        }
        varValueList.remove(selIndices);
        // Selects the row before the first removed one, or row 0: removing rows 2 and 3 of five
        // selects row 1.
        if (varValueList.getItemCount() != 0) {
            if (selIndices[0] > 0) {
                varValueList.setSelection(selIndices[0] - 1);
            } else {
                varValueList.setSelection(0);
            }
        }
        varValueList.notifyListeners(SWT.Modify, new Event());
    }

    protected void deleteAllEventHandler() {
        System.err.println("deleteAllEventHandler");
        exitEditMode();

        // The copy only supplies the count; removing from the end keeps each index in range.
        String[] oldItems = this.values.toArray(new String[0]);
        for (int i = oldItems.length - 1; i >= 0; i--) {
            removeItem(i);
        }
        varValueList.removeAll();

        varValueList.notifyListeners(SWT.Modify, new Event());

    }

    protected void moveSelectionDownEventHandler() {
        System.err.println("moveSelectionDownEventHandler");
        exitEditMode();
        if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0) {
            return;
        }

        int[] selIndices = varValueList.getSelectionIndices();
        final int startIndex = selIndices[0];
        // Refuses when the lowest selected row is already the bottom row.
        if (selIndices[selIndices.length - 1] >= (varValueList.getItemCount() - 1)) {
            return;
        }
        // Bottom-up, each step swaps one selected row's text with the row below. Example: rows [a,
        // b, c, d] with 1 and 2 selected become [a, b, d, c], then [a, d, b, c], with 2 and 3
        // selected.
        for (int i = selIndices.length - 1; i >= 0; i--) {
            moveBlockSelectionDown(selIndices[i], 1);
            selIndices[i]++;
        }

        varValueList.setSelection(selIndices);
        // Moves change only row texts, so the model is copied back from the table; no property
        // change is fired for moves.
        tableValueToModel();
        varValueList.notifyListeners(SWT.Modify, new Event());

    }

    /**
     * Copies each row's text into the same model index, so the model must have at least as many
     * entries as the table has rows.
     */
    private void tableValueToModel() {
        int i = 0;
        for (TableItem srtItem : varValueList.getItems()) {
            values.set(i, srtItem.getText());
            i++;
        }

    }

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

        final int startIndex = selIndices[0];
        // Refuses when the top selected row is already row 0.
        if (startIndex == 0) {
            return;
        }
        // Top-down, each step swaps one selected row with the row above. Example: [a, b, c, d]
        // with 2 and 3 selected become [a, c, b, d], then [a, c, d, b], with 1 and 2 selected.
        for (int i = 0; i < selIndices.length; i++) {
            moveBlockSelectionUp(selIndices[i], 1);
            selIndices[i]--;
        }
        varValueList.setSelection(selIndices);

        tableValueToModel();

        varValueList.notifyListeners(SWT.Modify, new Event());

    }

    /**
     * Called here only with count 1, where it swaps row startIndex with the row above; that row's
     * text is saved before being overwritten.
     */
    private void moveBlockSelectionUp(int startIndex, int count) {
        if (startIndex == 0) {
            return;
        }
        TableItem[] items = varValueList.getItems();
        String beforeSelection = items[startIndex - 1].getText();
        for (int i = 0; i < count; i++) {
            varValueList.getItem(startIndex + i - 1).setText(items[startIndex + (i)].getText());
        }
        int lastIndex = startIndex + count - 1;
        varValueList.getItem(lastIndex).setText(beforeSelection);

    }

    /**
     * Called here only with count 1, where it swaps row startIndex with the row below; it does
     * nothing when startIndex is the last row.
     */
    private void moveBlockSelectionDown(int startIndex, int count) {
        int lastIndex = startIndex + count - 1;
        TableItem[] items = varValueList.getItems();
        if (lastIndex == items.length - 1) {
            return;
        }
        String afterSelection = items[lastIndex + 1].getText();
        for (int i = 0; i < count; i++) {
            varValueList.getItem(startIndex + i + 1).setText(items[startIndex + (i)].getText());
        }
        varValueList.getItem(startIndex).setText(afterSelection);

    }

    /**
     * Rebuilds every row from the model, trimming each value.
     */
    private void updateTable() {
        varValueList.removeAll();
        if (values.isEmpty()) {
            return;
        }

        for (String srtItem : values) {
            TableItem item = new TableItem(varValueList, SWT.NONE);
            item.setText(srtItem.trim());
        }

    }

    public boolean isUnique() {
        return unique;
    }

    /**
     * Applies only to later edits; duplicates already in the list stay.
     */
    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    /**
     * null hides the marker; any other text shows it with the error image and that text as its
     * hover description.
     */
    public void setErrorMessage(final String error) {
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
     * The same table that createTableControl returns; null before that method runs.
     */
    public Control getControl() {
        return varValueList;
    }
}
