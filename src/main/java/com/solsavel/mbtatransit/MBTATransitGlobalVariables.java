/*
 * Plain shared holder with public fields for route, stop and departure rows stored as string
 * arrays, a latitude and longitude, and message data. InitializeMessage is volatile so writes are
 * visible across threads.
 */
package com.solsavel.mbtatransit;

import java.util.ArrayList;

public class MBTATransitGlobalVariables {
	public ArrayList <String []> routedetailslist = new ArrayList <String []>();
    public ArrayList <String[]> stopsdetailslist = new ArrayList <String []>();
    public ArrayList <String[]> alldepartureslist = new ArrayList <String []>();
	public double latitude;
	public double longitude;
	public String MY_LOCATION_FILTER = "MY_LOCATION_FILTER";
	public ArrayList <String> messagestopslist = new ArrayList <String>();
	public int MessagesStopsListCount;
	public volatile int InitializeMessage;
	public String MessageText;
}
