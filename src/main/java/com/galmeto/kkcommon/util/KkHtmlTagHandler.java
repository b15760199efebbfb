/*
 * Html.TagHandler that renders the custom tags kkol, kkli and kklabel as numbered lines. kkol
 * opens and closes a nesting level in ListCounter, and each kkli or kklabel appends a newline plus
 * a prefix built from the per-level counters. Items and labels at one level share the same
 * counter.
 */
package com.galmeto.kkcommon.util;

import android.text.Editable;
import android.text.Html;
import android.util.SparseArray;

import org.xml.sax.XMLReader;

public class KkHtmlTagHandler implements Html.TagHandler {

	 ListCounter counter=new ListCounter(); 
	 
	 @Override
	 public void handleTag(final boolean opening, final String tag, final Editable editable, final XMLReader xmlReader) {
	     if(tag.equalsIgnoreCase("kkol")) {
	         if(opening) {
	             counter.enterList(); 
	             DebugLog.debug("jdoe", "ol opening");
	         }else {
	        	 DebugLog.debug("jdoe", "ol close");
	        	 // Closing a list ends its last item with a newline before its level is dropped.
	        	 editable.append("\n");
	        	 counter.exitList(); 
	         }
	     }
	     if(tag.equalsIgnoreCase("kkli")) {
	         if(opening) {
	        	 DebugLog.debug("jdoe", "li opening");
	             editable.append("\n"+counter.nextItemPrefix());
	         }
	     }
	     if(tag.equalsIgnoreCase("kklabel")) {
	         if(opening) {
	        	 DebugLog.debug("jdoe", "li opening");
	             editable.append("\n"+counter.nextLabelPrefix());
	         }
	     }
	 }
	 
	 
	 /**
	  * Holds one counter per nesting level, keyed by depth from 1. Each counter holds the number
	  * the next entry at that level will get.
	  */
	 static class ListCounter{
	     int level=0;
	     SparseArray<Integer> counters=new SparseArray<Integer>();

	     public void enterList() {
	         level++;
	         if(counters.get(level) == null) {
	             counters.put(level, 1);
	         }else {
	             Integer count = counters.get(level);
	             counters.put(level, ++count);
	         }
	     }

	     public void exitList() {
	    	 // Removing the counter makes a later list at the same depth start again from 1.
	    	 counters.remove(level);
	         level--;
	     }

	     public String nextItemPrefix() {
	         String prefix = "";
	         for(int i=1;i<=level;i++) {
	             Integer count = counters.get(i);
	             // Outer counters already point past their current item, so one is subtracted.
	             // Example: after item 1 of a list and entering a nested list, counters are {1:2,
	             // 2:1}, and the next item gets "\t\t1.1.".
	             if(i<level){
	                 count--;
	             }
	             prefix = "\t"+prefix+count+".";
	         }
	         Integer count = counters.get(level);
	         counters.put(level, ++count);
	         return prefix;
	     }
	     
	     public String nextLabelPrefix() {
	         String prefix = "";
	         for(int i=1;i<=level;i++) {
	             Integer count = counters.get(i);
	             if(i<level){
	                 count--;
	             }
	             // Adds one tab per level and shows only the deepest count, e.g. "\t\t(3)" for the
	             // third entry of a second-level list.
	             prefix += "\t";
	             if(i==level){
	            	 prefix += "("+count+")" ;
	             }
	         }
	         Integer count = counters.get(level);
	         counters.put(level, ++count);
	         return prefix;
	     }
	    }
}
