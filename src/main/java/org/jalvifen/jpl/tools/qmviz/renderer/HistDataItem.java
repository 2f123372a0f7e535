/*
 * A JFreeChart XY data point for a histogram: x is the delta mass and y is the number of library
 * search matches in the list it carries, plus an optional text annotation.
 */
package org.jalvifen.jpl.tools.qmviz.renderer;

import java.util.ArrayList;

import org.jalvifen.jpl.tools.qm.results.LibrarySearchMatch;
import org.jfree.data.xy.XYDataItem;

public class HistDataItem extends XYDataItem {
	private ArrayList<LibrarySearchMatch> matchList;
	private static final long serialVersionUID = -236127636103804329L;
	private String annotation;
	
	public HistDataItem(double deltaMass, ArrayList<LibrarySearchMatch> matchList) {
		// Y is set once from the list size, so a later setMatchList leaves y unchanged, and a null
		// list fails here.
		super(deltaMass, matchList.size());
		this.matchList = matchList;
	}
	
	public String toString() {
		  return super.getX() + " " + super.getYValue();
	}
	
	public String getAnnotation() {
		return annotation;
	}
	
	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public ArrayList<LibrarySearchMatch> getMatchList() {
		return matchList;
	}

	public void setMatchList(ArrayList<LibrarySearchMatch> matchList) {
		this.matchList = matchList;
	}	
}
