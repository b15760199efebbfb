/*
 * Groups a list of SectionEntry items under one section id; the list is null until set.
 */
package com.galmeto.kkcommon.struct;

import java.util.ArrayList;

public class Section {

	public long sectionId;
	public ArrayList<SectionEntry> entries;
}
