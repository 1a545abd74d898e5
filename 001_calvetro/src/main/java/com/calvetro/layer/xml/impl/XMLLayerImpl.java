/*
 * Converts a job descriptor into an indented UTF-8 XML file and reads its variables back into a
 * new descriptor. saveToXML builds a DOM tree under a jobDescriptor root: the root's attributes
 * first, then publications, links, the variables list, extractors, filters and command-line tools.
 * createVariableElm turns each variable into an element and hands it to the addAttributes overload
 * for its descriptor type. loadFromXML parses a file of that shape and restores the id,
 * description, reference text and variables, reading the same attribute names the writer uses.
 * Neither method throws checked exceptions; failures are printed and the method returns.
 */
package com.calvetro.layer.xml.impl;

import com.calvetro.layer.xml.XMLLayer;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DescFilters;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.FileVariableDescriptor;
import com.calvetro.workflow.descriptors.FilesVariableDescriptor;
import com.calvetro.workflow.descriptors.FolderVariableDescriptor;
import com.calvetro.workflow.descriptors.FoldersVariableDescriptor;
import com.calvetro.workflow.descriptors.GroupVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.ListVariableDescriptor;
import com.calvetro.workflow.descriptors.MultiSelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.NumVariableDescriptor;
import com.calvetro.workflow.descriptors.PairedFilesVariableDescriptor;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.RangeVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds no fields, so each call builds its own DOM factory, parser or transformer and no state
 * carries over between saves and loads.
 */
public class XMLLayerImpl implements XMLLayer {

	/**
	 * Writes job to outPath through a FileOutputStream, which replaces any existing file there.
	 * jobEle is attached to dom before extractors, filters and tools are added, which works
	 * because DOM children can be appended to an attached element at any time; the final child
	 * order is publications, links, variables, extractors, filters, cli_tools.
	 */
	@Override
	public void saveToXML(JobDescriptor job,String outPath) {	

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	   
	    Element v=null;
	    Element jobEle=null;
	    Element vrs=null;
	    
	    try {
	    	DocumentBuilder db=dbf.newDocumentBuilder();
	    	
	    	Document dom=db.newDocument();
	    	
	    	jobEle=dom.createElement("jobDescriptor");
	    	jobEle.setAttribute("id", job.jobId);
	    	jobEle.setAttribute("desc", job.getDesc());
			// tool_group, version and latest are written here, but loadFromXML does not read them
			// back.
			if (job.getToolGroup() != null) {
				jobEle.setAttribute("tool_group", job.getToolGroup());
			}
			if (job.getVersion() != null) {
				jobEle.setAttribute("version", job.getVersion());
				// latest appears only when a version exists and the job is the latest one;
				// otherwise the attribute is absent.
				if (job.isLatestVersion()) {
					jobEle.setAttribute("latest", String.valueOf(job.isLatestVersion()));
				}
			}
	    	// Sets the ref attribute, falling back to text built from publications and links when
	    	// the job has no reference of its own.
	    	getReference(job, jobEle);	    
			addPublication(dom, jobEle, job);
			addLinks(dom, jobEle, job);
			
	    	vrs=dom.createElement("variables");
	    	
	    	// Variables are written in the iteration order of getAllVariables, and loadFromXML
	    	// adds them back in document order.
	    	Collection<VariableDescriptor> variables = job.getAllVariables();
	    	Iterator<VariableDescriptor> iterator = variables.iterator();
	    	while (iterator.hasNext()){
	    		VariableDescriptor var = iterator.next();
	    		v=createVariableElm(dom,var);
	    		vrs.appendChild(v);
	    	}
	    			
	    	jobEle.appendChild(vrs);
	    	dom.appendChild(jobEle);
	    	addExtractors(dom, jobEle, job);
	    	addFilters(dom, jobEle, job);
	    	addCLITools(dom, jobEle, job);

	    	// Transformer and file errors are printed to standard output and the method then
	    	// returns normally without rethrowing.
	    	try{
		    	Transformer tr = TransformerFactory.newInstance().newTransformer();
		    	// Indenting puts whitespace text nodes around each child element; the child loops
		    	// in loadFromXML skip the first and last child of a variable element, which in
		    	// this output are such whitespace nodes.
		    	tr.setOutputProperty(OutputKeys.INDENT, "yes");
		    	tr.setOutputProperty(OutputKeys.METHOD, "xml");
		    	tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		    	// A vendor-specific output property understood by the JDK's built-in transformer;
		    	// it sets the indent to four spaces per level.
		    	tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		    	
		    	// try-with-resources closes the stream even when transform fails, though a failure
		    	// mid-write can leave a partial file behind.
		    	try (FileOutputStream out = new FileOutputStream(outPath)) {
		    		tr.transform(new DOMSource(dom), new StreamResult(out));
		    	}
	    	}
	    	catch(TransformerException te) {
	    		System.out.println(te.getMessage());
	    	} catch (IOException ioe) { 
	    		System.out.println(ioe.getMessage());
	        } 
	    }catch(ParserConfigurationException pce) {
	    	System.out.println("UsersXML: Error trying to instantiate DocumentBuilder " + pce);
	    }
	}
	/**
	 * Builds one variable element named after the variable type plus Var, so a type rendered as X
	 * gives XVar. loadFromXML ignores the element name and rebuilds the descriptor from the type
	 * and role attributes, which it parses with valueOf, so their text has to be the enum constant
	 * names. The same helper serves the job's variables and the variables nested in extractors and
	 * filters.
	 */
	private Element createVariableElm(Document dom, VariableDescriptor var) {
		
		Element v=null;
		v=dom.createElement(var.getVarType()+"Var");
		v.setAttribute("key", var.getKey());
		v.setAttribute("name", var.getVariableName());
		
		if(var.getDefaultValue() != ""){
			v.setAttribute("defaultVal", var.getDefaultValue());
		}
		
		// Flags are written only when they differ from the default: isRequired, isTracked and
		// isFileName when true, guiVisible when false. The loader treats the mere presence of each
		// attribute as that non-default value, whatever its text.
		if(var.isRequired){
			v.setAttribute("isRequired", String.valueOf(var.isRequired));
		}
		
		v.setAttribute("type", var.getVarType().toString());
		v.setAttribute("role", var.getVarRole().toString());
		
		if(var.getHelpMsg() != null){
			v.setAttribute("helpMsg", var.getHelpMsg());
		}
		
		if(var.getShortHelpMsg() != null){
			v.setAttribute("shortHelpMsg", var.getShortHelpMsg());
		}
		
		if(var.getCommandParamater() != ""){
			v.setAttribute("commandParameter", var.getCommandParamater());
		}
		
		if(var.getCommandParamaterAlt() != ""){
			v.setAttribute("commandParameterAlt", var.getCommandParamaterAlt());
		}
		
		if(var.getCommandParamaterSep() != " "){
			v.setAttribute("commandParameterSep", var.getCommandParamaterSep());
		}
		
		if(var.getVarGroup() != null){
			v.setAttribute("groupName", var.getVarGroup());
		}
		
		if(!var.getGUIVisible()){
			v.setAttribute("guiVisible", String.valueOf(var.getGUIVisible()));
		}
		
		if(var.getIsTracked()){
			v.setAttribute("isTracked", String.valueOf(var.getIsTracked()));
		}
		
		if(var.getSubProgName() != null){
			v.setAttribute("subProg", var.getSubProgName());
		}
		
		if(var.isFileName()){
			v.setAttribute("isFileName", String.valueOf(var.isFileName()));
		}

		// One fileFormat child per accepted type, in list order, each filled from the
		// FileFormatInfo looked up by that type's name.
		ArrayList<String> acceptedFileTypes = var.getAcceptedFileTypes(); 
		if(acceptedFileTypes.size() > 0){
			Element af=dom.createElement("acceptedFileFormatInfo");
			for(int i =0; i < acceptedFileTypes.size(); i++){
				VariableDescriptor.FileFormatInfo fileFormat = var.getAcceptedFileFormatInfo(acceptedFileTypes.get(i));
				Element ff=dom.createElement("fileFormat");
		    	ff.setAttribute("fileFormatName", fileFormat.fileFormatName);
		    	ff.setAttribute("title1", fileFormat.title1);
		    	ff.setAttribute("title2", fileFormat.title2);
		    	ff.setAttribute("isPaired", String.valueOf(fileFormat.isPaired));
		    	ff.setAttribute("showPairingOptions", String.valueOf(fileFormat.showPairingOptions));
		    	// When PairningOptionsMsg is written, the loader calls the overload that takes the
		    	// message instead of the showPairingOptions flag, so that flag is not restored in
		    	// this case.
		    	if(fileFormat.PairningOptionsMsg != null){
		    		ff.setAttribute("PairningOptionsMsg", fileFormat.PairningOptionsMsg);
		    	}
		    	af.appendChild(ff);
			}
			v.appendChild(af);
		}
		
		// The attribute spelled diplayName must keep this spelling, because loadFromXML reads the
		// same name.
		ArrayList<String> SampleResources = var.getSampleResources();
		if(SampleResources.size() > 0){
			Element af=dom.createElement("sampleResources");
			for(int i=0; i < SampleResources.size(); i++){
				Element ff=dom.createElement("Resource");
				ff.setAttribute("sampleName", SampleResources.get(i));
				ff.setAttribute("diplayName", var.getSampleResourcesName(SampleResources.get(i)));
				af.appendChild(ff);
			}
			v.appendChild(af);
		}
		
		/*
		 * Add CheckedVariableDescriptor Var Attributes.
		 */
		if(var instanceof CheckedVariableDescriptor){
			// The type checks are independent rather than an else chain, so a descriptor whose
			// class extends several of these types receives each matching overload in turn.
			addAttributes((CheckedVariableDescriptor)var,v);
		}

		/*
		 * Add FileVariableDescriptor Var Attributes.
		 */
		if(var instanceof FileVariableDescriptor){
			addAttributes((FileVariableDescriptor)var,v);
		}

		/*
		 * Add FolderVariableDescriptor Var Attributes.
		 */
		if(var instanceof FolderVariableDescriptor){
			addAttributes((FolderVariableDescriptor)var,v);
		}

		/*
		 * Add FilesVariableDescriptor Var Attributes.
		 */
		if(var instanceof FilesVariableDescriptor){
			addAttributes((FilesVariableDescriptor)var,v);
		}

		/*
		 * Add PairedFilesVariableDescriptor Var Attributes.
		 */
		if(var instanceof PairedFilesVariableDescriptor){
			addAttributes((PairedFilesVariableDescriptor)var,v);
		}

		/*
		 * Add FoldersVariableDescriptor Var Attributes.
		 */
		if(var instanceof FoldersVariableDescriptor){
			addAttributes((FoldersVariableDescriptor)var,v);
		}
		
		/*
		 * Add RangeVariableDescriptor Var Attributes.
		 */
		if(var instanceof RangeVariableDescriptor){
			addAttributes((RangeVariableDescriptor)var,v);
		}

		/*
		 * Add SelectionListVariableDescriptor Var Attributes.
		 */
		if(var instanceof SelectionListVariableDescriptor && !(var instanceof MultiSelectionListVariableDescriptor)){
			// Multi-selection descriptors are excluded because their own overload first calls this
			// one; without the exclusion their optionsValues block would be written twice.
			addAttributes((SelectionListVariableDescriptor)var,v,dom);
		}

		/*
		 * Add MultiSelectionListVariableDescriptor Var Attributes.
		 */
		if(var instanceof MultiSelectionListVariableDescriptor){
			addAttributes((MultiSelectionListVariableDescriptor)var,v,dom);
		}

		/*
		 * Add StringVariableDescriptor Var Attributes.
		 */
		if(var instanceof StringVariableDescriptor){
			addAttributes((StringVariableDescriptor)var,v);
		}

		/*
		 * Add IntVariableDescriptor Var Attributes.
		 */
		if(var instanceof IntVariableDescriptor){
			addAttributes((IntVariableDescriptor)var,v);
		}

		/*
		 * Add StringsVariableDescriptor Var Attributes.
		 */
		if(var instanceof StringsVariableDescriptor){
			addAttributes((StringsVariableDescriptor)var,v);
		}

		/*
		 * Add NumVariableDescriptor Var Attributes.
		 */
		if(var instanceof NumVariableDescriptor){
			addAttributes((NumVariableDescriptor)var,v);
		}	
		
		/*
		 * Add DoubleVariableDescriptor Var Attributes.
		 */
		if(var instanceof DoubleVariableDescriptor){
			addAttributes((DoubleVariableDescriptor)var,v);
		}	
		
		/*
		 * Add GroupVariableDescriptor Var Attributes.
		 */
		if(var instanceof GroupVariableDescriptor){
			addAttributes((GroupVariableDescriptor)var,v);
		}	
		
		/*
		 * Add ListVariableDescriptor Var Attributes.
		 */
		if(var instanceof ListVariableDescriptor){
			addAttributes((ListVariableDescriptor)var,v);
		}	
		
		return v;
	}
	/**
	 * Writes an extractors element only when the job has at least one extractor. Each extractor
	 * gets its store variable wrapped in storeVariable, plus inputParameters and
	 * internalParameters containers that are written even when empty. loadFromXML does not read
	 * any of this back.
	 */
	private void addExtractors(Document dom, Element jobEle, JobDescriptor job) {
		List<DescFilters.JobDescriptorFilterExtractor> jobFilterExtractors = job.getExtractors();
		if(jobFilterExtractors.size() > 0){
			Element extractorsElm=dom.createElement("extractors");
			for(DescFilters.JobDescriptorFilterExtractor extractor : jobFilterExtractors) {
				Element extractorElm=dom.createElement("extractor");
				// inputVariable is optional and is stored as the variable's key, not as a nested
				// element.
				if(extractor.getInputVariable() != null) {
					extractorElm.setAttribute("inputVariable", extractor.getInputVariable().getKey());
				}
				extractorElm.setAttribute("desc", extractor.getDesc());
				extractorElm.setAttribute("name", extractor.getName());
				extractorElm.setAttribute("cmd_script", extractor.getCMDScript());
				
				Element vElm =createVariableElm(dom,extractor.getStoreVariable());
		    	Element storeVariableElm =dom.createElement("storeVariable");
		    	storeVariableElm.appendChild(vElm);
				extractorElm.appendChild(storeVariableElm);
				
		    	Element extractorsInputParametersElm =dom.createElement("inputParameters");
				for(VariableDescriptor inVar : extractor.getInputParameters()) {

					vElm =createVariableElm(dom,inVar);
					extractorsInputParametersElm.appendChild(vElm);
				}
				extractorElm.appendChild(extractorsInputParametersElm);
				
		    	Element extractorsInternalParametersElm =dom.createElement("internalParameters");
				for(VariableDescriptor inVar : extractor.getInternalParameters()) {

					vElm =createVariableElm(dom,inVar);
					extractorsInternalParametersElm.appendChild(vElm);
				}
				extractorElm.appendChild(extractorsInternalParametersElm);
				
				extractorsElm.appendChild(extractorElm);
			}
			jobEle.appendChild(extractorsElm);
		}
	
	}

	/**
	 * Each filter records its target variable by key and its operator by enum name. The type
	 * attribute is set only for threshold and status filters; a filter of any other class is
	 * written without one.
	 */
	private void addFilters(Document dom, Element jobEle, JobDescriptor job) {
		List<DescFilters.JobDescriptorFilterBase> jobFilterFilters = job.getFilters();
		if(jobFilterFilters.size() > 0){
			Element filtersElm=dom.createElement("filters");
			for(DescFilters.JobDescriptorFilterBase filter : jobFilterFilters) {
				Element filterElm=dom.createElement("filter");
				filterElm.setAttribute("name", filter.getName());				
				filterElm.setAttribute("desc", filter.getDesc());				
				filterElm.setAttribute("targetVariable", filter.getTargetVariable().getKey());				
				filterElm.setAttribute("comparison_operator", filter.getComparisonOperator().name());				
				
				if(filter instanceof DescFilters.JobDescriptorThresholdFilter) {
					DescFilters.JobDescriptorThresholdFilter thresholdFilter = (DescFilters.JobDescriptorThresholdFilter) filter ;
					// A threshold filter nests its whole threshold variable, built by
					// createVariableElm, under a thresholdVariable element.
					Element vElm =createVariableElm(dom,thresholdFilter.getThresholdVariable());
			    	Element thresholdVariable =dom.createElement("thresholdVariable");
			    	thresholdVariable.appendChild(vElm);
				    
					filterElm.appendChild(thresholdVariable);
					
					filterElm.setAttribute("type", "ThresholdFilter");
				}
				
				if(filter instanceof DescFilters.JobDescriptorStatusFilter) {
					filterElm.setAttribute("type", "StatusFilter");
					filterElm.setAttribute("status_value", ((DescFilters.JobDescriptorStatusFilter)filter).getStatusValue());
				}
				
				filtersElm.appendChild(filterElm);
			}
			jobEle.appendChild(filtersElm);
		}
	
	}

	/**
	 * Writes one cli_tool per entry of getTaskCmdTools. baseCLISubtool and the input and output
	 * variables appear only when non-null, and main_tool is written only as true, so its absence
	 * means false.
	 */
	private void addCLITools(Document dom, Element jobEle, JobDescriptor job) {
		List<JobDescriptor.CLIToolInfo> jobFilterFilters = job.getTaskCmdTools();
		if(jobFilterFilters.size() > 0){
			Element cli_toolsElm=dom.createElement("cli_tools");
			for(JobDescriptor.CLIToolInfo cliToolInfo : jobFilterFilters) {
				Element cli_toolElm=dom.createElement("cli_tool");
				cli_toolElm.setAttribute("name", cliToolInfo.getName());				
				cli_toolElm.setAttribute("id", cliToolInfo.getId());				
				cli_toolElm.setAttribute("baseCLI", cliToolInfo.getBaseCLI());		
				if(cliToolInfo.getBaseCLISubtool() != null){
					cli_toolElm.setAttribute("baseCLISubtool", cliToolInfo.getBaseCLISubtool());				
				}

				if(cliToolInfo.mainTool) {
					cli_toolElm.setAttribute("main_tool", String.valueOf(true));				
				}
				
				if(cliToolInfo.mainInputVariable != null){
					cli_toolElm.setAttribute("mainInputVariable", cliToolInfo.mainInputVariable);				
				}
				
				// The generatedOutputVariable field is written under the attribute name
				// mainOutputVariable.
				if(cliToolInfo.generatedOutputVariable != null){
					cli_toolElm.setAttribute("mainOutputVariable", cliToolInfo.generatedOutputVariable);				
				}

				cli_toolsElm.appendChild(cli_toolElm);
			}
			jobEle.appendChild(cli_toolsElm);
		}
	
	}

	/**
	 * Each publication element is appended before its attributes are filled in, which works
	 * because DOM nodes are live. The DOI attribute comes from getDOI(true), the same call used to
	 * build the fallback URL below.
	 */
	private void addPublication(Document dom, Element jobEle, JobDescriptor job) {
		com.calvetro.workflow.descriptors.Publication[] pubs = job.getPublications();
		if(pubs.length > 0){
			Element publications=dom.createElement("publications");
			for(Publication pub : pubs){
				Element ePublication=dom.createElement("publication");
				publications.appendChild(ePublication);
				ePublication.setAttribute("authers", pub.getAuthers());
				ePublication.setAttribute("citation", pub.getCitation());
				ePublication.setAttribute("DOI", pub.getDOI(true));
				ePublication.setAttribute("issue", pub.getIssue());
				ePublication.setAttribute("journal", pub.getJournal());
				ePublication.setAttribute("title", pub.getTitle());
				ePublication.setAttribute("pages", pub.getPages());
				ePublication.setAttribute("PubmedId", pub.getPubmed());
				
				// url prefers the publication's own URL; without one but with a DOI it is derived
				// from the DOI resolver address, and with neither it is left out.
				if(pub.getUrl() != null) {
					ePublication.setAttribute("url", pub.getUrl());
				}
				
				if(pub.getUrl() == null && pub.getDOI() != null) {
					ePublication.setAttribute("url", String.format("http://doi.org/%1$s",pub.getDOI(true)));
				}
				ePublication.setAttribute("volume", pub.getVolume());
		    	}
			jobEle.appendChild(publications);
		}
	}

	/**
	 * One link element per JobLink, carrying url, title and the link type's enum name; nothing is
	 * written when the job has no links.
	 */
	private void addLinks(Document dom, Element jobEle, JobDescriptor job) {
		com.calvetro.workflow.descriptors.JobLink[] links = job.getLinks();
		if(links.length > 0){
			Element elinks=dom.createElement("links");
			for(com.calvetro.workflow.descriptors.JobLink link : links){
				Element eLink=dom.createElement("link");
				elinks.appendChild(eLink);

				eLink.setAttribute("url", link.getUrl());
				eLink.setAttribute("title", link.getTitle());
				eLink.setAttribute("type", link.getType().name());

			}
			jobEle.appendChild(elinks);
		}
	}

	
	/**
	 * Sets ref on jobEle and returns nothing. A non-empty reference from the job is used
	 * unchanged; otherwise the text is rebuilt from publications and then links, one entry per
	 * line, each ending in a newline. Example: one publication with a DOI plus one link gives the
	 * citation, a period and a DOI anchor, a newline, then the link's HTML and a newline. The
	 * job's own reference is not changed.
	 */
	private void getReference(JobDescriptor job, Element jobEle){

		String reference = job.getRef() ;
		com.calvetro.workflow.descriptors.Publication[] pubs = job.getPublications();
		
		if(reference == null || reference.isEmpty() ){
			reference = "";
			
			if(pubs.length > 0){
				for(Publication pub : pubs) {
					// A publication with neither DOI nor URL still adds a line, because ref stays
					// empty but the newline is appended anyway.
					String ref = "";

					if (pub.getDOI() != null) {
						ref = String.format("%1$s. <a href=\"http://doi.org/%2$s\">doi:%2$s.</a>", pub.getCitation(), pub.getDOI(true));
					} else if (pub.getUrl() != null) {
						ref = String.format("<a href=\"%s\">- %s</a>", pub.getUrl(), pub.getCitation());
					}
					reference += ref + "\n";
				}
			}
		
			com.calvetro.workflow.descriptors.JobLink[] links = job.getLinks();
			if(links.length > 0){
				for(com.calvetro.workflow.descriptors.JobLink link : links){
					String ref = link.getHTMLLink();
					reference += ref + "\n";
				}
			}
		}
		
		jobEle.setAttribute("ref", reference);
	}
	
	/**
	 * loadFromXML reads truePostFix back through setCommandPostfix.
	 */
	private void addAttributes(CheckedVariableDescriptor var,Element v){
		v.setAttribute("truePostFix", var.getTruePostFix());
	}
	
	/**
	 * This overload, like the other empty ones below, adds nothing beyond the common attributes
	 * that createVariableElm writes.
	 */
	private void addAttributes(ListVariableDescriptor var,Element v){
	}
	
	private void addAttributes(GroupVariableDescriptor var,Element v){
	}
	
	/**
	 * Each bound is written only when its set flag is true, as String.valueOf of the stored value,
	 * and read back with Double.valueOf; an unset bound stays absent so the loader never calls its
	 * setter.
	 */
	private void addAttributes(NumVariableDescriptor var,Element v){
		
		if(var.getIsMaxValueSet()){
			v.setAttribute("maxValue", String.valueOf(var.getMaxValue()));
		}
		
		if(var.getIsMinValueSet()){
			v.setAttribute("minValue", String.valueOf(var.getMinValue()));
		}
	}
	
	/**
	 * cmdListMergeStrategy is always written because the loader passes it straight to
	 * CmdListMergeStrategy.valueOf, which needs a constant name; the separator and quote are
	 * optional.
	 */
	private void addAttributes(StringsVariableDescriptor var,Element v){
		v.setAttribute("cmdListMergeStrategy", var.getCmdListMergeStrategy().toString());

		if(var.getCmdListMergerSep() != " "){
			v.setAttribute("cmdListMergerSep", var.getCmdListMergerSep());
		}
		if(var.getCmdListMergerQuate() != ""){
			v.setAttribute("cmdListMergerQuate", var.getCmdListMergerQuate());
		}
	}
	
	private void addAttributes(IntVariableDescriptor var,Element v){
	}
	
	private void addAttributes(DoubleVariableDescriptor var,Element v){
	}
	
	private void addAttributes(StringVariableDescriptor var,Element v){
	}
	
	/**
	 * Writes an optionsValues child with one optionValue per option, in list order. With no
	 * options nothing is written, and defaultValueIndex is skipped as well.
	 */
	private void addAttributes(SelectionListVariableDescriptor var,Element v,Document dom){
		
		ArrayList<String>l=var.getOptionsValues();
		if(l.size() > 0){
			Element el=null;
			Element e=null;
	    	String aux = "";
			el = dom.createElement("optionsValues");
			for(int i =0; i < l.size(); i++){
				e = dom.createElement("optionValue");
				e.setAttribute("value", l.get(i));
				// cmdParam and helpAvlOption are looked up only when the option-to-parameter map
				// exists, and each is added only when found for that option, so an option may
				// carry neither, one or both.
				if(var.getOptionsValuesCmdParam() != null){
					aux = (String) var.getOptionsValuesCmdParam().get(l.get(i));
					if(aux != null){
						e.setAttribute("cmdParam",aux );
					}
					aux = var.getHelpAvlOption(l.get(i));
					if(aux != null){
					e.setAttribute("helpAvlOption", aux);
					}
				}
				el.appendChild(e);
			}

			// Index 0 is not written, so loading such a file never calls setDefaultIndexValue.
			if(var.getDefaultValueIndex() != 0){
				v.setAttribute("defaultValueIndex", String.valueOf(var.getDefaultValueIndex()));
			}
			v.appendChild(el);
		}
	}
	
	
	/**
	 * Writes the option list through the single-selection overload, then the same merge attributes
	 * as the list-valued descriptors.
	 */
	private void addAttributes(MultiSelectionListVariableDescriptor var,Element v,Document dom){
		addAttributes((SelectionListVariableDescriptor)var,v,dom);
		
		v.setAttribute("cmdListMergeStrategy", var.getCmdListMergeStrategy().toString());

		if(var.getCmdListMergerSep() != " "){
			v.setAttribute("cmdListMergerSep", var.getCmdListMergerSep());
		}
		if(var.getCmdListMergerQuate() != ""){
			v.setAttribute("cmdListMergerQuate", var.getCmdListMergerQuate());
		}
	}
	
	private void addAttributes(RangeVariableDescriptor var,Element v){
	}
	/**
	 * Same merge attributes as the strings and files overloads, read back by the loader under the
	 * same names.
	 */
	private void addAttributes(FoldersVariableDescriptor var,Element v){
		v.setAttribute("cmdListMergeStrategy", var.getCmdListMergeStrategy().toString());
	
		if(var.getCmdListMergerSep() != " "){
			v.setAttribute("cmdListMergerSep", var.getCmdListMergerSep());
		}
		if(var.getCmdListMergerQuate() != ""){
			v.setAttribute("cmdListMergerQuate", var.getCmdListMergerQuate());
		}
	}
	
	private void addAttributes(PairedFilesVariableDescriptor var,Element v){
	}
	/**
	 * The loader parses cmdListMergeStrategy without a presence check, so files variables always
	 * need it written.
	 */
	private void addAttributes(FilesVariableDescriptor var, Element v){
		v.setAttribute("cmdListMergeStrategy", var.getCmdListMergeStrategy().toString());
		if(var.getCmdListMergerSep() != " "){
			v.setAttribute("cmdListMergerSep", var.getCmdListMergerSep());
		}
		if(var.getCmdListMergerQuate() != ""){
			v.setAttribute("cmdListMergerQuate", var.getCmdListMergerQuate());
		}
	}
	private void addAttributes(FolderVariableDescriptor var,Element v){
	}
	private void addAttributes(FileVariableDescriptor var,Element v){
	}
	
	/**
	 * Reads a file written by saveToXML and builds a new JobDescriptor from the root's id, desc
	 * and ref attributes and its variables; tool group, version, publications, links, extractors,
	 * filters and CLI tools are not read. Parser setup and parse failures are printed and leave
	 * job null. Runtime exceptions, such as an unknown type name passed to valueOf, are not caught
	 * and reach the caller.
	 */
	@Override
	public JobDescriptor loadFromXML(String inputPath){
		
		NodeList varl =null;
		NodeList vncl=null;
    	Element vn =null;
    	NodeList el =null;
    	Element e =null;
    	VariableDescriptor var=null;
    	
    	JobDescriptor job = null;
    	DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
	    
    	try {
    		// Do not resolve external entities or DTDs from the parsed file
    		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		DocumentBuilder db = dbf.newDocumentBuilder();
    		Document dom = db.parse(inputPath);

    		Element doc=dom.getDocumentElement();
    	

    		// getAttribute returns an empty string, not null, for an absent attribute, so a
    		// missing id, desc or ref becomes empty text.
    		job = new JobDescriptor(doc.getAttribute("id"));
    		job.setDesc(doc.getAttribute("desc"));
    		job.setRef(doc.getAttribute("ref"));
    		
    		// Takes the variables element under the root as the variables container, wherever it
    		// falls among the root's children.
    		varl=doc.getElementsByTagName("variables").item(0).getChildNodes();

    		// getElementsByTagName searches every descendant in document order, so varl holds the
    		// children of the first variables element; saveToXML writes the job's variables before
    		// any extractor or filter content. With no variables element at all, item(0) is null
    		// and the chained call throws NullPointerException.
    		for(int i=0;i<varl.getLength();i++){
    			
    			// Skips whitespace text and other non-element nodes between the variable elements.
    			if(varl.item(i).getNodeType()==Node.ELEMENT_NODE){
    				vn = (Element)varl.item(i);
    				
					// Creates the concrete descriptor subtype from type and role; valueOf throws
					// IllegalArgumentException for text that is not a constant name.
					var = VariableDescriptor.createDescriptorFor(vn.getAttribute("key"), 
							VariableDescriptor.VariableType.valueOf(vn.getAttribute("type")), 
							VariableDescriptor.VariableRole.valueOf(vn.getAttribute("role")));
						var.setVariableName(vn.getAttribute("name"));

						if(vn.getAttribute("defaultVal") != ""){
						var.setDefaultValue(vn.getAttribute("defaultVal"));
						}

						// Only the presence of these flag attributes matters: saveToXML writes
						// isRequired, isTracked and isFileName only when true and guiVisible only
						// when false, so their text is never parsed.
						if(vn.getAttribute("isRequired") != ""){
							var.isRequired = true;
						}

						if(vn.getAttribute("helpMsg") != ""){
							var.setHelpMsg(vn.getAttribute("helpMsg"));
						}
				
						if(vn.getAttribute("shortHelpMsg") != ""){
							var.setShortHelpMsg(vn.getAttribute("shortHelpMsg"));
						}
				
						if(vn.getAttribute("commandParameter") != ""){
							var.setCommandParamater(vn.getAttribute("commandParameter"));
						}
				
						if(vn.getAttribute("commandParameterAlt") != ""){
							var.setCommandParamaterAlt(vn.getAttribute("commandParameterAlt"));
						}
				
						if(vn.getAttribute("commandParameterSep") != ""){
							var.setCommandParamaterSep(vn.getAttribute("commandParameterSep"));
						}
				
						if(vn.getAttribute("groupName") != ""){
							var.setVariableGroup(vn.getAttribute("groupName"));
						}
				
						if(vn.getAttribute("guiVisible") != ""){
							var.setGUIVisible(false);
						}
				
						if(vn.getAttribute("isTracked") != ""){
							var.setIsTracked(true);
						}
				
						if(vn.getAttribute("subProg") != ""){
							var.setSubProgName(vn.getAttribute("subProg"));
						}
				
						if(vn.getAttribute("isFileName") != ""){
							var.setIsFileName(true);
						}
				
						vncl = vn.getChildNodes();
								
								// Starts at 1 and stops before the last child, so the first and
								// last children of the variable element are never examined; in
								// saveToXML's indented output these are whitespace text nodes. The
								// inner loops below use the same bounds on their own child lists.
								for(int j=1; j<vncl.getLength()-1; j++){
									if(vncl.item(j).getNodeName()=="acceptedFileFormatInfo"){
										el  = vncl.item(j).getChildNodes();
										for(int u=1; u<el.getLength()-1; u++){
											if(el.item(u).getNodeType()==Node.ELEMENT_NODE){
												e = (Element)el.item(u);
												// Without PairningOptionsMsg the showPairingOptions
												// flag is restored; with it the message overload is
												// used instead.
												if(e.getAttribute("PairningOptionsMsg") == ""){
													var.addAcceptedFileFormat(e.getAttribute("fileFormatName"),Boolean.valueOf(e.getAttribute("isPaired")),Boolean.valueOf(e.getAttribute("showPairingOptions")), e.getAttribute("title1"), e.getAttribute("title2"));
												}else{
													var.addAcceptedFileFormat(e.getAttribute("fileFormatName"),Boolean.valueOf(e.getAttribute("isPaired")),e.getAttribute("PairningOptionsMsg"), e.getAttribute("title1"), e.getAttribute("title2"));
												}
											}
										}
									}
									if(vncl.item(j).getNodeName()=="sampleResources"){
										el  = vncl.item(j).getChildNodes();
										for(int u=1; u<el.getLength()-1; u++){
											if(el.item(u).getNodeType()==Node.ELEMENT_NODE){
												e = (Element)el.item(u);
												var.addSampleResources(e.getAttribute("sampleName"), e.getAttribute("diplayName"));
											}
										}
									}
									if(vncl.item(j).getNodeName()=="optionsValues"){
										el  = vncl.item(j).getChildNodes();
										
										// optionsValues is written only for selection list
										// descriptors, multi-selection ones included, so the cast
										// holds for files produced by saveToXML.
										SelectionListVariableDescriptor selectionVar = (SelectionListVariableDescriptor)var;
										
										for(int u=1; u<el.getLength()-1; u++){
											if(el.item(u).getNodeType()==Node.ELEMENT_NODE){
												e = (Element)el.item(u);
												// The three-argument form receives an empty string
												// for whichever of cmdParam and helpAvlOption is
												// absent.
												if(e.getAttribute("cmdParam") == "" && e.getAttribute("helpAvlOption") == ""){
													selectionVar.addOptionValue(e.getAttribute("value"));
												}else{
													selectionVar.addOptionValue(e.getAttribute("value"), e.getAttribute("cmdParam"), e.getAttribute("helpAvlOption"));
												}
											}
										}
									}
								}
				
								/*
								 * Add CheckedVariableDescriptor Var Attributes.
								 */
								if(var instanceof CheckedVariableDescriptor){
									((CheckedVariableDescriptor) var).setCommandPostfix(vn.getAttribute("truePostFix"));
								}
				
								boolean isFileVar = (var instanceof FileVariableDescriptor);
				
								boolean isFolderVar = (var instanceof FolderVariableDescriptor);
				
								/*
								 * Add FilesVariableDescriptor Var Attributes.
								 */
								if(var instanceof FilesVariableDescriptor){
									((FilesVariableDescriptor)var).setCmdListMergeStrategy(CmdListMergeStrategy.valueOf(vn.getAttribute("cmdListMergeStrategy")));
									// The strategy was parsed just above without a presence check,
									// so a files variable element must carry cmdListMergeStrategy;
									// separator and quote stay optional.
									if(vn.getAttribute("cmdListMergerSep") != ""){
										((FilesVariableDescriptor)var).setCmdListMergerSep(vn.getAttribute("cmdListMergerSep"));
									}
									if(vn.getAttribute("cmdListMergerQuate") !=  ""){
										((FilesVariableDescriptor)var).setCmdListMergerQuate(vn.getAttribute("cmdListMergerQuate"));
									}
								}
				
								boolean isPairedFilesVar = (var instanceof PairedFilesVariableDescriptor);
				
								/*
								 * Add FoldersVariableDescriptor Var Attributes.
								 */
								if(var instanceof FoldersVariableDescriptor){
									((FoldersVariableDescriptor)var).setCmdListMergeStrategy(CmdListMergeStrategy.valueOf(vn.getAttribute("cmdListMergeStrategy")));
									if(vn.getAttribute("cmdListMergerSep") != ""){
										((FoldersVariableDescriptor)var).setCmdListMergerSep(vn.getAttribute("cmdListMergerSep"));
									}
									if(vn.getAttribute("cmdListMergerQuate") !=  ""){
										((FoldersVariableDescriptor)var).setCmdListMergerQuate(vn.getAttribute("cmdListMergerQuate"));
									}
								}
								
								boolean isRangeVar = (var instanceof RangeVariableDescriptor);
				
								/*
								 * Add SelectionListVariableDescriptor Var Attributes.
								 */
								if(var instanceof SelectionListVariableDescriptor){
									// Also applies to multi-selection descriptors; the index
									// parses with Integer.valueOf, so non-numeric text throws
									// NumberFormatException.
									if(vn.getAttribute("defaultValueIndex") != ""){
										((SelectionListVariableDescriptor)var).setDefaultIndexValue(Integer.valueOf(vn.getAttribute("defaultValueIndex")));
									}
								}
				
								/*
								 * Add MultiSelectionListVariableDescriptor Var Attributes.
								 */
								if(var instanceof MultiSelectionListVariableDescriptor){
									((MultiSelectionListVariableDescriptor)var).setCmdListMergeStrategy(CmdListMergeStrategy.valueOf(vn.getAttribute("cmdListMergeStrategy")));
									if(vn.getAttribute("cmdListMergerSep") != ""){
										((MultiSelectionListVariableDescriptor)var).setCmdListMergerSep(vn.getAttribute("cmdListMergerSep"));
									}
									if(vn.getAttribute("cmdListMergerQuate") !=  ""){
										((MultiSelectionListVariableDescriptor)var).setCmdListMergerQuate(vn.getAttribute("cmdListMergerQuate"));
									}
								}
								
								boolean isStringVar = (var instanceof StringVariableDescriptor);
				
								boolean isIntVar = (var instanceof IntVariableDescriptor);
				
								/*
								 * Add StringsVariableDescriptor Var Attributes.
								 */
								if(var instanceof StringsVariableDescriptor){
									((StringsVariableDescriptor)var).setCmdListMergeStrategy(CmdListMergeStrategy.valueOf(vn.getAttribute("cmdListMergeStrategy")));
									if(vn.getAttribute("cmdListMergerSep") != ""){
										((StringsVariableDescriptor)var).setCmdListMergerSep(vn.getAttribute("cmdListMergerSep"));
									}
				
									if(vn.getAttribute("cmdListMergerQuate") !=  ""){
										((StringsVariableDescriptor)var).setCmdListMergerQuate(vn.getAttribute("cmdListMergerQuate"));
									}
								}
								
								/*
								 * Add NumVariableDescriptor Var Attributes.
								 */
								if(var instanceof NumVariableDescriptor){
									// Bounds parse with Double.valueOf, matching the
									// String.valueOf text the writer produces.
									if(vn.getAttribute("maxValue") != ""){
										((NumVariableDescriptor)var).setMaxValue(Double.valueOf(vn.getAttribute("maxValue")));
									}
									if(vn.getAttribute("minValue") != ""){
										((NumVariableDescriptor)var).setMinValue(Double.valueOf(vn.getAttribute("minValue")));
									}
								}
				
								boolean isDoubleVar = var instanceof DoubleVariableDescriptor;

								boolean isGroupVar = var instanceof GroupVariableDescriptor;

								boolean isListVar = var instanceof ListVariableDescriptor;

								// The variable is added only after every attribute and child
								// element has been applied to it, in document order.
								job.addVariable(var);

    			}
    			
    		}
    		// On success the built job is returned here; the final return serves only the
    		// exception paths.
    		return job;
    	}catch(ParserConfigurationException pce){
    		System.out.println(pce.getMessage());
    	}catch(SAXException se){
    		System.out.println(se.getMessage());
    	}catch(IOException ioe){
    		// IO errors go to standard error, while the two other caught failures go to standard
    		// output.
    		System.err.println(ioe.getMessage());
    	}
    	return job;
	}
}
