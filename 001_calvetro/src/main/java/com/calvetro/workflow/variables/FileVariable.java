/*
 * Keeps a file-type value together with the selected format name and its format info, whose paired
 * and show-pairing flags drive validation and bash output. Each setter pushes the change to every
 * linked variable and fires change notifications. When the variable is mapped to another, the
 * naming and declaration methods defer to that source, so its bash variables are reused rather
 * than declared again.
 */
package com.calvetro.workflow.variables;

import com.calvetro.pipelinestools.utils.PipelineUtils;
import com.calvetro.utils.StringUtils;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.FileFormatInfo;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class FileVariable extends JobVariable {
	public static String IS_PAIRED_TITLE = "Pair End Files";
	VariableDescriptor.FileFormatInfo currentFileFormat;
	
	public FileVariable(WorkflowJob containerJob, VariableDescriptor varDesc)
	{
		super(containerJob, varDesc);		
		// This sets currentFileFormat before any pairing getter or setter dereferences it.
		this.setFileFormat(desc.getDefaultFileFormat());
	}	
	
	String actualFileFormat = "";
	public void setFileFormat(String fileFormat)
	{
		actualFileFormat = fileFormat;
		FileFormatInfo selectedFileFormat = this.getAcceptedFileFormatInfo(actualFileFormat);
		// The format info object is replaced on every format change, so pairing flags set earlier
		// give way to the new object's values.
		currentFileFormat = selectedFileFormat.createCopy();
		if(this.hasMappedVars()){
			// Each linked variable is cast, so all of them must be FileVariables; each one applies
			// the change to its own linked variables in turn.
			for(JobVariable v: linkedVars){
				((FileVariable)v).setFileFormat(fileFormat);
			}
		}
		this.notifyValueChanged();
	}
	public String getFileFormat() {
		return actualFileFormat;
	}	
	public VariableDescriptor.FileFormatInfo getFileFormatInfo() {
		return currentFileFormat;
	}	
	protected VariableDescriptor.FileFormatInfo getAcceptedFileFormatInfo(String fileFormat){
		return desc.getAcceptedFileFormatInfo(fileFormat);
	}
	
	public void setIsPairedFiles(boolean paired)
	{
		currentFileFormat.isPaired = paired;
		// The job is notified with the currently stored value, before the linked variables are
		// updated.
		containerJob.notifyVarValueChanged(getKey(), value);
		if(this.hasMappedVars()){
			for(JobVariable v: linkedVars){
				((FileVariable)v).setIsPairedFiles(paired);
			}
		}
		this.notifyValueChanged();
		
	}	
	public void setShowPairingOptions(boolean show)
	{
		currentFileFormat.showPairingOptions = show;
		// Hiding the pairing options also clears isPaired; unlike the other setters, this one also
		// calls notifyLayoutchanged.
		if(!show)
			currentFileFormat.isPaired =  show;
		if(this.hasMappedVars()){
			for(JobVariable v: linkedVars){
				((FileVariable)v).setShowPairingOptions(show);
			}
		}
		this.notifyValueChanged();	
		this.containerJob.notifyLayoutchanged();
	}	
	
	public boolean getIsPairedFiles() { return currentFileFormat.isPaired; }
	public boolean getShowPairingOptions() { return currentFileFormat.showPairingOptions; }
	
	
	public String getFileFormatAsBashVar()
	{
		String str ="\n#     " + desc.getVariableName() + "  FileFormat in " + this.containerJob.getFriendlyName() + " \n";	
		// A mapped variable declares nothing of its own, only a comment naming the source variable
		// and its job.
		if(this.hasMapping())
		{
			str += "# (" + this.containerJob.getJobID() + "_"+ desc.getKey() +") is mapped to " + ((JobVariable)mappedToVar).desc.getVariableName() + " in " + mappedToVar.getJob().getFriendlyName() + "\n";
			return str;
		}
		this.getBashVarName();
		// Only FileList gets an assignment: job J1 and key reads give J1_reads_format="<format>".
		// Any other unmapped type returns an empty string, header included.
		if (desc.getVarType() == VariableType.FileList) {
			str+= this.getFormatAsBashVarNameOnly() + "=\"" +  getFileFormat() + "\"\n";
			return str;
		}
		
		return "";
	}
	public String getFileFormatAsBashVar(JobVariable var)
	{
		String str ="\n#     " + desc.getVariableName() + "  Properties in " + this.containerJob.getFriendlyName() + " \n";	
		if(this.hasMapping())
		{
			str += "# (" + this.containerJob.getJobID() + "_"+ desc.getKey() +") is mapped to " + ((JobVariable)mappedToVar).desc.getVariableName() + " in " + mappedToVar.getJob().getFriendlyName() + "\n";
			return str;
		}
		if (desc.getVarType() == VariableType.FileList) {
			// Copies another variable's format at run time, e.g.
			// J2_reads_format="${J1_reads_format}"; var must be a FileVariable.
			str+= this.getFormatAsBashVarNameOnly() + "=\"" +  ((FileVariable)var).getFormatAsBashVarName() + "\"\n";
			return str;
		}
		
		return "";
	}

	public String getCountAsBashVarName() 
	{ 
		// When mapped, the source's count is used; otherwise bash's length expansion wraps the
		// name getBashVarName gives for "@".
		if(hasMapping())
			return ((FileVariable)mappedToVar).getCountAsBashVarName();
		else
			return "${#" + getBashVarName("@") + "}"; 
	}
	
	public String getFormatAsBashVarName() { 
		// Mapping resolves through the chain to the source, so every mapped variable expands the
		// same jobID_key_format variable.
		if(hasMapping()) 
			return ((FileVariable)mappedToVar).getFormatAsBashVarName();
		else{
			String str = "${"+ containerJob.getJobID() + "_"+ desc.getKey() + "_format}"; 
			return str;
		}			
	}	
	
	public String[] getPairedFileListsAsStrings() 
	{		
		// Unlike getPairedFileLists, each column is one newline-joined string with empty entries
		// skipped, so line positions are not kept: "a,b\nc," gives "a\nc\n" and "b\n".
		String pairedLists[] = new String[2] ;
		pairedLists[0] = ""	;
		pairedLists[1] = ""	;
		final String[] files = this.getValue().split("\n");
		for(final String line : files)
		{
			if(!line.isEmpty())
			{
				final String[] pairedFiles = line.split(",");
				if(pairedFiles.length == 2) 
				{
					if(!pairedFiles[0].isEmpty())
						pairedLists[0] += pairedFiles[0] + "\n";
					
					if(!pairedFiles[1].isEmpty())
						pairedLists[1] += pairedFiles[1] + "\n";
				}
				else if(pairedFiles.length > 0)
				{
					if(line.startsWith(",")) 
						pairedLists[1] += pairedFiles[1] + "\n";
					else 
						pairedLists[0] += pairedFiles[0] + "\n";
				}
			}
		}		
		return pairedLists;		
	}	
	
	public String[] getFilesList() 
	{		
		// Returning early avoids "".split("\n"), which yields one empty element rather than none.
		if(StringUtils.isEmpty(value))
			return new String[] {};
		
		String[] files = this.getValue().split("\n");
		return files;		
	}	
	

	@Override
	public void onValidate()
	{
		// Paired lists need equal line counts in both columns as measured by numberOfLines; a
		// mismatch marks the variable invalid before super.onValidate runs.
		if(getIsPairedFiles()) 
		{
			String[] twoList = getPairedFileListsAsStrings();
			if(numberOfLines(twoList[0]) != numberOfLines(twoList[1]))
			{
				_isValid = false;
				errorMsg = desc.getVariableName() + " Number of files does not match.";
			}
		}		
		super.onValidate();
	}
	
	@Override
	public String getBashVarDecleration_oldVersion()
	{
		
		String str ="\n#     " + desc.getVariableName() + "  Value in " + this.containerJob.getFriendlyName() + " \n";	
		// Builds a whole declaration under a header comment. A mapped variable yields comments
		// only, and an empty Option with no command-line value yields nothing. Otherwise the type
		// picks an indexed array, an associative array plus a format variable, or a scalar path.
		if(this.hasMapping())
		{
			str += "# (" + this.containerJob.getJobID() + "_"+ desc.getKey() +") is mapped to " + ((JobVariable)mappedToVar).desc.getVariableName() + " in " + mappedToVar.getJob().getFriendlyName() + "\n";
			return str;
		}
		if(this.getValue().isEmpty() && this.getCMDParamaterValue().isEmpty() && desc.getVarRole() == VariableRole.Option)
			return "";
		String varName = this.getBashVarName();
		if ((desc.getVarType() == VariableType.Files) || (desc.getVarType() == VariableType.Folders) )
		{
			String[] lines = value.split("\n");
			int counter =0;
			str += "# which is an array of Files/Folders \n";
			
			for ( String line : lines )
			{
				if(!line.isEmpty())
				{
					str += varName + "["+ counter +"]=\"" + PipelineUtils.sanitizeFilePathWithTelda(this.containerJob.getWorkflowManager().getUserManager().getHostPathManager().getUserHomePath(),line,this.containerJob.getWorkflowManager().getUserManager().getIsChRooted()) + "\" \n";	
					counter ++;
				}	
			}
			str += "# ******* " + desc.getVariableName() + " *******\n\n";
			return str;
		}	
		if (desc.getVarType() == VariableType.FileList )
			{
				String[] lines = value.split("\n");
				int counter =0;
				str += "# which is an array of Files/Folders \n";
				str += "declare -A " + this.getBashVarName()  + " \n" ;				
				for ( String line : lines )
				{
					if(!line.isEmpty())
					{
						String[] pairedFiles = line.split(",");
						if(pairedFiles.length > 0)
							str+= varName + "[0," + counter +"]=\"" + PipelineUtils.sanitizeFilePathWithTelda(this.containerJob.getWorkflowManager().getUserManager().getHostPathManager().getUserHomePath(),pairedFiles[0], this.containerJob.getWorkflowManager().getUserManager().getIsChRooted()) + "\" \n";
						if(pairedFiles.length > 1)
							str+= varName + "[1," + counter +"]=\"" + PipelineUtils.sanitizeFilePathWithTelda(this.containerJob.getWorkflowManager().getUserManager().getHostPathManager().getUserHomePath(),pairedFiles[1], this.containerJob.getWorkflowManager().getUserManager().getIsChRooted())+"\" \n";
						counter ++;
					}	
				}
				str+= this.getFormatAsBashVarNameOnly() + "=\"" +  getFileFormat() + "\"\n";
				str += "# ******* " + desc.getVariableName() + " *******\n\n";
				return str;
			}
		if (desc.getVarType() == VariableType.File  || desc.getVarType() == VariableType.Folder ) {
			String path = "";
			if(parentVar != null)
				path = parentVar.$() + "/" + value;
			else
			{
				if(value.isEmpty())
					path = "";
				else 
					path = PipelineUtils.sanitizeFilePathWithTelda(this.containerJob.getWorkflowManager().getUserManager().getHostPathManager().getUserHomePath(),value, this.containerJob.getWorkflowManager().getUserManager().getIsChRooted());
			}
			str+= varName + "=\"" + path + "\" \n\n";
			return str;
		}

		return "";
	}
	
	@Override
	protected String onGetBashVarDecleration() {
		String varName = this.getBashVarName();
		String str ="";
				
		// Other types get an empty string here; FilesVariable and FileListVariable override this
		// for their list types.
		if ( (desc.getVarType() == VariableType.File) ||  (desc.getVarType() == VariableType.Folder) )
		{
				String path = "";
				// Under a parent variable, the raw value is appended to the parent's expansion
				// after a slash. Only a parentless non-empty value is sanitized with the user's
				// home path and chroot flag, and an empty one stays empty.
				if(parentVar != null)
					path = parentVar.$() + "/" + value;
				else
				{
					if(value.isEmpty())
						path = "";
					else 
						path = PipelineUtils.sanitizeFilePathWithTelda(this.containerJob.getWorkflowManager().getUserManager().getHostPathManager().getUserHomePath(),value, this.containerJob.getWorkflowManager().getUserManager().getIsChRooted());
				}
				str+= varName + "=\"" + path + "\" \n\n";
				return str;
		}
		return "";
	}	

	public String getFormatAsBashVarNameOnly() { 
		if(hasMapping()) 
			return ((FileVariable)mappedToVar).getFormatAsBashVarNameOnly();
		else{
			// The bare name without ${} is the assignment target in FileList declarations.
			String str = containerJob.getJobID() + "_"+ desc.getKey() + "_format"; 
			return str;
		}
	}
	@Override
	public String get_cmdValue() {
		// Only File types contribute a command value; Folder and list types give an empty string.
		if(desc.getVarType() == VariableType.File){
			return $();
		}

		return "";
	}
}
