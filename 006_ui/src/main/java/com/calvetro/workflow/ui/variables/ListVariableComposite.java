/*
 * Builds the SWT controls for a list-valued job variable: a bold description link, and for most
 * types a help link whose text combines the command parameter, help message and available options.
 * It then renders either a free-text field with auto-completion or a read-only combo, depending on
 * how many possible values the descriptor lists. Both renderings keep the variable and widget in
 * step both ways. Widget edits or selections write the variable's value, and an SWT.Modify event
 * on this composite pushes the variable's value back into the widget. Options shown as "value
 * [cmd]" are mapped back to the bare value before being stored.
 */
package com.calvetro.workflow.ui.variables;

import com.calvetro.workflow.IWorkflowJobComposite;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.JobVariable;
import com.calvetro.workflow.variables.ListJobVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ListVariableComposite extends VariableComposite {
	/**
	 * Possible-value count at or above which the auto-complete field replaces the combo.
	 */
	private static final int MAX_LEN_AUTO_COMPLETE = 20;
	
	
	/**
	 * Set to true by the combo's Modify listener just before the selection is re-applied from the
	 * variable.
	 */
	boolean loopBack = false;
	
	protected ListVariableComposite (Composite parent, IWorkflowJobComposite parentJobComposite, JobVariable var, int istyle) {
		super(parent,parentJobComposite,var, istyle);
	}
	
	/**
	 * Unlike JobVariableComposite, this does not call super.createContolsPart().
	 */
	protected void createContolsPart() {
		JobVariable jVar = var;
		if(jVar.getDescGUIVisible()) {
			VariableType varType = jVar.getDescVarType();
			int varDesclabelHSpan=1;
			varDesclabel = new Link(this, SWT.WRAP | style);
			GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, varDesclabelHSpan, 1);
			layoutData.minimumWidth = 500;
			layoutData.widthHint = 525;
			varDesclabel.setLayoutData(layoutData);
			
			if(parentJobComposite.supportShowHelp()) {
				varDesclabel.setText(jVar.getDescFriendlyName() + " : !");
				varDesclabel.setToolTipText("Double Click! to Show more help.");
			}
			else {
				varDesclabel.setText(jVar.getDescFriendlyName());
				if(jVar.getDescHelpMsg() != null) {
					varDesclabel.setToolTipText(jVar.getDescHelpMsg());
				}
			}
			
			FontData[] fd = varDesclabel.getFont().getFontData();
			fd[0].setStyle(SWT.BOLD);
			final Font font = new Font(getDisplay(), fd[0]);
			varDesclabel.setFont(font);
			varDesclabel.addListener(SWT.Dispose, new Listener() {
				@Override
				public void handleEvent(Event event) {
					font.dispose();
				}
			});

			if(varType != VariableType.Checked && varType != VariableType.FileList) {
				final Link varErrorslabel = new Link(this, SWT.WRAP | style);
				layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 2);
				layoutData.widthHint = 300;
				layoutData.horizontalIndent = 15;
				varErrorslabel.setLayoutData(layoutData);

				disposableParts.add(varErrorslabel);
				
				String helpMsg = jVar.getDescHelpMsg();
				// Casting assumes the variable is a ListJobVariable. Example: options
				// {"fast","slow"} give "\nAvailable options are :\n*\tfast\n*\tslow\n".
				String[] helpMsgs = ((ListJobVariable)jVar).getDescHelpAvlOptions();
				String optionsHelp = "";
				if(helpMsgs != null) {
					optionsHelp = "\nAvailable options are :\n";
					for(final String line : helpMsgs) {
						optionsHelp += "*\t"+line+"\n"; 
					}
				}
				if(helpMsg == null) {
					helpMsg = "";
				}
				
				String cmdParamater = jVar.getDescCommandParamater();
				cmdParamater = cmdParamater.trim();
				if(!cmdParamater.isEmpty()) {
					cmdParamater = "(" + cmdParamater;
					String alt = jVar.getDescCommandParamaterAlt();
					alt = alt.trim();
					if(!alt.isEmpty()) {
						cmdParamater += "/" + alt;
					}
					cmdParamater += ") ";
				}
				// The hand cursor is an OS resource and is disposed together with the link.
				final Cursor handCursor = new Cursor(getDisplay(),SWT.CURSOR_HAND);
				varErrorslabel.setCursor(handCursor);
				varErrorslabel.addListener(SWT.Dispose, new Listener() {
					@Override
					public void handleEvent(Event event) {
						handCursor.dispose();
					}
				});
				
				varHelplabel = varErrorslabel;
	
				// Final help text is "(param/alt) " + help message + options list, with any empty
				// part dropped.
				this.helpMsg = cmdParamater + helpMsg + optionsHelp;
			}
			
			// A null list or fewer than 20 values falls through to the combo.
			Collection<String> pValues = ((ListJobVariable)jVar).getDescpValues();
			if(pValues != null && pValues.size()>=MAX_LEN_AUTO_COMPLETE) {
				renderAutoComplete();
			}
			else {
				renderNormalList();
			}
		}
	}

	/**
	 * Shows each value as "value [cmd]" when its command-parameter value differs, and keeps a map
	 * from display text back to the stored value.
	 */
	private void renderAutoComplete() {
		ListJobVariable var = (ListJobVariable) this.var;
		Text textVar = new Text(this, SWT.FLAT | SWT.BORDER | SWT.SINGLE);
		varControl = textVar;
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING,false, false, 1, 1);
		layoutData.horizontalIndent= 25;
		layoutData.widthHint = 500;
		textVar.setLayoutData(layoutData);
		controlDecoration = new ControlDecoration(textVar, SWT.TOP | SWT.LEFT);
		Image image = FieldDecorationRegistry.getDefault().getFieldDecoration(
				FieldDecorationRegistry.DEC_INFORMATION).getImage(); 
		controlDecoration.setDescriptionText("Use CTRL + SPACE to see possible values");
		controlDecoration.setImage(image);
		controlDecoration.setShowOnlyOnFocus(false);
		// Example: value "fast" with command-parameter value "-f" is shown as "fast [-f]".
		String value = var.getValue();
		if(!value.isEmpty() && value != var.getDescpValueCmdParamValue(value)) {
			value = value + " [" + var.getDescpValueCmdParamValue(value)+ "]";
		}
		if(!value.isEmpty()) {
			textVar.setText(value);
		}		
		
		Collection<String> pValues = var.getDescpValues();
		final String[] porposals = pValues.toArray(new String[pValues.size()]);
		
		// Maps each display string to its raw value, so choosing "fast [-f]" stores "fast".
		final HashMap<String,String> porposalsToKeyValue = new HashMap<String,String>();
		for(int i=0;i<pValues.size();i++) {
			value = porposals[i];
			if(value != var.getDescpValueCmdParamValue(value)) {
				porposals[i] = value + " [" + var.getDescpValueCmdParamValue(value)+ "]";
			}
			porposalsToKeyValue.put(porposals[i], value );
		}
		TextContentAdapter textContentAdapter = new TextContentAdapter();

		// Constructing AutoCompleteField attaches it to the text field, so the reference is not
		// used afterwards.
		@SuppressWarnings("unused")
		final AutoCompleteField field = new AutoCompleteField(
				textVar,
			    textContentAdapter,
				porposals);
		
		// On focus loss a text matching a proposal is stored as its raw value; any other trimmed
		// text is stored as typed.
		textVar.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				String selectedValue = textVar.getText().trim();
				if(porposalsToKeyValue.containsKey(selectedValue)) {
					selectedValue = porposalsToKeyValue.get(selectedValue);
				}
				var.setValue(selectedValue);
			}
			
			public void focusGained(FocusEvent e) {
				
			}
		});
		// The information decoration shows only while the field is empty. The variable is updated
		// here only on an exact proposal match, so free text waits for focus loss.
		textVar.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				Text source = (Text)e.getSource();
		        if (!source.getText().isEmpty()) {
		        	controlDecoration.hide();
		        } else {
		        	controlDecoration.show();
		        }
				String selectedValue = textVar.getText().trim();
				if(porposalsToKeyValue.containsKey(selectedValue)) {
					selectedValue = porposalsToKeyValue.get(selectedValue);
					var.setValue(selectedValue);
				}
			}
		});
		// Rewrites the field from the variable using the same "value [cmd]" display form, which in
		// turn fires the ModifyListener above.
		addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				String value = var.getValue();
				if(!value.isEmpty() && value != var.getDescpValueCmdParamValue(value)) {
					value = value + " [" + var.getDescpValueCmdParamValue(value)+ "]";
				}
				textVar.setText(value);				
			}
		});
}

	private void renderNormalList() {
		ListJobVariable var = (ListJobVariable) this.var;
		
		// Stores the combo's selected text; choosing the blank item stores "".
		SelectionListener buttonsPRadioListner = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				Combo selected = (Combo)(e.getSource());
				var.setValue(selected.getText());
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
		Combo comboVar = new Combo(this, SWT.FLAT | SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN); 
		controlDecoration = new ControlDecoration(comboVar, SWT.LEFT | SWT.CENTER);
		controlDecoration.setDescriptionText("");
		controlDecoration.hide();
		
		Collection<String> descValues = var.getDescpValues();
		// A missing value list is treated as empty, so the combo shows no options or only the
		// blank one.
		if(descValues == null) {
			descValues = new ArrayList<String>();
		}
		Collection<String> pValues;
		int pValueOffset = 0;
		// An optional variable gets a leading blank item, and offset 1 keeps descriptor indices
		// aligned. Example: values {a,b} become items {"", a, b}, and value b at index 1 selects
		// item 2.
		if(!var.getDescIsRequired()) {
			pValues = new ArrayList<String>();
			pValues.add("");
			pValues.addAll(descValues);
			 pValueOffset = 1;
		}
		else {
			pValues = descValues;
		}
		final int pValueOffsetFinal = pValueOffset; 
		comboVar.setItems(pValues.toArray(new String[descValues.size()]));
		comboVar.setToolTipText(var.getDescHelpMsg());
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING,false, false, 1, 1);
		layoutData.horizontalIndent= 25;
		layoutData.widthHint = 250;
		comboVar.setLayoutData(layoutData);
		// Selects the item for the variable's current value, shifted past the blank item when one
		// was added.
		comboVar.select(var.getDescpValueIndex(var.getValue())+pValueOffset);
		comboVar.addSelectionListener(buttonsPRadioListner);

		
		addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				loopBack=true;
				// Re-selects the item matching the variable's value whenever the composite
				// receives SWT.Modify.
				comboVar.select(var.getDescpValueIndex(var.getValue())+pValueOffsetFinal);				
			}
		});
		// The combo is handed to the base class as varControl.
		varControl = comboVar;
	}
	

}
