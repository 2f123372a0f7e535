package org.jalvifen.jpl.io.ms;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections15.Transformer;
import org.jalvifen.jpl.core.ms.spectrum.PeakList;

/**
 * A spectrum with an id, a peak list and a comment.
 */
public class MassSpectrumImpl implements MassSpectrum {

	private static final long serialVersionUID = 1L;

	/** gives the peak lists of spectra, in their order */
	public static final Transformer<List<MassSpectrum>, List<PeakList>> TO_PEAKLISTS =
			new Transformer<List<MassSpectrum>, List<PeakList>>() {
		@Override
		public List<PeakList> transform(List<MassSpectrum> spectra) {
			List<PeakList> peakLists = new ArrayList<PeakList>();
			for (MassSpectrum spectrum : spectra) {
				peakLists.add(spectrum.getPeakList());
			}
			return peakLists;
		}
	};

	private final int id;
	private PeakList peakList;
	private final String comment;

	public static class Builder {

		private final int id;
		private PeakList peakList;
		private String comment;

		/**
		 * @param id the id of the spectrum
		 * @param size the number of its peaks (the peak list given holds them)
		 */
		public Builder(int id, int size) {
			this.id = id;
		}

		public Builder peakList(PeakList peakList) {
			this.peakList = peakList;
			return this;
		}

		public Builder comment(String comment) {
			this.comment = comment;
			return this;
		}

		public MassSpectrumImpl build() {
			return new MassSpectrumImpl(this);
		}
	}

	private MassSpectrumImpl(Builder builder) {
		id = builder.id;
		peakList = builder.peakList;
		comment = builder.comment;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public PeakList getPeakList() {
		return peakList;
	}

	@Override
	public void setPeakList(PeakList peakList) {
		this.peakList = peakList;
	}

	/**
	 * @return the comment, or null if none
	 */
	public String getComment() {
		return comment;
	}
}
