/*
 * Runs a command-line tool that renames whole names in Java files by a rule file of old/new pairs.
 * It asks for a confirmation, read from System.in, keeps a backup of each changed file, and
 * records the changed files in a track file. Later runs can revert the changes from those backups
 * or clear the backups and keep the changes. Exit statuses and printed errors are read from a
 * child JVM with the same class path.
 */
package org.jalvifen.jpl.tools.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JPLFileUpdaterTest {

	/** Runs the updater, answering its prompt. */
	static void run(String answer, String... args) throws IOException {
		// The real input is restored in the finally block, so a failing run cannot leave the
		// canned answer for other tests.
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)));
		try {
			JPLFileUpdater.main(args);
		} finally {
			System.setIn(in);
		}
	}

	/**
	 * Creates missing parent directories first, so nested source paths can be written in one call.
	 */
	static Path write(Path file, String text) throws IOException {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}

	@Test
	void updatesRevertsAndClears(@TempDir Path dir) throws IOException {
		Path rules = write(dir.resolve("rules"), "Foo Bar\n");
		Path a = write(dir.resolve("src/A.java"), "class Foo {}\n");
		Path b = write(dir.resolve("src/sub/B.java"), "Foo f;\n");
		Path notes = write(dir.resolve("src/notes.txt"), "Foo\n");
		String track = dir.resolve("track").toString();
		String src = dir.resolve("src").toString();

		// With -r the subdirectory's B.java changes too; notes.txt is not a Java file and stays.
		// The track records the two changed files.
		run("y\n", rules.toString(), "-d", src, "-r", "--track", track);
		assertEquals("class Bar {}\n", Files.readString(a));
		assertEquals("Bar f;\n", Files.readString(b));
		assertEquals("Foo\n", Files.readString(notes));
		assertEquals(2, Files.readAllLines(Path.of(track)).size());

		// a second run keeps the first backups, the originals
		Path rules2 = write(dir.resolve("rules2"), "Bar Baz\n");
		run("y\n", rules2.toString(), "-d", src, "-r", "--track", track);
		assertEquals("class Baz {}\n", Files.readString(a));
		// Still two entries: the backups from the first run are kept, so a revert goes back to the
		// Foo text, not Bar.
		assertEquals(2, Files.readAllLines(Path.of(track)).size());

		run("y\n", "--revert", "--track", track);
		assertEquals("class Foo {}\n", Files.readString(a));
		assertEquals("Foo f;\n", Files.readString(b));
		assertFalse(Files.exists(Path.of(a + ".bak")));
		// A revert deletes both the backups and the track file.
		assertFalse(Files.exists(Path.of(track)));

		run("y\n", rules.toString(), "-d", src, "-r", "--track", track);
		run("y\n", "--clear", "--track", track);
		// Clearing keeps the renamed text and drops only the backups and the track.
		assertEquals("class Bar {}\n", Files.readString(a));
		assertFalse(Files.exists(Path.of(a + ".bak")));
		assertFalse(Files.exists(Path.of(track)));
	}

	@Test
	void renamesWholeNamesInOnePassInTargetsOnly(@TempDir Path dir) throws IOException {
		// The blank line is skipped; Foo→Bar and Bar→Foo form a swap, which works only if both
		// apply in one pass.
		Path rules = write(dir.resolve("rules"), "Foo Bar\n\nBar Foo\n");
		Path a = write(dir.resolve("one/A.java"), "Foo Bar FooBar\n");
		Path c = write(dir.resolve("two/C.JAVA"), "Foo\n");
		Path deep = write(dir.resolve("two/deep/D.java"), "Foo\n");
		// Two directories, comma-separated, without -r, so two/deep is left alone; with
		// --ignore-case, C.JAVA is processed as well.
		String[] args = { rules.toString(), "-d", dir.resolve("one") + ", " + dir.resolve("two"), "--ignore-case",
				"--track", dir.resolve("track").toString() };

		run("n\n", args);
		assertEquals("Foo Bar FooBar\n", Files.readString(a));
		// Empty input declines just like "n".
		run("", args);
		assertEquals("Foo Bar FooBar\n", Files.readString(a));

		run("yes\n", args);
		// The swap happened in one pass, and FooBar is untouched because only whole names match.
		assertEquals("Bar Foo FooBar\n", Files.readString(a));
		assertEquals("Bar\n", Files.readString(c));
		assertEquals("Foo\n", Files.readString(deep));

		// a directory named twice changes its files once; a missing one fails before any change
		String one = dir.resolve("one").toString();
		// Named twice, the directory is swapped once, back to "Foo Bar FooBar"; a second swap
		// would give "Bar Foo FooBar" again.
		run("y\n", rules.toString(), "-d", one + ", " + one, "--track", args[5]);
		assertEquals("Foo Bar FooBar\n", Files.readString(a));
		assertThrows(NoSuchFileException.class,
				() -> run("y\n", rules.toString(), "-d", one + ", " + dir.resolve("nosuch"), "--track", args[5]));
		// The missing directory is reported before the first one is touched.
		assertEquals("Foo Bar FooBar\n", Files.readString(a));

		Path e = write(dir.resolve("two/E.java"), "Foo\n");
		// A rule file holding only a blank line changes nothing; this run has no --track.
		run("y\n", write(dir.resolve("empty"), "\n").toString(), "-d", dir.resolve("two").toString());
		assertEquals("Foo\n", Files.readString(e));
	}

	@Test
	void reportsCommandLineErrors(@TempDir Path dir) throws Exception {
		// -h exits with 0; no arguments, a missing rule file or an unknown option exit with 1.
		assertEquals(0, exitStatus(dir, "-h"));
		assertEquals(1, exitStatus(dir));
		assertEquals(1, exitStatus(dir, "absent.rules"));
		assertEquals(1, exitStatus(dir, "--unknown"));
		// Every run appends to the same out file, so the two messages may come from any of the
		// runs.
		assertTrue(Files.readString(dir.resolve("out")).contains("usage: JPLFileUpdater [options] <rule-file>"));
		assertTrue(Files.readString(dir.resolve("out")).contains("absent.rules not found"));
	}

	/** Runs the updater in its own JVM, its outputs going to dir/out. */
	static int exitStatus(Path dir, String... args) throws Exception {
		List<String> command = new java.util.ArrayList<String>(List.of(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), JPLFileUpdater.class.getName()));
		command.addAll(List.of(args));
		// Output and errors are merged into one stream and appended to dir/out; the child runs in
		// dir, so the relative absent.rules is looked for there.
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(dir.resolve("out").toFile())).start();
		return process.waitFor();
	}
}
