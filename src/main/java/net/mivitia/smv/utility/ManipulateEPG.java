/*
 * Turns programme guide entries into display lists with day separator rows, and prunes entries by
 * comparing their stop time with the current clock. addCatchupHeaders keeps only programmes that
 * have ended and addHeaders keeps only those that have not. Both walk the input in order and
 * insert a synthetic entry, marked by the description "**header**", before the first kept
 * programme and whenever the weekday changes; both also remove the rejected programmes from the
 * caller's list. removeChaff drops ended programmes from each channel's list in place, and every
 * method reads start and stop strings through createCalendar.
 */
package net.mivitia.smv.utility;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.Locale;

import net.mivitia.smv.tv.helpers.TVChannel;
import net.mivitia.smv.tv.helpers.TVEPGEntry;

public class ManipulateEPG {

    /**
     * Returns a new list and also shrinks the argument: afterwards the input holds only headers
     * and finished programmes. For example, ended entries A (Mon), B (Mon) and C (Tue) give header
     * Mon, A, B, header Tue, C.
     */
    public LinkedList<TVEPGEntry> addCatchupHeaders(LinkedList<TVEPGEntry> entries) {

    	// Taken once, so every entry in this call is judged against the same instant.
    	GregorianCalendar now = new GregorianCalendar();
    	
    	LinkedList<TVEPGEntry> retList = new LinkedList<TVEPGEntry>();
    	// Removals are gathered and applied after the loop, because removing from a LinkedList
    	// while iterating it with for-each throws ConcurrentModificationException.
    	LinkedList<TVEPGEntry> listToRemove = new LinkedList<TVEPGEntry>();
        if (entries != null) {
        	GregorianCalendar previousStart = null;
        	TVEPGEntry previousEntry = null;
	
            for (TVEPGEntry e : entries) {
            	// Existing headers pass through without updating previousStart, so they never
            	// suppress or trigger a new header.
            	if (e.getDescription().equals("**header**")) {
    	    		//just add if its a header from before this routine was executed
    	    		retList.addLast(e);
            	}
            	else {
                
            		GregorianCalendar endDate = createCalendar(e.getStop());
                    GregorianCalendar startDate = createCalendar(e.getStart()); 

            		// A programme whose stop equals now counts as finished, because the test is
            		// strictly greater.
            		if (endDate.getTimeInMillis() > now.getTimeInMillis()) {
            			//programs that have not finished yet are not catchup programs
                		listToRemove.addLast(e);
            		} 
            		else {
    	                // The first kept programme always gets a header, since nothing has been
    	                // kept yet.
    	                if (previousEntry == null) {
                			TVEPGEntry tE = new TVEPGEntry();
                			tE.setDescription("**header**");
                			// The title is the short weekday name, the day of month and the short
                			// month name, in the default locale.
                			tE.setTitle(String.format("%s %s %s", startDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()), startDate.get(Calendar.DAY_OF_MONTH), startDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())));
                			retList.addLast(tE);
        	            }
                        else if (previousStart.get(Calendar.DAY_OF_WEEK) != startDate.get(Calendar.DAY_OF_WEEK)) {
                            // here we add the header
                			TVEPGEntry tE = new TVEPGEntry();
                			tE.setDescription("**header**");
                			tE.setTitle(String.format("%s %s %s", startDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()), startDate.get(Calendar.DAY_OF_MONTH), startDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())));
                			retList.addLast(tE);
                        }
            			retList.addLast(e);
            			// previousEntry only records that a programme was kept, while
            			// previousStart holds its start for the weekday comparison.
            			previousEntry = e;
            			previousStart = startDate;
            		}
            	}
            }
            
            // LinkedList.remove drops the first element equal to te, so this relies on
            // TVEPGEntry's equals.
            for (TVEPGEntry te : listToRemove) {
            	entries.remove(te);
            }
            
        } //end of null check

        
        return retList;
    } //end of method
    
	
    /**
     * Same walk as addCatchupHeaders with the filter reversed: programmes still running or in the
     * future are kept and ended ones are removed from the input.
     */
    public LinkedList<TVEPGEntry> addHeaders(LinkedList<TVEPGEntry> entries) {

    	GregorianCalendar now = new GregorianCalendar();
    	
    	LinkedList<TVEPGEntry> retList = new LinkedList<TVEPGEntry>();
    	LinkedList<TVEPGEntry> listToRemove = new LinkedList<TVEPGEntry>();
        if (entries != null) {
        	GregorianCalendar previousStart = null;
        	TVEPGEntry previousEntry = null;
	
            for (TVEPGEntry e : entries) {
            	if (e.getDescription().equals("**header**")) {
    	    		//just add if its a header from before this routine was executed
    	    		retList.addLast(e);
            	}
            	else {
                
            		GregorianCalendar endDate = createCalendar(e.getStop());
                    GregorianCalendar startDate = createCalendar(e.getStart()); 

            		// A programme whose stop equals now is kept, because the test is strictly
            		// less.
            		if (endDate.getTimeInMillis() < now.getTimeInMillis()) {
            			//programs that have already finished are dropped
                		listToRemove.addLast(e);
            		} 
            		else {
    	                if (previousEntry == null) {
                			TVEPGEntry tE = new TVEPGEntry();
                			tE.setDescription("**header**");
                			tE.setTitle(String.format("%s %s %s", startDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()), startDate.get(Calendar.DAY_OF_MONTH), startDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())));
                			retList.addLast(tE);
        	            }
                        else if (previousStart.get(Calendar.DAY_OF_WEEK) != startDate.get(Calendar.DAY_OF_WEEK)) {
                            // here we add the header
                			TVEPGEntry tE = new TVEPGEntry();
                			tE.setDescription("**header**");
                			tE.setTitle(String.format("%s %s %s", startDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()), startDate.get(Calendar.DAY_OF_MONTH), startDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())));
                			retList.addLast(tE);
                        }
            			retList.addLast(e);
            			previousEntry = e;
            			previousStart = startDate;
            		}
            	}
            }
            
            for (TVEPGEntry te : listToRemove) {
            	entries.remove(te);
            }
            
        } //end of null check

        return retList;
    } //end of method
    


    /**
     * Mutates each channel's own entry list, and channels whose list is null are skipped. An entry
     * whose stop equals now is kept.
     */
    public void removeChaff(LinkedList<TVChannel> thechannels) {
    	Long now = new GregorianCalendar().getTimeInMillis();
    	
    	for (TVChannel chnl : thechannels) {
    		LinkedList<TVEPGEntry> epgz = chnl.getEntries();
    		
    		LinkedList<TVEPGEntry> toRemove = new LinkedList<TVEPGEntry>();
    		
    		if (epgz != null) {
        		for (TVEPGEntry ep : epgz) {
        			// Every entry is parsed, so each one needs a stop string that createCalendar
        			// accepts.
        			Long stopMillis = createCalendar(ep.getStop()).getTimeInMillis();
        			if (now > stopMillis) {
        				toRemove.addLast(ep);
        			}
        		}
        		
        		for (TVEPGEntry ep : toRemove) {
        			epgz.remove(ep);
        		}
    		}
		
    	} //end of outer loop
    	
    	
    }


	/**
	 * Parses either "yyyy-MM-dd HH:mm" by fixed positions when the string contains a dash, or the
	 * compact "yyyyMMddHHmm" prefix otherwise. Text past those positions, such as seconds or a
	 * zone suffix, is ignored. A shorter string throws StringIndexOutOfBoundsException, and
	 * non-digits throw NumberFormatException.
	 */
	private GregorianCalendar createCalendar(String theDate) {
    	
        int year = 0;
        int month = 0;
        int dayOfMonth = 0;
        int hour = 0;
        int minute = 0;
        if (theDate.indexOf("-") > -1) {
        	year = Integer.parseInt(theDate.substring(0, 4));
            month = Integer.parseInt(theDate.substring(5, 7));
            dayOfMonth = Integer.parseInt(theDate.substring(8, 10));
            hour = Integer.parseInt(theDate.substring(11, 13));
            minute = Integer.parseInt(theDate.substring(14, 16));
        }
        else {
	        year = Integer.parseInt(theDate.substring(0, 4));
	        month = Integer.parseInt(theDate.substring(4, 6));
	        dayOfMonth = Integer.parseInt(theDate.substring(6, 8));
	        hour = Integer.parseInt(theDate.substring(8, 10));
	        minute = Integer.parseInt(theDate.substring(10, 12));        	
        }
        
        // Calendar months are zero-based, hence month - 1. The result uses the default time zone
        // and zero seconds.
        return new GregorianCalendar(year, month - 1, dayOfMonth, hour, minute, 0);
   	
    }


	
}
