/*
 * Parses a task's log file incrementally and splits its text into plain chunks and processing
 * blocks. Each block runs from a marker line matching PATTERN to the next marker line. read can be
 * called repeatedly: it resumes at the byte offset of the last line it fully processed, so only
 * appended text is parsed. getLogMsg joins the chunks for the whole log, and
 * getLogMsg(ProcessingTrackEvent) returns one block's lines, looked up by its trimmed start
 * marker.
 */
package com.calvetro.workflow.submissionhistory;

import com.calvetro.javabiotoolkit.text.UTF8BufferTrimmer;
import com.calvetro.workflow.tracking.TrackInfo;
import com.calvetro.workflow.tracking.events.ProcessingTrackEvent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskLogFile {
	/**
	 * A marker such as ##[12]##Processing##[a.fq] gives timestamp 12 and files a.fq. Matching
	 * ignores case and is not anchored.
	 */
	static String RE = "##\\[(\\d*)\\]##(Processing|Processed|ProcessingFail)##\\[(.*)\\]";
	static Pattern PATTERN = Pattern.compile(RE, Pattern.CASE_INSENSITIVE);

	/**
	 * Counted in chars through StringBuilder.length. Text outside a processing block is cut into a
	 * new chunk once it passes this size.
	 */
	static int MAX_BYTE_PER_BLOCK = 4096;

	public static int I_byteBufferSize = 1024 * 1024 * 2;

	/**
	 * Holds String chunks and ProcessBlock objects in file order. A ProcessBlock contributes only
	 * its banner from toString to the full log.
	 */
	ArrayList<Object> blocks = new ArrayList<>();

	class ProcessBlock {
		ArrayList<String> blocks = new ArrayList<>();

		String timeStamp;
		String files;
		String startLine;
		String endLine;
		int start;
		int end;
		String allLog;

		public void setStartLine(String newLine) {
			startLine = newLine.trim();

			Matcher matcher = PATTERN.matcher(startLine);

			// processLine calls this only after check matched the same line, so find succeeds and
			// both groups exist.
			matcher.find();

			timeStamp = matcher.group(1);

			files = matcher.group(3);

		}

		public void setEndLine(String newLine) {
			this.endLine = newLine;
		}

		public String toString() {

			String rep = "";

			rep += "################################################\n";
			rep += "Running Task: Processing(" + files + ")\n";
			rep += "################################################\n\n";

			return rep;
		}

		/**
		 * While the block has no end line, its text is rebuilt on each call; for the current block
		 * it includes the lines read so far. Once the block has ended, the text is cached.
		 */
		public String getLogMsg() {
			if (allLog == null) {
				StringBuilder builder = new StringBuilder();

				for (Object o : blocks) {
					builder.append(o);

				}
				if (endLine == null) {
					if (this == currentProcessBlock)
						builder.append(currentBlock);
					return builder.toString();
				}
				else {
					allLog = builder.toString();
				}
			}

			return allLog;
		}

		

	}

	HashMap<String, ProcessBlock> processBlocks = new HashMap<>();

	public TaskLogFile(SubmissionHistoryEntry entry, TrackInfo trackInfo, File logFile) {
		this.entry = entry;
		this.trackInfo = trackInfo;
		this.logFile = logFile;

	}

	SubmissionHistoryEntry entry;
	TrackInfo trackInfo;
	File logFile;

	String inCompleteLine = null;

	long prevoiusLineOffset = 0;
	long fileByteOffset = 0;

	StringBuilder currentBlock = new StringBuilder();

	long currentSizeByte = 0;

	ProcessBlock currentProcessBlock;
	boolean inProcessBlock = false;

	String allLog;

	void read() {
		if (!logFile.exists())
			return;

		try {
			char c = '\n';

			int previousChar = '\n';

			StringBuilder lineBuilder = new StringBuilder();

			long cBytes = 0;

			boolean lineStart = true;

			Charset fileCharset = Charset.defaultCharset();
			RandomAccessFile aFile = new RandomAccessFile(logFile, "r");
			FileChannel inFC = aFile.getChannel();

			inFC.position(prevoiusLineOffset);
			fileByteOffset = prevoiusLineOffset;
			ByteBuffer bBuffer = ByteBuffer.allocate(I_byteBufferSize);

			while ((inFC.read(bBuffer)) != -1) {
				bBuffer.flip();

				// Keeping track of bytes processed by removing trimmed UTF-8 bytes if we
				// are reading UTF-8.
				// Do not count them if the end of file is reached and that is only ASCII
				// characters
				if (fileCharset == Charset.forName("UTF-8") && ((inFC.size() - inFC.position()) > 0)) {
					// Moves the channel back by the count UTF8BufferTrimmer returns, so those
					// trailing bytes are read again at the start of the next buffer.
					inFC.position(inFC.position() - UTF8BufferTrimmer.endTrimUTF8Characters(bBuffer));
				}

				CharBuffer cBuffer = fileCharset.decode(bBuffer);

				bBuffer.clear();

				while (cBuffer.hasRemaining()) {
					previousChar = c;

					c = cBuffer.get();

					// Calculate the number of bytes read on the temporary buffer of every character
					if (Character.isHighSurrogate(c))
						cBytes = 0;
					else if (Character.isLowSurrogate(c) && Character.isHighSurrogate((char) previousChar))
						cBytes = fileCharset.encode(new String(new char[] { (char) previousChar, c })).limit();
					else
						cBytes = fileCharset.encode(String.valueOf(c)).limit();

					// Record current offset as previous offset when we find the new line if line is
					// break by return
					if (((previousChar) == '\n') || (previousChar == '\r' && c != '\n')) {
						// A line starts after \n, or after a \r not followed by \n. So \r\n ends
						// one line, and the terminator stays with the line it ends.
						lineStart = true;
						prevoiusLineOffset = fileByteOffset;
					}

					if (lineStart) {

						// add line to output
						if (lineBuilder.length() != 0) {
							String newLine = lineBuilder.toString();
							lineBuilder = new StringBuilder();
							processLine(newLine);
						}

						lineStart = false;

					}

					fileByteOffset += cBytes;

					lineBuilder.append(c);

				}

			}

			// Trailing text without a newline stays pending and is re-read on the next call. It is
			// processed now only if the entry is closed or the last char was \n. For "x\ny", "x\n"
			// is processed and the next read starts at byte 2.
			if (lineBuilder.length() != 0) {
				inCompleteLine = lineBuilder.toString();

				if (entry != null && !entry.getIsOpenForUpate() || c == '\n') {
					processLine(inCompleteLine);
					prevoiusLineOffset = fileByteOffset;
				}
			}

			aFile.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (java.lang.OutOfMemoryError e) {
			e.printStackTrace();

		}

	}

	private void processLine(String newLine) {
		// Any marker line closes an open block, whatever its kind. Outside a block, a marker
		// flushes pending text and opens a new block. Marker lines themselves never enter the
		// text.
		if (check(newLine)) {
			if (inProcessBlock) {
				currentProcessBlock.setEndLine(newLine);
				inProcessBlock = false;
				currentProcessBlock.blocks.add(currentBlock.toString());
				currentBlock = new StringBuilder();
				currentProcessBlock = null;

			} else {

				if (currentBlock != null) {
					if (currentBlock.length() != 0) {
						blocks.add(currentBlock.toString());
					}
					currentBlock = null;
				}

				currentBlock = new StringBuilder();
				currentProcessBlock = new ProcessBlock();

				currentProcessBlock.setStartLine(newLine);
				blocks.add(currentProcessBlock);
				// A repeated identical marker replaces the earlier map entry, though both blocks
				// stay in blocks.
				processBlocks.put(newLine.trim(), currentProcessBlock);
				inProcessBlock = true;

			}

		} else {
			currentBlock.append(newLine);
		}

		if (!inProcessBlock && currentBlock.length() > MAX_BYTE_PER_BLOCK) {
			blocks.add(currentBlock.toString());
			currentBlock = new StringBuilder();
		}
	}

	boolean check(String line) {
		Matcher matcher = PATTERN.matcher(line);

		return matcher.find();

	}

	/**
	 * Reads one file four times on a single instance with a null entry, exercising resumption from
	 * the saved offset.
	 */
	public static void main(String[] argv) {

		TaskLogFile logFile = new TaskLogFile(null, null,
				new File("/home/user/GPRO/user/lab.example/RNASeq/logs/Corset_1_1628585867.log"));
		logFile.read();
		logFile.read();
		logFile.read();
		logFile.read();
	}

	public String getLogMsg() {
		if (allLog == null) {
			StringBuilder builder = new StringBuilder();

			for (Object o : blocks) {
				builder.append(o);

			}
			// Text of an open processing block is left out here; it is reachable only through that
			// block's own getLogMsg.
			if (!inProcessBlock)
				builder.append(currentBlock);
			// Cached only when the entry exists and is closed for update; an open task's file may
			// still grow.
			if(entry==null || entry.getIsOpenForUpate())
			return builder.toString();
			else {
				allLog = builder.toString();
			}
		}
		return allLog;
	}

	public String getLogMsg(ProcessingTrackEvent startEvent) {
		if (startEvent == null) {
			return getLogMsg();
		}

		// The event's log line must equal the trimmed marker line for the lookup to find its
		// block.
		ProcessBlock selected = processBlocks.get(startEvent.getLogLine());
		if (selected != null) {
			return selected.getLogMsg();
		} else {
			return "No Logs Can be found for the selected Task";
		}
	}
}
