/*
 * Tests reading FASTA text with JPLFastaReader and writing it back with JPLFastaWriter, using
 * files written into a JUnit temporary directory. The tests cover header parsing with a single
 * format or with a format manager, reads of headers or sequences alone, turning sequence fetching
 * off, matching and skipping filters, showing a header in another format, and duplicate format
 * names.
 */
package org.jalvifen.jpl.bio.sequence.io.fasta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JPLFastaReaderTest {

	/**
	 * Three entries, where the last sequence spans two lines (GGGK, GG), so the reader must join
	 * the lines into GGGKGG.
	 */
	static final String FASTA = ">sp|P12345|ALBU_HUMAN Serum albumin\nMKWVTFISLL\n"
			+ ">sp|Q99999|TEST_MOUSE Test protein\nMAKMKAK\n>P00001 plain entry\nGGGK\nGG\n";

	@TempDir
	File dir;

	/**
	 * Compresses with gzip when the name ends in .gz, so the same text can feed both plain and
	 * compressed reads, and returns the file path.
	 */
	String write(String name, String text) throws IOException {
		File file = new File(dir, name);
		try (OutputStream out = name.endsWith(".gz") ? new GZIPOutputStream(new FileOutputStream(file))
				: new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return file.getPath();
	}

	/**
	 * Drains the reader through hasNext and next, so the filters and end-of-input handling are
	 * reached the same way a caller would reach them.
	 */
	List<JPLFastaEntry> readAll(JPLFastaReader reader) {
		List<JPLFastaEntry> entries = new ArrayList<JPLFastaEntry>();
		while (reader.hasNext()) {
			entries.add(reader.next());
		}
		return entries;
	}

	@Test
	void readsGzipEntriesAndWritesThemBack() throws IOException {
		String path = write("a.fasta.gz", FASTA);
		// Counting the process's descriptors under /proc/self/fd before opening lets the check
		// after close confirm that the gzip stream released every file it opened.
		int openFiles = new File("/proc/self/fd").list().length;
		JPLFastaReader reader = new JPLFastaReader(path);
		reader.setHeaderFormatManager(new JPLFastaHeaderFormatManager());
		List<JPLFastaEntry> entries = readAll(reader);
		reader.close();
		assertEquals(openFiles, new File("/proc/self/fd").list().length);

		assertEquals(3, entries.size());
		assertEquals("P12345", entries.get(0).getHeader().getAccessionNumber());
		assertEquals("MAKMKAK", entries.get(1).getSequence());
		// No managed format matches this header, so the whole header text after '>' becomes the
		// accession number.
		assertEquals("P00001 plain entry", entries.get(2).getHeader().getAccessionNumber());
		assertEquals("GGGKGG", entries.get(2).getSequence());

		File out = new File(dir, "out.fasta");
		JPLFastaWriter writer = new JPLFastaWriter(out.getPath());
		writer.addEntries(entries.subList(0, 2));
		writer.flush();
		// Writing the first two entries reproduces the input text exactly up to the third entry,
		// with header, newline and sequence line.
		assertEquals(FASTA.substring(0, FASTA.indexOf(">P00001")), Files.readString(out.toPath()));
	}

	@Test
	void singleFormatIsTheFirstOneFound() throws IOException {
		JPLFastaReader reader = new JPLFastaReader(write("a.fasta", FASTA));
		// With no format set, the accession is the first '|'-separated field, "sp", not the
		// SwissProt accession.
		assertEquals("sp", reader.next().getHeader().getAccessionNumber());

		reader = new JPLFastaReader(write("b.fasta", FASTA.substring(0, FASTA.indexOf(">P00001"))));
		reader.setHeaderFormat(JPLFastaHeaderFormatManager.SWISSPROT_HEADER);
		assertEquals("P12345", reader.next().getHeader().getAccessionNumber());
		assertEquals("Q99999", reader.next().getHeader().getAccessionNumber());
	}

	@Test
	void headersSequencesAndFetchMode() throws IOException {
		JPLFastaReader reader = new JPLFastaReader(write("a.fasta", FASTA));
		// Each call reads a new entry: the header comes from the first entry and the sequence from
		// the second.
		assertEquals("sp|P12345|ALBU_HUMAN Serum albumin", reader.nextFastaHeader());
		assertEquals("MAKMKAK", reader.nextFastaSequence());

		reader = new JPLFastaReader(write("b.fasta", FASTA));
		// With sequence fetching off, entries still come back, but with a null sequence.
		reader.setFetchSequenceMode(false);
		assertNull(reader.next().getSequence());
	}

	@Test
	void filtersKeepOrSkipEntries() throws IOException {
		String file = write("a.fasta", FASTA);
		JPLFastaReader reader = new JPLFastaReader(file);
		// Only the mouse entry passes, so the reader is then exhausted: repeated hasNext calls
		// stay false and next throws NoSuchElementException.
		reader.setMatchingFilter("MOUSE");
		assertEquals("MAKMKAK", reader.next().getSequence());
		assertFalse(reader.hasNext());
		assertFalse(reader.hasNext());
		assertThrows(NoSuchElementException.class, reader::next);

		reader = new JPLFastaReader(file);
		// The skipping filter drops just the mouse entry, leaving two of the three.
		reader.setSkippingFilter("MOUSE");
		assertEquals(2, readAll(reader).size());

		assertThrows(IllegalArgumentException.class, () -> new JPLFastaReader(file).setMatchingFilter(""));
	}

	@Test
	void anotherFormatMovesTheAccessionNumber() throws IOException {
		JPLFastaHeader header = new JPLFastaHeader("P1", JPLFastaHeaderFormatManager.SWISSPROT_HEADER);
		assertEquals("P1", header.getAccessionNumber());
		// In the SwissProt layout the accession is the second field, so a header made from P1
		// alone prints with an empty first field.
		assertEquals(">|P1", header.toString());

		JPLFastaReader reader = new JPLFastaReader(write("a.fasta", FASTA));
		reader.setHeaderFormat(JPLFastaHeaderFormatManager.SWISSPROT_HEADER);
		header = reader.next().getHeader();
		// Switching to the default format re-renders the parsed fields, moving P12345 in front of
		// "sp".
		header.setFormat(JPLFastaHeaderFormatManager.getDefaultFormat());
		assertEquals(">P12345|sp|ALBU_HUMAN Serum albumin", header.toString());
	}

	@Test
	void formatManagerRejectsDuplicateNames() {
		JPLFastaHeaderFormatManager manager = new JPLFastaHeaderFormatManager();
		manager.addHeaderFormat(new JPLFastaHeaderFormat("again", "^sp\\|.+$", '|'));
		// A new manager holds one format, so one addition makes two; a second format named
		// "swissprot" is refused even with a different pattern.
		assertEquals(2, manager.getNumberOfFormats());
		assertThrows(IllegalStateException.class,
				() -> manager.addHeaderFormat(new JPLFastaHeaderFormat("swissprot", "^x", '|')));
	}
}
