package org.jalvifen.jpl.io.ms.writer;

import java.util.List;

import org.jalvifen.jpl.commons.base.record.RecordsCountUtils;
import org.jalvifen.jpl.core.mol.polymer.pept.Peptide;

/**
 * Parts of the SpectraST library (.sptxt) format.
 */
public class SPTXTWriter {

	private SPTXTWriter() {
	}

	/**
	 * @return the modifications of the peptide as an sptxt comment: "Mods=0" when it has none,
	 *         else the number of modified positions, then for each a slash, its 0-based position,
	 *         its residue and its mass difference, such as "Mods=1/3,M,15.9949"
	 */
	public static String convert2ModsComment(Peptide peptide) {
		List<Integer> positions = peptide.getModifs().getSortedIndices();
		StringBuilder sb = new StringBuilder("Mods=" + positions.size());
		for (int position : positions) {
			sb.append("/" + position + "," + peptide.charAt(position) + ","
					+ RecordsCountUtils.eval(peptide.getModifs().getModifsAt(position)));
		}
		return sb.toString();
	}
}
