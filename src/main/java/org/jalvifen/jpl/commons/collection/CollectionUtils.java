package org.jalvifen.jpl.commons.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities on collections.
 */
public class CollectionUtils {

	/**
	 * Splits a comma-separated list: "a, b" gives [a, b].
	 */
	public static List<String> parseStringList(String list) {
		List<String> items = new ArrayList<String>();
		for (String item : list.split(",")) {
			items.add(item.trim());
		}
		return items;
	}
}
