/*
 * Builds bash script text as Java strings. Small helpers emit if and for blocks, assignments,
 * quoting, and basename or extension expressions, and the Batcher methods combine them into loops
 * over a files variable or a pair-list variable. Every Batcher method wraps a forIndex loop over
 * _i. The tracked ones emit Tracking.trackProcessTrack once and then wrap each run in
 * trackProcessing followed by trackProcessed or trackProcessedFail. The parallel ones hand each
 * run to command_background_withTrack, which backgrounds it and prints its log under a flock
 * mutex, and they emit a wait after the launching loop. The generated code calls shell functions
 * and variables defined elsewhere in the script, such as s_wait_p, s_signal_v, process_command,
 * track and Return.
 */
package com.calvetro.workflow.executer;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.variables.FileListVariable;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class BashHelper {
	/**
	 * ":" is the bash no-op command. Empty templates are swapped for it so that generated brace
	 * groups and if branches always hold a command, because bash rejects an empty group.
	 * injectTraping returns it unchanged when given exactly this text.
	 */
	private static final String EMPTY_BLOCK = ":\n";
	/**
	 * These constants hold bash variable names, not values. The generated code expands them as
	 * ${semaphoreVar} and similar, so the surrounding script must define variables with these
	 * names before a background block runs.
	 */
	public static String semaphoreVar = "semaphoreVar";
	public static String SCREEN_LOG_LOCK_HANDLER = "SCREEN_LOG_LOCK_HANDLER";
	public static String SCREEN_LOG_LOCK_FILENAME = "SCREEN_LOG_LOCK_FILENAME";
	public static String USER_MAX_NUM_PROCESS_VAR = "max_num_process";

	public static class Path {

		/**
		 * Plain join with one slash and no normalization, so path("a/", "b") gives "a//b".
		 */
		public static String path(String parent, String child) {
			return parent + "/" + child;
		}
	}

	/**
	 * Wraps cond in a new IFObject; the IF overloads below return the finished block text directly
	 * instead.
	 */
	public static IFObject If(String cond) {
		return new IFObject(cond);
	}

	/**
	 * return the bash IF statment
	 * 
	 * @param cond   string you condtion
	 * @param then   string of the IF body
	 * @return
	 */
	public static String IF(String cond, String then) {
		// cond must be non-empty after trim because charAt(0) is read. If it already starts with
		// '[', no spaces are added: "[ -f a ]" becomes "if [[ -f a ]]", while "-n x" becomes "if [
		// -n x ]".
		then = addIndenet(then);
		cond = cond.trim();
		String sperator = " ";
		if (cond.charAt(0) == '[') {
			sperator = "";
		}
		String cmd;
		// The block starts and ends with a newline, so it can be appended right after another
		// command, as the Batcher methods do, without joining lines.
		cmd = "\n" + "if [" + sperator + cond + sperator + "]; \n" + "then" + "\n" + then + " \n" + "fi" + "\n";
		return cmd;
	}

	/**
	 * Same bracket rule as the two-argument IF, plus an indented else branch.
	 */
	public static String IF(String cond, String then, String elseBody) {
		then = addIndenet(then);
		elseBody = addIndenet(elseBody);
		cond = cond.trim();
		String sperator = " ";
		if (cond.charAt(0) == '[') {
			sperator = "";
		}
		String cmd;
		cmd = "\n" + "if [" + sperator + cond + sperator + "]; \n" + "then" + "\n" + then + "\n" + "else" + "\n"
				+ elseBody + " \n" + "fi" + "\n";
		return cmd;
	}

	/**
	 * for iterVar in listOfValues ; do forbody done
	 * 
	 * @param iterVar      varableName you want to use to tter with it
	 * @param bashVarName  list of values eg "1 2 3 4"
	 * @param forBody      bodyBlock
	 * @return
	 */
	public static String forEachValue(String iterVar, String bashVarName, String forBody) {
		// bashVarName is inserted as raw words, so callers pass an expansion such as "${arr[@]}",
		// as BLOCK_groupArray does, rather than a bare name.
		String cmd = "\n\n" + "for " + iterVar + " in " + bashVarName + "; do " + "\n" + addIndenet(forBody)
				+ "\ndone\n\n";
		return cmd;
	}

	/**
	 * 
	 * 
	 * for iterVar in "${!bashVarName[@]}"; do forbody done
	 * 
	 * @param iterVar      interation variable
	 * @param bashVarName  name of the variable
	 * @param forBody      bodyBlock
	 * @return
	 */
	public static String forEachIndex(String iterVar, String bashVarName, String forBody) {
		// ${!name[@]} expands to the array's indices, so with arr=(x y z) iterVar takes 0, 1 and
		// 2.
		String cmd = "\n\n" + "for " + iterVar + " in \"${!" + bashVarName + "[@]}\"; do " + "\n" + addIndenet(forBody)
				+ "\ndone\n\n";
		return cmd;
	}

	/**
	 * 
	 * 
	 * for ((i=0; i < end; step)) do forbody done
	 * 
	 * @param iterVar      interation variable
	 * @param bashCountVar end of iteration num
	 * @param step         step expression
	 * @param forBody      bodyBlock
	 * @return
	 */
	public static String forIndex(String iterVar, String bashCountVar, String step, String forBody) {
		// Always starts at 0 and compares with "<". With bashCountVar "${n}" and step "_i++", the
		// body runs for 0 through n-1; every Batcher uses this form with _i.
		String cmd = "\n\n" + "for ((" + iterVar + "=0;" + iterVar + "<" + bashCountVar + ";" + step + ")) do " + "\n"
				+ addIndenet(forBody) + "\ndone\n\n";
		return cmd;
	}

	/**
	 * 
	 * 
	 * for ((i=start; i < end; step)) do forbody done
	 * 
	 * @param iterVar      interation variable
	 * @param initValue    start iteration
	 * @param bashCountVar end of iteration num
	 * @param step         step expression
	 * @param forBody      bodyBlock
	 * @return
	 */
	public static String forIndex(String iterVar, String initValue, String bashCountVar, String step, String forBody) {
		// Same as above with a caller-chosen start; for example, initValue "1" skips index 0.
		String cmd = "\n\n" + "for ((" + iterVar + "=" + initValue + ";" + iterVar + "<" + bashCountVar + ";" + step
				+ ")) do " + "\n" + addIndenet(forBody) + "\ndone\n\n";
		return cmd;
	}

	public static String BLOCK_groupArray(String arrayVarName, String resVarName, String sep) {
		// The result starts as an empty string, so each run rebuilds it instead of appending to an
		// earlier value.
		String res = resVarName + "=\"\"" + "\n";
		res = res + forEachValue("_oneItemName", "${" + arrayVarName + "[@]}",
				resVarName + "=\"${" + resVarName + "}" + sep + "${_oneItemName}\"");
		if (!sep.isEmpty()) {
			// Every item is prefixed with sep, and ${var:n} then drops the first n characters, n
			// being the length of sep. With items a and b and sep ",", the loop builds ",a,b" and
			// this gives "a,b". With an empty sep nothing is dropped.
			res = res + resVarName + "=\"${" + resVarName + ":" + sep.length() + "}\"" + "\n\n\n";
		}
		return res;
	}

	/**
	 * bash code to get base file name exmaples " /tmp/test.old.fq => test.old
	 * 
	 * @param varName varable name in bash
	 * @return bash base name virsion of that variable base name
	 */
	public static String getBaseName(String varName) {
		// ${var%.*} removes the shortest trailing ".suffix" before basename runs, so
		// "/tmp/test.old.fq" becomes "/tmp/test.old" and then "test.old". A name without a dot is
		// kept whole.
		return "$(basename ${" + varName + "%.*}  )";
	}

	/**
	 * 
	 * bash code to remove ext from basename exmaples " /tmp/test.old.fq2 .fq2 =>
	 * test.old
	 * 
	 * @param varName varable name in bash
	 * @return bash base name virsion of that variable base name
	 */
	public static String getBaseName(String varName, String ext) {
		// basename strips ext only when it is a literal suffix: ".fq2" turns "/tmp/test.old.fq2"
		// into "test.old", while ".fq" leaves "test.old.fq2".
		return "$(basename ${" + varName + "}  " + ext + " )";
	}

	public static String getExt(String varName) {
		// Reversing, taking the first dot field and reversing back yields the text after the last
		// dot: "a.tar.gz" becomes "zg.rat.a", then "zg", then "gz". With no dot, cut keeps the
		// whole line, so "report" comes back unchanged.
		return "$(rev <<< \"${" + varName + "}\" | cut -d. -f1 | rev)";
	}

	public static String getExt(JobVariable var) {
		return "$(rev <<< \"${" + var.getBashVarName() + "}\" | cut -d. -f1 | rev)";
	}

	/**
	 * Same suffix stripping as getBaseName(String), using the variable's bash name; the indexed
	 * overload uses whatever getBashVarName(index) returns.
	 */
	public static String getBaseName(JobVariable var) {
		return "$(basename ${" + var.getBashVarName() + "%.*} )";
	}

	public static String getBaseName(JobVariable var, String index) {
		return "$(basename ${" + var.getBashVarName(index) + "%.*} )";
	}

	/**
	 * bash code to file dirname example " /tmp/test.old.fq => /tmp
	 * 
	 * @param var variable whose bash value is used
	 * @return bash dir name virsion of that variable dir name
	 */
	public static String getDirName(JobVariable var) {
		// For a bare file name with no slash, dirname prints ".".
		return "$(dirname ${" + var.getBashVarName() + "} )";
	}

	/**
	 * bash code file move rename and logging Example [ -f "mytest.fq" ] && mv
	 * "mytest.fq" "mytest2.fq" || { warning "mytest.fq Does not Exist" }
	 * 
	 * @param oldFileName
	 * @param newFileName
	 * @return return string with bash commands
	 */
	public static String moveWithWarning(String oldFileName, String newFileName) {
		// If the file is missing, the -f test fails, mv is skipped and the
		// Tracking.trackLogWarning text runs. The warning also runs if mv itself fails, because
		// "||" follows the whole "&&" chain.
		return "\n[ -f " + "\"" + oldFileName + "\" ] && mv  \"" + oldFileName + "\"  \"" + newFileName + "\"" + "  || "
				+ "{ " + Tracking.trackLogWarning(oldFileName + "   Does not Exist") + " \n}\n";
	}

	/**
	 * loops over the files and runs the command template for each file, tracking
	 * the processing, success and failure of each file.
	 * 
	 * @param filesVariable
	 * @param customTemplateStart
	 * @param customTemplateCommand
	 * @param customTemplateEnd
	 * @return
	 */
	public static String Batcher(FilesVariable filesVariable, String customTemplateStart, String customTemplateCommand,
			String customTemplateEnd) {
		String template;
		// The Tracking text comes first, ahead of the loop, so it runs once per batch before any
		// file.
		template = Tracking.trackProcessTrack(filesVariable);

		String inVar = "_inputFile";
		String inVarBaseName = "inputFileBaseName";

		// For each file, the body sets _inputFile from filesVariable.$("$_i") and sets
		// inputFileBaseName. customTemplateStart runs before the trackProcessing call.
		// customTemplateCommand then runs in a brace group whose exit status picks trackProcessed
		// or trackProcessedFail, and customTemplateEnd runs after that for every file.
		template = template + forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",

				inVar + "=" + "\"" + filesVariable.$("$_i") + "\"" + "\n" + inVarBaseName + '=' + getBaseName("_inputFile")
						+ "\n" + customTemplateStart + "\n" + Tracking.trackProcessing("${_inputFile}")
						+ "echo " + '\"' + "Processing : ${_inputFile}" + '\"' + " \n{\n" + customTemplateCommand
						+ "\n} && ( " + Tracking.trackProcessed("${_inputFile}") + " ) || ( "
						+ Tracking.trackProcessedFail("${_inputFile}") + " ) \n" + customTemplateEnd);
		return template;
	}

	/**
	 * Same loop shape as Batcher without any Tracking calls. silent drops only the "Processing"
	 * echo, and customTemplateCommand is emitted bare, not in braces, so its status is not
	 * examined.
	 */
	public static String Batcher_noLog(FilesVariable filesVariable, String customTemplateCommand, boolean silent) {
		String inVar = "_inputFile";
		String inVarBaseName = "inputFileBaseName";
		String echoMsg = "";
		if (!silent) {
			echoMsg = "echo " + '\"' + "Processing : ${_inputFile}" + '\"' + " \n";
		}
		String template = forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",
				inVar + "=" + "\"" + filesVariable.$("$_i") + "\"" + "\n" + inVarBaseName + '=' + getBaseName("_inputFile")
						+ "\n" + echoMsg + customTemplateCommand);
		return template;
	}

	/**
	 * loops over the file pairs with tracking of each pair. if the second file of
	 * a pair is empty customTemplate1 is run, otherwise customTemplate2.
	 * 
	 * @param filesVariable
	 * @param customTemplateStart
	 * @param customTemplate1
	 * @param customTemplate2
	 * 
	 * @param customTemplateEnd
	 * @return
	 */
	public static String Batcher(FileListVariable filesVariable, String customTemplateStart, String customTemplate1,
			String customTemplate2, String customTemplateEnd) {

		String template;
		String inVar1 = "_inputFile1";
		String inVar2 = "_inputFile2";
		String inVar1BaseName = "inputFile1BaseName";
		String inVar2BaseName = "inputFile2BaseName";

		if (customTemplate1 == null || customTemplate1.isEmpty()) {
			customTemplate1 = EMPTY_BLOCK;
		}
		if (customTemplate2 == null || customTemplate2.isEmpty()) {
			customTemplate2 = EMPTY_BLOCK;
		}
		template = Tracking.trackProcessTrack(filesVariable);

		// filesVariable.$ with "0,$_i" and "1,$_i" fills _inputFile1 and _inputFile2. When the
		// second is non-empty, __tempInFile becomes "first , second", that string is the tracking
		// key, and customTemplate2 runs; otherwise only the first name is tracked and
		// customTemplate1 runs. For example, r1.fq and r2.fq are tracked as "r1.fq , r2.fq".
		// customTemplateEnd follows the if for every pair.
		template = template + forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",

				inVar1 + "=" + "\"" + filesVariable.$("0,$_i") + "\"" + "\n" + inVar2 + "=" + "\"" + filesVariable.$("1,$_i")
						+ "\"" + "\n" + inVar1BaseName + '=' + getBaseName("_inputFile1") + "\n"
						+ "__tempInFile=\"${_inputFile1}\"" + "\n" + customTemplateStart + "\n"
						+ IF("-n " + "\"${" + inVar2 + "}\"",
								inVar2BaseName + '=' + getBaseName("_inputFile2") + "\n"
										+ "__tempInFile=\"${__tempInFile} , ${_inputFile2}\"\n"
										+ Tracking.trackProcessing("${__tempInFile}") + "echo " + '\"'
										+ "Processing : ${__tempInFile}" + '\"' + " \n{\n" + customTemplate2 + "\n\n} && ( "
										+ Tracking.trackProcessed("${__tempInFile}") + " ) || ( "
										+ Tracking.trackProcessedFail("${__tempInFile}") + " ) ",
								Tracking.trackProcessing("${__tempInFile}") + "echo " + '\"' + "Processing : ${__tempInFile}"
										+ '\"' + " \n{\n" + customTemplate1 + "\n\n} && ( "
										+ Tracking.trackProcessed("${__tempInFile}") + " ) || ( "
										+ Tracking.trackProcessedFail("${__tempInFile}") + " ) ")
				+ customTemplateEnd + "\n");

		return template;
	}

	/**
	 * same as batcher but runs the background templates of all pairs in parallel,
	 * waits for them, then loops over the pairs again running customTemplate1 or
	 * customTemplate2 and customTemplateEnd.
	 * 
	 * 
	 * @param filesVariable
	 * @param customTemplateStart
	 * @param customTemplate1
	 * @param backgroundCustomTemplate1
	 * @param customTemplate2
	 * @param backgroundCustomTemplate2
	 * @param customTemplateEnd
	 * @return
	 */

	public static String BatcherParallel(FileListVariable filesVariable, String customTemplateStart,
			String customTemplate1, String backgroundCustomTemplate1, String customTemplate2,
			String backgroundCustomTemplate2, String customTemplateEnd) {

		StringBuilder template;

		String inVar1 = "_inputFile1";
		String inVar2 = "_inputFile2";
		String inVar1BaseName = "inputFile1BaseName";
		String inVar2BaseName = "inputFile2BaseName";

		if (customTemplate1 == null || customTemplate1.isEmpty()) {
			customTemplate1 = EMPTY_BLOCK;
		}
		if (customTemplate2 == null || customTemplate2.isEmpty()) {
			customTemplate2 = EMPTY_BLOCK;
		}

		if (backgroundCustomTemplate1 == null || backgroundCustomTemplate1.isEmpty()) {
			backgroundCustomTemplate1 = EMPTY_BLOCK;
		}
		if (backgroundCustomTemplate2 == null || backgroundCustomTemplate2.isEmpty()) {
			backgroundCustomTemplate2 = EMPTY_BLOCK;
		}

		template = new StringBuilder(Tracking.trackProcessTrack(filesVariable));

		// In the first loop, customTemplateStart and then customTemplate1 or customTemplate2 run
		// in the foreground for each pair, and the matching background template is launched.
		// back_commandID "${_i}_" plus the script id keeps each pair's log file distinct within
		// one run. customTemplateEnd is not part of this loop.
		template.append(forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",
						inVar1 + "=" + "\"" + filesVariable.$("0,$_i") + "\"" + "\n" + inVar2 + "=" + "\""
								+ filesVariable.$("1,$_i") + "\"" + "\n" + inVar1BaseName + '='
								+ getBaseName("_inputFile1") + "\n" + "__tempInFile=\"${_inputFile1}\""
								+ "\n" + customTemplateStart + "\n"
								+ "back_commandID=\"${_i}_${" + Tracking.SCRIPT_ID_VARNAME + "}\""
								+ "\n" + IF("-n " + "\"${" + inVar2 + "}\"",
										inVar2BaseName + '=' + getBaseName("_inputFile2")
												+ "\n"
												+ "__tempInFile=\"${__tempInFile} , ${_inputFile2}\"\n"
												+ customTemplate2
												+ "\n"
												+ command_background_withTrack("${__tempInFile}",
														backgroundCustomTemplate2,
														"back_commandID"),
										customTemplate1
												+ "\n"
												+ command_background_withTrack("${__tempInFile}",
														backgroundCustomTemplate1,
														"back_commandID")))
						);
		// This wait returns only after every job launched in the first loop has ended, so the
		// second loop starts only once all of them are finished.
		template.append("wait \n");
		// The second loop re-derives the same pair variables and reruns customTemplateStart and
		// customTemplate1 or customTemplate2 in the foreground without tracking, then
		// customTemplateEnd. Templates used in both loops therefore run twice per pair.
		template.append(forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",
				inVar1 + "=" + "\"" + filesVariable.$("0,$_i") + "\"" + "\n" + inVar2 + "=" + "\"" + filesVariable.$("1,$_i") + "\"" + "\n"
						+ inVar1BaseName + '=' + getBaseName("_inputFile1") + "\n" + "__tempInFile=\"${_inputFile1}\"" + "\n"
						+ customTemplateStart + "\n"
						+ IF("-n " + "\"${" + inVar2 + "}\"",
				inVar2BaseName + '=' + getBaseName("_inputFile2") + "\n"
						+ "__tempInFile=\"${__tempInFile} , ${_inputFile2}\"\n" + customTemplate2,
								customTemplate1)
				+ customTemplateEnd + "\n"));

		return template.toString();
	}

	public static String BatcherParallelSingleton(FilesVariable filesVariable, String customTemplateStart,
			String customTemplateCommand, String customProcessStr) {
		String inVar = "_inputFile";
		String inVarBaseName = "inputFileBaseName";
		String template = Tracking.trackProcessTrack(filesVariable);
		// back_commandID here also includes the base name: index 3 of "/d/s.fq" gives "3_s_"
		// followed by the script id. customProcessStr is passed on as the subProg for
		// Tracking.trackProcessing, and null falls back to the one-argument form.
		template = template + forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",
				inVar + "=" + "\"" + filesVariable.$("$_i") + "\"" + "\n" + inVarBaseName + '=' + getBaseName("_inputFile") + "\n"
						+ "back_commandID=\"${_i}_${" + inVarBaseName + "}_${" + Tracking.SCRIPT_ID_VARNAME + "}\"" + "\n"
						+ customTemplateStart + "\n"
						+ command_background_withTrack("${_inputFile}", customTemplateCommand, "back_commandID",
								customProcessStr));
		// Every file is launched before this single wait, so the generated block finishes only
		// after all background jobs have ended.
		template = template + "wait \n";
		return template;
	}

	public static String BatcherParallelSingleton(FilesVariable filesVariable, String customTemplateStart,
			String customTemplateCommand) {
		// A null customProcessStr makes command_withTrack call
		// Tracking.trackProcessing(filesToTrack) without a sub-program.
		return BatcherParallelSingleton(filesVariable, customTemplateStart, customTemplateCommand, null);
	}

	public static String BatcherParallelSingleton(FileListVariable filesVariable, String customTemplateStart,
			String backgroundCustomTemplate1, String backgroundCustomTemplate2) {

		String template;
		String inVar1 = "_inputFile1";
		String inVar2 = "_inputFile2";
		String inVar1BaseName = "inputFile1BaseName";
		String inVar2BaseName = "inputFile2BaseName";

		if (backgroundCustomTemplate1 == null || backgroundCustomTemplate1.isEmpty()) {
			backgroundCustomTemplate1 = EMPTY_BLOCK;
		}
		if (backgroundCustomTemplate2 == null || backgroundCustomTemplate2.isEmpty()) {
			backgroundCustomTemplate2 = EMPTY_BLOCK;
		}

		template = Tracking.trackProcessTrack(filesVariable);

		// Pair version of the singleton batcher. Only the background template matching the pair's
		// shape is launched, keyed by "first" or "first , second" as in Batcher, and there is no
		// foreground template or end step.
		template = template + forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",

				inVar1 + "=" + "\"" + filesVariable.$("0,$_i") + "\"" + "\n" + inVar2 + "=" + "\"" + filesVariable.$("1,$_i")
						+ "\"" + "\n" + inVar1BaseName + '=' + getBaseName("_inputFile1") + "\n"
						+ "__tempInFile=\"${_inputFile1}\"" + "\n" + customTemplateStart + "\n"
						+ "back_commandID=\"${_i}_${" + Tracking.SCRIPT_ID_VARNAME + "}\"" + "\n"
						+ IF("-n " + "\"${" + inVar2 + "}\"",
								inVar2BaseName + '=' + getBaseName("_inputFile2") + "\n"
										+ "__tempInFile=\"${__tempInFile} , ${_inputFile2}\"\n"
										+ command_background_withTrack("${__tempInFile}", backgroundCustomTemplate2,
												"back_commandID"),
								command_background_withTrack("${__tempInFile}", backgroundCustomTemplate1,
										"back_commandID")));

		template = template + "wait \n";
		return template;
	}

	public static String Batcher(FileListVariable filesVar, String customTemplate) {

		String template;
		String inVar = "_inputFile";
		String inVarBaseName = "inputFileBaseName";
		template = Tracking.trackProcessTrack(filesVar);

		// Each file of a pair is run on its own with the same customTemplate and tracked under its
		// own name. _p is "0" for the first file and "1" for the second, so the template can tell
		// which position it has. The second run happens only when filesVar.$("1,$_i") is
		// non-empty.
		template = template + forIndex("_i", filesVar.getCountAsBashVarName(), "_i++",

				inVar + "=" + "\"" + filesVar.$("0,$_i") + "\"" + "\n" + "_p=\"0\"" + "\n" + inVarBaseName + '='
						+ getBaseName("_inputFile") + "\n" + Tracking.trackProcessing("${_inputFile}") + "echo " + '\"'
						+ "Processing : ${_inputFile}" + '\"' + " \n{\n" + customTemplate + "\n} && ( "
						+ Tracking.trackProcessed("${_inputFile}") + " ) || ( " + Tracking.trackProcessedFail("${_inputFile}") + " ) \n"
						+

						"echo \"--------------------------------------------------\" \n"

						+ IF("-n \"" + filesVar.$("1,$_i") + "\"",

								inVar + "=\"" + filesVar.$("1,$_i") + "\"\n" + "_p=\"1\"" + "\n" + inVarBaseName + '='
										+ getBaseName("_inputFile") + "\n" + Tracking.trackProcessing("${_inputFile}") + "echo "
										+ '\"' + "Processing : ${_inputFile}" + '\"' + " \n{\n" + customTemplate
										+ "\n} && ( " + Tracking.trackProcessed("${_inputFile}") + " ) || ( "
										+ Tracking.trackProcessedFail("${_inputFile}") + " ) \n"
										+ "echo \"--------------------------------------------------\" \n"

						)

		);

		return template;
	}

	public static String Batcher_noLog(FileListVariable filesVar, String customTemplate, boolean silent) {
		String inVar = "_inputFile";
		String inVarBaseName = "inputFileBaseName";
		String echoMsg = "echo " + '\"' + "Processing : ${_inputFile}" + '\"' + " \n";
		if (silent) {
			echoMsg = "";
		}
		// No tracking here. customTemplate is followed directly by the IF text, which starts with
		// a newline, so the template's last line and the "if" stay on separate lines.
		String template = forIndex("_i", filesVar.getCountAsBashVarName(), "_i++",

				inVar + "=" + "\"" + filesVar.$("0,$_i") + "\"" + "\n" + "_p=\"0\"" + "\n" + inVarBaseName + '='
						+ getBaseName("_inputFile") + "\n" + echoMsg + customTemplate

						+ IF("-n \"" + filesVar.$("1,$_i") + "\"",

								inVar + "=\"" + filesVar.$("1,$_i") + "\"\n" + "_p=\"1\"" + "\n" + inVarBaseName + '='
										+ getBaseName("_inputFile") +

										"\n" + echoMsg + customTemplate)

		);

		return template;
	}

	/**
	 * 
	 * BatcherParallel spawns a tracked background job for each file of each pair
	 * and waits for all of them. the output of each job goes to a temp file that
	 * is printed under a lock once the job is done.
	 * 
	 * @param filesVar  file list variable
	 * @param customTemplate template that u want to track commands in it
	 * @return
	 */
	public static String BatcherParallel(FileListVariable filesVar, String customTemplate) {

		String inVarBaseName = "inputFileBaseName";
		String template;
		template = Tracking.trackProcessTrack(filesVar);

		// Each file of a pair becomes its own background job, and the _0_ or _1_ in back_commandID
		// gives the two files of one pair different log files. _inputFile is assigned before the
		// job forks, so later iterations that change it do not affect a running job, and _p is set
		// inside the job itself.
		template = template + forIndex("_i", filesVar.getCountAsBashVarName(), "_i++",

				"_inputFile=" + "\"" + filesVar.$("0,$_i") + "\"" + "\n" + inVarBaseName + '=' + getBaseName("_inputFile")
						+ "\n" + "back_commandID=\"${_i}_0_${" + Tracking.SCRIPT_ID_VARNAME + "}\"" + "\n"
						+ command_background_withTrack("${_inputFile}",
								"_p=\"0\"\necho " + '\"' + "Processing : ${_inputFile}" + '\"' + " \n" + customTemplate,
								"back_commandID")

						+ IF("-n \"" + filesVar.$("1,$_i") + "\"",

								"_inputFile=\"" + filesVar.$("1,$_i") + "\"\n" + inVarBaseName + '='
										+ getBaseName("_inputFile") + "\n" + "back_commandID=\"${_i}_1_${"
										+ Tracking.SCRIPT_ID_VARNAME + "}\"" + "\n"
										+ command_background_withTrack("${_inputFile}",
												"_p=\"1\"\necho " + '\"' + "Processing : ${_inputFile}" + '\"'
														+ " \n" + customTemplate,
												"back_commandID")

						));
		// A single wait after the loop collects every job started above.
		template = template + "wait \n";
		return template;
	}

	/**
	 * @param filesVariable
	 * @param customTemplateStart
	 * @param customTemplate1
	 * @param customTemplate2
	 * @param customTemplateEnd
	 * @param silent
	 * @return
	 */
	public static String Batcher_noLog(FileListVariable filesVariable, String customTemplateStart,
			String customTemplate1, String customTemplate2, String customTemplateEnd, boolean silent) {

		String template;
		String inVar1 = "_inputFile1";
		String inVar2 = "_inputFile2";
		String inVar1BaseName = "inputFile1BaseName";
		String inVar2BaseName = "inputFile2BaseName";
		String processingMsg = "Working With ";

		// The message is built once with ${__tempInFile}, so at run time it shows "first" or
		// "first , second"; silent replaces it with nothing.
		processingMsg = "echo" + " " + '\"' + processingMsg + " : ${__tempInFile}" + '\"' + " \n";

		if (silent) {
			processingMsg = "";
		}

		if (customTemplate2 == null || customTemplate2.isEmpty()) {
			customTemplate2 = EMPTY_BLOCK;
		}
		if (customTemplate1 == null || customTemplate1.isEmpty()) {
			customTemplate1 = EMPTY_BLOCK;
		}
		// Same pair loop as the tracked five-template Batcher, with this echo in place of the
		// Tracking calls and the templates run without braces or status checks.
		template = forIndex("_i", filesVariable.getCountAsBashVarName(), "_i++",
				inVar1 + "=" + "\"" + filesVariable.$("0,$_i") + "\"" + "\n" + inVar2 + "=" + "\"" + filesVariable.$("1,$_i")
						+ "\"" + "\n" + inVar1BaseName + '=' + getBaseName("_inputFile1") + "\n"
						+ "__tempInFile=\"${_inputFile1}\"" + "\n" + customTemplateStart + "\n"
						+ IF("-n " + "\"${" + inVar2 + "}\"",
								inVar2BaseName + '=' + getBaseName("_inputFile2") + "\n"
										+ "__tempInFile=\"${__tempInFile} , ${_inputFile2}\"\n" + processingMsg
										+ customTemplate2,
								processingMsg + customTemplate1)
				+ customTemplateEnd + "\n");
		return template;
	}

	public static String Batcher_noLog(FileListVariable filesVar, String customTemplateStart, String customTemplate1,
			String customTemplate2, String customTemplateEnd) {
		// Defaults silent to false, so the "Working With" echo is emitted.
		return Batcher_noLog(filesVar, customTemplateStart, customTemplate1, customTemplate2, customTemplateEnd, false);
	}

	public static String Batcher_noLog(FileListVariable filesVar, String customTemplateStart, String customTemplate,
			String customTemplateEnd) {
		// Forwards to the single-template overload below with silent false.
		return Batcher_noLog(filesVar, customTemplateStart, customTemplate, customTemplateEnd, false);
	}

	public static String Batcher_noLog(FileListVariable filesVar, String customTemplateStart, String customTemplate,
			String customTemplateEnd, boolean silent) {

		String inVarBaseName = "inputFileBaseName";
		String processingMsg = "Working With ";

		processingMsg = "echo" + " " + '\"' + processingMsg + " : ${_inputFile}" + '\"' + " \n";

		if (silent) {
			processingMsg = "";
		}
		// The first file gets _p "0", the echo, customTemplateStart and customTemplate. _inputFile
		// is then overwritten with the second element before the test, so customTemplateEnd sees
		// that second value even when it is empty, and _p stays "0" in that case.
		// customTemplateStart runs only for the first file.
		String template = forIndex("_i", filesVar.getCountAsBashVarName(), "_i++",

				"_inputFile=" + "\"" + filesVar.$("0,$_i") + "\"" + "\n" + inVarBaseName + '=' + getBaseName("_inputFile")
						+ "\n" + "_p=\"0\"" + "\n" + processingMsg + customTemplateStart + "\n" + customTemplate
						+ "\n" + "_inputFile=\"" + filesVar.$("1,$_i") + "\"\n"

						+ IF("-n \"${_inputFile}\"",

								inVarBaseName + '=' + getBaseName("_inputFile") +

										"\n" + "_p=\"1\"" + "\n" + processingMsg + customTemplate + "\n")

						+ customTemplateEnd + "\n");
		return template;
	}

	/**
	 * Emits trackProcessing, then the command with the DEBUG trap and per-line track calls from
	 * injectTraping inside an indented brace group. The group's status chooses trackProcessed or
	 * trackProcessedFail, all keyed by the same filesToTrack text.
	 */
	public static String command_withTrack(String filesToTrack, String commandToTrack) {
		String cmd;
		cmd = Tracking.trackProcessing(filesToTrack) + " \n";
		cmd = cmd + "{\n" + addIndenet(injectTraping(commandToTrack)) + " \n} && ( "
				+ Tracking.trackProcessed(filesToTrack) + ") || ( " + Tracking.trackProcessedFail(filesToTrack) + ") \n ";
		return cmd;
	}

	public static String command_background_withTrack(String filesToTrack, String commandToTrack, String commandId) {
		return command_background_withTrack(filesToTrack, commandToTrack, commandId, null);
	}

	/**
	 * 
	 * run command like this
	 * 
	 * { # Background Process
	 * 
	 * //wait for a lock to be release from semephor
	 * s_wait_p ${semaphoreVar}
	 * { //done as a subshell
	 * ...............
	 * ............    
	 * ...........} &> tmplogfile
	 *  
	 *  //set a lock for the output of taret process to not mix with other  
	 *  //background jobs  
	 *   flock -e ${SCREEN_LOG_LOCK_HANDLER}
	 *   cat tmplogfile delete 
	 *   flock -u ${SCREEN_LOG_LOCK_HANDLER}
	 *   s_signal_v ${semaphoreVar}
	 * 
	 * } &
	 * 
	 * @param filesToTrack
	 * @param commandToTrack
	 * @param commandId
	 * @param customProcessMsg
	 * @return
	 */
	public static String command_background_withTrack(String filesToTrack, String commandToTrack, String commandId,
			String customProcessMsg) {
		// The log file name uses the value of the bash variable that commandId names, so IDs must
		// differ between jobs that may run at the same time; the Batchers build them from _i and
		// the script id.
		String tmpFolder = "$HOME/.gpro/tmp/";
		String tmpLog = tmpFolder + "log_${" + commandId + "}";
		// Inside the job, s_wait_p runs on ${semaphoreVar}, then the tracked command runs with
		// stdout and stderr sent to the log. The log is then printed and removed inside mutex so
		// that concurrent jobs' output does not interleave, and s_signal_v runs last. The trailing
		// "&" backgrounds the whole group, so callers emit wait when they need the jobs finished.
		String cmd = "{ # Background Process\n" + " s_wait_p ${" + semaphoreVar + "} \n" + " {\n"
				+ addIndenet(command_withTrack(filesToTrack, commandToTrack, customProcessMsg)) + " } &> "
				+ tmpLog + " \n"
				+ addIndenet(
						mutex("cat " + tmpLog + " && rm " + tmpLog + " ", SCREEN_LOG_LOCK_HANDLER, SCREEN_LOG_LOCK_FILENAME))
				+ " s_signal_v ${" + semaphoreVar + "} \n" + "} & \n";
		return cmd;
	}

	public static String command_withTrack(String filesToTrack, String commandToTrack, String subProg) {

		// A non-empty subProg selects the two-argument Tracking.trackProcessing; a null or empty
		// one uses the one-argument form.
		String startProcessing = Tracking.trackProcessing(filesToTrack, subProg);
		if (subProg == null || subProg.isEmpty()) {
			startProcessing = Tracking.trackProcessing(filesToTrack);
		}
		String cmd;
		cmd = startProcessing + " \n";
		cmd = cmd + "{\n" + addIndenet(injectTraping(commandToTrack)) + " \n} && ( "
				+ Tracking.trackProcessed(filesToTrack) + ") || ( " + Tracking.trackProcessedFail(filesToTrack) + ") \n ";
		return cmd;
	}

	/**
	 * sets a DEBUG trap calling process_command and adds a call to track after
	 * each command line, then restores the trap and returns the last exit code
	 * 
	 * @param cmlines
	 * @return
	 */
	public static String injectTraping(String cmlines) {
		return injectTraping(cmlines, null);
	}

	public static String injectTraping(String cmlines, String indent) {

		if (indent == null) {
			indent = "";
		}
		// Output order is the trap line, the lines of cmlines, then code=$?, "trap - DEBUG" and
		// "Return $code". If cmlines equals EMPTY_BLOCK, ":\n" is returned unchanged with no trap.
		String final_script = indent + st("trap process_command DEBUG");
		if (cmlines.equals(EMPTY_BLOCK)) {
			return EMPTY_BLOCK;
		}
		// split drops trailing empty strings, so a final newline adds no extra line. Lines whose
		// stripped, lower-cased text starts with if, then, flock, eval, printf, echo or #, or that
		// equal fi or are blank, are copied as they are. Every other line is followed by a "track"
		// line, so "sort a\necho ok" yields "sort a", "track", "echo ok".
		for (String line : cmlines.split("\n")) {

			if (line.strip().toLowerCase().startsWith("if") || line.strip().toLowerCase().startsWith("then")
					|| line.strip().toLowerCase().startsWith("flock") || line.strip().toLowerCase().startsWith("eval")
					|| line.strip().toLowerCase().startsWith("printf") || line.strip().toLowerCase().startsWith("echo")
					|| line.strip().toLowerCase().startsWith("#") || line.strip().toLowerCase().equals("fi")
					|| line.strip().equals("")) {

				final_script = final_script + indent + st(line);
				continue;
			}

			final_script = final_script + indent + st(line);
			final_script = final_script + indent + st("track");
		}
		// $? is read right after the last emitted line, so code holds that line's status, or
		// track's status when the last line was followed by a track call.
		final_script = final_script + indent + st("code=$?");
		final_script = final_script + indent + st("trap - DEBUG");
		final_script = final_script + indent + st("Return $code");

		return final_script;
	}

	/**
	 * Same as the two-argument injectTraping, except that a non-null sharedStatusVar is passed to
	 * Return as a second argument after $code.
	 */
	public static String injectTraping(String cmlines, String indent, String sharedStatusVar) {

		if (indent == null) {
			indent = "";
		}
		String final_script = indent + st("trap process_command DEBUG");
		if (cmlines.equals(EMPTY_BLOCK)) {
			return EMPTY_BLOCK;
		}
		for (String line : cmlines.split("\n")) {

			if (line.strip().toLowerCase().startsWith("if") || line.strip().toLowerCase().startsWith("then")
					|| line.strip().toLowerCase().startsWith("flock") || line.strip().toLowerCase().startsWith("eval")
					|| line.strip().toLowerCase().startsWith("printf") || line.strip().toLowerCase().startsWith("echo")
					|| line.strip().toLowerCase().startsWith("#") || line.strip().toLowerCase().equals("fi")
					|| line.strip().equals("")) {

				final_script = final_script + indent + st(line);
				continue;
			}

			final_script = final_script + indent + st(line);
			final_script = final_script + indent + st("track");
		}
		final_script = final_script + indent + st("code=$?");
		final_script = final_script + indent + st("trap - DEBUG");
		if (sharedStatusVar != null) {
			final_script = final_script + indent + st("Return $code " + sharedStatusVar);
		} else {
			final_script = final_script + indent + st("Return $code");
		}
		return final_script;
	}

	public static String mutex(String exculsiveBlock, String fileHandlerNum, String fileHandlerName) {

		// fileHandlerNum and fileHandlerName are names of bash variables. eval is needed because
		// bash will not take a file descriptor number from a variable expansion written as "exec
		// ${fd}>file". After the eval, flock -e waits for an exclusive lock on that descriptor and
		// flock -u releases it after the indented block, so only blocks that use the same lock
		// file wait for each other.
		return "\n\n" + "#==================MUTEX BLOCK================\n"

				+ "eval " + "\"" + "exec ${" + fileHandlerNum + "}" + ">" + "${" + fileHandlerName + "}\"\n" + "flock -e"

				+

				" ${" + fileHandlerNum + "}\n\n" + addIndenet(exculsiveBlock) + "\n"

				+ "flock -u " + "${" + fileHandlerNum + "}\n" + "#---------------------------------------------\n";
	}

	/**
	 * Prefixes each line with one tab and ends it with a newline, so the output always ends in
	 * "\n". Because split drops trailing empty lines, "a\n\n" becomes "\ta\n", while "" becomes
	 * "\t\n". Nested loop and if bodies gain one tab per level.
	 */
	static String addIndenet(String block) {

		StringBuilder mBlock = new StringBuilder();
		for (String line : block.split("\n")) {
			mBlock.append("\t" + line + "\n");
		}
		return mBlock.toString();
	}

	public static String block(String blockLines) {
		// Unlike addIndenet, this adds no indentation and no trailing newline.
		return "{ \n " + blockLines + " \n} ";
	}

	public static String echo(String msg) {
		// msg goes inside double quotes without escaping; bashCharEscape handles embedded quotes
		// when it is applied first.
		return "echo" + " " + '\"' + msg + '\"' + "\n";

	}

	public static String assign(JobVariable variable, String value) {
		return variable.getBashVarName() + '=' + "\"" + value + "\"";
	}

	public static String assign(String varName, JobVariable variable) {
		return varName + '=' + "\"" + variable.$() + "\"";
	}

	public static String assign(JobVariable variable, String index, String value) {
		return variable.getBashVarName(index) + '=' + "\"" + value + "\"";
	}

	public static String assign(String varName, String value) {
		// The value is always double-quoted, so assign("x", "a b") gives x="a b" and expansions in
		// the value still take place.
		return varName + '=' + "\"" + value + "\"";
	}

	public static String assign(String varName, String value, boolean noQuates) {
		if (!noQuates) {
			return assign(varName, value);
		}
		// With noQuates true, the value goes in raw, which array literals need: assign("a", "(1
		// 2)", true) gives a=(1 2).
		return varName + '=' + value;
	}

	public static String assign(JobVariable variable, JobVariable source) {
		return variable.getBashVarName() + '=' + "\"" + source.$() + "\"";
	}

	public static String strAppend(String lsVar, String str) {
		// strAppend("x", ".fq") gives x="${x}.fq".
		return assign(lsVar, $(lsVar) + str);
	}

	public static String $(String lsVar) {
		// $("x") gives ${x}; the braces keep a following letter from joining the name.
		return "${" + lsVar + '}';
	}

	public static String arrayAdd(JobVariable variable, String value) {
		return variable.getBashVarName() + "+=" + '(' + "\"" + value + "\"" + ')';
	}

	public static String arrayAdd(String variableName, String value) {
		// "+=" with parentheses appends one quoted element, so arrayAdd("a", "f q") gives a+=("f
		// q").
		return variableName + "+=" + '(' + "\"" + value + "\"" + ')';
	}

	public static String st(String statment) {
		return statment + "\n";
	}

	public static String qt(String str) {
		return "\"" + str + "\"";
	}

	public static String hlpArrAppend(JobVariable filesVar) {
		// Passes the "@" form of the variable's bash name to the shell function hlp_arrAppend
		// inside command substitution.
		return "$(hlp_arrAppend " + filesVar.getBashVarName("@") + ")";
	}

	public static String hlpArrAppend(JobVariable filesVar, String sep) {
		// A null sep becomes an explicit "", so hlp_arrAppend still receives a second argument.
		if (sep != null) {
			sep = '\"' + sep + '\"';
		} else {
			sep = "\"\"";
		}
		return "$(hlp_arrAppend " + filesVar.getBashVarName("@") + " " + sep + ")";
	}

	public static String hlpCmdSwitchAppend(JobVariable filesVar, String cmdSwitch, String sep) {

		// sep is quoted so spaces in it stay one argument; cmdSwitch is passed unquoted.
		return "$(hlp_arrCmdAppend " + filesVar.getBashVarName("@") + " " + cmdSwitch + " " + bashDoubelQuate(sep)
				+ " )";
	}

	public static String hlpCmdSwitchAppend(JobVariable filesVar, String cmdSwitch, String sep, String quate) {

		// quate first has its double quotes escaped and is then quoted, so a quate of " reaches
		// the function as a one-character argument.
		return "$(hlp_arrCmdAppend " + filesVar.getBashVarName("@") + " " + cmdSwitch + " " + bashDoubelQuate(sep)
				+ " " + bashDoubelQuate(bashCharEscape(quate)) + " )";
	}

	/*
	 * escapes double quotes so that the string can be used inside "" in bash
	 */
	public static String bashCharEscape(String inStr) {
		// Only double quotes change: a"b becomes a\"b, while $ and backslash are left as they are.
		return inStr.replace("\"", "\\\"");
	}

	public static String bashDoubelQuate(String inStr) {
		// No escaping is done here; callers escape first where needed, as hlpCmdSwitchAppend does
		// for quate.
		return "\"" + inStr + "\"";
	}
}
