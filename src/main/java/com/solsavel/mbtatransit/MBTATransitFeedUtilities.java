/*
 * Fetches XML feeds from the NextBus public feed for the mbta agency and from the Google
 * Directions and MapQuest directions services, and turns them into rows in local tables through
 * dbobj or into fields of the shared globals object. It also offers great-circle distance, bearing
 * and destination-point helpers, and builds an HTML schedule table from stored rows. Each Prepare
 * or Wrapper method builds a query URL, and some first clear their target tables; it then calls
 * the matching parser at once, so the fetch and parse run on the caller's thread. Every parser
 * repeats the same setup: a DocumentBuilder with the entity resolver, then either parse of the URL
 * string or an explicit URLConnection, chosen by SDK level. Failures are printed and swallowed, so
 * callers get no error signal and may find partly filled tables.
 */
package com.solsavel.mbtatransit;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;

import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

// Utility Classes.
public class MBTATransitFeedUtilities {
	
	// objects.
	MBTATransitDbUtilities dbobj;
	/**
	 * Shared state object; the message methods write MessageText, messagestopslist and
	 * MessagesStopsListCount into it for other code to read after the call returns.
	 */
	MBTATransitGlobalVariables globalvariablesobj;
	
	// Resolves every external entity to empty content so remote feeds cannot pull in local files.
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			// A new reader is made on each call because a StringReader can be read only once.
			return new InputSource(new StringReader(""));
		}
	};
	
	// Constructor.
	public MBTATransitFeedUtilities(MBTATransitDbUtilities dbutil, MBTATransitGlobalVariables pglobalvariablesobj) {
		// Both collaborators are kept by reference and the instance methods dereference them
		// directly, so they must be non-null before any non-static method runs.
		dbobj = dbutil;
		globalvariablesobj = pglobalvariablesobj;
	}
	
	/**
	 * Returns the great-circle distance as display text, in miles with up to two decimals, or in
	 * feet when it is under a tenth of a mile, using the haversine formula on a sphere of radius
	 * 3959 miles.
	 */
	public static String haversine_distance(double lat1, double lon1, double lat2, double lon2) {
		double R = 3959; // in miles.
		String ret_rounded_string = "";
		double ret_rounded_ft;
		try {
			// The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 1.50
			// formats as "1.5" and 3.0 as "3".
			DecimalFormat df2 = new DecimalFormat("#.##");
			double dLat = Math.toRadians(lat2 - lat1);
			double dLon = Math.toRadians(lon2 - lon1);
			double lat1rad = Math.toRadians(lat1);
			double lat2rad = Math.toRadians(lat2);
			// a is the haversine of the central angle; c turns it back into the angle in radians,
			// and R times c gives the arc length in miles.
			double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(lat1rad)
					* Math.cos(lat2rad);
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
			double ret_dist = R * c;
			// The threshold of 0.1 mi is 528 ft; for example, a result of 0.05 mi becomes 0.05 *
			// 5280 = 264 and is returned as "264 ft", while 1.234 mi is returned as "1.23 mi".
			if (ret_dist >= 0.1)
				ret_rounded_string = df2.format(ret_dist) + " mi";
			else {
				ret_rounded_ft = R * c * 5280;
				ret_rounded_string = df2.format(ret_rounded_ft) + " ft";
			}
		} catch (Exception e) {
			// On any failure the method returns the empty string it started with.
			e.printStackTrace();
		};
		return ret_rounded_string;
	};
	
	/**
	 * Same haversine computation as haversine_distance but returns raw miles as a double with no
	 * rounding or units; identical points give a = 0 and so 0.
	 */
	public static double haversine_dist_double(double lat1, double lon1, double lat2, double lon2) {
		double R = 3959; // in miles.
		double ret_dist = 0;
		// The latitude difference is taken in degrees here and converted to radians inside the
		// try, matching the other helpers.
		double dLat = (lat2-lat1);
		try {
			dLat = Math.toRadians(dLat);
			double dLon = Math.toRadians(lon2 - lon1);
			double lat1rad = Math.toRadians(lat1);
			double lat2rad = Math.toRadians(lat2);
			double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(lat1rad)
					* Math.cos(lat2rad);
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
			ret_dist = R * c;
		} catch (Exception e) {
			e.printStackTrace();
		};
		return ret_dist;
	}
	
	/**
	 * Projects a point from a start position along a bearing in degrees, clockwise from north, for
	 * a distance in miles on the same 3959-mile sphere, and returns only the latitude or only the
	 * longitude of the result, as a float in degrees.
	 */
	public static float destlocation(double sourcelat, double sourcelon, double distinmiles, double bearing, String calctype) {
		double R = 3959; // in miles.
		double destLatinRad = 0;
		double destLoninRad = 0;
		double destLatinDeg = 0;
		double destLoninDeg = 0;
		float dest_loc = 0;
		try {
			double sourcelatinrad = Math.toRadians(sourcelat);
			double sourceloninrad = Math.toRadians(sourcelon);
			double bearinginRad = Math.toRadians(bearing);
			// distinmiles / R is the angular distance; for example, with start latitude 42,
			// bearing 0 and 69.1 miles, 69.1 / 3959 is about 0.01745 rad (1 degree), so the
			// destination latitude is about 43 and the atan2 term below is 0, leaving longitude
			// unchanged.
			destLatinRad = Math.asin(Math.sin(sourcelatinrad) * Math.cos(distinmiles/R) + Math.cos(sourcelatinrad) * Math.sin(distinmiles/R) * Math.cos(bearinginRad));
			destLatinDeg = Math.toDegrees(destLatinRad);
			destLoninRad = sourceloninrad + Math.atan2(Math.sin(bearinginRad)*Math.sin(distinmiles/R)*Math.cos(sourcelatinrad), Math.cos(distinmiles / R) - Math.sin(sourcelatinrad)*Math.sin(destLatinRad));
			destLoninDeg = Math.toDegrees(destLoninRad);
			// Both coordinates are always computed; calctype picks which one is returned, ignoring
			// case, and any value other than LAT or LON leaves the result at 0.
			if (calctype.equalsIgnoreCase("LAT"))
				dest_loc = (float) destLatinDeg;
			else if (calctype.equalsIgnoreCase("LON"))
				dest_loc = (float) destLoninDeg;
		} catch (Exception e) {
			e.printStackTrace();
		};
		return dest_loc;
	};
	
	/**
	 * Returns the initial great-circle bearing from the first point to the second as text in
	 * degrees, from 0 up to but not including 360, formatted to at most two decimals with a " deg"
	 * suffix.
	 */
	protected static String haversine_bearing(double lat1, double lon1, double lat2, double lon2) {
		DecimalFormat df2 = new DecimalFormat("#.##");
		double longitude1 = lon1;
	    double longitude2 = lon2;
	    double latitude1 = Math.toRadians(lat1);
	    double latitude2 = Math.toRadians(lat2);
	    // Only the longitude difference is converted here; the raw longitudes stay in degrees
	    // until this subtraction.
	    double longDiff= Math.toRadians(longitude2-longitude1);
	    double y= Math.sin(longDiff)*Math.cos(latitude2);
	    double x=Math.cos(latitude1)*Math.sin(latitude2)-Math.sin(latitude1)*Math.cos(latitude2)*Math.cos(longDiff);
	    // atan2 yields -180 to 180 degrees, and adding 360 then taking the remainder maps it into
	    // 0 to 360; for example, from (0,0) to (0,1) y = sin(1 degree), x = 0, giving 90, so "90
	    // deg", while -90 becomes (270) % 360 = 270.
	    double ret_value = (Math.toDegrees(Math.atan2(y, x))+360)%360;
	    String ret_value_string = df2.format(ret_value) + " deg";
	    return ret_value_string;
	};
	
	/**
	 * Starts a Google transit directions lookup for a source and target coordinate pair, departing
	 * at pcurrenttime given in epoch seconds, and fills the temporary trip path tables with the
	 * result.
	 */
	public void PrepareGoogleDirectionsWrapper(Float psourcelat, Float psourcelon, Float ptargetlat, Float ptargetlon, long pcurrenttime, String psource, String pdest) {
		String FullQueryText = null;
		String CurrentDateTime = null;
		// The temporary path and point tables are emptied before fetching so rows of an earlier
		// trip do not mix with this one; if the fetch fails they stay empty.
		dbobj.deletetmpTripPath();
		dbobj.deletetmpTripPathPoint();
		// Float operands are appended in their toString form, and departure_time is passed in
		// seconds as received.
		FullQueryText = "http://maps.googleapis.com/maps/api/directions/xml?origin=" + psourcelat + "," + psourcelon +
				"&destination=" + ptargetlat + "," + ptargetlon + "&sensor=true&mode=transit&departure_time=" + pcurrenttime;
		FullQueryText = FullQueryText.replaceAll(" ", "%20");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The feed time is in seconds while Date expects milliseconds; the multiplication is done
		// in long arithmetic, so it does not overflow for realistic values.
		Date resultdate = new Date(pcurrenttime * 1000);
		// This formatted string is stored with every inserted path and point row as the trip's
		// timestamp.
		CurrentDateTime = sdf.format(resultdate);
		GoogleDirectionsResultWrapper(FullQueryText, psource, pdest, CurrentDateTime);
	};
	
	/**
	 * Parses a Google Directions XML response and stores, for the first route's first leg, one
	 * path row per transit or multi-part walking step plus the coordinates that trace that step,
	 * in visiting order.
	 */
	public void GoogleDirectionsResultWrapper(String xmltext, String lsource, String ldest, String lcurrenttime) {
		try {
			Float startlatvalue, startlngvalue;
			startlatvalue = Float.valueOf(0);
			startlngvalue = Float.valueOf(0);
			// Get and parse the Xml file.
			Document dom;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Coalescing makes the parser join CDATA sections into the neighbouring text, so each
			// element's text is reached as a single first child node.
			dbf.setCoalescing(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			// Above ECLAIR_MR1 the builder is handed the URL string and fetches it itself; on
			// older levels the stream is opened through an explicit URLConnection.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				dom = db.parse(xmltext);
			else {
				URL url = new URL(xmltext);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				dom = db.parse(urlconnection.getInputStream());
			};
			Element docEle = dom.getDocumentElement();
			// normalize merges adjacent text nodes so getFirstChild returns the whole text of each
			// value.
			docEle.normalize();
			// Check Status for OK.
			Element status = (Element) docEle.getElementsByTagName("status").item(0);
			String statusvalue = status.getFirstChild().getNodeValue();
			if (statusvalue.equalsIgnoreCase("OK")) {
				NodeList nlroute = docEle.getElementsByTagName("route");
				if (nlroute != null && nlroute.getLength() > 0)
					for (int a = 0; a < 1; a++) {
						Element route = (Element) nlroute.item(a);
						Element leg = (Element) route.getElementsByTagName("leg").item(0);
						// getElementsByTagName searches all descendants, so this list holds the
						// top-level steps and also the sub-steps nested inside walking steps, in
						// document order.
						NodeList nlstep = leg.getElementsByTagName("step");
						if (nlstep != null && nlstep.getLength() > 0)
							for (int b = 0; b < nlstep.getLength(); b++) {
								Element step = (Element) nlstep.item(b);
								NodeList nlchildcheck = step.getElementsByTagName("step");
								String travelmodevalue = ((Element) step.getElementsByTagName("travel_mode").item(0)).getFirstChild().getNodeValue();
								// Only transit steps and walking steps that contain sub-steps
								// pass; a nested sub-step has no steps of its own, so it is
								// skipped here and handled through its parent, and a walking step
								// without sub-steps is skipped entirely.
								if ((nlchildcheck != null && nlchildcheck.getLength() > 0 && travelmodevalue.equalsIgnoreCase("WALKING")) || travelmodevalue.equalsIgnoreCase("TRANSIT")) {
									Element start_location = (Element) step.getElementsByTagName("start_location").item(0);
									// The start coordinates are kept in variables declared outside
									// the loop because both branches below insert them as the
									// first point of the step.
									startlatvalue = Float.parseFloat(((Element) start_location.getElementsByTagName("lat").item(0)).getFirstChild().getNodeValue());
									startlngvalue = Float.parseFloat(((Element) start_location.getElementsByTagName("lng").item(0)).getFirstChild().getNodeValue());
									Element end_location = (Element) step.getElementsByTagName("end_location").item(0);
									Float endlatvalue = Float.parseFloat(((Element) end_location.getElementsByTagName("lat").item(0)).getFirstChild().getNodeValue());
									Float endlngvalue = Float.parseFloat(((Element) end_location.getElementsByTagName("lng").item(0)).getFirstChild().getNodeValue());
									Element duration = (Element) step.getElementsByTagName("duration").item(0);
									int durationval = Integer.parseInt(((Element) duration.getElementsByTagName("value").item(0)).getFirstChild().getNodeValue());
									Element distance = (Element) step.getElementsByTagName("distance").item(0);
									int distanceval = Integer.parseInt(((Element) distance.getElementsByTagName("value").item(0)).getFirstChild().getNodeValue());
									Element htmlinst = (Element) step.getElementsByTagName("html_instructions").item(0);
									// Every stored instruction begins with the step's own
									// instruction text in large blue, followed by two line breaks.
									String html_instruction_value = "<font color=" + '"' + "#0000FF" + '"' + "><big>" + htmlinst.getFirstChild().getNodeValue() + "</big></font><br><br>";
									if (travelmodevalue.equalsIgnoreCase("TRANSIT")) {
										Element transit_details = (Element) step.getElementsByTagName("transit_details").item(0);
										Element departure_stop = (Element) transit_details.getElementsByTagName("departure_stop").item(0);
										String departure_stop_name = ((Element) departure_stop.getElementsByTagName("name").item(0)).getFirstChild().getNodeValue();
										Element arrival_stop = (Element) transit_details.getElementsByTagName("arrival_stop").item(0);
										String arrival_stop_name = ((Element) arrival_stop.getElementsByTagName("name").item(0)).getFirstChild().getNodeValue();
										Element line = (Element) transit_details.getElementsByTagName("line").item(0);
										String line_name_value = ((Element) line.getElementsByTagName("name").item(0)).getFirstChild().getNodeValue();
										String line_short_name_value = "";
										try {
											line_short_name_value = ((Element) line.getElementsByTagName("short_name").item(0)).getFirstChild().getNodeValue();
										} catch (Exception e) {
											// short_name is optional.
										}
										Element vehicle = (Element) line.getElementsByTagName("vehicle").item(0);
										String vehicletype = ((Element) vehicle.getElementsByTagName("type").item(0)).getFirstChild().getNodeValue();
										Element agency = (Element) line.getElementsByTagName("agency").item(0);
										String agencyname = ((Element) agency.getElementsByTagName("name").item(0)).getFirstChild().getNodeValue();
										String numstops = ((Element) transit_details.getElementsByTagName("num_stops").item(0)).getFirstChild().getNodeValue();
										Element departure_time = (Element) transit_details.getElementsByTagName("departure_time").item(0);
										String departure_time_value  = ((Element) departure_time.getElementsByTagName("text").item(0)).getFirstChild().getNodeValue();
										Element arrival_time = (Element) transit_details.getElementsByTagName("arrival_time").item(0);
										String arrival_time_value  = ((Element) arrival_time.getElementsByTagName("text").item(0)).getFirstChild().getNodeValue();
										// The short name part is added only when present; for
										// example, agency A, short name 1 and line L give "A - 1 -
										// L", and an empty short name gives "A - L".
										html_instruction_value = html_instruction_value + "<font color=" + '"' + "#DC143C" + '"' + "><strong>" + agencyname + " - " + (line_short_name_value.equalsIgnoreCase("") ? "" : (line_short_name_value + " - ")) + line_name_value + "<br>"
												+ departure_time_value + " - " + "Board, " + "</strong></font>" +
												"<font color=" + '"' + "#006400" + '"' + "><u>" + departure_stop_name + "</u></font><br>" +
												"<font color=" + '"' + "#DC143C" + '"' + "><strong>" + arrival_time_value + " - Off Board, " + "</strong></font>" +
												"<font color=" + '"' + "#006400" + '"' + "><u>" + arrival_stop_name + "</u></font><br>" +
												"<font color=" + '"' + "#006400" + '"' + ">No. of stops : " + numstops + "</font><br>";
										// A transit step produces one path row, with 99 in the
										// turn type position and the vehicle type, followed by
										// exactly two points: where the rider boards and where
										// they get off.
										dbobj.open();
										dbobj.inserttmpTripPath(lsource, ldest, html_instruction_value,
												durationval, distanceval, 99, travelmodevalue, vehicletype, lcurrenttime);
										dbobj.inserttmpTripPathPoint(lsource, ldest,
												startlatvalue, startlngvalue, lcurrenttime);
										dbobj.inserttmpTripPathPoint(lsource, ldest,
												endlatvalue, endlngvalue, lcurrenttime);
										dbobj.close();
									} else if (travelmodevalue.equalsIgnoreCase("WALKING")) {
										// Add the starting point of the walking step.
										dbobj.open();
										dbobj.inserttmpTripPathPoint(lsource, ldest,
												startlatvalue, startlngvalue, lcurrenttime);
										dbobj.close();
									// Each sub-step adds a formatted line of text and a start and
									// end point, so the walking polyline is the step start, then
									// sub-step start and end pairs in order, then the step end.
									NodeList nlchildstep = step.getElementsByTagName("step");
									if (nlchildstep != null && nlchildstep.getLength() > 0)
										for (int h = 0; h < nlchildstep.getLength(); h++) {
											Element childstep = (Element) nlchildstep.item(h);
											try {
												String childhtmlvalue = ((Element) childstep.getElementsByTagName("html_instructions").item(0)).getFirstChild().getNodeValue();
												// Sub-steps whose instruction text is empty add
												// neither text nor points.
												if (childhtmlvalue.length() > 0) {
													Element st_location = (Element) childstep.getElementsByTagName("start_location").item(0);
													Float ch_st_lat_value = Float.parseFloat(((Element) st_location.getElementsByTagName("lat").item(0)).getFirstChild().getNodeValue());
													Float ch_st_lon_value = Float.parseFloat(((Element) st_location.getElementsByTagName("lng").item(0)).getFirstChild().getNodeValue());
													Element end_loc = (Element) childstep.getElementsByTagName("end_location").item(0);
													Float ch_end_lat_value = Float.parseFloat(((Element) end_loc.getElementsByTagName("lat").item(0)).getFirstChild().getNodeValue());
													Float ch_end_lon_value = Float.parseFloat(((Element) end_loc.getElementsByTagName("lng").item(0)).getFirstChild().getNodeValue());
													Element child_distance = (Element) childstep.getElementsByTagName("distance").item(0);
													double child_distance_value = Integer.parseInt(((Element) child_distance.getElementsByTagName("value").item(0)).getFirstChild().getNodeValue());
													String schild_dist_value = null;
													// Under a mile (0 whole miles after rounding) the
													// distance is shown in feet, otherwise in miles, both
													// to two decimals. For example, 800 m is shown as
													// 2624.67 ft and 3000 m as 1.86 mi.
													if (Math.round(0.000621371 * child_distance_value * 100d) / 100 == 0)
														schild_dist_value = " (" + Math.round(3.28084 * child_distance_value * 100d) / 100d + " ft)";
													else
														schild_dist_value = " (" + Math.round(0.000621371 * child_distance_value * 100d) / 100d + " mi)";
													childhtmlvalue = childhtmlvalue + schild_dist_value;
													// Bold tags in the feed text are rewritten to strong
													// tags, and each sub-step line is wrapped in dark
													// green.
													html_instruction_value = html_instruction_value + "<font color=" + '"' + "#006400" + '"' + ">" + childhtmlvalue.replace("<b>", "<strong>")
													.replace("</b>", "</strong>") + "</font><br>";
													dbobj.open();
													dbobj.inserttmpTripPathPoint(lsource, ldest,
															ch_st_lat_value, ch_st_lon_value, lcurrenttime);
													
													dbobj.inserttmpTripPathPoint(lsource, ldest,
															ch_end_lat_value, ch_end_lon_value, lcurrenttime);
													dbobj.close();
												};
											} catch (Exception e) {
												// A sub-step with a missing element or a bad number
												// is printed and skipped; the remaining sub-steps of
												// the same step are still processed.
												e.printStackTrace();
											};
										};
									// Closing div tags are removed from the accumulated text
									// before it is stored.
									html_instruction_value = html_instruction_value.replace("</div>", "");
									dbobj.open();
									// The whole walking step, with its sub-step lines appended, is
									// stored as one path row with a null vehicle type, after its
									// sub-step points.
									dbobj.inserttmpTripPath(lsource, ldest, html_instruction_value, 
											 durationval, distanceval, 99, travelmodevalue, null, lcurrenttime);
									// The step's end point is inserted last so it closes the
									// walking polyline after the sub-step points.
									dbobj.inserttmpTripPathPoint(lsource, ldest,
											endlatvalue, endlngvalue, lcurrenttime);
									dbobj.close();
									}
								}
							}
					 }
			}
		} catch (Exception e) {
			// A failure outside the sub-step loop stops processing of the remaining steps, but
			// rows inserted before it stay in the tables.
			e.printStackTrace();
		};
	};
	
	/**
	 * Starts a MapQuest directions lookup between two coordinates with the given route type and
	 * fills the same temporary trip path tables as the Google variant.
	 */
	public void PrepareMapquestDirectionsWrapper(Float psourcelat, Float psourcelon, Float ptargetlat, Float ptargetlon, String pdrivetype, String psource, String pdestination, String pdatetime) {
		String FullQueryText = null;
		String key = "YOUR_MAPQUEST_KEY";
		dbobj.deletetmpTripPath();
		dbobj.deletetmpTripPathPoint();
		// The query asks for XML output, HTML narrative text and raw, ungeneralized shape points,
		// so every point of the route line comes back.
		FullQueryText = "http://open.mapquestapi.com/directions/v2/route?" + "key=" + key + "&outFormat=xml&routeType=" + pdrivetype + "&enhancedNarrative=false&destinationManeuverDisplay=true" +
				"&narrativeType=html&shapeFormat=raw&generalize=0&locale=en_US&unit=m" + "&from=" + psourcelat + "," + psourcelon + "&" +
				"to=" + ptargetlat + "," + ptargetlon;
		FullQueryText = FullQueryText.replaceAll(" ", "%20");
		// pdatetime is passed through unchanged and stored with every inserted row.
		MapquestDirectionsResultWrapper(FullQueryText, psource, pdestination, pdatetime);
	};
	
	/**
	 * Parses a MapQuest route response: for the first route it stores one path row per maneuver,
	 * then every shape point as a trip point in document order.
	 */
	public void MapquestDirectionsResultWrapper(String xmltext, String msource, String mdestination, String mdatetime) {
		try {
			Float startlatvalue, startlngvalue;
			startlatvalue = Float.valueOf(0);
			startlngvalue = Float.valueOf(0);
			// Get and parse the Xml file.
			Document dom;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setCoalescing(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				dom = db.parse(xmltext);
			else {
				URL url = new URL(xmltext);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				dom = db.parse(urlconnection.getInputStream());
			};
			Element docEle = dom.getDocumentElement();
			docEle.normalize();
			// Check Status for OK.
			Element routeError = (Element) docEle.getElementsByTagName("routeError").item(0);
			Element errorCode = (Element) routeError.getElementsByTagName("errorCode").item(0);
			String serrorCode = errorCode.getFirstChild().getNodeValue();
			// The route is read only when the error code is exactly "-400"; a missing routeError
			// or errorCode element throws into the outer catch and nothing is stored.
			if (serrorCode != null && !serrorCode.equalsIgnoreCase("") && serrorCode.equalsIgnoreCase("-400")) {
				NodeList nlroute = docEle.getElementsByTagName("route");
				if (nlroute != null && nlroute.getLength() > 0)
					for (int l = 0; l < 1; l++) {
						Element route = (Element) nlroute.item(l);
						NodeList nlLegs = route.getElementsByTagName("legs");
						if (nlLegs != null && nlLegs.getLength() > 0)
							for (int a = 0; a < nlLegs.getLength(); a++) {
								Element Legs = (Element) nlLegs.item(a);
								NodeList nlLeg = Legs.getElementsByTagName("leg");
								if (nlLeg != null && nlLeg.getLength() > 0)
									for (int b = 0; b < nlLeg.getLength(); b++) {
										Element Leg = (Element) nlLeg.item(b);
										// Maneuvers are reached through legs, leg and maneuvers
										// containers; each level is searched over all descendants
										// and looped in document order.
										NodeList nlManeuvers = Leg.getElementsByTagName("maneuvers");
										if (nlManeuvers != null && nlManeuvers.getLength() > 0)
											for (int c = 0; c < nlManeuvers.getLength(); c++) {
												Element Maneuvers = (Element) nlManeuvers.item(c);
												NodeList nlManeuver = Maneuvers.getElementsByTagName("maneuver");
												if (nlManeuver != null && nlManeuver.getLength() > 0)
													for (int d = 0; d < nlManeuver.getLength(); d++) {
														Element Maneuver = (Element) nlManeuver.item(d);
														float sdistance = Float.parseFloat(((Element) Maneuver.getElementsByTagName("distance").item(0)).getFirstChild().getNodeValue());
														int itime = Integer.parseInt(((Element) Maneuver.getElementsByTagName("time").item(0)).getFirstChild().getNodeValue());
														int iturnType = Integer.parseInt(((Element) Maneuver.getElementsByTagName("turnType").item(0)).getFirstChild().getNodeValue());
														String snarrative = ((Element) Maneuver.getElementsByTagName("narrative").item(0)).getFirstChild().getNodeValue();
														// Bold parts of the narrative switch from blue to
														// brown strong text; for example, "Turn <b>left</b>"
														// becomes blue "Turn ", then brown strong "left",
														// then a reopened blue span that the trailing tags
														// close.
														snarrative = "<font color=" + '"' + "#0000FF" + '"' + "><big>" + snarrative.replace("<b>","</font><font color=" + '"' + "#A52A2A" + '"' + "><strong>").replace("</b>", "</strong></font><font color=" + '"' + "#0000FF" + '"' + "><big>") + "</big></font>";
														String stotaltext = snarrative;
														NodeList nlManeuverNotes = Maneuver.getElementsByTagName("maneuverNotes");
														if (nlManeuverNotes != null && nlManeuverNotes.getLength() > 0)
															for (int e = 0; e < nlManeuverNotes.getLength(); e++) {
																Element ManeuverNotes = (Element) nlManeuverNotes.item(e);
																NodeList nlManNotes = ManeuverNotes.getElementsByTagName("manNote");
																if (nlManNotes != null && nlManNotes.getLength() > 0) {
																	// Notes are appended after two line breaks inside
																	// one dark green span, with bold parts shown as
																	// purple strong text; a maneuverNotes block with no
																	// manNote adds nothing.
																	stotaltext = stotaltext + "<br><br>" + "<font color=" + '"' + "#006400" + '"' + ">";
																	for (int noteIndex = 0; noteIndex < nlManNotes.getLength(); noteIndex++) {
																		Element ManNote = (Element) nlManNotes.item(noteIndex);
																		String sManNote = ManNote.getFirstChild().getNodeValue();
																		sManNote = sManNote.replace("<b>", "<font color=" + '"' + "#8B008B" + '"' + "><strong>").replace("</b>", "</strong></font>");
																		stotaltext = stotaltext + sManNote;
																	};
																	stotaltext += "</font>";
																};
														};
														// Each maneuver becomes one path row holding its
														// time, distance and turn type, with null travel
														// mode and vehicle type.
														dbobj.open();
														dbobj.inserttmpTripPath(msource, mdestination, stotaltext,
																itime, sdistance, iturnType, null, null, mdatetime);
														dbobj.close();
												};
										};
									};
							};
						// Shape points are read only after all maneuvers, so a failure while
						// reading a maneuver leaves the point table empty for this trip.
						Element shape = (Element) route.getElementsByTagName("shape").item(0);
						Element shapePoints = (Element) shape.getElementsByTagName("shapePoints").item(0);
						NodeList nllatLng = shapePoints.getElementsByTagName("latLng");
						if (nllatLng != null && nllatLng.getLength() > 0)
							for (int g = 0; g < nllatLng.getLength(); g++) {
								Element latLng = (Element) nllatLng.item(g);
								Float vlat = Float.parseFloat(((Element) latLng.getElementsByTagName("lat").item(0)).getFirstChild().getNodeValue());
								Float vlon = Float.parseFloat(((Element) latLng.getElementsByTagName("lng").item(0)).getFirstChild().getNodeValue());
								dbobj.open();
								dbobj.inserttmpTripPathPoint(msource, mdestination, vlat, vlon, mdatetime);
								dbobj.close();
							}
					 }
			}
		} catch (Exception e) {
			// Errors are printed only; any path rows already inserted remain.
			e.printStackTrace();
		};
	};
	
	/**
	 * Fetches the service messages for one route tag and stores the resulting text and affected
	 * stop titles in the globals object.
	 */
	public void MessagesRoutesWrapper(String proutetag) {
		String FullQueryText = null;
		// Clear the text.
		globalvariablesobj.MessageText = null;
		globalvariablesobj.messagestopslist.clear();
		FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=messages&a=mbta&r=" + proutetag;
		FullQueryText = FullQueryText.replaceAll(" ", "%20");
		//Here we go and call our function.
		MessagesRoutesResultWrapper(FullQueryText, proutetag);
	};
	
	/**
	 * Reads a messages feed and, for each route element whose tag matches kroutetag, copies
	 * message text and affected stop titles into the globals object.
	 */
	public void MessagesRoutesResultWrapper(String xmltext, String kroutetag) {
		try {
			// Get and parse the Xml file.
			Document dom;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				dom = db.parse(xmltext);
			else {
				URL url = new URL(xmltext);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				dom = db.parse(urlconnection.getInputStream());
			};
			String vtext = "";
			Element docEle = dom.getDocumentElement();
			// Get list of all routes.
			NodeList nl = docEle.getElementsByTagName("route");
			if (nl != null && nl.getLength() > 0)
				for (int i = 0; i < nl.getLength(); i++) {
					Element route = (Element) nl.item(i);
					String vroutetag = route.getAttribute("tag");
					// The tag comparison ignores case.
					if (vroutetag.equalsIgnoreCase(kroutetag)) {
						NodeList nlmessage = route.getElementsByTagName("message");
						if (nlmessage != null && nlmessage.getLength() > 0)
							for (int j = 0; j < nlmessage.getLength(); j++) {
								Element message = (Element) nlmessage.item(j);
								NodeList nltext = message.getElementsByTagName("text");
								NodeList nlconfigured = message.getElementsByTagName("routeConfiguredForMessage");
								// Each text element overwrites vtext, so the last text of a
								// message wins; vtext is not reset between messages, so a message
								// without text keeps the previous message's text.
								if (nltext != null && nltext.getLength() > 0)
									for (int a = 0; a < nltext.getLength(); a++) {
										Element text = (Element) nltext.item(a);
										vtext = text.getFirstChild().getNodeValue();
									}
								// MessageText is reassigned for every message, so after the loop
								// it holds the last message's text.
								globalvariablesobj.MessageText = vtext;
								if (nlconfigured != null && nlconfigured.getLength() > 0)
									for (int b = 0; b < nlconfigured.getLength(); b++) {
										Element routeconfigured = (Element) nlconfigured.item(b);
										NodeList nlstop = routeconfigured.getElementsByTagName("stop");
										// The stop list is cleared at each
										// routeConfiguredForMessage block, so it ends holding only
										// the stop titles of the last block processed.
										globalvariablesobj.messagestopslist.clear();
										if (nlstop != null && nlstop.getLength() > 0)
											for (int c = 0; c < nlstop.getLength(); c++) {
												Element stop = (Element) nlstop.item(c);
												String vstop = stop.getAttribute("title");
												globalvariablesobj.messagestopslist.add(vstop);
											}
									}
							}
					}
			}
			// The count mirrors the final list size; an exception before this line leaves the
			// count and the default message untouched.
			globalvariablesobj.MessagesStopsListCount = globalvariablesobj.messagestopslist.size();
			// When no text was found the user sees a fixed fallback sentence instead of an empty
			// message.
			if (vtext.equalsIgnoreCase("") || vtext == null)
				globalvariablesobj.MessageText = "No messages published at this time.";
		} catch (Exception e) {
			e.printStackTrace();
		};
	};
	
	/**
	 * Reports true only when the system has an active network and that network is connected; no
	 * network at all gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (conMan.getActiveNetworkInfo() != null && conMan.getActiveNetworkInfo().isConnected());
	};
	
	/**
	 * Reads a route list feed and walks its route elements, reading each title and tag and
	 * skipping routes whose title does not contain the query text.
	 */
	public void RoutesResultParser(String xmltext, String querytext) {
		try {
			// Get and parse the Xml file.
			Document dom;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				dom = db.parse(xmltext);
			else {
				URL url = new URL(xmltext);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				dom = db.parse(urlconnection.getInputStream());
			};
			Element docEle = dom.getDocumentElement();
			// Get list of all routes.
			NodeList nl = docEle.getElementsByTagName("route");
			if (nl != null && nl.getLength() > 0)
				for (int i = 0; i < nl.getLength(); i++) {
					try {
						Element route = (Element) nl.item(i);
						String vroutename = route.getAttribute("title");
						String vroutetag = route.getAttribute("tag");
						// The match is a case-insensitive substring test, and a null or empty
						// query matches every route; for example, query "silver" matches the title
						// "SL1 Silver Line".
						if (querytext != null && !querytext.equalsIgnoreCase("")) {
							vroutename = vroutename.toUpperCase();
							int found = vroutename.indexOf(querytext.toUpperCase(),0);
							if (found == -1)
								continue;
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		};
	};
	
	/**
	 * Fetches the schedule feed for one route tag and hands it to the header parser.
	 */
	public void RoutesScheduleWrapper(String proutetag) {
		String FullQueryText = null;
		FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=schedule&a=mbta&r=" + proutetag;
		FullQueryText = FullQueryText.replaceAll(" ", "%20");
		//Here we go and call our function.
		RoutesScheduleResultHeaderParser(FullQueryText);
	};
	
	/**
	 * Reads a schedule feed and, for each route element, its direction, service class and schedule
	 * class attributes and the stops in its header, each with a tag attribute and the stop name as
	 * text.
	 */
	public void RoutesScheduleResultHeaderParser(String xmltext) {
		try {
			// Get and parse the Xml file.
			Document dom;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				dom = db.parse(xmltext);
			else {
				URL url = new URL(xmltext);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				dom = db.parse(urlconnection.getInputStream());
			};
			Element docEle = dom.getDocumentElement();
			// Get list of all routes.
			NodeList nl = docEle.getElementsByTagName("route");
			if (nl != null && nl.getLength() > 0)
				for (int i = 0; i < nl.getLength(); i++) {
					try {
						Element route = (Element) nl.item(i);
						String vroutename = route.getAttribute("title");
						String vroutetag = route.getAttribute("tag");
						String vdirection = route.getAttribute("direction");
						String vserviceclass = route.getAttribute("serviceClass");
						String vscheduleclass = route.getAttribute("scheduleClass");
						// Only the first header of each route is read; a route without one throws
						// on the next line and is skipped through the inner catch.
						Element header = (Element) route.getElementsByTagName("header").item(0);
						NodeList headerstoptag = header.getElementsByTagName("stop");
						if (headerstoptag != null && headerstoptag.getLength() > 0)
							for (int j = 0; j < headerstoptag.getLength(); j++) {
								// A stop without text content throws here and is skipped alone.
								try {
									Element stop = (Element) headerstoptag.item(j);
									String vstoptag = stop.getAttribute("tag");
									String vstopname = stop.getFirstChild().getNodeValue();
								} catch (Exception exception) {
									exception.printStackTrace();
								}
								
							}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		};
	};
	
	/**
	 * Reads the same schedule feed, keeping only route elements whose direction, service class and
	 * schedule class equal the given values, ignoring case, and walks their tr rows of stop times.
	 */
	public void RoutesScheduleResultDetailParser(String xmltext, String pdirection, String pserviceclass, String pscheduleclass) {
		try {
			// Get and parse the Xml file.
			Document dom;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				dom = db.parse(xmltext);
			else {
				URL url = new URL(xmltext);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				dom = db.parse(urlconnection.getInputStream());
			};
			Element docEle = dom.getDocumentElement();
			// Get list of all routes.
			NodeList nl = docEle.getElementsByTagName("route");
			if (nl != null && nl.getLength() > 0)
				for (int i = 0; i < nl.getLength(); i++) {
					try {
						Element route = (Element) nl.item(i);
						String vroutename = route.getAttribute("title");
						String vroutetag = route.getAttribute("tag");
						String vdirection = route.getAttribute("direction");
						String vserviceclass = route.getAttribute("serviceClass");
						String vscheduleclass = route.getAttribute("scheduleClass");
						// All three filters must match; a null filter value never matches, because
						// equalsIgnoreCase returns false for null.
						if (vdirection.equalsIgnoreCase(pdirection) && vserviceclass.equalsIgnoreCase(pserviceclass) && vscheduleclass.equalsIgnoreCase(pscheduleclass)) {
							NodeList nltr = route.getElementsByTagName("tr");
							if (nltr != null && nltr.getLength() > 0)
								for (int k = 0; k < nltr.getLength(); k++) {
									try {
										Element tr = (Element) nltr.item(k);
										NodeList trstoptag = tr.getElementsByTagName("stop");
										if (trstoptag != null && trstoptag.getLength() > 0)
											for (int l = 0; l < trstoptag.getLength(); l++) {
												try {
													Element trstop = (Element) trstoptag.item(l);
													String vstoptag = trstop.getAttribute("tag");
													// epochTime is parsed as a float; a missing
													// attribute is read as "" and fails to parse, which
													// skips only that stop.
													float vepochtime = Float.parseFloat(trstop.getAttribute("epochTime"));
													String vblockid = trstop.getFirstChild().getNodeValue();
												} catch (Exception exception) {
													exception.printStackTrace();
												}												
											}
									} catch (Exception exception) {
										exception.printStackTrace();
									}
								}
						}						
					} catch (Exception exception) {
						exception.printStackTrace();
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		};
	};
	
	/**
	 * Builds an HTML page for one route schedule from stored rows: a header row of stop names from
	 * the header query, then rows of times grouped by block id from the schedule query.
	 */
	public String Preparehtmlschedule(String sroutename, String sroutetag, String sdirection,
			String sserviceclass, String sscheduleclass) {
		String htmldisplay = "<html>";	
		int prevblockid = -1;
		int currentblockid = 0;
		String vstopname = null;
		String vtexttime = null;
		htmldisplay = htmldisplay + "<p><font color=" +
				'"' + "green" + '"' +
				"><b>Schedule Details</b>" +
				"<br/><br/>" + "<b>Route Name : " + sroutename + "</b><br/>" +
				"<b>Direction : " + sdirection + "</b><br/>" + "<b>Service Class : " + sserviceclass + "</b><br/>" +
				"<b>Schedule Class : " + sscheduleclass + "</b><br/>" +
				"</font>" + "</p>" + 
				"<table border = \"1\" cellpadding=\"10\" cellspacing=\"2\"><tr>";
		try {
			dbobj.open();
			// Column 6 of the header cursor holds the stop name used as each column heading.
			Cursor curgetstops = dbobj.getroutesheaderData(sroutetag, sdirection, sserviceclass, sscheduleclass);
			curgetstops.moveToFirst();
			// The loop is driven by getCount rather than the move result; an empty cursor gives a
			// table with no heading cells.
			for (int i = 0; i < curgetstops.getCount(); i++) {
				vstopname = curgetstops.getString(6);
				htmldisplay = htmldisplay + "<th><font color=" +
						'"' + "blue" + '"' + ">" +
						vstopname + "</font>" + "</th>";						
				curgetstops.moveToNext();
			}
			curgetstops.close();
			dbobj.close();
		} catch (Exception exception) {
			// On failure the database is closed and the table continues with whatever headings
			// were added.
			dbobj.close();
			exception.printStackTrace();
		};
		// The heading row is closed before any time rows are added.
		htmldisplay = htmldisplay + "</tr>";
		try {
			dbobj.open();
			Cursor curgettime = dbobj.getroutesscheduleData(sroutetag, sdirection, sserviceclass, sscheduleclass);
			curgettime.moveToFirst();
			for (int j = 0; j < curgettime.getCount(); j++) {
				// Column 8 holds the block id and column 7 the time text; a block id that is not a
				// number throws and ends the time rows, and the partial table is still returned.
				currentblockid = Integer.parseInt(curgettime.getString(8));
				vtexttime = curgettime.getString(7);
				// A change of block id starts a new row; for a positive id the previous row is
				// closed first, and an id of 0 opens a row without closing one. For example, ids
				// 5, 5, 7 produce one row of two cells, then a new row of one cell.
				if (currentblockid != prevblockid && currentblockid > 0) {
					htmldisplay = htmldisplay + "</tr>" + "<tr>" +
							"<td>" + "<font color=" +
							'"' + "brown" + '"' + ">" +
							vtexttime + "</font>" + "</td>";
				} else if (currentblockid != prevblockid && currentblockid == 0) {	
					htmldisplay = htmldisplay + "<tr>" + "<td>" + "<font color=" +
							'"' + "brown" + '"' + ">" +
							vtexttime + "</font>" + "</td>";
				} else if (currentblockid == prevblockid) {
					htmldisplay = htmldisplay +
							"<td>" + "<font color=" +
							'"' + "brown" + '"' + ">" +
							vtexttime + "</font>" + "</td>";
				};
				// prevblockid starts at -1, so the first time row always counts as a change of
				// block.
				prevblockid = currentblockid;
				curgettime.moveToNext();
			}	 					
			curgettime.close();
			dbobj.close();
		} catch (Exception exception) {
			dbobj.close();
			exception.printStackTrace();
		};
	// The last open row and the table are closed whether or not the queries succeeded.
	htmldisplay = htmldisplay + "</tr></table>";
	htmldisplay = htmldisplay + "</html>";
	return htmldisplay;
	};
	
	/**
	 * Fetches the current vehicle positions for one route tag and replaces the stored vehicle
	 * tracking rows with them.
	 */
	public void VehicleTrackingWrapper(String proutetag) {
		long currentdateinmillis;
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// getTimeInMillis is epoch milliseconds whatever the calendar's time zone, so the zone
		// here does not change the value.
		currentdateinmillis = cal.getTimeInMillis();
		// Old vehicle rows are deleted before the fetch, so a failed fetch leaves the table empty.
		dbobj.deletevehicleTracking();
		// The same millisecond value goes into the t parameter of the query and is passed on as
		// the logged time.
		String FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=vehicleLocations&a=mbta&r=" + proutetag + "&t=" + currentdateinmillis;
		FullQueryText = FullQueryText.replaceAll(" ", "%20");
		VehicleTrackingResultParser(FullQueryText, currentdateinmillis);
	};
	
	/**
	 * Stores one vehicle tracking row for each vehicle element, reading each attribute separately
	 * so that one bad attribute does not drop the vehicle.
	 */
	public void VehicleTrackingResultParser(String xmltext, long timestamp) {
		try {			
			// Every row inserted by this call gets the same logged time, taken once by the caller
			// before the fetch.
			long vloggedtime = timestamp;
			// Get and parse the Xml file.
			Document dom;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				dom = db.parse(xmltext);
			else {
				URL url = new URL(xmltext);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				dom = db.parse(urlconnection.getInputStream());
			};
			Element docEle = dom.getDocumentElement();
			// Get list of all vehicles.		
			NodeList nl = docEle.getElementsByTagName("vehicle");
			if (nl != null && nl.getLength() > 0)
				// Insert vehicle info into the db.
				for (int i = 0; i < nl.getLength(); i++) {
					// Each attribute read sits in its own try, and a failure is printed and leaves
					// that field at its default.
					Exception exception;
					boolean except = true;
					Element vehicle = (Element) nl.item(i);
					String vvehicleid = null, vroutetag = null, vpredictable = null;
					// Numeric fields default to 0 and text fields to null, and these defaults are
					// what is stored when an attribute fails.
					float slatitude = 0, slongitude = 0, ssecssincereport = 0;
					float sheading = 0, sspeedkmhr = 0;
					// The flag is always set to false before each while test, so every nested do
					// loop body runs exactly once.
					do {
						try {
							vvehicleid = vehicle.getAttribute("id");
							except = false;
							exception = null;
						} catch (Exception ex){
							except = true;
							exception = ex;
						}
						if (except) {
							exception.printStackTrace();
							except = false;
							}
						do {
							try {
								vroutetag = vehicle.getAttribute("routeTag");
								except = false;
								exception = null;
							} catch (Exception ex){
								except = true;
								exception = ex;
							}
							if (except) {
								exception.printStackTrace();
								except = false;
								}
							do {
								try {
									// A missing attribute is returned by getAttribute as "", which
									// Float.parseFloat rejects, so the latitude stays 0.
									slatitude = Float.parseFloat(vehicle.getAttribute("lat"));
									except = false;
									exception = null;
								} catch (Exception ex){
									except = true;
									exception = ex;
									}
								if (except) {
									exception.printStackTrace();
									except = false;
										}
								do {
									try {
									slongitude = Float.parseFloat(vehicle.getAttribute("lon")); 
									except = false;
									exception = null;
								} catch (Exception ex){
									except = true;
									exception = ex;
									}
								if (except) {
									exception.printStackTrace();
									except = false;
									}
									do {
									try {
										ssecssincereport = Float.parseFloat(vehicle.getAttribute("secsSinceReport"));
										except = false;
										exception = null;
									} catch (Exception ex){
										except = true;
										exception = ex;
										}
									if (except) {
										exception.printStackTrace();
										except = false;
										}
										do {
									try {
										vpredictable = vehicle.getAttribute("predictable");
										except = false;
										exception = null;
									} catch (Exception ex){
										except = true;
										exception = ex;
										}
									if (except) {
										exception.printStackTrace();
										except = false;
										}
										do {
											try {
												sheading = Float.parseFloat(vehicle.getAttribute("heading"));
												except = false;
												exception = null;
											} catch (Exception ex){
												except = true;
												exception = ex;
												}
											if (except) {
												exception.printStackTrace();
												except = false;
											}
										do {
											try {
												sspeedkmhr = Float.parseFloat(vehicle.getAttribute("speedKmHr"));
												except = false;
												exception = null;
											} catch (Exception ex){
												except = true;
												exception = ex;
												}
											if (except) {
												exception.printStackTrace();
												except = false;
												}
											} while (except);
										} while (except);
									} while (except);				
								} while (except);
							} while (except);					
				        } while (except);
				    } while (except);
					} while (except);
					// The row is inserted even when some attributes failed, so a vehicle can be
					// stored with 0 coordinates.
					dbobj.insertvehicleTracking(vvehicleid, vroutetag, slatitude, slongitude,
							ssecssincereport, vpredictable, sheading, sspeedkmhr, vloggedtime);
				}
		} catch (Exception e) {
			e.printStackTrace();
		};
	};
	
	/**
	 * Reads a route configuration feed and walks only the path geometry: for each route, each path
	 * and each of its points' lat and lon values.
	 */
	public void RouteConfigResultParserOnlyPoint(String xmltext, String kroutetag) {
		try {
			// Get and parse the Xml file.
			Document dom;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				dom = db.parse(xmltext);
			else {
				URL url = new URL(xmltext);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				dom = db.parse(urlconnection.getInputStream());
			};
			Element docEle = dom.getDocumentElement();
			// Get list of all routes.
			NodeList nl = docEle.getElementsByTagName("route");
			if (nl != null && nl.getLength() > 0)
				for (int i = 0; i < nl.getLength(); i++) {
					Element route = (Element) nl.item(i);
					NodeList nlpath = route.getElementsByTagName("path");
					if (nlpath != null && nlpath.getLength() > 0)
						for (int k = 0; k < nlpath.getLength(); k++) {
							Element path = (Element) nlpath.item(k);
							// Paths are labelled by their position within the route, giving
							// "path0", "path1" and so on.
							String pathlabel = "path" + Integer.toString(k);
							NodeList nlpoint = path.getElementsByTagName("point");
							if (nlpoint != null && nlpoint.getLength() > 0)
								for (int l = 0; l < nlpoint.getLength(); l++) {
									Element point = (Element) nlpoint.item(l);
									// A point whose coordinates do not parse is skipped without a
									// trace, and the remaining points are still read.
									try {
										String vlatitude = point.getAttribute("lat");
										String vlongitude = point.getAttribute("lon");
										float latitude = Float.parseFloat(vlatitude);
										float longitude = Float.parseFloat(vlongitude);
									} catch (Exception ex) {
									}
								}
						}
			}
		} catch (Exception e) {
			e.printStackTrace();
		};
	};
	
	/**
	 * Reads a route configuration feed and walks, for each route, its stops, its directions with
	 * their stop tags, and its path points.
	 */
	public void RouteConfigResultParser(String xmltext, String kroutetag) {
		try {
			// Get and parse the Xml file.
			Document dom;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				dom = db.parse(xmltext);
			else {
				URL url = new URL(xmltext);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				dom = db.parse(urlconnection.getInputStream());
			};
			Element docEle = dom.getDocumentElement();
			// Get list of all routes.
			NodeList nl = docEle.getElementsByTagName("route");
			if (nl != null && nl.getLength() > 0)
				for (int i = 0; i < nl.getLength(); i++) {
					Element route = (Element) nl.item(i);
					// getElementsByTagName searches all descendants, so this list also holds the
					// stop references nested inside direction elements, which have fewer
					// attributes.
					NodeList nlstop = route.getElementsByTagName("stop");
					NodeList nldirection = route.getElementsByTagName("direction");
					NodeList nlpath = route.getElementsByTagName("path");
					{
						if (nlstop != null && nlstop.getLength() > 0)
							for (int j = 0; j < nlstop.getLength(); j++) {
								Element stop = (Element) nlstop.item(j);
								String vstoptitle = null, vstoptag = null, vstopid = null;
								float vlongstop = 0, vlatstop = 0;
								// Each stop attribute is read in its own try so that one failure
								// leaves only that field at null or 0.
								try {
									vstoptitle = stop.getAttribute("title");
								} catch (Exception ex) {
								}								
								try {
									vstoptag = stop.getAttribute("tag");
								} catch (Exception ex) {
								}
								try {
									vstopid = stop.getAttribute("stopId");
								} catch (Exception ex) {
								}
								try {
									vlongstop = Float.parseFloat(stop.getAttribute("lon"));
								} catch (Exception ex) {
								}									
								try {
									vlatstop = Float.parseFloat(stop.getAttribute("lat"));
								} catch (Exception ex) {
								}									
								if (vstoptitle != null)
									if (!vstoptitle.equalsIgnoreCase("")) {
								}
							}
							// Directions are walked inside the route block after the stops; nlstop
							// is reused here to hold each direction's own stops.
							if (nldirection != null && nldirection.getLength() > 0)
								for (int k = 0; k < nldirection.getLength(); k ++) {
									Element direction = (Element) nldirection.item(k);
									String vtitle = null;
									try {
										vtitle = direction.getAttribute("title");
									} catch (Exception ex) {
									}
									String vstoptag1 = null;
									nlstop = direction.getElementsByTagName("stop");
									if (nlstop != null && nlstop.getLength() > 0)
										for (int l = 0; l < nlstop.getLength(); l++) {
											Element stop = (Element) nlstop.item(l);
											try {
												vstoptag1 = stop.getAttribute("tag");
											} catch (Exception ex) {
											};
										}
							}
							// Path points are read the same way as in the point-only variant, with
							// unparsable points skipped.
							if (nlpath != null && nlpath.getLength() > 0)
								for (int k = 0; k < nlpath.getLength(); k++) {
									Element path = (Element) nlpath.item(k);
									String pathlabel = "path" + Integer.toString(k);
									NodeList nlpoint = path.getElementsByTagName("point");
									if (nlpoint != null && nlpoint.getLength() > 0)
										for (int l = 0; l < nlpoint.getLength(); l++) {
											Element point = (Element) nlpoint.item(l);
											try {
												String vlatitude = point.getAttribute("lat");
												String vlongitude = point.getAttribute("lon");
												float latitude = Float.parseFloat(vlatitude);
												float longitude = Float.parseFloat(vlongitude);
											} catch (Exception ex) {
											};
										}
							}
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		};
	};
	
	/**
	 * Reads a route configuration feed for stops and directions only, walking them the same way as
	 * the full variant but without path points.
	 */
	public void RouteConfigResultParserTerse(String xmltext, String kroutetag) {
		try {
			// Get and parse the Xml file.
			Document dom;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				dom = db.parse(xmltext);
			else {
				URL url = new URL(xmltext);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				dom = db.parse(urlconnection.getInputStream());
			};
			Element docEle = dom.getDocumentElement();
			// Get list of all routes.
			NodeList nl = docEle.getElementsByTagName("route");
			if (nl != null && nl.getLength() > 0)
				for (int i = 0; i < nl.getLength(); i++) {
					Element route = (Element) nl.item(i);
					// As in the full variant, this list includes stops nested inside direction
					// elements because the search covers all descendants.
					NodeList nlstop = route.getElementsByTagName("stop");
					NodeList nldirection = route.getElementsByTagName("direction");
					{
						if (nlstop != null && nlstop.getLength() > 0)
							for (int j = 0; j < nlstop.getLength(); j++) {
								Element stop = (Element) nlstop.item(j);
								String vstoptitle = null, vstoptag = null, vstopid = null;
								float vlongstop = 0, vlatstop = 0;
								try {
									vstoptitle = stop.getAttribute("title");
								} catch (Exception ex) {
								}								
								try {
									vstoptag = stop.getAttribute("tag");
								} catch (Exception ex) {
								}
								try {
									vstopid = stop.getAttribute("stopId");
								} catch (Exception ex) {
								}
								try {
									vlongstop = Float.parseFloat(stop.getAttribute("lon"));
								} catch (Exception ex) {
								}									
								try {
									vlatstop = Float.parseFloat(stop.getAttribute("lat"));
								} catch (Exception ex) {
								}									
								if (vstoptitle != null)
									if (!vstoptitle.equalsIgnoreCase("")) {
								}
							}
							if (nldirection != null && nldirection.getLength() > 0)
								for (int k = 0; k < nldirection.getLength(); k ++) {
									Element direction = (Element) nldirection.item(k);
									String vtitle = null;
									try {
										vtitle = direction.getAttribute("title");
									} catch (Exception ex) {
									}
									String vstoptag1 = null;
									nlstop = direction.getElementsByTagName("stop");
									if (nlstop != null && nlstop.getLength() > 0)
										for (int l = 0; l < nlstop.getLength(); l++) {
											Element stop = (Element) nlstop.item(l);
											try {
												vstoptag1 = stop.getAttribute("tag");
											} catch (Exception ex) {
											};
										}
							}
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		};
	};
	
	/**
	 * Fetches arrival predictions for one stop, by route and stop tag when a route tag is given
	 * and by stop id otherwise, and replaces the stored predictions and messages.
	 */
	public void PredictionsWrapper(String proutetag, String pstoptag, String proutename, String pstoptitle, String pstopid) {
		String FullQueryText = null;
		// Both tables are cleared before the fetch, so a failed fetch leaves them empty.
		dbobj.deletePredictions();
		dbobj.deleteMessages();
		// For example, route tag "1" with stop tag "X" queries that pair, while a null or empty
		// route tag queries only stopId, which may return predictions for several routes.
		if (proutetag != null && !(proutetag.equalsIgnoreCase(""))) {
			FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a=mbta&r="
		    + proutetag + "&s=" + pstoptag;
		} else {
			FullQueryText = "http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a=mbta&stopId=" + pstopid;
		};
		FullQueryText = FullQueryText.replaceAll(" ", "%20");
		//Here we go and call our function.
		PredictionsResultParser(FullQueryText, proutetag, pstoptag, proutename, pstoptitle);
	};
	
	/**
	 * Stores one prediction row for each prediction element and one message row for each message,
	 * grouped under each predictions element's route tag and title.
	 */
	public void PredictionsResultParser(String xmltext, String kroutetag, String kstoptag, String kroutename, String kstoptitle) {
		try {		
			// Get and parse the Xml file.
			Document dom;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				dom = db.parse(xmltext);
			else {
				URL url = new URL(xmltext);
				URLConnection urlconnection = url.openConnection();
				urlconnection.connect();
				dom = db.parse(urlconnection.getInputStream());
			};
			Element docEle = dom.getDocumentElement();
			// Get list of all predictions.		
			NodeList nl = docEle.getElementsByTagName("predictions");
			if (nl != null && nl.getLength() > 0)
				// Insert predictions and messages into the db.
				for (int i = 0; i < nl.getLength(); i++) {
					Element predictions = (Element) nl.item(i);
					NodeList nldirection = predictions.getElementsByTagName("direction");
					NodeList nlmessage = predictions.getElementsByTagName("message");
					// The route tag and title come from the feed's predictions element, not from
					// the caller, so a stop id query records each route correctly.
					String DerRouteTag = predictions.getAttribute("routeTag");
					String DerRouteName = predictions.getAttribute("routeTitle");
					if (nldirection != null && nldirection.getLength() > 0)
						for (int k = 0; k < nldirection.getLength(); k ++) {
							Element direction = (Element) nldirection.item(k);
							String vdirectiontitle = null;
							try {
								// A failed or missing title leaves the direction title null or
								// empty for all its predictions.
								vdirectiontitle = direction.getAttribute("title");
							} catch (Exception e) {
							};
							NodeList nlprediction = direction.getElementsByTagName("prediction");
							if (nlprediction != null && nlprediction.getLength() > 0)
								for (int l = 0; l < nlprediction.getLength(); l++) {
									Element prediction = (Element) nlprediction.item(l);
									String visdeparture = null;
									int sepochtime = 0;
									String vblockid = null;
									try {
										visdeparture = prediction.getAttribute("isDeparture");
									} catch (Exception e) {
									};
									try {
										vblockid = prediction.getAttribute("vehicle");
									} catch (Exception e) {
									};
									try {
										// The minutes attribute is stored in sepochtime, so the
										// value is minutes until arrival; a missing or non-numeric
										// value gives 0.
										sepochtime = Integer.parseInt(prediction.getAttribute("minutes"));
									} catch (Exception e) {
									};
									// The stop title recorded is the one passed in by the caller,
									// not one read from the feed.
									dbobj.insertPredictions(DerRouteTag, vdirectiontitle, kstoptitle, visdeparture, sepochtime, vblockid, DerRouteName);
								};
					};
					if (nlmessage != null && nlmessage.getLength() > 0)
						for (int p = 0; p < nlmessage.getLength(); p++) {
							Element message = (Element) nlmessage.item(p);
							String vtext = null;
							try {
								// Message text is read from the text attribute; a missing
								// attribute yields "".
								vtext = message.getAttribute("text");
							} catch (Exception e) {
							};
							// Messages are stored per predictions element, so the same message can
							// be inserted once for each route that carries it.
							dbobj.insertMessages(DerRouteTag, kstoptitle, vtext);
						}
					}
		} catch (Exception e) {
			e.printStackTrace();
		};
	};
}
