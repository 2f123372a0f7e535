package org.jalvifen.jpl.core.ms.spectrum.filter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections15.Transformer;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;

/**
 * A chain of peak list processors, applied in the order they were added.
 */
public class SpectrumProcessorManager {

	private final List<Transformer<PeakList, PeakList>> processors = new ArrayList<Transformer<PeakList, PeakList>>();

	public void add(Transformer<PeakList, PeakList> processor) {
		processors.add(processor);
	}

	/**
	 * @return the peak list after every processor
	 */
	public PeakList transform(PeakList peakList) {
		for (Transformer<PeakList, PeakList> processor : processors) {
			peakList = processor.transform(peakList);
		}
		return peakList;
	}
}
