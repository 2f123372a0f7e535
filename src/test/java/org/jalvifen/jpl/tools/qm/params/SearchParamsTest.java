/*
 * Checks that loading a parameter file fills the static fields of SearchParams, and that files
 * with a missing key, a badly written number or an empty value are refused. The fields are static,
 * so a load is seen by every later reader, and a failed load leaves the values of the last good
 * one.
 */
package org.jalvifen.jpl.tools.qm.params;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchParamsTest {

	/**
	 * The five keys of a minimal file; expFiles is comma-separated with a space.
	 */
	static final String PARAMS = "fragmentMzTol=0.3\nexpFiles=a.mgf, b.mgf\nlibFiles=lib.mgf\nresDirectory=res\nresultsFileLabel=x\n";

	@Test
	void keysAreReadAndBadFilesRefused(@TempDir File dir) throws Exception {
		File file = new File(dir, "search.params");
		Files.writeString(file.toPath(), PARAMS);
		// Constructed only for its effect on the static fields.
		new SearchParams(file);
		assertEquals(0.3, SearchParams.FRAGMENTMZTOL);
		assertArrayEquals(new String[] { "a.mgf", "b.mgf" }, SearchParams.EXPFILES);
		// A separator is appended to the results directory.
		assertEquals("res" + File.separator, SearchParams.RESDIRECTORY);

		Files.writeString(file.toPath(), PARAMS.replace("0.3", "100").replace("libFiles=lib.mgf\n", ""));
		assertEquals("no libFiles in the search parameters",
				assertThrows(SearchParamsLoaderException.class, () -> new SearchParams(file)).getMessage());
		// The tolerance 100 of the refused file was not kept; 0.3 stays.
		assertEquals(0.3, SearchParams.FRAGMENTMZTOL);
		Files.writeString(file.toPath(), PARAMS.replace("0.3", "0,3"));
		// A comma as the decimal mark is refused.
		assertThrows(SearchParamsException.class, () -> new SearchParams(file));
		Files.writeString(file.toPath(), PARAMS.replace("lib.mgf", ""));
		// A key present with an empty value fails differently from an absent one.
		assertThrows(SearchParamsException.class, () -> new SearchParams(file));
	}
}
