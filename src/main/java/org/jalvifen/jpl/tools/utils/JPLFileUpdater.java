/*
 * Runs in one of two modes after an optional confirmation: it either replays the tracking file to
 * restore or delete backups, or it applies rename rules. In rename mode, it reads the rules into
 * one whole-word pattern, gathers the matching files of every directory, and rewrites each file
 * whose text changes. Backups are written only for files that have none yet. The backed-up paths
 * are appended to the tracking file at the end, so revert and clear can find them.
 */
package org.jalvifen.jpl.tools.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Renames classes in the target files by the rules of a rule file (one <code>OldName NewName</code>
 * pair a line). The original of each changed file is kept as a backup (its name + ".bak") listed in
 * the tracking file; <code>--revert</code> restores them, <code>--clear</code> deletes them.
 */
public class JPLFileUpdater {

	private static final String BACKUP_SUFFIX = ".bak";

	public static void main(String[] args) throws IOException {
		JPLUpdaterParameters params = new JPLUpdaterParameters(JPLFileUpdater.class, args);
		if (params.isInteractive()) {
			System.out.print(params + "Proceed? [y/N] ");
			String answer = new BufferedReader(new InputStreamReader(System.in)).readLine();
			// Empty input or end of input counts as no; only an answer beginning with y, in any
			// case, proceeds.
			if (answer == null || !answer.trim().toLowerCase().startsWith("y")) {
				System.out.println("Aborted.");
				return;
			}
		}
		Path trackFile = params.getTracedFile().toPath();
		if (params.isRevertOriState() || params.isClearBackupFiles()) {
			for (String file : Files.readAllLines(trackFile)) {
				Path backup = Paths.get(file + BACKUP_SUFFIX);
				// Revert wins when both flags are set; a missing backup makes move or delete
				// throw, leaving the tracking file in place.
				if (params.isRevertOriState()) {
					Files.move(backup, Paths.get(file), StandardCopyOption.REPLACE_EXISTING);
					System.out.println("restored " + file);
				} else {
					Files.delete(backup);
					System.out.println("deleted " + backup);
				}
			}
			Files.delete(trackFile);
			return;
		}

		Map<String, String> rules = new LinkedHashMap<String, String>();
		for (String line : Files.readAllLines(params.getRuleFile().toPath())) {
			// "  Foo   Bar " gives [Foo, Bar]; a blank line gives [""] and is skipped below, while
			// one or three words throw. A repeated OldName keeps its last NewName.
			String[] pair = line.trim().split("\\s+");
			if (pair.length == 2) {
				rules.put(pair[0], pair[1]);
			} else if (!line.isBlank()) {
				throw new IOException("not an 'OldName NewName' rule: " + line);
			}
		}
		if (rules.isEmpty()) {
			System.out.println("no rules in " + params.getRuleFile());
			return;
		}
		// The quoted alternatives between word boundaries match whole names only, so the rule Foo
		// leaves FooBar unchanged.
		Pattern names = Pattern.compile("\\b(" + rules.keySet().stream().map(Pattern::quote)
				.collect(Collectors.joining("|")) + ")\\b");

		// the files of all the directories, each once, are gathered before any is changed
		Map<Path, Path> files = new LinkedHashMap<Path, Path>();
		for (String directory : params.getDirectories()) {
			try (Stream<Path> paths = params.isRecursiveSearch() ? Files.walk(Paths.get(directory))
					: Files.list(Paths.get(directory))) {
				// Keying on the normalized absolute path keeps a file reached through overlapping
				// directories from being edited twice.
				paths.filter(path -> Files.isRegularFile(path)
						&& params.getFilenamePattern().matcher(path.getFileName().toString()).matches())
						.forEach(path -> files.putIfAbsent(path.toAbsolutePath().normalize(), path));
			}
		}
		List<String> backups = new ArrayList<String>();
		for (Path file : files.values()) {
			String text = Files.readString(file);
			// Each match is looked up by its exact text; quoteReplacement keeps a $ or \ in a new
			// name literal.
			String edited = names.matcher(text).replaceAll(name -> Matcher.quoteReplacement(rules.get(name.group())));
			if (edited.equals(text)) {
				continue;
			}
			Path backup = Paths.get(file + BACKUP_SUFFIX);
			// an existing backup holds the original of an earlier run
			if (params.isBackupSelectedFiles() && !Files.exists(backup)) {
				Files.copy(file, backup);
				// The absolute path is recorded, so revert finds path + ".bak" whatever the
				// working directory.
				backups.add(file.toAbsolutePath().normalize().toString());
			}
			Files.writeString(file, edited);
			System.out.println("updated " + file);
		}
		if (!backups.isEmpty()) {
			// APPEND keeps the entries of earlier runs for a later revert or clear.
			Files.write(trackFile, backups, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
	}
}
