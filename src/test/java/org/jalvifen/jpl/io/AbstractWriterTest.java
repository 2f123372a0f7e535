/*
 * Checks AbstractWriter through a subclass that writes each Integer as "<n>" on its own line: each
 * add writes through at once until appending mode is enabled, after which entries are held back
 * until flush or close.
 */
package org.jalvifen.jpl.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractWriterTest {

	/**
	 * The smallest subclass: only the format of one entry is given.
	 */
	static class Writer extends AbstractWriter<Integer> {
		@Override
		public String toString(Integer entry) {
			return "<" + entry + ">";
		}
	}

	@Test
	void appendingModeWritesOnFlushOrClose(@TempDir File dir) throws IOException {
		File file = new File(dir, "out.txt");
		Writer writer = new Writer();
		writer.open(file);
		writer.add(1);
		// Without appending mode the entry is already in the file right after add.
		assertEquals("<1>\n", Files.readString(file.toPath()));
		writer.enableAppendingMode(true);
		writer.add(2);
		writer.add(3);
		// With appending mode on, entries 2 and 3 are held back.
		assertEquals("<1>\n", Files.readString(file.toPath()));
		writer.flush();
		writer.add(4);
		// close() writes out entry 4, which was added after the flush.
		writer.close();
		assertEquals("<1>\n<2>\n<3>\n<4>\n", Files.readString(file.toPath()));
	}
}
