/*
 * Reads a plain-text sequencing configuration file, splits it into named sections, and turns them
 * into input file lists, inferred library names and a map of defined variables.
 * setConfigurationFile loads and trims the lines. parseConfigurationFile then checks the
 * library-type line and groups later lines into Blocks under '#' headings. parseBlocks handles the
 * input files section, then the subclass hook, then the filter and options sections. Each step
 * returns an int code; the final code is kept in parseState and lineIndex marks where parsing
 * stopped, which getParseState turns into a ValidationResult. Subclasses supply onParseBlocks,
 * onGetParseState and setupExperimentConfiguration, and read the results through the protected
 * fields.
 */
package com.calvetro.workflow.configuration;

import com.calvetro.utils.StringUtils;
import com.calvetro.workflow.ValidationResult;
import com.calvetro.workflow.WorkflowValidationSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Parser state is per instance and cursor-based: lines, lineIndex and numberOfLines are filled by
 * setConfigurationFile and advanced by the parse methods, while the file lists and
 * definedVariables accumulate over the whole parse.
 */
public abstract class ConfigurationParser {

	/**
	 * @uml.property  name="lines"
	 */
	String[] lines;

	/**
	 * @uml.property  name="lineIndex"
	 */
	protected int lineIndex = 0;
	/**
	 * @uml.property  name="numberOfLines"
	 */
	int numberOfLines = 0;
	/**
	 * @uml.property  name="parseState"
	 */
	protected int parseState = PARSE_SUCCESS;

	/**
	 * These names are the keys used in CONFIG_Variables and definedVariables; unlike the constants
	 * below they are not final.
	 */
	public static String CONFIG_VARNAME_INPUT_FORMAT = "input_format";
	public static String CONFIG_VARNAME_MIN_INSERT = "min_insert";
	public static String CONFIG_VARNAME_MAX_INSERT = "max_insert";

	public static String CONFIG_VARNAME_MATE_INNER_DIST = "mate_inner_dist";
	public static String CONFIG_VARNAME_MATE_STD_DEV = "mate_std_dev";
	public static String CONFIG_VARNAME_ALIGNMENT_PAIRS_ORIENTATION = "alignment_pairs_orientation";

	/**
	 * Short names used as keys in the filter and options sections, e.g. a line 'Q = 20' defines
	 * variable Q with value 20.
	 */
	public final static String CONFIG_VARNAME_FILTER_Q = "Q";
	public final static String CONFIG_VARNAME_FILTER_QP = "QP";
	public final static String CONFIG_VARNAME_ADAPTER_5AD = "5AD";
	public final static String CONFIG_VARNAME_ADAPTER_3AD = "3AD";
	public final static String CONFIG_VARNAME_ADAPTER_53AD = "53AD";
	public final static String CONFIG_VARNAME_PREPROCESS_MIN_LEN = "MIN";
	public final static String CONFIG_VARNAME_PREPROCESS_MAX_LEN = "MAX";
	public final static String CONFIG_VARNAME_PREPROCESS_FILTER_PR = "PR";
	public final static String CONFIG_VARNAME_MAPPING_FILTER_RM = "RM";

	/**
	 * Registry entry for a known config name; defaultValue is what getDefinedValueOrDefault falls
	 * back to when the file does not define the name.
	 */
	public static class ConfigVariable {
		String configName;
		Class type;
		String jobsMapping;
		String defaultValue;
		boolean isRequired = false;
	};

	/**
	 * @uml.property  name="cONFIG_Variables"
	 */
	static HashMap<String, ConfigVariable> CONFIG_Variables = new HashMap<String, ConfigVariable>();
	static {
		// Each entry is an anonymous subclass whose instance initializer sets the fields. Only
		// input_format gets a type and a default ('fastq'); the other ten entries leave
		// defaultValue null, and MIN, MAX, PR and RM are not registered, so for those
		// getDefinedValueOrDefault yields null unless the file defines them.
		CONFIG_Variables.put(CONFIG_VARNAME_INPUT_FORMAT, new ConfigVariable() {
			{
				configName = CONFIG_VARNAME_INPUT_FORMAT;
				jobsMapping = "";
				type = String.class;
				defaultValue = "fastq";
			}
		});

		CONFIG_Variables.put(CONFIG_VARNAME_MIN_INSERT, new ConfigVariable() {
			{
				configName = CONFIG_VARNAME_MIN_INSERT;
				jobsMapping = "";
			}
		});
		CONFIG_Variables.put(CONFIG_VARNAME_MAX_INSERT, new ConfigVariable() {
			{
				configName = CONFIG_VARNAME_MAX_INSERT;
				jobsMapping = "";
			}
		});

		CONFIG_Variables.put(CONFIG_VARNAME_MATE_INNER_DIST, new ConfigVariable() {
			{
				configName = CONFIG_VARNAME_MATE_INNER_DIST;
				jobsMapping = "";
			}
		});

		CONFIG_Variables.put(CONFIG_VARNAME_MATE_STD_DEV, new ConfigVariable() {
			{
				configName = CONFIG_VARNAME_MATE_STD_DEV;
				jobsMapping = "";
			}
		});

		CONFIG_Variables.put(CONFIG_VARNAME_ALIGNMENT_PAIRS_ORIENTATION, new ConfigVariable() {
			{
				configName = CONFIG_VARNAME_ALIGNMENT_PAIRS_ORIENTATION;
				jobsMapping = "";
			}
		});
		CONFIG_Variables.put(CONFIG_VARNAME_FILTER_Q, new ConfigVariable() {
			{
				configName = CONFIG_VARNAME_FILTER_Q;
				jobsMapping = "";
			}
		});
		CONFIG_Variables.put(CONFIG_VARNAME_FILTER_QP, new ConfigVariable() {
			{
				configName = CONFIG_VARNAME_FILTER_QP;
				jobsMapping = "";
			}
		});
		CONFIG_Variables.put(CONFIG_VARNAME_ADAPTER_5AD, new ConfigVariable() {
			{
				configName = CONFIG_VARNAME_ADAPTER_5AD;
				jobsMapping = "";
			}
		});

		CONFIG_Variables.put(CONFIG_VARNAME_ADAPTER_53AD, new ConfigVariable() {
			{
				configName = CONFIG_VARNAME_ADAPTER_53AD;
				jobsMapping = "";
			}
		});

		CONFIG_Variables.put(CONFIG_VARNAME_ADAPTER_3AD, new ConfigVariable() {
			{
				configName = CONFIG_VARNAME_ADAPTER_3AD;
				jobsMapping = "";
			}
		});
	}

	/**
	 * Lines collected under one '#' heading, in file order; linesIndex maps each position in lines
	 * to its source line number so later errors can report where they happened.
	 */
	public class Block {
		String blockName;
		public HashMap<Integer, Integer> linesIndex = new HashMap<Integer, Integer>();
		public ArrayList<String> lines = new ArrayList<String>();

		public void addLine(int lineIndex, String currentInputLine) {
			lines.add(currentInputLine);
			// The caller has already incremented lineIndex past this line, so the stored value is
			// the one-based line number; e.g. the file line at index 4 is stored as 5.
			linesIndex.put(lines.size() - 1, lineIndex);
		}

		public int getNumberOflines() {
			return lines.size();
		}

	};

	/**
	 * One name = value assignment from a filter or options section; if the name repeats, value
	 * collects every value separated by newlines and configSection keeps the first section.
	 */
	public class DefinedVariable {
		public String configVarName;
		public String configSection;
		public String value;
	};

	/**
	 * @uml.property  name="definedVariables"
	 */
	protected HashMap<String, DefinedVariable> definedVariables = new HashMap<String, DefinedVariable>();

	/**
	 * Set from the library-type line and read by parseFilesListBlock to choose between f1/f2 pairs
	 * and single f1 lines.
	 */
	protected boolean isPairEnd = false;

	public ConfigurationParser() {
		super();

	}

	/**
	 * Loads the whole file as UTF-8 and runs the parse; failures land in parseState rather than
	 * being thrown, so callers check getParseState afterwards. Only customErrMsg is reset here;
	 * lineIndex, definedVariables and the file lists keep what they held before the call.
	 */
	protected void setConfigurationFile(String confogurationFile) {
		File inputFile = new File(confogurationFile);
		String configurationTxt = "";
		customErrMsg = "";
		try {
			try (FileInputStream inStream = new FileInputStream(inputFile)) {
				configurationTxt = IOUtils.toString(inStream, "UTF-8");
			}
			// Splitting on '\n' and trimming each line also strips a trailing '\r' and leading
			// indentation, so later checks such as '#' and 'f1=' see the first real character.
			lines = configurationTxt.split("\n");
			this.numberOfLines = lines.length;
			for (int i = 0; i < lines.length; i++) {
				if (lines[i] != null) {
					lines[i] = lines[i].trim();
				}
			}
			parseState = parseConfigurationFile();
		} catch (FileNotFoundException e1) {
			// This catch must stay ahead of the IOException one because FileNotFoundException
			// extends it; a missing file gets its own code.
			parseState = PARSE_ERR_NO_FILE;
			e1.printStackTrace();
		} catch (IOException e) {
			parseState = PARSE_ERR_ACC_FILE;
			e.printStackTrace();
		}
	}

	/**
	 * Turns a non-zero parseState into a WorkflowValidationSet whose message starts with the line
	 * where parsing stopped, then a text for the error code, then any customErrMsg.
	 * onGetParseState runs before those texts are appended, so a subclass sees only the line
	 * prefix.
	 */
	public final ValidationResult getParseState() {
		if (parseState != PARSE_SUCCESS) {
			WorkflowValidationSet res = new WorkflowValidationSet(4,
					parseState, "Error Parsing File at Line " + lineIndex + ". ");
			onGetParseState(res);
			switch (parseState) {
			case PARSE_ERR_NO_FILE:
				res.appendMessage("Error Parsing File. File Not found or can not access the provided file.");
				break;
			case PARSE_ERR_ACC_FILE:
				res.appendMessage("Error Parsing File. File Not found or can not access the provided file.");
				break;
			case PARSE_ERR_NO_FILES_FORMAT:
				res.appendMessage("Could not find input file format in the provided file.");
				break;
			case PARSE_ERR_FILES_LIST:
				res.appendMessage("Could not find Files List in the provided file.");
				break;
			case PARSE_ERR_NO_INPUT_FILES:
				res.appendMessage("Error Parse or Could not find input files section.");
				break;
			case PARSE_ERR_NO_LINRARY_TYPE:
				res.appendMessage("Could not find input library type in the provided file.");
				break;
			case PARSE_ERR_NO_AlgOrientation:
				res.appendMessage("Could not find alignment pairs orientation or unrecognized token. Allowed orientations fr/rf/ff/. Where fr  (forward-reverse), rf (reverse forward) and ff (forward-forward)");
				break;
			case PARSE_ERR_PAIR_FILES_LIST:
				res.appendMessage("Could not parse pair file list.");
				break;
			case PARSE_ERR_PAIR_FILE_NAME_MISMATCH:
				res.appendMessage("Could not infer library name for file pair.");
				break;
			// Codes without a case here, such as PARSE_ERR_PROPERTY_ASSIGN,
			// PARSE_ERR_SINGLE_FILES_LIST or a code from onParseBlocks, all get this generic text.
			default:
				res.appendMessage("Unexpected Line found in the provided file.");
				break;
			}

			if (!customErrMsg.isEmpty()) {
				res.appendMessage(" " + customErrMsg);
			}
			return res;
		}
		return ValidationResult.Valid_RESULT;
	}

	protected abstract void onGetParseState(ValidationResult res);

	public abstract ValidationResult setupExperimentConfiguration(IPipelineConfiguration workFlow);

	/**
	 * Looks up in order: the file's definition, then the registry default, then null. E.g.
	 * input_format absent from the file returns 'fastq', while min_insert absent returns null.
	 */
	protected String getDefinedValueOrDefault(String configVarName) {
		String varValue = null;
		if (definedVariables.containsKey(configVarName)) {
			varValue = definedVariables.get(configVarName).value;
		} else if (CONFIG_Variables.containsKey(configVarName)
				&& CONFIG_Variables.get(configVarName).defaultValue != null) {
			varValue = CONFIG_Variables.get(configVarName).defaultValue;
		}
		return varValue;
	}

	/**
	 * The first non-blank line must equal one of these exactly, case included, after trimming.
	 */
	private final static String PARSE_PAIR_END = "PAIR END LIBRARY";
	private final static String PARSE_SINGLE_END = "SINGLE END LIBRARY";
	/**
	 * Error codes are negative and PARSE_SUCCESS is zero, so any non-zero return from a parse step
	 * stops the chain and becomes parseState.
	 */
	private final static int PARSE_ERR_NO_LINRARY_TYPE = -1;
	private final static int PARSE_ERR_NO_ = -2;

	private final static int PARSE_ERR_UNEXP_END = -100;
	private final static int PARSE_ERR_NO_FILES_FORMAT = -102;

	private final static int PARSE_ERR_FILES_LIST = -103;
	private final static int PARSE_ERR_NO_FILE = -104;
	private final static int PARSE_ERR_ACC_FILE = -105;
	private final static int PARSE_ERR_NO_AlgOrientation = -110;
	private final static int PARSE_ERR_NO_INPUT_FILES = -120;
	private final static int PARSE_ERR_PAIR_FILES_LIST = -160;
	private final static int PARSE_ERR_SINGLE_FILES_LIST = -170;
	private final static int PARSE_ERR_PROPERTY_ASSIGN = -180;
	private final static int PARSE_ERR_PAIR_FILE_NAME_MISMATCH = -190;
	protected final static int PARSE_SUCCESS = 0;

	/**
	 * Reads the library type, then groups each later line into a Block keyed by its reduced
	 * heading name, and hands all blocks to parseBlocks.
	 */
	private int parseConfigurationFile() {
		skipUntilLibType: {
			// Only blank lines are skipped before the type line; preprocessLine is not applied
			// here, so a '@' comment line placed first is read as the library type and yields
			// PARSE_ERR_NO_LINRARY_TYPE.
			skipEmptyLines();
			if (lineIndex < numberOfLines) {
				String libraryType = lines[lineIndex];
				lineIndex++;
				if (libraryType.equals(ConfigurationParser.PARSE_PAIR_END)) {
					isPairEnd = true;
				} else if (libraryType.equals(ConfigurationParser.PARSE_SINGLE_END)) {
					isPairEnd = false;
				} else {
					return ConfigurationParser.PARSE_ERR_NO_LINRARY_TYPE;
				}
				System.out.println("Found type continue rest of file " + libraryType);
			} else {
				return ConfigurationParser.PARSE_ERR_NO_LINRARY_TYPE;
			}
		}
		String currentBlockSwitch = "";
		HashMap<String, Block> allBlocks = new HashMap<String, Block>();
		while (lineIndex < numberOfLines) {
			String currentInputLine = lines[lineIndex];
			// preprocessLine drops '@' comments, so a line that holds only a comment becomes empty
			// and is skipped.
			currentInputLine = preprocessLine(currentInputLine);
			lineIndex++;
			if (currentInputLine.isEmpty()) {
				continue;
			}
			if (isSwitchLine(currentInputLine)) {
				// On the first heading there is no block yet, so one is created; matchSwitch then
				// compares the line with its own keyword, which matches, so the branch below does
				// not create it twice.
				if (currentBlockSwitch.isEmpty()) {
					currentBlockSwitch = getSwitchKeyWord(currentInputLine);
					Block newBlock = new Block();
					newBlock.blockName = currentBlockSwitch;
					allBlocks.put(currentBlockSwitch, newBlock);
				}
				// A heading that differs from the current block starts a new one. A heading naming
				// a block seen earlier replaces it in allBlocks, dropping its earlier lines; a
				// heading equal to the current block keeps adding to it.
				if (!matchSwitch(currentInputLine, currentBlockSwitch)) {
					currentBlockSwitch = getSwitchKeyWord(currentInputLine);
					Block newBlock = new Block();
					newBlock.blockName = currentBlockSwitch;
					allBlocks.put(currentBlockSwitch, newBlock);
				}
			} else {
				// Lines before the first heading have no block under the empty name and are only
				// printed.
				if (allBlocks.containsKey(currentBlockSwitch)) {
					allBlocks.get(currentBlockSwitch).addLine(lineIndex, currentInputLine);
				} else {
					System.out.println("Unknow configuration line : " + currentInputLine);
				}
			}
		}
		return parseBlocks(allBlocks);
	}

	/**
	 * Heading names are compared after getSwitchKeyWord, so '# Input Files' and '#input files
	 * (paths)' both map to the key 'inputfiles'.
	 */
	private static final String PARSE_SWITCH_INPUT_FILES = "input files";
	private static final String PARSE_SWITCH_FILTERS = "filter rules";
	private static final String PARSE_SWITCH_OPTIONS = "options";
	/**
	 * File lines in the input section must start with these exactly, with no space before '='.
	 */
	private static final String PARSE_FILES_SELECTOR_F1 = "f1=";
	private static final String PARSE_FILES_SELECTOR_F2 = "f2=";

	/**
	 * The input files section is required. After it parses, the subclass hook runs before the
	 * filter and options sections are read into definedVariables, so onParseBlocks cannot see
	 * those variables yet. Filters are fed before options, so a name in both gets the options
	 * value appended after a newline.
	 */
	private final int parseBlocks(HashMap<String, Block> allBlocks) {
		int retCode = PARSE_SUCCESS;
		if (allBlocks.containsKey(getSwitchKeyWord(PARSE_SWITCH_INPUT_FILES))) {
			System.out.println("Found INPUT_FILES Section : ");
			sysPrintBlock(allBlocks.get(getSwitchKeyWord(PARSE_SWITCH_INPUT_FILES)));
			retCode = parseFilesListBlock(allBlocks.get(getSwitchKeyWord(PARSE_SWITCH_INPUT_FILES)));
			if (retCode != PARSE_SUCCESS) {
				return retCode;
			}
			retCode = onParseBlocks(allBlocks);
			if (retCode != PARSE_SUCCESS) {
				return retCode;
			}
			if (allBlocks.containsKey(getSwitchKeyWord(PARSE_SWITCH_FILTERS))) {
				Block fitlerBlock = allBlocks.get(getSwitchKeyWord(PARSE_SWITCH_FILTERS));
				System.out.println("Found FILTERS Section : ");
				sysPrintBlock(fitlerBlock);
				retCode = feedProperties(fitlerBlock);
				if (retCode != PARSE_SUCCESS) {
					return retCode;
				}
			}
			if (allBlocks.containsKey(getSwitchKeyWord(PARSE_SWITCH_OPTIONS))) {
				Block optionsBlock = allBlocks.get(getSwitchKeyWord(PARSE_SWITCH_OPTIONS));
				System.out.println("Found OPTIONS Section : ");
				sysPrintBlock(optionsBlock);
				retCode = feedProperties(optionsBlock);
				if (retCode != PARSE_SUCCESS) {
					return retCode;
				}
			}
			System.out.println("All Defined Variables ");
			for (DefinedVariable var : definedVariables.values()) {
				System.out.println("Var : " + var.configVarName + " = " + var.value + " : defined in " + var.configSection);
			}
			return PARSE_SUCCESS;
		} else {
			return PARSE_ERR_NO_INPUT_FILES;
		}
	}

	// returns an error code in case of failure
	protected abstract int onParseBlocks(HashMap<String, Block> allBlocks);

	/**
	 * Extra detail that getParseState appends to the message; parse steps set it before returning
	 * some error codes.
	 */
	protected String customErrMsg = "";

	protected void sysPrintBlock(Block block) {
		System.out.println("Block : " + block.blockName);
		for (int i = 0; i < block.lines.size(); i++) {
			System.out.println("Line : " + block.linesIndex.get(i) + "\t [ " + block.lines.get(i) + " ] ");
		}
		System.out.println("-Block END-\n\n");
	}

	/**
	 * Each line must split on '=' into exactly two tokens: 'Q = 20' gives Q=20, while 'Q =' splits
	 * to one token and 'a=b=c' to three, both returning PARSE_ERR_PROPERTY_ASSIGN.
	 */
	private int feedProperties(Block block) {
		for (int i = 0; i < block.getNumberOflines(); i++) {
			// lineIndex is pointed at the source line first so an error message names this line.
			lineIndex = block.linesIndex.get(i);
			String line = block.lines.get(i);
			String[] tokens = getTokens(line, "=");
			if (tokens.length != 2) {
				return PARSE_ERR_PROPERTY_ASSIGN;
			} else {
				if (definedVariables.containsKey(tokens[0].trim())) {
					DefinedVariable variable = definedVariables.get(tokens[0].trim());
					// A repeated name appends rather than overwrites, e.g. 'RM = a' then 'RM = b'
					// yields 'a\nb'.
					variable.value += "\n" + tokens[1].trim();
				} else {
					DefinedVariable variable = new DefinedVariable() {
						{
							configSection = block.blockName;
							configVarName = tokens[0].trim();
							value = tokens[1].trim();
						}
					};
					definedVariables.put(variable.configVarName, variable);
				}
			}
		}
		return PARSE_SUCCESS;
	}

	/**
	 * Everything from the first '@' on is a comment: 'min_insert = 200 @ bp' becomes 'min_insert =
	 * 200', and a line starting with '@' becomes empty.
	 */
	private String preprocessLine(String inputSwitchLine) {
		int loc = inputSwitchLine.indexOf("@");
		if (loc == -1) {
			return inputSwitchLine.trim();
		} else if (loc == 0) {
			return "";
		} else {
			String nonCommentPart = inputSwitchLine.substring(0, loc);
			return nonCommentPart.trim();
		}
	}

	/**
	 * Parallel lists: position i of library, f1 and f2 describes one library; f2 stays empty for
	 * single-end input.
	 */
	protected ArrayList<String> library = new ArrayList<String>();
	protected ArrayList<String> f1 = new ArrayList<String>();
	protected ArrayList<String> f2 = new ArrayList<String>();

	protected String fileFormat = "fastq";

	/**
	 * Fills f1, and f2 for paired input, from 'f1=' and 'f2=' lines, then infers one library name
	 * per entry. Any exception, including one from the inference step, is mapped to the pair or
	 * single file-list error code.
	 */
	private int parseFilesListBlock(Block inputBlock) {
		try {
			for (int i = 0; i < inputBlock.getNumberOflines(); i++) {
				lineIndex = inputBlock.linesIndex.get(i);
				String line = inputBlock.lines.get(i);
				if (isPairEnd) {
					String line1 = line;
					// Paired input consumes two lines per pass, this increment plus the loop's, so
					// the lines must alternate f1= then f2=.
					i++;
					if (i >= inputBlock.getNumberOflines()) {
						customErrMsg = "can not find file pair for " + getFileNameFromLine(line1);
						return ConfigurationParser.PARSE_ERR_PAIR_FILES_LIST;
					}
					String line2 = inputBlock.lines.get(i);
					// Moves the reported line on by one so an error points at the f2 line when it
					// directly follows the f1 line.
					lineIndex++;
					if (line1.startsWith(PARSE_FILES_SELECTOR_F1) && line2.startsWith(PARSE_FILES_SELECTOR_F2)) {
						String firstFile = getFileNameFromLine(line1);
						String secondFile = getFileNameFromLine(line2);
						// getFileNameFromLine returns '' unless the line splits into exactly two
						// '=' tokens, e.g. a bare 'f1='.
						if (firstFile.isEmpty() || secondFile.isEmpty()) {
							return ConfigurationParser.PARSE_ERR_PAIR_FILES_LIST;
						}
						int returnCode = addFilePair(firstFile, secondFile);
						if (returnCode != PARSE_SUCCESS) {
							return returnCode;
						}
					} else {
						return ConfigurationParser.PARSE_ERR_PAIR_FILES_LIST;
					}
				} else {
					if (line.startsWith(PARSE_FILES_SELECTOR_F1)) {
						String firstFile = getFileNameFromLine(line);
						if (firstFile.isEmpty()) {
							return ConfigurationParser.PARSE_ERR_SINGLE_FILES_LIST;
						}
						int returnCode = addSingleFile(firstFile);
						if (returnCode != PARSE_SUCCESS) {
							return returnCode;
						}
					} else {
						return ConfigurationParser.PARSE_ERR_SINGLE_FILES_LIST;
					}
				}
			}
			// Inference runs only when at least one file was read; an empty input section succeeds
			// with no libraries.
			if (!f1.isEmpty()) {
				int inferCode = isPairEnd ? inferLibarayNamePairEnd() : inferLibarayNameSingleEnd();
				if (inferCode != PARSE_SUCCESS) {
					return inferCode;
				}
			}
			System.out.println("Number of items in Library : " + library.size());
			System.out.println("Number of items in F1 : " + this.f1.size());
			System.out.println("Number of items in F2 (Paired) : " + this.f2.size());

			for (int i = 0; i < library.size(); i++) {
				if (isPairEnd) {
					System.out.println("Library : " + library.get(i) + " has " + this.f1.get(i) + " , " + this.f2.get(i));
				} else {
					System.out.println("Library : " + library.get(i) + " has " + this.f1.get(i));
				}
			}

			return PARSE_SUCCESS;
		} catch (Exception ex) {
			return isPairEnd ? ConfigurationParser.PARSE_ERR_PAIR_FILES_LIST : ConfigurationParser.PARSE_ERR_SINGLE_FILES_LIST;
		}
	}

	private int addSingleFile(String firstFile) {
		f1.add(firstFile);
		return PARSE_SUCCESS;
	}

	private int addFilePair(String firstFile, String secondFile) {
		f1.add(firstFile);
		f2.add(secondFile);
		return PARSE_SUCCESS;
	}

	/**
	 * Library names come from the common ending of each list: base names are reversed, their
	 * shared leading run found, and that run reversed is the suffix. For libA_R1.fastq and
	 * libB_R1.fastq the reversed names '1R_Abil' and '1R_Bbil' share '1R_', giving '_R1', and
	 * 'libA_R1' cut before it is 'libA'. The f1 and f2 prefixes at each index must match.
	 */
	private int inferLibarayNamePairEnd() {
		ArrayList<String> f1rev = new ArrayList<String>();
		ArrayList<String> f2rev = new ArrayList<String>();

		ArrayList<String> allList = new ArrayList<String>();
		allList.addAll(f1);
		allList.addAll(f2);
		String fileNameRev;
		for (String fileName : f1) {
			fileNameRev = StringUtils.reverse(FilenameUtils.getBaseName(fileName));
			f1rev.add(fileNameRev);
		}
		for (String fileName : f2) {
			fileNameRev = StringUtils.reverse(FilenameUtils.getBaseName(fileName));
			f2rev.add(fileNameRev);
		}
		// commonPrefixLCI is taken over full paths of both lists and only feeds the log line
		// below.
		int commonPrefixLCI = longestCommonStr(allList);
		int commonPostfixF1LCI = longestCommonStr(f1rev);
		int commonPostfixF2LCI = longestCommonStr(f2rev);

		System.out.println("Common prefix is  " + allList.get(0).substring(0, commonPrefixLCI + 1));
		System.out.println("Common prefix is  " + f1rev.get(0).substring(0, commonPostfixF1LCI + 1));
		System.out.println("Common prefix is  " + f2rev.get(0).substring(0, commonPostfixF2LCI + 1));

		String f1_postfix = StringUtils.reverse(f1rev.get(0).substring(0, commonPostfixF1LCI + 1));
		String f2_postfix = StringUtils.reverse(f2rev.get(0).substring(0, commonPostfixF2LCI + 1));

		String f1Name;
		String f2Name;
		String f1preFixName;
		String f2preFixName;
		for (int i = 0; i < f1.size(); i++) {
			f1Name = FilenameUtils.getBaseName(f1.get(i));
			f2Name = FilenameUtils.getBaseName(f2.get(i));
			// indexOf takes the first occurrence, so a suffix that also appears earlier in a name
			// cuts the name there.
			f1preFixName = f1Name.substring(0, f1Name.indexOf(f1_postfix));
			f2preFixName = f2Name.substring(0, f2Name.indexOf(f2_postfix));
			if (!f1preFixName.equals(f2preFixName)) {
				customErrMsg = " Pair file name dose not match its libray name ( " + f1Name + "," + f2Name + " ) ";
				return ConfigurationParser.PARSE_ERR_PAIR_FILE_NAME_MISMATCH;
			} else {
				library.add(f1preFixName);
			}
		}
		return PARSE_SUCCESS;
	}

	/**
	 * Same suffix rule as the paired version, over f1 only and with no matching check. A single
	 * file's whole base name counts as the common ending, so its library name comes out empty.
	 */
	private int inferLibarayNameSingleEnd() {
		ArrayList<String> f1rev = new ArrayList<String>();
		String fileNameRev;
		for (String fileName : f1) {
			fileNameRev = StringUtils.reverse(FilenameUtils.getBaseName(fileName));
			f1rev.add(fileNameRev);
		}
		int commonPostfixF1LCI = longestCommonStr(f1rev);
		System.out.println("Common postfix is  " + f1rev.get(0).substring(0, commonPostfixF1LCI + 1));
		String f1_postfix = StringUtils.reverse(f1rev.get(0).substring(0, commonPostfixF1LCI + 1));
		String f1Name;
		String f1preFixName;
		for (int i = 0; i < f1.size(); i++) {
			f1Name = FilenameUtils.getBaseName(f1.get(i));
			f1preFixName = f1Name.substring(0, f1Name.indexOf(f1_postfix));
			library.add(f1preFixName);
		}
		return PARSE_SUCCESS;
	}

	/**
	 * Returns the common ending of the base names in the given list by the same reversal as the
	 * inference methods; the list must be non-empty because its first element is read.
	 */
	protected String getPostfix(ArrayList<String> f1) {
		ArrayList<String> f1rev = new ArrayList<String>();
		for (String fileName : f1) {
			String fileNameRev = StringUtils.reverse(FilenameUtils.getBaseName(fileName));
			f1rev.add(fileNameRev);
		}
		int commonPostfixF1LCI = longestCommonStr(f1rev);
		String f1_postfix = StringUtils.reverse(f1rev.get(0).substring(0, commonPostfixF1LCI + 1));
		return f1_postfix;
	}

	// returns the index of the single entry starting with key, -1 if none, -2 if ambiguous
	protected static int findMap(String key, ArrayList<String> list) {
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).startsWith(key)) {
				if (index == -1) {
					index = i;
				} else {
					// Returns at the second match, so later entries are not examined.
					return PARSE_ERR_NO_;
				}
			}
		}
		return index;
	}

	// returns the index of the last character shared by all strings
	private int longestCommonStr(ArrayList<String> strList) {
		// Walks index by index while every string has a character there equal to the first
		// string's; the result is one less than the matched length. E.g. 'abc' and 'abd' give 1,
		// identical strings give their last index, and a first-character difference gives -1.
		// Callers add 1 before taking a substring.
		int lcIndex = 0;
		String firstStr = strList.get(0);

		boolean currentRound;
		for (;;) {
			currentRound = true;
			for (String str : strList) {
				if (lcIndex >= str.length() || lcIndex >= firstStr.length()) {
					currentRound = false;
				} else if (str.charAt(lcIndex) != firstStr.charAt(lcIndex)) {
					currentRound = false;
				}
			}
			if (currentRound) {
				lcIndex++;
			} else {
				return lcIndex - 1;
			}
		}
	}

	/**
	 * Splits on '=' with both sides trimmed: 'f1=reads/a.fastq' yields 'reads/a.fastq', while a
	 * path containing '=' gives more than two tokens and returns ''.
	 */
	private String getFileNameFromLine(String line) {
		String[] lineTokens = getTokens(line, "=");
		if (lineTokens.length == 2) {
			return lineTokens[1];
		} else {
			return "";
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// //////// Language Utilities
	// ///////////////////////////////////////////////////////////////////////////////////////

	private final static String COMMENT_SYMBOL = "@";

	/**
	 * Headings are lines whose first character is '#'; lines reach here already trimmed and
	 * stripped of comments.
	 */
	boolean isSwitchLine(String inputSwitchLine) {
		if (inputSwitchLine.startsWith("#")) {
			return true;
		}
		return false;
	}

	/**
	 * String.split treats the separator as a regular expression and drops trailing empty tokens,
	 * which is why 'Q=' yields a single token.
	 */
	protected static String[] getTokens(String inputLine, String tokenizer) {
		String[] lineTokens = inputLine.split(tokenizer);
		for (int i = 0; i < lineTokens.length; i++) {
			lineTokens[i] = lineTokens[i].trim();
		}
		return lineTokens;
	}

	/**
	 * Both strings are reduced by the same rule as getSwitchKeyWord and then compared;
	 * parseConfigurationFile passes the current block's keyword as the second argument.
	 */
	boolean matchSwitch(String switchLine, String inputLine) {
		switchLine = switchLine.toLowerCase();
		inputLine = inputLine.toLowerCase();
		String spliters = "(\\s+)|(#)|(\\[.*\\])|(\\(.*\\))";
		String[] switchLineTokens = switchLine.split(spliters);
		String switchLineCons = "";// using consolidated version to normalize
		// things such as parentheses
		for (String token : switchLineTokens) {
			token = token.trim();
			if (token.equalsIgnoreCase("a") || token.equalsIgnoreCase("the")) {
				continue;
			}
			switchLineCons += token;
		}
		String[] inputLineTokens = inputLine.split(spliters);
		String inputLineCons = "";// using consolidated version to normalize
		// things such as parentheses
		for (String token : inputLineTokens) {
			token = token.trim();
			if (token.equalsIgnoreCase("a") || token.equalsIgnoreCase("the")) {
				continue;
			}
			inputLineCons += token;
		}
		if (inputLineCons.equalsIgnoreCase(switchLineCons)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reduces a heading to a key: lowercase it, split on whitespace, '#', and bracketed or
	 * parenthesised groups, drop the words 'a' and 'the', and join the rest. E.g. '# The Filter
	 * Rules [optional]' becomes 'filterrules'.
	 */
	protected String getSwitchKeyWord(String switchLine) {
		switchLine = switchLine.toLowerCase();
		String spliters = "(\\s+)|(#)|(\\[.*\\])|(\\(.*\\))";
		String[] switchLineTokens = switchLine.split(spliters);
		String switchLineCons = "";// using consolidated version to normalize
		// things such as parentheses
		for (String token : switchLineTokens) {
			token = token.trim();
			if (token.equalsIgnoreCase("a") || token.equalsIgnoreCase("the")) {
				continue;
			}
			switchLineCons += token;
		}
		return switchLineCons;
	}

	/**
	 * Advances lineIndex past blank lines and returns the first non-blank index, or -1 at the end;
	 * parseConfigurationFile checks lineIndex rather than this return value.
	 */
	int skipEmptyLines() {
		while (lineIndex < numberOfLines) {
			if (lines[lineIndex].isEmpty()) {
				lineIndex++;
			}
			else {
				return lineIndex;
			}
		}
		return -1;
	}

}
