// Stands in for the remote expert-system server that diagnoses failed jobs (behind the program's ExpertSystemAPI); it runs in-process.
package com.calvetro.stubs.expert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One server per JVM. A request carries the submitted entry, its tracking status and the log of each
 * failed command. Every status query moves the request one step, Pending, Processing, Finished; on
 * reaching Finished it is diagnosed: one resolution per failed command, naming the command and the
 * last error line of its log.
 */
public class ExpertSystemServer {

	static final String[] STATUS = { "Pending", "Processing", "Finished" };

	static final Pattern ERROR_LINE = Pattern.compile(
			"error|fail|exception|fatal|denied|not found|no such|cannot|can't|killed|abort", Pattern.CASE_INSENSITIVE);

	private static final ExpertSystemServer SERVER = new ExpertSystemServer();

	class Request {
		String entry;
		String entryStatus;
		Map<String, String> failedCommands;
		int step = 0;
		List<Integer> resolutions = new ArrayList<>();
	}

	private final Map<Integer, Request> requests = new HashMap<>();
	private final Map<Integer, Map<String, String>> resolutions = new HashMap<>();
	private int lastId = 0;
	private int lastResolutionId = 0;

	public static ExpertSystemServer get() {
		return SERVER;
	}

	/**
	 * failedCommands maps each failed command to its log. Returns the new request's id; the request
	 * starts Pending.
	 */
	public synchronized int submit(String entry, String entryStatus, Map<String, String> failedCommands) {
		Request request = new Request();
		request.entry = entry;
		request.entryStatus = entryStatus;
		request.failedCommands = new LinkedHashMap<>(failedCommands);
		requests.put(++lastId, request);
		return lastId;
	}

	public synchronized String status(Integer requestId) {
		Request request = request(requestId);
		if (request.step < STATUS.length - 1 && ++request.step == STATUS.length - 1)
			diagnose(requestId, request);
		return STATUS[request.step];
	}

	public synchronized List<Integer> resolutions(Integer requestId) {
		return new ArrayList<>(request(requestId).resolutions);
	}

	public synchronized Map<String, String> resolution(Integer resolutionId) {
		Map<String, String> resolution = resolutions.get(resolutionId);
		if (resolution == null)
			throw new IllegalArgumentException("Unknown resolution " + resolutionId);
		return new LinkedHashMap<>(resolution);
	}

	private Request request(Integer requestId) {
		Request request = requests.get(requestId);
		if (request == null)
			throw new IllegalArgumentException("Unknown request " + requestId);
		return request;
	}

	private void diagnose(Integer requestId, Request request) {
		for (Map.Entry<String, String> failed : request.failedCommands.entrySet()) {
			String errorLine = lastErrorLine(failed.getValue());
			Map<String, String> resolution = new LinkedHashMap<>();
			resolution.put("id", "" + (++lastResolutionId));
			resolution.put("request", "" + requestId);
			resolution.put("entry", request.entry);
			resolution.put("command", failed.getKey());
			resolution.put("status", request.entryStatus);
			resolution.put("error", errorLine);
			resolution.put("resolution", "Check " + failed.getKey() + " of " + request.entry + ": " + errorLine);
			resolutions.put(lastResolutionId, resolution);
			request.resolutions.add(lastResolutionId);
		}
	}

	/**
	 * The last line that reads like an error, otherwise the last non-blank line.
	 */
	static String lastErrorLine(String log) {
		String last = "";
		String lastError = null;
		for (String line : (log == null ? "" : log).split("\n")) {
			if (line.isBlank())
				continue;
			last = line.trim();
			if (ERROR_LINE.matcher(line).find())
				lastError = last;
		}
		return lastError != null ? lastError : last;
	}
}
