package org.jalvifen.jpl.msident.example;

import java.io.File;
import java.util.List;

import org.jalvifen.jpl.msident.format.pepxml.MSnRun2PepXMLTransformer;
import org.jalvifen.jpl.msident.format.pepxml.io.MSnRun;
import org.jalvifen.jpl.msident.format.pepxml.io.PepXMLBuilder;
import org.jalvifen.jpl.msident.format.pepxml.io.PepXMLWriter;
import org.jalvifen.jpl.msident.model.api.PSMResults;

/**
 * Example program: reads a pepXML file, prints the PSMs whose scores pass a condition (such as
 * "xcorr > 2.5 & peptideprophet > 0.9") and writes the runs back into another pepXML file.
 */
public class PepXMLScoreFilter {

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: PepXMLScoreFilter <in.pepXML> <condition> <out.pepXML>");
			System.exit(1);
		}
		List<MSnRun> runs = new PepXMLBuilder().parse(new File(args[0]));
		for (MSnRun run : runs) {
			for (PSMResults psm : run.getPSMs(args[1])) {
				System.out.println(psm);
			}
		}
		PepXMLWriter writer = PepXMLWriter.newInstance();
		writer.open(new File(args[2]));
		for (MSnRun run : runs) {
			writer.add(new MSnRun2PepXMLTransformer().transform(run));
		}
		writer.close();
	}
}
