package org.jalvifen.jpl.bio.sequence.io.fasta;

import java.util.Arrays;
import java.util.List;

import org.jalvifen.jpl.bio.sequence.JPLIAASequence;

/**
 * A fasta entry: a header and its sequence (null when the reader does not fetch sequences).
 */
public class JPLFastaEntry implements JPLIAASequence {

	private JPLFastaHeader header;

	private String sequence;

	public JPLFastaEntry(JPLFastaHeader header, String sequence) {
		this.header = header;
		this.sequence = sequence;
	}

	public JPLFastaHeader getHeader() {
		return header;
	}

	public String getSequence() {
		return sequence;
	}

	/**
	 * @return the lines of the block from firstLine on, joined in one line
	 */
	public static String block2Line(String block, int firstLine) {
		List<String> lines = Arrays.asList(block.split("\n"));
		return list2Line(lines.subList(Math.min(firstLine, lines.size()), lines.size()));
	}

	/**
	 * @return the lines joined in one line
	 */
	public static String list2Line(List<String> lines) {
		return String.join("", lines);
	}

	@Override
	public String toAAString() {
		return sequence;
	}

	@Override
	public int length() {
		return sequence.length();
	}

	@Override
	public byte getAAByteAt(int index) {
		return (byte) sequence.charAt(index);
	}

	@Override
	public String toString() {
		return header + "\n" + sequence;
	}
}
