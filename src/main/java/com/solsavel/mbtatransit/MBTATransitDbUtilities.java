/*
 * Wraps one SQLite database for a transit app. A nested SQLiteOpenHelper builds the schema on
 * first use, fills the route, stop, schedule, path and places tables from pipe-delimited raw
 * resources, and writes a private marker file after each stage. The outer class offers query
 * methods that return Cursors, plus write methods for the app's own tables: favorites, alerts,
 * reminders, vehicle positions, predictions, messages, stop-locator rows and trip paths. Query
 * methods use the shared database field as it stands, so open() must come first and the Cursor
 * must be read before the handle is closed. Most write methods take the static Lock, open the
 * database, make one change and close it again; the stop-locator and trip-path inserts and the
 * stop-locator update use the already open handle instead.
 */
package com.solsavel.mbtatransit;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MBTATransitDbUtilities {
	/**
	 * File name handed to the helper. A name with no existing file makes the helper create a new
	 * database and run onCreate again, including the full raw-resource load.
	 */
	private static final String DATABASE_NAME = "MBTATransitServicePro.db";
	/**
	 * Null until open() runs, so any query method called before open() throws
	 * NullPointerException. After a locking write method calls close(), this field still points at
	 * the closed handle, so readers must call open() again before querying.
	 */
	private SQLiteDatabase database;
	/**
	 * Built once per instance in the constructor. open() asks it for the writable handle, and on
	 * first use that call runs onCreate below.
	 */
	public DatabaseOpenHelper databaseOpenHelper;
	/**
	 * Kept for the helper's onCreate, which reads raw resources and writes marker files through
	 * this context; the inner class reaches it through the outer instance.
	 */
	final Context ctx;
	/**
	 * Static, and a string literal is interned, so every synchronized(Lock) block in every
	 * instance of this class uses the same monitor and the write methods run one at a time. Query
	 * methods never take it.
	 */
	public static String Lock = "dblock";
	public MBTATransitDbUtilities(Context prtctx) {
		ctx = prtctx;
		// Version 6 is passed to the helper. When an installed database has a lower version, the
		// helper calls onUpgrade, which drops everything and runs onCreate, so raising this number
		// is what makes existing installs rebuild their schema and reload the raw data.
		databaseOpenHelper = new DatabaseOpenHelper(prtctx, DATABASE_NAME,
				null, 6);
	}
	//opens the database 
	public void open() throws SQLException {
		// On the very first call getWritableDatabase creates the file and runs onCreate, so that
		// open() can take as long as the whole raw-data load; later calls return the cached handle
		// while it is still open.
		database = databaseOpenHelper.getWritableDatabase();
	}
	//closes the database if it is open
	public void close() {
		// The null check lets close() be called before any open() without throwing.
		if (database != null)
			database.close();
	}
	//returns the data based on the lat and long bounds for the type 
	public Cursor RetRadPlaces(float latmax,float latmin,float lonmax,float lonmin,String ptype){
		// The bounds are joined into the SQL as float text, for example latmin 42.35 and latmax
		// 42.36 give "lat between 42.35 and 42.36". BETWEEN includes both ends, and passing min
		// greater than max returns no rows. The type must match exactly, and rows come back in
		// load order because _id is the autoincrement key.
		return database.rawQuery("select _id,title,lat,lon,type,placeaddress,phone,img_url,closeststoptag from places where lat between "+latmin+" and "+latmax+" and lon between "+lonmin+" and "+lonmax+" and type='"+ptype+"' order by _id", null);
	}
	//locates and returns the maximum rowid for the proximityalrts table
	public Cursor getmaxidProximityAlert(){
		
		// Always yields one row; its single value is NULL when the table is empty and otherwise
		// the highest id, which deleteProximityAlert can take.
		return database.rawQuery("SELECT MAX(_id) from proximityalert", null);
	}
    //insert into the proximityalerts table 
	public void insertProximityAlertRow(String pstopname) {
		 // The Lock is held across open, insert and close so that another locked writer cannot
		 // close the shared handle between this method's open and insert.
		 synchronized(Lock){
			    ContentValues newalert = new ContentValues();
			    newalert.put("stopname", pstopname);
			    open();
			    try{
			    	// insert reports failure by returning -1, and that value is discarded here; a
			    	// thrown exception is only printed, and close() still runs afterwards.
			    	database.insert("proximityalert",null,newalert);
			    }catch(Exception e){
		    		e.printStackTrace();
			    }
				close();
		 }
	}
	//delete from the proximityalerts based on the row id 
	public void deleteProximityAlert(int pid){
		   synchronized(Lock){
			    open();
			    try{
				    // The id is joined into the clause, so pid 5 gives "_id = 5". No matching row
				    // simply deletes nothing, and any exception is caught and dropped without
				    // output before close() runs.
				    database.delete("proximityalert", "_id = " + pid, null);
			    }catch(Exception e){
			    	
			    }
				close();
		   }
	}
	
	/**
	 * Pages forward through favorites: only rows with _id above pid come back, in ascending id
	 * order and with no limit. Autoincrement ids start at 1, so pid 0 returns every row, and
	 * passing the last _id already shown returns all rows after it.
	 */
	public Cursor getFavoriteLocation(int pid){
		String whereClause ="_id > "+pid;
	    String[] whereArgs = null;	    
	    return database.query("favoritelocation", new String[] {"_id","stopname","latitude","longitude","stoptag","stopid"},whereClause , whereArgs, null, null, "_id");
		
	}  
	
	/*
	 * @param pstopname and pid
	 * @return cursor with data from the favoritelocation table
	 */
	public Cursor getFavoriteLocationByName(String pstopname,int pid){
		// The name is wrapped as "%name%" and bound as an argument, so it matches anywhere in
		// stopname; "park" becomes "%park%" and matches "Park Street", since SQLite LIKE ignores
		// ASCII case. A % or _ inside the name acts as a wildcard. The _id paging works as in
		// getFavoriteLocation.
		String whereClause ="_id > "+pid +" and stopname LIKE ?";
	    String[] whereArgs = new String[] {"%"+pstopname+"%"};	    
	    return database.query("favoritelocation", new String[] {"_id","stopname","latitude","longitude","stoptag","stopid"},whereClause , whereArgs, null, null, "_id");
		
	}
	
	/**
	 * Returns one row holding the number of favorites; 0 when the table is empty.
	 */
	public Cursor getCountFavoriteLocation(){
		return database.rawQuery("SELECT COUNT(_id) from favoritelocation", null);		
	}
	
	/**
	 * Counts only rows whose stopname equals the argument exactly, whereas
	 * getFavoriteLocationByName matches substrings; one row, 0 when nothing matches.
	 */
	public Cursor getCountFavoriteLocationByName(String pstopname){
		return database.rawQuery("SELECT COUNT(_id) from favoritelocation where stopname = ?", new String[] {pstopname});		
	}
	
	/*
	 * @param pid is the favoritelocation row id, 0 deletes all rows
	 */
	public void deleteFavoriteLocation(int pid){
		 synchronized(Lock){
			    open();
			    try{
			    	// Ids start at 1, so no real row has _id 0 and the value can safely mean
			    	// delete every favorite; any other pid removes at most that one row.
			    	if(pid==0){
			    		database.delete("favoritelocation", null, null);
			    	}else{
			    		database.delete("favoritelocation", "_id = " + pid, null);
			    	}
			    }catch(Exception e){
			    	
			    }
				close();
		 }		
	}
			
	/**
	 * Nothing stops the same stop being stored twice: each call adds a new row with a new id.
	 * getCountFavoriteLocationByName gives the number of rows already under a name.
	 */
	public void insertFavoriteLocation(String pstopname,float plat,float plon,String pstoptag,String pstopid){
		 synchronized(Lock){
			    ContentValues newfav = new ContentValues();
			    newfav.put("stopname", pstopname);
			    newfav.put("latitude", plat);
			    newfav.put("longitude", plon);
			    newfav.put("stoptag", pstoptag);
			    newfav.put("stopid", pstopid);
			    open();
			    try{
			    	database.insert("favoritelocation",null,newfav);
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
				close();
		 }		
		
	}
	
	public Cursor getroutesData(int pid,String proutename){
		// Null and the empty string are handled alike; both skip the title filter.
		// equalsIgnoreCase("") is true only for an empty string.
		if(proutename != null && !proutename.equalsIgnoreCase("")){
			// Rows after pid whose title contains proutename, ordered by _id so the last id shown
			// can be passed back as pid for the next page.
			String whereClause ="_id > "+pid +" and routetitle like ?";
		    String[] whereArgs = new String[] {"%"+proutename+"%"};
		    return database.query("routesonly", new String[] {"routetitle","routetag","_id"},whereClause , whereArgs, null, null, "_id");
		}else{
			String whereClause ="_id > "+pid;
		    String[] whereArgs = null;	    
		    return database.query("routesonly", new String[] {"routetitle","routetag","_id"},whereClause , whereArgs, null, null, "_id");
		}
	}
	
	/**
	 * One row with the total number of route rows.
	 */
	public Cursor getroutesCount(){
		return database.rawQuery("SELECT COUNT(_id) from routesonly", null);
	}
	
	public Cursor getrouteColor(String proutetag){
		// Zero rows come back for an unknown tag; the tag is placed inside single quotes in the
		// SQL text.
		String sqlStmt = "SELECT color from routesonly where routetag='"+proutetag+"'";
		return database.rawQuery(sqlStmt, null);
	}
	//returns the route schedule detail for the selected route tag and a combination of direction tag,serviceclass and scheduleclsss
	public Cursor getroutesheaderData(String proutetag,String pdirection,String pserviceclass,String pscheduleclass){
		/*Note: the stops are taken from the blockid that has the most rows for the route,
		 * direction, serviceclass and scheduleclass
		 */
		String query = "select a.routetitle routename,"+
                        "a.routetag routetag,"+
                        "a.direction direction,"+
                        "a.serviceclass serviceclass,"+
                        "a.scheduleclass scheduleclass,"+
                        "a.stoptag stoptag,"+
                        "b.stoptitle stopname,"+
                        "a._id _id "+
                        "from routescheduledetails a,"+
                        "stopsonly b where a.stoptag = b.stoptag and "+
                        "a.routetag = '"+proutetag+"' and "+
                        "a.direction='"+pdirection+"' and "+
                        "a.serviceclass='"+pserviceclass+"' and "+
                        "a.scheduleclass='"+pscheduleclass+"' and "+
                        "a.blockid = (select g.blockid from (select blockid,count(*) blockrow from routescheduledetails  where routetag = '"+proutetag+"' and direction='"+pdirection+"' and serviceclass='"+pserviceclass+"' and scheduleclass='"+pscheduleclass+"' group by blockid) g order by g.blockrow desc LIMIT 1) "+
                        "order by a._id";
		
		// In the subquery, rows of the same route, direction, service class and schedule class are
		// grouped by blockid and counted; sorting by that count descending with LIMIT 1 keeps one
		// block. If block 12 has 20 rows and block 15 has 18, block 12's stops are listed; on a
		// tie SQLite picks either. The join with stopsonly drops stops with no stopsonly row and
		// repeats a stop whose tag appears twice there.
		return database.rawQuery(query, null);
		
	}
	//returns the count of rows for a route, direction, serviceclass and scheduleclass
	public Cursor getroutesheaderCount(String proutetag,String pdirection,String pserviceclass,String pscheduleclass){
		// Counts distinct stop tags across every block of the combination, not only the block
		// chosen by getroutesheaderData, so it can exceed that method's row count when another
		// block serves extra stops.
		return database.rawQuery("SELECT COUNT(distinct stoptag) from routescheduledetails where routetag = '"+proutetag+"' and direction='"+pdirection+"' and serviceclass='"+pserviceclass+"' and scheduleclass='"+pscheduleclass+"'", null);
	}
	//returns schedule details ordered by block id 
	public Cursor getroutesscheduleData(String proutetag,String pdirection,String pserviceclass,String pscheduleclass){
		// Sorting by blockid and then _id keeps each block's rows together in load order, so a
		// reader can start a new block whenever blockid changes. epochtime and texttime both come
		// back as text.
		return database.rawQuery("select routetitle routename,routetag,direction,serviceclass,scheduleclass,stoptag,epochtime,texttime,blockid,_id from routescheduledetails  where routetag = '"+proutetag+"' and direction='"+pdirection+"' and serviceclass='"+pserviceclass+"' and scheduleclass='"+pscheduleclass+"' order by blockid,_id", null);
	}
	//returns the number of blocks in the schedule for a route and a combination of direction,serviceclass and scheduleclass
	public Cursor getroutesschedulerowCount(String proutetag,String pdirection,String pserviceclass,String pscheduleclass){
		// Gives how many distinct blocks getroutesscheduleData returns for the same four filters.
		return database.rawQuery("SELECT COUNT(distinct blockid) from routescheduledetails where routetag = '"+proutetag+"' and direction='"+pdirection+"' and serviceclass='"+pserviceclass+"' and scheduleclass='"+pscheduleclass+"'", null);
	}
	
	public Cursor getroutesscheduleDirection(String proutetag){
		// One row per distinct direction that routeschedule lists for the route; zero rows for an
		// unknown tag.
		return database.rawQuery("SELECT distinct direction from routeschedule where routetag = '"+proutetag+"'", null);
	}
	
	public Cursor getroutesscheduleDirectionCount(String proutetag){
		// Single-row count that equals the number of rows getroutesscheduleDirection returns for
		// the same tag.
		return database.rawQuery("SELECT COUNT(distinct direction) from routeschedule where routetag = '"+proutetag+"'", null);
	}
	
	public Cursor getroutesscheduleServiceClass(String proutetag){
		// One row per distinct service class of the route, taken from routeschedule rather than
		// the detail table.
		return database.rawQuery("SELECT distinct serviceclass from routeschedule where routetag = '"+proutetag+"'", null);
	}
	
	public Cursor getroutesscheduleServiceClassCount(String proutetag){
		// Count matching getroutesscheduleServiceClass for the same tag.
		return database.rawQuery("SELECT COUNT(distinct serviceclass) from routeschedule where routetag = '"+proutetag+"'", null);
	}
	
	public Cursor getroutesscheduleClass(String proutetag){
		// One row per distinct schedule class of the route.
		return database.rawQuery("SELECT distinct scheduleclass from routeschedule where routetag = '"+proutetag+"'", null);
	}
	
	public Cursor getroutesscheduleClassCount(String proutetag){
		// Count matching getroutesscheduleClass for the same tag.
		return database.rawQuery("SELECT COUNT(distinct scheduleclass) from routeschedule where routetag = '"+proutetag+"'", null);
	}
	
	public Cursor getvehicleTrackingData(String proutetag){
		// Rows for one route in insertion order; the tag is joined into the clause inside quotes.
		String whereClause = "routetag = '"+proutetag+"'";
		String[] whereArgs = null;	  
	    return database.query("vehicletracking", new String[] {"vehicleid","routetag","latitude","longitude","secssincereport","predictable","heading","speedkmhr","loggedtime","_id"},whereClause , whereArgs, null, null, "_id");
	}
	
	public Cursor getaggVehicleTrackingData(String proutetag){
		// Always one row: the number of rows for the route and the largest loggedtime. A route
		// with no rows gives a count of 0 and a NULL maximum.
		return database.rawQuery("SELECT COUNT(*),MAX(loggedtime) from vehicletracking where routetag = '"+proutetag+"'", null);
	}
	
	public void deletevehicleTracking(){
		synchronized(Lock){
			open();
			try{
				// Clears the rows of every route, not just one.
				database.delete("vehicletracking", null, null);
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	/**
	 * Each call adds one row under the Lock and opens and closes the database around it, so adding
	 * n vehicles opens and closes the handle n times.
	 */
	public void insertvehicleTracking(String pvehicleid,String proutetag,float platitude,float plongitude,float psecssincereport,String ppredictable,float pheading,float pspeedkmhr,long ploggedtime){
		synchronized(Lock){
			ContentValues newvehicle = new ContentValues();
			newvehicle.put("vehicleid", pvehicleid);
			newvehicle.put("routetag", proutetag);
			newvehicle.put("latitude", platitude);
			newvehicle.put("longitude", plongitude);
			newvehicle.put("secssincereport", psecssincereport);
			newvehicle.put("predictable", ppredictable);
			newvehicle.put("heading", pheading);
			newvehicle.put("speedkmhr", pspeedkmhr);
			newvehicle.put("loggedtime", ploggedtime);
			open();
			try{
				database.insert("vehicletracking", null, newvehicle);
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	public Cursor getrouteConfigHeader(String proutetag,String pstoptag){
		// With a stop tag the result is limited to that stop; with null or empty, every stop of
		// the route is listed. Grouping by the stop columns merges a stop listed under several
		// directions into one row, and max(a._id) keeps the highest routesdirectionstop id, so a
		// stop in rows 40 and 95 reports _id 95.
		if(pstoptag != null && !pstoptag.equalsIgnoreCase("")){
			return database.rawQuery("select a.routetag routetag,b.stoptitle stoptitle,a.stoptag stoptag,b.stopid stopid,b.stoplat latitude,b.stoplon longitude,max(a._id) _id from routesdirectionstop a,stopsonly b where b.stoptag = a.stoptag and a.routetag = '"+proutetag+"' and a.stoptag='"+pstoptag+"' group by a.routetag,b.stoptitle,a.stoptag,b.stopid,b.stoplat,b.stoplon", null);
		}else{
			return database.rawQuery("select a.routetag routetag,b.stoptitle stoptitle,a.stoptag stoptag,b.stopid stopid,b.stoplat latitude,b.stoplon longitude,max(a._id) _id from routesdirectionstop a,stopsonly b where b.stoptag = a.stoptag and a.routetag = '"+proutetag+"' group by a.routetag,b.stoptitle,a.stoptag,b.stopid,b.stoplat,b.stoplon", null);
		}
		
	}
	
	public Cursor getrouteConfigDetail(String proutetag,String pdirection,int pid,String pstoptitle,String pdirectiontag){
		if(pstoptitle != null && !pstoptitle.equalsIgnoreCase("")){
			// Three-way join: routesdirection supplies the title and must match both the title and
			// the tag, stopsonly supplies name and coordinates. Paging uses b._id above pid, and
			// the stop title filter is a bound substring match.
			return database.rawQuery("SELECT b._id,b.routetag,c.directiontitle,b.stoptag,a.stoptitle,a.stopid,a.stoplat latitude,a.stoplon longitude from routesdirectionstop b,stopsonly a,routesdirection c where c.routetag = b.routetag and c.directiontag = b.directiontag and a.stoptag=b.stoptag and b.routetag = '"+proutetag+"' and c.directiontitle='"+pdirection+"' and c.directiontag ='"+pdirectiontag+"' and b._id > "+pid+" and a.stoptitle like ? order by b._id", new String[] {"%"+pstoptitle+"%"});
		}else{
			return database.rawQuery("SELECT b._id,b.routetag,c.directiontitle,b.stoptag,a.stoptitle,a.stopid,a.stoplat latitude,a.stoplon longitude from routesdirectionstop b,stopsonly a,routesdirection c where c.routetag = b.routetag and c.directiontag = b.directiontag and a.stoptag=b.stoptag and b.routetag = '"+proutetag+"' and c.directiontitle='"+pdirection+"' and c.directiontag = '"+pdirectiontag+"' and b._id > "+pid+" order by b._id", null);
		}
		
	}
	//get route detail from the global stops locator table
	public Cursor getrouteConfigDetailglb(String proutetag,String pdirection,int pid,String pstoptitle,String pdirectiontag){
		// Both the route tag and the direction must be non-empty to use the joined branch;
		// otherwise only the locator table is read. pdirectiontag is not tested here and is used
		// only in the joined branch.
		if((proutetag != null && !proutetag.equalsIgnoreCase("")) && pdirection != null && !pdirection.equalsIgnoreCase("")){
			if(pstoptitle != null && !pstoptitle.equalsIgnoreCase("")){
				// Paging uses order_id, which only updateStopsLocator sets; rows still holding
				// NULL order_id never satisfy "order_id > pid" and so never appear.
				return database.rawQuery("SELECT a.order_id,b.routetag,c.directiontitle,b.stoptag,a.stoptitle,a.stopid,a.stoplat latitude,a.stoplon longitude,a.distancetext distancetext,a.bearing bearing from routesdirectionstop b,glb_tmp_stops_locator a,routesdirection c where c.routetag = b.routetag and c.directiontag = b.directiontag and a.stoptag=b.stoptag and b.routetag = '"+proutetag+"' and c.directiontitle='"+pdirection+"' and c.directiontag='"+pdirectiontag+"' and a.order_id > "+pid+" and a.stoptitle like ? order by a.order_id", new String[] {"%"+pstoptitle+"%"});	
			}else{
				return database.rawQuery("SELECT a.order_id,b.routetag,c.directiontitle,b.stoptag,a.stoptitle,a.stopid,a.stoplat latitude,a.stoplon longitude,a.distancetext distancetext,a.bearing bearing from routesdirectionstop b,glb_tmp_stops_locator a,routesdirection c where c.routetag = b.routetag and c.directiontag = b.directiontag and a.stoptag=b.stoptag and b.routetag = '"+proutetag+"' and c.directiontitle='"+pdirection+"' and c.directiontag='"+pdirectiontag+"' and a.order_id > "+pid+" order by a.order_id", null);	
			}
		
		}else{
			if(pstoptitle != null && !pstoptitle.equalsIgnoreCase("")){
				// Literal null columns take the place of routetag and directiontitle so this
				// cursor has the same ten columns in the same order as the joined branch, and the
				// caller can read both by the same positions.
				return database.rawQuery("SELECT a.order_id,null routetag,null directiontitle,a.stoptag,a.stoptitle,a.stopid,a.stoplat latitude,a.stoplon longitude,a.distancetext distancetext,a.bearing bearing from glb_tmp_stops_locator a where  a.order_id > "+pid+" and a.stoptitle like ? order by a.order_id", new String[] {"%"+pstoptitle+"%"});	
			}else{
				return database.rawQuery("SELECT a.order_id,null routetag,null directiontitle,a.stoptag,a.stoptitle,a.stopid,a.stoplat latitude,a.stoplon longitude,a.distancetext distancetext,a.bearing bearing from glb_tmp_stops_locator a where  a.order_id > "+pid+" order by a.order_id", null);	
			}			
		}
		
	}
	public Cursor getrouteConfigDetailMap(String proutetag,String pdirection,String pstoptitle){
		
		// With no direction, stops from every direction of the route are returned. DISTINCT on
		// title and coordinates merges a stop that appears under several directions into one row.
		if(pdirection != null && !pdirection.equalsIgnoreCase("")){
			if(pstoptitle != null && !pstoptitle.equalsIgnoreCase("")){
				return database.rawQuery("SELECT distinct a.stoptitle,a.stoplat latitude,a.stoplon longitude from routesdirectionstop b,stopsonly a,routesdirection c where a.stoptag=b.stoptag and b.routetag = c.routetag and b.directiontag = c.directiontag and b.routetag = '"+proutetag+"' and c.directiontitle='"+pdirection+"' and a.stoptitle like ?", new String[] {"%"+pstoptitle+"%"});
			}else{
				return database.rawQuery("SELECT distinct a.stoptitle,a.stoplat latitude,a.stoplon longitude from routesdirectionstop b,stopsonly a,routesdirection c where a.stoptag=b.stoptag and b.routetag = c.routetag and b.directiontag = c.directiontag and b.routetag = '"+proutetag+"' and c.directiontitle='"+pdirection+"'", null);
			}
		}else{
			if(pstoptitle != null && !pstoptitle.equalsIgnoreCase("")){
				return database.rawQuery("SELECT distinct a.stoptitle,a.stoplat latitude,a.stoplon longitude from routesdirectionstop b,stopsonly a where a.stoptag=b.stoptag and b.routetag = '"+proutetag+"' and a.stoptitle like ?", new String[] {"%"+pstoptitle+"%"});
			}else{
				return database.rawQuery("SELECT distinct a.stoptitle,a.stoplat latitude,a.stoplon longitude from routesdirectionstop b,stopsonly a where a.stoptag=b.stoptag and b.routetag = '"+proutetag+"'", null);
			}			
		}
		
	}
	
	public Cursor getdistinctrouteConfigDirection(String proutetag,int pid){
		// Directions of one route in _id order, paged by passing the last _id shown as pid.
		return database.rawQuery("SELECT directiontitle,_id,directionname,directiontag from routesdirection where _id > "+pid+" and routetag='"+proutetag+"' order by _id", null);
	}
	
	public void deletePredictions(){
		synchronized(Lock){
			open();
			try{
				// Empties the whole predictions table, for every route and stop.
				database.delete("predictions", null, null);
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void insertPredictions(String proutetag,String pdirectiontitle,String pstoptitle,String pisdeparture,float pepochtime,String pblockid,String proutename){
		synchronized(Lock){
			ContentValues newprediction = new ContentValues();
			newprediction.put("routetag", proutetag);
			newprediction.put("directiontitle", pdirectiontitle);
			newprediction.put("stoptitle", pstoptitle);
			newprediction.put("isdeparture", pisdeparture);
			newprediction.put("epochtime", pepochtime);
			newprediction.put("blockid", pblockid);
			newprediction.put("routename", proutename);
			
			open();
			try{
				// One row per call; the open and close inside the Lock mean a batch of predictions
				// opens and closes the handle once per row.
				database.insert("predictions", null, newprediction);
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	public Cursor getdistinctpredictionsDirection(String proutetag,String pstoptitle,int pid,String pdirectiontitle){
		
		// Four branches choose filters by whether the route tag and the direction filter are
		// non-empty. The stop title is always bound and compared with "=", so it must match
		// exactly, while the direction title is a bound substring match. Reads the view, so each
		// route, stop and direction appears once.
		if(proutetag != null && !proutetag.equalsIgnoreCase("")){
			if(pdirectiontitle != null && !pdirectiontitle.equalsIgnoreCase("")){
				return database.rawQuery("SELECT distinct directiontitle,_id,routetag,routename,directionname from vw_pred_direction where routetag = '"+proutetag+"' and stoptitle=? and _id > "+pid+" and directiontitle like ? order by _id", new String[] {pstoptitle, "%"+pdirectiontitle+"%"});
			}else{
				return database.rawQuery("SELECT distinct directiontitle,_id,routetag,routename,directionname from vw_pred_direction where routetag = '"+proutetag+"' and stoptitle=? and _id > "+pid+" order by _id", new String[] {pstoptitle});
			}
		}else{
			if(pdirectiontitle != null && !pdirectiontitle.equalsIgnoreCase("")){
				return database.rawQuery("SELECT distinct directiontitle,_id,routetag,routename,directionname from vw_pred_direction where stoptitle=? and _id > "+pid+" and directiontitle like ? order by _id", new String[] {pstoptitle, "%"+pdirectiontitle+"%"});
			}else{
				return database.rawQuery("SELECT distinct directiontitle,_id,routetag,routename,directionname from vw_pred_direction where stoptitle=? and _id > "+pid+" order by _id", new String[] {pstoptitle});
			}
		}
		
	}
	
	public Cursor getpredictionsDetail(String proutetag,String pdirectiontitle,String pstoptitle){
		// Route tag and direction title must match exactly inside quotes; the stop title is bound.
		// Rows come back in insertion order.
		String whereClause ="routetag = '"+proutetag+"' and directiontitle='"+pdirectiontitle+"' and stoptitle=?";
	    String[] whereArgs = new String[] {pstoptitle};	    
	    return database.query("predictions", new String[] {"isdeparture","epochtime","blockid","_id"},whereClause , whereArgs, null, null, "_id");
		
	}
	
	public void deleteMessages(){
		synchronized(Lock){
			open();
			try{
				// Removes every message for every route and stop.
				database.delete("messages", null, null);
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void insertMessages(String proutetag,String pstoptitle,String pmessage){
		synchronized(Lock){
			ContentValues newmessage = new ContentValues();
			newmessage.put("routetag", proutetag);
			newmessage.put("message", pmessage);
			newmessage.put("stoptitle", pstoptitle);
			
			open();
			try{
				// Adds one message row under the Lock, opening and closing the handle around the
				// insert.
				database.insert("messages", null, newmessage);
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	public Cursor getMessages(String proutetag,String pstoptitle){
		// Route tag matched inside quotes and the stop title bound; message text in insertion
		// order.
		String whereClause ="routetag = '"+proutetag+"' and stoptitle=?";
	    String[] whereArgs = new String[] {pstoptitle};	    
	    return database.query("messages", new String[] {"message","_id"},whereClause , whereArgs, null, null, "_id");
		
	}
	
	public void deleteDeparturesReminderRow(int pid){
		   synchronized(Lock){
			    open();
			    try{
			    	// Removes at most the one reminder with this id; an exception is printed and
			    	// the handle is still closed.
			    	database.delete("departuresreminder", "_id = " + pid, null);
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
				close();
		   }
	}
	
	/**
	 * alerttime and remindertime are stored as longs, which deleteBackloggedReminders compares
	 * with a millisecond count.
	 */
	public void insertDeparturesReminderRow(String pagencyname,String proutename,String pdirectionname,String pstopname,long palerttime,long premindertime,String pvehicleid,String pisdeparture){
		synchronized(Lock){
			ContentValues newreminder = new ContentValues();
			newreminder.put("agencyname", pagencyname);
			newreminder.put("routename", proutename);
			newreminder.put("directionname", pdirectionname);
			newreminder.put("alerttime", palerttime);
			newreminder.put("remindertime", premindertime);
			newreminder.put("stopname", pstopname);
			newreminder.put("vehicleid", pvehicleid);
			newreminder.put("isdeparture", pisdeparture);
			open();
			try{
				database.insert("departuresreminder", null, newreminder);
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
		
	}
	
	public Cursor getDeparturesReminderData(){
		// Every reminder with no filter, in insertion order.
		return database.query("departuresreminder", new String[] {"agencyname","routename","directionname","stopname","alerttime","remindertime","_id","vehicleid","isdeparture"},null , null, null, null, "_id");
	}
	
	public Cursor getRoutePathData(String ppathname,String proutetag){
		// Points of one named path of one route, in _id order, which is the order their lines
		// appeared in the routepath resource.
		return database.query("routepath", new String[] {"_id","pathname","lat","lon"},"pathname='"+ppathname+"' and routetag='"+proutetag+"'" , null, null, null, "_id");
	}
	
	public Cursor getdistinctRoutePath(String proutetag){
		// Distinct path names for a route; each name can be passed to getRoutePathData to fetch
		// that path's points.
		return database.rawQuery("SELECT distinct pathname from routepath where routetag='"+proutetag+"'", null);
	}
	
	public Cursor getSpecificDeparturesReminderData(String pagencyname,String proutename,String pdirectionname,String pstopname){
		// The direction filter is optional: null or empty drops it. Agency, route and direction
		// are matched exactly inside quotes; the stop name is bound.
		if(pdirectionname != null && !pdirectionname.equalsIgnoreCase("")){
			return database.query("departuresreminder", new String[] {"agencyname","routename","directionname","stopname","alerttime","remindertime","_id","vehicleid","isdeparture"},"agencyname='"+pagencyname+"' and routename='"+proutename+"' and directionname='"+pdirectionname+"' and stopname=?" , new String[] {pstopname}, null, null, "_id");
		}else{
			return database.query("departuresreminder", new String[] {"agencyname","routename","directionname","stopname","alerttime","remindertime","_id","vehicleid","isdeparture"},"agencyname='"+pagencyname+"' and routename='"+proutename+"' and stopname=?" , new String[] {pstopname}, null, null, "_id");
		}
	}
	
	public void deleteBackloggedReminders(long pcurrentdateinmillis){
		   synchronized(Lock){
			    open();
			    try{
				    // Deletes reminders whose alerttime is strictly earlier than the given time;
				    // with current 1500, a reminder at 1000 goes and one at 1500 stays. Exceptions
				    // are caught and dropped without output.
				    database.delete("departuresreminder", "alerttime < " + pcurrentdateinmillis, null);
			    }catch(Exception e){
			    	
			    }				
				close();
		   }
	}
	
	public void deleteStopsLocator(){
		   synchronized(Lock){
			    open();
			    try{
				    // The database is closed right after this delete, so open() must be called
				    // again before insertStopsLocator or updateStopsLocator, which rely on an open
				    // handle.
				    database.delete("glb_tmp_stops_locator", null, null);
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
    			close();
		   }
	}
	
	/**
	 * Does not open or close the database: the caller must have called open() first and must close
	 * it later. The Lock still keeps this insert apart from other writers. New rows get NULL
	 * order_id until updateStopsLocator sets it.
	 */
	public void insertStopsLocator(String pstoptag,String pstoptitle,float pstoplat,float pstoplon,String pstopid,double pdistance,String pdistancetext,String pbearing){
		synchronized(Lock){
			ContentValues newstop = new ContentValues();
			newstop.put("stoptag", pstoptag);
			newstop.put("stoptitle",pstoptitle);
			newstop.put("stoplat", pstoplat);
			newstop.put("stoplon", pstoplon);
			newstop.put("stopid", pstopid);
			newstop.put("distance", pdistance);
			newstop.put("distancetext", pdistancetext);
			newstop.put("bearing", pbearing);
			try{
				database.insert("glb_tmp_stops_locator", null, newstop);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }			
		}		
	}
	
	/**
	 * Sets order_id on the one row whose _id is pid, using the already open handle; for example
	 * pid 7 with porder_id 1 makes that row the first one getrouteConfigDetailglb can page to.
	 */
	public void updateStopsLocator(int pid,int porder_id){
		   synchronized(Lock){
			    ContentValues newstop = new ContentValues();			    			    
			    newstop.put("order_id", porder_id);			    
			    try{
			    	database.update("glb_tmp_stops_locator", newstop, "_id="+ pid, null);
			    }catch(Exception e){
			    	e.printStackTrace();
			    }				
		   }
	}
//returns stop locator data in the ascending order of the distance
	public Cursor getStopLocatorData(){
		// Sorted by distance ascending, nearest first; the _id values returned are the keys
		// updateStopsLocator takes.
		return database.query("glb_tmp_stops_locator", new String[] {"_id","stoptag","stoptitle","stoplat","stoplon","stopid","distance","distancetext","bearing","order_id"},null , null, null, null, "distance");
	}
	//returns all stops
	public Cursor getAllStops(){
		// Every stop in load order.
		return database.query("stopsonly", new String[] {"_id","stoptag","stoptitle","stoplat","stoplon","stopid"},null , null, null, null, "_id");
	}
	//returns a specific stop based on the stop tag
	public Cursor getSpecificStop(String pstoptag){
		String sqlStmt = "select _id,stoptag,stoptitle,stoplat,stoplon,stopid from stopsonly where stoptag = '"+pstoptag+"'";
		// Rows whose stoptag equals the argument, matched inside quotes; zero rows for an unknown
		// tag.
		return database.rawQuery(sqlStmt, null);
	}
	//returns a common route tag between two stops
	public Cursor getCommonRouteTag(String psourcestoptag,String ptargetstoptag){
		// Lists routes that contain the source stop and also contain the target stop. There is no
		// DISTINCT, so a route that lists the source stop under two directions appears twice.
		String sqlStmt = "select routetag from routesdirectionstop where stoptag ='"+psourcestoptag+"' and routetag in (select routetag from routesdirectionstop where stoptag = '"+ptargetstoptag+"')";
		return database.rawQuery(sqlStmt, null);
	}
	//return common stops for the selected routes
	public Cursor getConnectingStop(String pstroute,String pendroute){
		// Distinct stops served by both routes, with their coordinates, found by matching the
		// first route's stops against the second route's stop list.
		String sqlStmt = "SELECT distinct b.stoptag AS stoptag,b.stoptitle AS stoptitle,b.stoplat AS stoplat,b.stoplon AS stoplon from routesdirectionstop a,stopsonly b where a.routetag='"+pstroute+"' and a.stoptag in (select stoptag from routesdirectionstop where routetag='"+pendroute+"') and b.stoptag = a.stoptag";
		return database.rawQuery(sqlStmt, null);
	}
	//returns connection between stops
	public Cursor getConnectingTimeTable(String proute,String pststoptag,String pendstoptag){
		// Self-join of schedule rows sharing route, schedule class, service class, direction and
		// block: a is the start stop and b the end stop. Requiring a._id below b._id keeps only
		// pairs where the start row was loaded before the end row in that block. If block 3 has
		// the start at _id 100, "7:05", and the end at _id 104, "7:20", one row gives 7:05
		// departure and 7:20 arrival; a block that visits a stop twice yields one row per
		// qualifying pair.
		String sqlStmt = "SELECT a.serviceclass AS serviceclass,a.direction AS direction,a.texttime AS departuretime,b.texttime AS arrivaltime from routescheduledetails a,routescheduledetails b where a.routetag = b.routetag "+
						 "and a.routetag = '"+proute+"' and b.routetag = '"+proute+"' and a.scheduleclass = b.scheduleclass and a.serviceclass = b.serviceclass "+
						 "and a.direction = b.direction and a.blockid = b.blockid and a.stoptag = '"+ pststoptag+"' and b.stoptag = '"+pendstoptag+"' and a._id < b._id";
		return database.rawQuery(sqlStmt, null);
	}
		
	/**
	 * Adds one leg to the temporary trip table using the already open handle; nothing here opens
	 * or closes the database, so open() must come first.
	 */
	public void inserttmpTripPath(String psource,String pdestination,String pnarrative,int ptime,float pdistance,int pturntype,String ptravelmode,String pvehicletype,String pdatetime){
		
		synchronized(Lock){
			ContentValues newstop = new ContentValues();
			newstop.put("source", psource);
			newstop.put("destination",pdestination);
			newstop.put("narrative", pnarrative);
			newstop.put("time", ptime);
			newstop.put("distance", pdistance);
			newstop.put("turntype", pturntype);
			newstop.put("travelmode", ptravelmode);
			newstop.put("vehicletype", pvehicletype);
			newstop.put("datetime", pdatetime);
			try{
				database.insert("tmp_trip_path_store", null, newstop);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }			
		}				
	}
	
	/**
	 * Adds one point to the temporary point table on the already open handle.
	 */
	public void inserttmpTripPathPoint(String psource,String pdestination,float plat,float plon,String pdatetime){
		synchronized(Lock){
			ContentValues newstop = new ContentValues();
			newstop.put("source", psource);
			newstop.put("destination",pdestination);
			newstop.put("lat", plat);
			newstop.put("lon", plon);
			newstop.put("datetime", pdatetime);
			try{
				database.insert("tmp_trip_pathpoint_store", null, newstop);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }			
		}
	}
	
	/**
	 * Adds one leg to the saved trip table. Legs sharing source, destination and datetime together
	 * form one saved trip in RetTripPath and RetTripPathDetails.
	 */
	public void insertTripPath(String psource,String pdestination,String pnarrative,int ptime,float pdistance,int pturntype,String pdrivetype,String pdatetime,String ptravelmode,String pvehicletype){
		synchronized(Lock){
			ContentValues newstop = new ContentValues();
			newstop.put("source", psource);
			newstop.put("destination",pdestination);
			newstop.put("narrative", pnarrative);
			newstop.put("time", ptime);
			newstop.put("distance", pdistance);
			newstop.put("turntype", pturntype);
			newstop.put("drivetype", pdrivetype);
			newstop.put("datetime", pdatetime);
			newstop.put("travelmode", ptravelmode);
			newstop.put("vehicletype", pvehicletype);
			try{
				database.insert("trip_path_store", null, newstop);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }			
		}
	}
	
	/**
	 * Adds one point to the saved point table on the already open handle, keyed by the same
	 * source, destination and datetime as its legs.
	 */
	public void insertTripPathPoint(String psource,String pdestination,float plat,float plon,String pdatetime){
		synchronized(Lock){
			ContentValues newstop = new ContentValues();
			newstop.put("source", psource);
			newstop.put("destination",pdestination);
			newstop.put("lat", plat);
			newstop.put("lon", plon);
			newstop.put("datetime", pdatetime);
			try{
				database.insert("trip_pathpoint_store", null, newstop);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }			
		}
	}
	
	//deletes from tmp_trip_path_store 
	public void deletetmpTripPath(){
		synchronized(Lock){
			open();
			try{
				// Clears every temporary leg; the handle is closed afterwards, so inserting new
				// legs needs open() first.
				database.delete("tmp_trip_path_store", null, null);
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
		
	public void deletetmpTripPathPoint(){
		synchronized(Lock){
			open();
			try{
				// Clears every temporary point and then closes the handle.
				database.delete("tmp_trip_pathpoint_store", null, null);
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void deleteTripPath(){
		synchronized(Lock){
			open();
			try{
				// Removes every saved trip leg.
				database.delete("trip_path_store", null, null);
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void deleteTripPathPoint(){
		synchronized(Lock){
			open();
			try{
				// Removes every saved trip point.
				database.delete("trip_pathpoint_store", null, null);
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void deleteTripPathRow(String psource,String pdestination,String pdatetime){
		synchronized(Lock){
			open();
			try{
				// Source and destination are bound while datetime is joined inside quotes; every
				// leg of that one saved trip is removed.
				database.delete("trip_path_store", "source = ? and destination=? and datetime='"+pdatetime+"'", new String[] {psource, pdestination});
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}
	}
	
	public void deleteTripPathPointRow(String psource,String pdestination,String pdatetime){
		synchronized(Lock){
			open();
			try{
				// Removes every point of one saved trip, matched the same way as
				// deleteTripPathRow.
				database.delete("trip_pathpoint_store", "source = ? and destination=? and datetime='"+pdatetime+"'", new String[] {psource, pdestination});
			}catch(Exception e){
				e.printStackTrace();
			}
			close();
		}		
	}
	
	//returns cumulative trip parameters
	public Cursor RetCumTripParam(int ptmpflag,String psource,String pdestination,String pdatetime){
		// Flag 0 totals the temporary legs by source and destination; any other value totals saved
		// legs and also needs datetime. With no matching legs the sums come back as NULL in a
		// single row.
		if(ptmpflag == 0){//return for tmp
			String sqlStmt= "select sum(distance) distance,sum(time) time from tmp_trip_path_store where source=? and destination=?";
			return database.rawQuery(sqlStmt,new String[] {psource, pdestination});
        }else{//return from non tmp
			String sqlStmt= "select sum(distance) distance,sum(time) time from trip_path_store where source=? and destination=? and datetime='"+pdatetime+"'";
			return database.rawQuery(sqlStmt,new String[] {psource, pdestination});
        }			        	
	}
	//return details of tmp
	public Cursor RetTmpTripPath(int pid){
		// Temporary legs in _id order after pid; pid 0 returns them all.
		String sqlStmt= "select narrative,time,distance,turntype,source,destination,_id,travelmode,vehicletype,datetime from tmp_trip_path_store where _id > "+pid+" order by _id";
		return database.rawQuery(sqlStmt,null);		
	}
	
	public Cursor RetTmpTripPathPoint(int pid){
		// Temporary points in _id order after pid.
		String sqlStmt= "select lat,lon,source,destination,_id,datetime from tmp_trip_pathpoint_store where _id > "+pid+" order by _id";
		return database.rawQuery(sqlStmt,null);		
	}
	//Get the trip list data that are saved based on source and destination
	public Cursor RetTripPath(String psource,String pdestination,int pid){
		// The innermost subquery groups saved legs by source, destination, datetime and drivetype
		// and keeps max(_id) as pkid, so each saved trip becomes one row keyed by the id of its
		// last leg; legs 10, 11 and 12 give pkid 12. Paging is by pkid above pid, and the branches
		// below differ only in which text filters apply.
		String sqlStmt="";
		String[] sqlArgs=null;
		// Only a source given: saved trips whose source contains it.
		if((psource != null && !psource.equalsIgnoreCase("")) && (pdestination == null || pdestination.equalsIgnoreCase(""))){
			sqlStmt= "select h.source AS source,h.destination AS destination,h.datetime AS datetime,h.drivetype AS drivetype,h.pkid AS pkid "+
				     "from "+
		             "(select s.source AS source,s.destination AS destination,s.datetime AS datetime,s.drivetype AS drivetype,s.pkid AS pkid from "+
		             "(select source,destination,datetime,drivetype,max(_id) AS pkid from trip_path_store group by source,destination,datetime,drivetype) s order by s.pkid) h "+
		             "where h.pkid > "+pid+" and h.source like ? order by h.pkid";
			sqlArgs=new String[] {"%"+psource+"%"};
		}else if((pdestination != null && !pdestination.equalsIgnoreCase("")) && (psource == null || psource.equalsIgnoreCase(""))){
			sqlStmt= "select h.source AS source,h.destination AS destination,h.datetime AS datetime,h.drivetype AS drivetype,h.pkid AS pkid "+
				     "from "+
		             "(select s.source AS source,s.destination AS destination,s.datetime AS datetime,s.drivetype AS drivetype,s.pkid AS pkid from "+
		             "(select source,destination,datetime,drivetype,max(_id) AS pkid from trip_path_store group by source,destination,datetime,drivetype) s order by s.pkid) h "+
		             "where h.pkid > "+pid+" and h.destination like ? order by h.pkid";
			sqlArgs=new String[] {"%"+pdestination+"%"};
		}else if((pdestination != null && !pdestination.equalsIgnoreCase("")) && (psource != null && !psource.equalsIgnoreCase(""))){
			sqlStmt= "select h.source AS source,h.destination AS destination,h.datetime AS datetime,h.drivetype AS drivetype,h.pkid AS pkid "+
				     "from "+
		             "(select s.source AS source,s.destination AS destination,s.datetime AS datetime,s.drivetype AS drivetype,s.pkid AS pkid from "+
		             "(select source,destination,datetime,drivetype,max(_id) AS pkid from trip_path_store group by source,destination,datetime,drivetype) s order by s.pkid) h "+
		             "where h.pkid > "+pid+" and h.source like ? and h.destination like ? order by h.pkid";
			sqlArgs=new String[] {"%"+psource+"%", "%"+pdestination+"%"};
		}else{
			// Neither given: every saved trip after pid, with no arguments to bind.
			sqlStmt= "select h.source AS source,h.destination AS destination,h.datetime AS datetime,h.drivetype AS drivetype,h.pkid AS pkid "+
				     "from "+
		             "(select s.source AS source,s.destination AS destination,s.datetime AS datetime,s.drivetype AS drivetype,s.pkid AS pkid from "+
		             "(select source,destination,datetime,drivetype,max(_id) AS pkid from trip_path_store group by source,destination,datetime,drivetype) s order by s.pkid) h "+
		             "where h.pkid > "+pid+" order by h.pkid";			
		}				
		// sqlArgs stays null in the last branch, matching its SQL, which has no placeholders.
		return database.rawQuery(sqlStmt,sqlArgs);		
	}
	
	//returns from non tmp	
	public Cursor RetTripPathDetails(String psource,String pdestination,String pdatetime,int pid){
		// Legs of one saved trip in _id order after pid; source and destination bound, datetime
		// joined inside quotes.
		String sqlStmt= "select narrative,time,distance,turntype,source,destination,drivetype,datetime,_id,travelmode,vehicletype from trip_path_store where _id > "+pid+" and source=? and destination=? and "+
						"datetime = '"+pdatetime+"' order by _id";
		return database.rawQuery(sqlStmt,new String[] {psource, pdestination});		
	}
	
	public Cursor RetTripPathPoint(String psource,String pdestination,int pid,String pdatetime){
		// Points of one saved trip in _id order after pid.
		String sqlStmt= "select lat,lon,source,destination,_id,datetime from trip_pathpoint_store where _id > "+pid+" and source=? and destination=? and "+
				        "datetime = '"+pdatetime+"' order by _id";
		return database.rawQuery(sqlStmt,new String[] {psource, pdestination});		
	}
	
	public Cursor CheckTripPathDetailsExist(String psource,String pdestination,String pdatetime){
		// One row whose cnt is 0 when no leg exists for that source, destination and datetime.
		String sqlStmt="select count(*) AS cnt from trip_path_store where source=? and destination=? and "+
						"datetime = '"+pdatetime+"'";
		return database.rawQuery(sqlStmt,new String[] {psource, pdestination});		
	}
	
	public Cursor CheckTripPathPointExists(String psource,String pdestination,String pdatetime){
		// Same count for the saved points of one trip.
		String sqlStmt="select count(*) AS cnt from trip_pathpoint_store where source=? and destination=? and "+
					   "datetime = '"+pdatetime+"'";
		return database.rawQuery(sqlStmt,new String[] {psource, pdestination});		
	}
	
	/**
	 * Returns at most one place. Flag 0 walks backwards and every other value forwards; with pid
	 * 10, backwards gives the largest matching _id below 10 and forwards the smallest above it. At
	 * either end the cursor is empty. The name matches title or address as a bound substring, and
	 * the type must match exactly.
	 */
	public Cursor RetPlaces(String pname,int orderflag,int pid,String ptype){
		//The order flag could have values as follows: 0 - previous,1 - Next
		if(pname != null && !pname.equalsIgnoreCase("")){
             if(orderflag == 0){
        	     //returns the record with the lowest id that is currently visible on the screen so that the next lowest id record is displayed on the screen
        		 return database.rawQuery("select _id,title,lat,lon,type,placeaddress,phone,img_url,closeststoptag from places where _id < "+pid+" and (title like ? or placeaddress like ?) and type='"+ptype+"' order by _id desc LIMIT 1", new String[] {"%"+pname+"%", "%"+pname+"%"});
             }else{
        	     //returns the record with the highest id that is currently visible on the screen so that the next highest id can be displayed on the screen
        		 return database.rawQuery("select _id,title,lat,lon,type,placeaddress,phone,img_url,closeststoptag from places where _id > "+pid+" and (title like ? or placeaddress like ?) and type='"+ptype+"' order by _id asc LIMIT 1", new String[] {"%"+pname+"%", "%"+pname+"%"});
             }				
		}else{
			 // The same stepping as above with no name filter, only the exact type.
			 if(orderflag == 0){
        	     //returns the record with the lowest id that is currently visible on the screen so that the next lowest id record is displayed on the screen
        		 return database.rawQuery("select _id,title,lat,lon,type,placeaddress,phone,img_url,closeststoptag from places where _id < "+pid+" and type='"+ptype+"' order by _id desc LIMIT 1", null);
             }else{
        	     //returns the record with the highest id that is currently visible on the screen so that the next highest id can be displayed on the screen
        		 return database.rawQuery("select _id,title,lat,lon,type,placeaddress,phone,img_url,closeststoptag from places where _id > "+pid+" and type='"+ptype+"' order by _id asc LIMIT 1", null);
             }
		}
	}
	
	public Cursor RetPlacesBounds(String pname,String ptype){
		if(pname != null && !pname.equalsIgnoreCase("")){
			// One row with the smallest and largest _id among matching places, which tell the
			// caller where stepping with RetPlaces ends; both are NULL when nothing matches.
			return database.rawQuery("select min(_id) AS min_value,max(_id) AS max_value from places where (title like ? or placeaddress like ?) and type='"+ptype+"'", new String[] {"%"+pname+"%", "%"+pname+"%"});
		}else{
			return database.rawQuery("select min(_id) AS min_value,max(_id) AS max_value from places where type='"+ptype+"'", null);
		}
	}
	
	//Class that overrides the creation method of the database
	public class DatabaseOpenHelper extends SQLiteOpenHelper {
		/**
		 * Inner, not static, so onCreate can reach the outer ctx for resources and marker files.
		 */
		public DatabaseOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		/**
		 * Runs only when the database file is new. SQLiteOpenHelper wraps it in one transaction,
		 * so an exception escaping it, for example from execSQL, rolls back every table and row,
		 * while marker files already written stay on disk.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// Every table uses an autoincrement integer key starting at 1, which the _id paging
			// methods and deleteFavoriteLocation's use of 0 depend on.
			String createQuery1 = "CREATE TABLE routesonly(_id integer primary key autoincrement,"
						+ "routetag TEXT,"
						+ "routetitle TEXT,"
						+ "color TEXT,"
						+ "oppositecolor TEXT,"
						+ "latmin FLOAT,"
						+ "latmax FLOAT,"
						+ "lonmin FLOAT,"
						+ "lonmax FLOAT);";			
			db.execSQL(createQuery1);
			
			String createQuery3 = "CREATE TABLE routesdirection(_id integer primary key autoincrement,"
						+ "routetag TEXT,"
						+ "directiontag TEXT,"
						+ "directiontitle TEXT,"
						+ "directionname TEXT);";			
			db.execSQL(createQuery3);
			
			String createQuery5 = "CREATE TABLE routesdirectionstop(_id integer primary key autoincrement,"
						+ "routetag TEXT,"
						+ "directiontag TEXT,"
						+ "stoptag TEXT);";			
			db.execSQL(createQuery5);
			
			String createQuery7 = "CREATE TABLE stopsonly(_id integer primary key autoincrement,"
						+ "stoptag TEXT,"
						+ "stoptitle TEXT,"
						+ "stoplat FLOAT,"
						+ "stoplon FLOAT,"
						+ "stopid TEXT);";			
			db.execSQL(createQuery7);			
			
			String createQuery9 = "CREATE TABLE routeschedule(_id integer primary key autoincrement,"
				+ "routetag TEXT,"
				+ "routetitle TEXT,"
				+ "scheduleclass TEXT,"
				+ "serviceclass TEXT,"
				+ "direction TEXT);";			
			db.execSQL(createQuery9);	
			
			// blockid is integer so grouping and sorting by block compare numbers; epochtime and
			// texttime are kept as text.
			String createQuery11 = "CREATE TABLE routescheduledetails(_id integer primary key autoincrement,"
			+ "routetag TEXT,"
			+ "routetitle TEXT,"
			+ "scheduleclass TEXT,"
			+ "serviceclass TEXT,"
			+ "direction TEXT,"
			+ "blockid integer,"
			+ "stoptag TEXT,"
			+ "epochtime TEXT,"
			+ "texttime TEXT);";			
			db.execSQL(createQuery11);
	
			String createQuery13 = "CREATE TABLE routepath(_id integer primary key autoincrement,"
			+ "routetag TEXT,"
			+ "pathname TEXT,"
			+ "lat FLOAT,"
			+ "lon FLOAT);";			
			db.execSQL(createQuery13);
			
			// Tables from here on hold data the app writes at run time and start empty.
			String createQuery15 = "CREATE TABLE proximityalert(_id integer primary key autoincrement,"
			+ "stopname TEXT);";			
			db.execSQL(createQuery15);
			
			String createQuery16 = "CREATE TABLE favoritelocation(_id integer primary key autoincrement,"
			+ "stopname TEXT,"
			+ "latitude float,"
			+ "longitude float,"
			+ "stoptag TEXT,"
			+ "stopid TEXT);";			
			db.execSQL(createQuery16);
			
			String createQuery17 = "CREATE TABLE vehicletracking(_id integer primary key autoincrement,"
			+ "vehicleid TEXT,"
			+ "routetag TEXT,"
			+ "latitude float,"
			+ "longitude float,"
			+ "secssincereport float,"
			+ "predictable TEXT,"
			+ "heading float,"
			+ "speedkmhr float,"
			+ "loggedtime float);";			
			db.execSQL(createQuery17);
			
			String createQuery18 = "CREATE TABLE predictions(_id integer primary key autoincrement,"
			+ "routetag TEXT,"
			+ "stoptitle TEXT,"
			+ "directiontitle TEXT,"
			+ "isdeparture TEXT,"
			+ "epochtime integer,"
			+"blockid TEXT,"
			+ "routename TEXT);";			
			db.execSQL(createQuery18);
			
			String createQuery19 = "CREATE TABLE messages(_id integer primary key autoincrement,"
			+ "routetag TEXT,"
			+ "stoptitle TEXT,"
			+ "message TEXT);";			
			db.execSQL(createQuery19);
			
			String createQuery20 = "CREATE TABLE departuresreminder(_id integer primary key autoincrement,"
			+ "agencyname TEXT,"
			+ "routename TEXT,"
			+ "directionname TEXT,"
			+ "stopname TEXT,"
			+ "alerttime LONG,"
			+ "remindertime LONG,"
			+ "vehicleid TEXT,"
			+ "isdeparture TEXT);";			
			db.execSQL(createQuery20);
			
			// Joins predictions to routesdirection on route tag and direction title to pick up
			// directionname; predictions whose title has no match there are left out. Grouping
			// keeps one row per route, stop, direction and name with the highest prediction _id.
			String createQuery21 = "CREATE VIEW vw_pred_direction AS SELECT c.routetag AS routetag,"
			+"c.stoptitle AS stoptitle,"
			+ "c.directiontitle AS directiontitle,"
			+ "c._id AS _id,"
			+ "c.routename AS routename,"
			+ "c.directionname AS directionname"
			+ " FROM (SELECT a.routetag,a.routename,a.stoptitle,a.directiontitle,b.directionname,max(a._id) as _id from predictions a,routesdirection b "
			+ " where a.routetag = b.routetag and a.directiontitle = b.directiontitle "
			+ " group by a.routetag,a.stoptitle,a.directiontitle,a.routename,b.directionname) c"
			+ " order by c._id;";
			db.execSQL(createQuery21);
			
			// order_id is left NULL by insertStopsLocator and filled by updateStopsLocator;
			// getrouteConfigDetailglb pages on it.
			String createQuery24 = "CREATE TABLE glb_tmp_stops_locator(_id integer primary key autoincrement,"
			+ "stoptag TEXT,"
			+ "stoptitle TEXT,"
			+ "stoplat FLOAT,"
			+ "stoplon FLOAT,"
			+ "stopid TEXT,"
			+ "distance DOUBLE,"
			+ "distancetext TEXT,"
			+ "bearing TEXT,"
			+ "order_id integer);";			
			db.execSQL(createQuery24);
			
			// The temporary and saved leg tables differ only in the drivetype column the saved one
			// has.
			String createQuery34 = "CREATE TABLE tmp_trip_path_store(_id integer primary key autoincrement,"
			+ "source TEXT,"
			+ "destination TEXT,"
			+ "narrative TEXT,"
			+ "time integer,"
			+ "distance float,"
			+ "turntype integer,"
			+ "travelmode TEXT,"
			+ "vehicletype TEXT,"
			+ "datetime TEXT);";			
			db.execSQL(createQuery34);
			
			String createQuery35 = "CREATE TABLE trip_path_store(_id integer primary key autoincrement,"
			+ "source TEXT,"
			+ "destination TEXT,"
			+ "narrative TEXT,"
			+ "time integer,"
			+ "distance float,"
			+ "turntype integer,"
			+ "drivetype TEXT,"
			+ "datetime TEXT,"
			+ "travelmode TEXT,"
			+ "vehicletype TEXT);";			
			db.execSQL(createQuery35);
			

			String createQuery39 = "CREATE TABLE tmp_trip_pathpoint_store(_id integer primary key autoincrement,"
			+ "source TEXT,"
			+ "destination TEXT,"
			+ "datetime TEXT,"
			+ "lat FLOAT,"
			+ "lon FLOAT);";			
			db.execSQL(createQuery39);
			
			String createQuery40 = "CREATE TABLE trip_pathpoint_store(_id integer primary key autoincrement,"
			+ "source TEXT,"
			+ "destination TEXT,"
			+ "datetime TEXT,"
			+ "lat FLOAT,"
			+ "lon FLOAT);";			
			db.execSQL(createQuery40);
						
			String createQuery43 = "CREATE TABLE places(_id integer primary key autoincrement,"
			+ "title TEXT,"
			+ "lat FLOAT,"
			+ "lon FLOAT,"
			+ "type TEXT,"
			+ "placeaddress TEXT,"
			+ "phone INTEGER,"
			+ "img_url TEXT,"
			+ "closeststoptag TEXT);";			
			db.execSQL(createQuery43);
			
			// Each marker file is written after its stage finishes, whether or not that stage
			// loaded every line.
			try { 
				/*
				 *Note: marker files record the progress of table creation, data population
				 *and index creation. 
				 */
				String FILENAME = "tables_created";		    	    		    	      
				String string = "tables_created";		    			    
				// openFileOutput with MODE_PRIVATE creates or overwrites the file in the app's
				// private storage; the file holds its own name as text.
				FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);		    
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {		    
				e.printStackTrace();
			} 
			
			//data population for the routesonly table
			Resources resources = ctx.getResources();    		    		    		
			// Each raw resource is read line by line; the first line is skipped and every other
			// line becomes one row.
			InputStream inputstream = resources.openRawResource(R.raw.routesonly);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream),8192);
			String line = null;	
			// x counts the lines read, so x == 1 is the first line, which is never inserted.
			int x = 1;
			try{
				// A line with too few pipes makes indexOf return -1 and substring throw, and a bad
				// number makes parseFloat throw. The catch outside the loop then ends loading for
				// this table, keeping the rows inserted so far, and the next stage still runs.
				while ((line = reader.readLine()) != null) {
					if(x > 1){
						// Each search starts one past the previous pipe. For
						// "t|T|a|b|1.0|2.0|3.0|4.0" the fields are t, T, a, b and the four
						// numbers, with the last one running from after the seventh pipe to the
						// end of the line.
						int firstpipepos = line.indexOf("|",0);
						int secondpipepos = line.indexOf("|",firstpipepos+1);
						int thirdpipepos = line.indexOf("|",secondpipepos+1);
						int fourthpipepos = line.indexOf("|",thirdpipepos+1);
						int fifthpipepos = line.indexOf("|",fourthpipepos+1);	
						int sixthpipepos = line.indexOf("|",fifthpipepos+1);
						int seventhpipepos = line.indexOf("|",sixthpipepos+1);	
						
                        String stag = line.substring(0,firstpipepos);
                        String stitle = line.substring(firstpipepos+1,secondpipepos);
                        String scolor = line.substring(secondpipepos+1,thirdpipepos);
                        String soppositecolor = line.substring(thirdpipepos+1,fourthpipepos);
                        Float slatmin = Float.parseFloat(line.substring(fourthpipepos+1,fifthpipepos));
                        Float slatmax = Float.parseFloat(line.substring(fifthpipepos+1,sixthpipepos));
                        Float slonmin = Float.parseFloat(line.substring(sixthpipepos+1,seventhpipepos));
                        // The last field takes the rest of the line, so any extra pipe at the end
                        // would make parseFloat throw and stop this table's load.
                        Float slonmax = Float.parseFloat(line.substring(seventhpipepos+1));
                        
                        ContentValues newdata = new ContentValues();
                        newdata.put("routetag", stag);			
             		    newdata.put("routetitle", stitle);
             		    newdata.put("color", scolor);
             		    newdata.put("oppositecolor", soppositecolor);
             		    newdata.put("latmin", slatmin);
             		    newdata.put("latmax", slatmax);
             		    newdata.put("lonmin", slonmin);
             		    newdata.put("lonmax", slonmax);
             		    
                        try{
     	            	   // A failed insert normally returns -1 rather than throwing; either way
     	            	   // the loop goes on to the next line.
     	            	   db.insert("routesonly", null, newdata);
     	                }catch(Exception e){	            	   
     	                }
					}
					// Incremented for the first line too, so only that one line is skipped.
					x++;
		        }
			}catch(Exception e){
				
			}
			
			try { 
				// Written even when the loop above stopped early.
				String FILENAME = "routesonly_created";	    		    	      
				String string = "routesonly_created";		    		    
				FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);		    
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {		    
				e.printStackTrace();
			} 
			
			//data population for the routesdirection table
			InputStream inputstream2 = resources.openRawResource(R.raw.routesdirection);
			BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputstream2),8192);
			line = null;	
			x = 1;
			try{
				while ((line = reader2.readLine()) != null) {
					if(x > 1){
						int firstpipepos = line.indexOf("|",0);
						int secondpipepos = line.indexOf("|",firstpipepos+1);
						int thirdpipepos = line.indexOf("|",secondpipepos+1);
						
                        String sroutetag = line.substring(0,firstpipepos);
                        String sdirectiontag = line.substring(firstpipepos+1,secondpipepos);
                        String sdirectiontitle = line.substring(secondpipepos+1,thirdpipepos);
                        String sdirectionname = line.substring(thirdpipepos+1);
                        
                        ContentValues newdata = new ContentValues();
                        newdata.put("routetag", sroutetag);			
             		    newdata.put("directiontag", sdirectiontag);
             		    newdata.put("directiontitle", sdirectiontitle);
             		    newdata.put("directionname", sdirectionname);
             		    
                        try{
     	            	   db.insert("routesdirection", null, newdata);
     	                }catch(Exception e){	            	   
     	                }
					}
					x++;
		        }
			}catch(Exception e){
				
			}
			
			try { 		    	      
				String FILENAME = "routesdirection_created";		    		    	    		    	  
				String string = "routesdirection_created";		    		    
				FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);		    
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {		    
				e.printStackTrace();
			} 
			
			//Populate the routesdirectionstop table
			InputStream inputstream3 = resources.openRawResource(R.raw.routesdirectionstop);
			BufferedReader reader3 = new BufferedReader(new InputStreamReader(inputstream3),8192);
			line = null;	
			x = 1;
			try{
				while ((line = reader3.readLine()) != null) {
					if(x > 1){
						int firstpipepos = line.indexOf("|",0);
						int secondpipepos = line.indexOf("|",firstpipepos+1);
						
                        String sroutetag = line.substring(0,firstpipepos);
                        String sdirectiontag = line.substring(firstpipepos+1,secondpipepos);
                        String sstoptag = line.substring(secondpipepos+1);
                        ContentValues newdata = new ContentValues();
                        newdata.put("routetag", sroutetag);			
             		    newdata.put("directiontag", sdirectiontag);
             		    newdata.put("stoptag", sstoptag);
             		    
                        try{
     	            	   db.insert("routesdirectionstop", null, newdata);
     	                }catch(Exception e){	            	   
     	                }
					}
					x++;
		        }
			}catch(Exception e){
				
			}
			
			try {		    	      
				String FILENAME = "routesdirectionstop_created";		    		    	      
				String string = "routesdirectionstop_created";		    		    
				FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);		    
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {		    
				e.printStackTrace();
			} 
			
			//Populate the stopsonly table
			InputStream inputstream4 = resources.openRawResource(R.raw.stopsonly);
			BufferedReader reader4 = new BufferedReader(new InputStreamReader(inputstream4),8192);
			line = null;	
			x = 1;
			try{
				while ((line = reader4.readLine()) != null) {
					if(x > 1){
						int firstpipepos = line.indexOf("|",0);
						int secondpipepos = line.indexOf("|",firstpipepos+1);
						int thirdpipepos = line.indexOf("|",secondpipepos+1);
						int fourthpipepos = line.indexOf("|",thirdpipepos+1);
						
                        String sstoptag = line.substring(0,firstpipepos); 
                        String sstoptitle = line.substring(firstpipepos+1,secondpipepos); 
                        Float sstoplat = Float.parseFloat(line.substring(secondpipepos+1,thirdpipepos)); 
                        Float sstoplon = Float.parseFloat(line.substring(thirdpipepos+1,fourthpipepos));
                        String sstopid = line.substring(fourthpipepos+1); 
                        
                        ContentValues newdata = new ContentValues();
                        newdata.put("stoptag", sstoptag);			
             		    newdata.put("stoptitle", sstoptitle);
             		    newdata.put("stoplat", sstoplat);
             		    newdata.put("stoplon", sstoplon);
             		    newdata.put("stopid", sstopid);
             		    
                        try{
     	            	   db.insert("stopsonly", null, newdata);
     	                }catch(Exception e){	            	   
     	                }
					}
					x++;
		        }
			}catch(Exception e){
				
			}
			
			try {		    	      
				String FILENAME = "stopsonly_created";		    		    	      
				String string = "stopsonly_created";		    		    
				FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);		    
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {		    
				e.printStackTrace();
			} 
			
			
			//loads data into the route schedule table
			InputStream inputstream5 = resources.openRawResource(R.raw.routeschedule);
			BufferedReader reader5 = new BufferedReader(new InputStreamReader(inputstream5),8192);
			line = null;	
			x = 1;
			try{
				while ((line = reader5.readLine()) != null) {
					if(x > 1){
						int firstpipepos = line.indexOf("|",0);
						int secondpipepos = line.indexOf("|",firstpipepos+1);
						int thirdpipepos = line.indexOf("|",secondpipepos+1);
						int fourthpipepos = line.indexOf("|",thirdpipepos+1);
												
                        String sroutetag = line.substring(0,firstpipepos);
                        String sroutetitle = line.substring(firstpipepos+1,secondpipepos);
                        String sscheduleclass = line.substring(secondpipepos+1,thirdpipepos);
                        String sserviceclass = line.substring(thirdpipepos+1,fourthpipepos);
                        String sdirection = line.substring(fourthpipepos+1);
                                                
                        ContentValues newdata = new ContentValues();
                        newdata.put("routetag", sroutetag);			
             		    newdata.put("routetitle", sroutetitle);
             		    newdata.put("scheduleclass", sscheduleclass);
             		    newdata.put("serviceclass", sserviceclass);
             		    newdata.put("direction", sdirection);
             		    
                        try{
     	            	   db.insert("routeschedule", null, newdata);
     	                }catch(Exception e){	            	   
     	                }
					}
					x++;
		        }
			}catch(Exception e){
				
			}
			
			try {		    	      
				String FILENAME = "routeschedule_created";		    		    	      
				String string = "routeschedule_created";		    		    
				FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);		    
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {		    
				e.printStackTrace();
			} 
			
			//loads data into the routescheduledetails table
			InputStream inputstream6 = resources.openRawResource(R.raw.routescheduledetails);
			BufferedReader reader6 = new BufferedReader(new InputStreamReader(inputstream6),8192);
			line = null;	
			x = 1;
			try{
				while ((line = reader6.readLine()) != null) {
					if(x > 1){
						int firstpipepos = line.indexOf("|",0);
						int secondpipepos = line.indexOf("|",firstpipepos+1);
						int thirdpipepos = line.indexOf("|",secondpipepos+1);
						int fourthpipepos = line.indexOf("|",thirdpipepos+1);
						int fifthpipepos = line.indexOf("|",fourthpipepos+1);						
						int sixthpipepos = line.indexOf("|",fifthpipepos+1);
						int seventhpipepos = line.indexOf("|",sixthpipepos+1);
						int eightpipepos = line.indexOf("|",seventhpipepos+1);
												
                        String sroutetag = line.substring(0,firstpipepos);
                        String sroutetitle = line.substring(firstpipepos+1,secondpipepos);
                        String sscheduleclass = line.substring(secondpipepos+1,thirdpipepos);
                        String sserviceclass = line.substring(thirdpipepos+1,fourthpipepos);
                        String sdirection = line.substring(fourthpipepos+1,fifthpipepos);
                        int sblockid = Integer.parseInt(line.substring(fifthpipepos+1,sixthpipepos));
                        String sstoptag = line.substring(sixthpipepos+1,seventhpipepos);
                        String sepochtime = line.substring(seventhpipepos+1,eightpipepos);
                        String stexttime = line.substring(eightpipepos+1);
                        
                        ContentValues newdata = new ContentValues();
                        newdata.put("routetag", sroutetag);			
             		    newdata.put("routetitle", sroutetitle);
             		    newdata.put("scheduleclass", sscheduleclass);
             		    newdata.put("serviceclass", sserviceclass);
             		    newdata.put("direction", sdirection);
             		    newdata.put("blockid", sblockid);
             		    newdata.put("stoptag", sstoptag);
             		    newdata.put("epochtime", sepochtime);
             		    newdata.put("texttime", stexttime);
             		    
                        try{
     	            	   db.insert("routescheduledetails", null, newdata);
     	                }catch(Exception e){	            	   
     	                }
					}
					x++;
		        }
			}catch(Exception e){
				
			}
			
			try {		    	      
				String FILENAME = "routescheduledetails_created";	    		    	      
				String string = "routescheduledetails_created";
				FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);		    
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {		    
				e.printStackTrace();
			} 
			
			//Load data into the routepath table
			InputStream inputstream7 = resources.openRawResource(R.raw.routepath);
			BufferedReader reader7 = new BufferedReader(new InputStreamReader(inputstream7),8192);
			line = null;	
			x = 1;
			try{
				while ((line = reader7.readLine()) != null) {
					if(x > 1){
						int firstpipepos = line.indexOf("|",0);
						int secondpipepos = line.indexOf("|",firstpipepos+1);
						int thirdpipepos = line.indexOf("|",secondpipepos+1);
												
                        String sroutetag = line.substring(0,firstpipepos);
                        String spathname = line.substring(firstpipepos+1,secondpipepos);
                        Float slat = Float.parseFloat(line.substring(secondpipepos+1,thirdpipepos));
                        Float slon = Float.parseFloat(line.substring(thirdpipepos+1));
                        
                        ContentValues newdata = new ContentValues();
                        newdata.put("routetag", sroutetag);			
             		    newdata.put("pathname", spathname);
             		    newdata.put("lat", slat);
             		    newdata.put("lon", slon);
             		    
                        try{
     	            	   db.insert("routepath", null, newdata);
     	                }catch(Exception e){	            	   
     	                }
					}
					x++;
		        }
			}catch(Exception e){
				
			}
			
			try {		    	      
				String FILENAME = "routepath_created";		    		    	      
				String string = "routepath_created";		    		    
				FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);		    
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {		    
				e.printStackTrace();
			} 
			
			//Load data into the places table
			InputStream inputstream8 = resources.openRawResource(R.raw.places);
			BufferedReader reader8 = new BufferedReader(new InputStreamReader(inputstream8),8192);
			line = null;	
			x = 1;
			try{
				while ((line = reader8.readLine()) != null) {
					if(x > 1){
						int firstpipepos = line.indexOf("|",0);
						int secondpipepos = line.indexOf("|",firstpipepos+1);
						int thirdpipepos = line.indexOf("|",secondpipepos+1);
						int fourthpipepos = line.indexOf("|",thirdpipepos+1);
						int fifthpipepos = line.indexOf("|",fourthpipepos+1);						
						int sixthpipepos = line.indexOf("|",fifthpipepos+1);
						int seventhpipepos = line.indexOf("|",sixthpipepos+1);
						
                        String stitle = line.substring(0,firstpipepos);
                        float slat = Float.parseFloat(line.substring(firstpipepos+1,secondpipepos));
                        float slon = Float.parseFloat(line.substring(secondpipepos+1,thirdpipepos));
                        String stype = line.substring(thirdpipepos+1,fourthpipepos);
                        String splaceaddress = line.substring(fourthpipepos+1,fifthpipepos);
                        String sphone = line.substring(fifthpipepos+1,sixthpipepos);
                        String simg_url = line.substring(sixthpipepos+1,seventhpipepos);
                        String scloseststoptag = line.substring(seventhpipepos+1);
                        
                        ContentValues newdata = new ContentValues();
                        newdata.put("title", stitle);			
             		    newdata.put("lat", slat);
             		    newdata.put("lon", slon);
             		    newdata.put("type", stype);
             		    newdata.put("placeaddress", splaceaddress);
             		    newdata.put("phone", sphone);
             		    newdata.put("img_url", simg_url);
             		    newdata.put("closeststoptag", scloseststoptag);
             		    
                        try{
     	            	   db.insert("places", null, newdata);
     	                }catch(Exception e){	            	   
     	                }
					}
					x++;
		        }
			}catch(Exception e){
				
			}
			
			try {		    	      
				String FILENAME = "places_created";		    		    	      
				String string = "places_created";		    		    
				FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);		    
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {		    
				e.printStackTrace();
			} 
			
			//indexes to speed up data retrieval
			String createQuery2 = "CREATE INDEX rtidx ON routesonly(routetag);";
			db.execSQL(createQuery2);			
			
			String createQuery4 = "CREATE INDEX rdidx ON routesdirection(routetag,directiontag);";						
			db.execSQL(createQuery4);
			
			String createQuery6 = "CREATE INDEX rdsidx ON routesdirectionstop(routetag,directiontag,stoptag);";						
			db.execSQL(createQuery6);
			
			String createQuery8 = "CREATE INDEX stopidx ON stopsonly(stoptag);";						
			db.execSQL(createQuery8);
			
			String createQuery10 = "CREATE INDEX rschedidx ON routeschedule(routetag);";						
			db.execSQL(createQuery10);
			
			String createQuery12 = "CREATE INDEX rscheddetidx ON routescheduledetails(routetag,scheduleclass,serviceclass,direction);";						
			db.execSQL(createQuery12);
			
			String createQuery14 = "CREATE INDEX rpathidx ON routepath(routetag,pathname);";						
			db.execSQL(createQuery14);
			
			// Matches getStopLocatorData's ordering by distance.
			String createQuery26 = "CREATE INDEX rglbstopdistidx ON glb_tmp_stops_locator(distance);";						
			db.execSQL(createQuery26);
			
			// Only the saved leg table gets an index on source and destination; the temporary leg
			// table has none.
			String createQuery36 = "CREATE INDEX trip_path_idx ON trip_path_store(source,destination);";						
			db.execSQL(createQuery36);
			
			String createQuery41 = "CREATE INDEX trip_pathpoint_idx ON trip_pathpoint_store(source,destination,datetime);";						
			db.execSQL(createQuery41);
			
			String createQuery42 = "CREATE INDEX tmp_trip_pathpoint_idx ON tmp_trip_pathpoint_store(source,destination,datetime);";						
			db.execSQL(createQuery42);
			
			String createQuery44 = "CREATE INDEX places_idx ON places(title,placeaddress);";						
			db.execSQL(createQuery44);
			
			// Written once every index exists.
			try {		    	      
				String FILENAME = "index_created";		    		    	      
				String string = "index_created";		    		    
				FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);		    
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {		    
				e.printStackTrace();
			} 
			
			// Written last and with different text, so its presence shows onCreate reached the
			// end, though not that every table loaded all its lines.
			try {		    	      
				String FILENAME = "first_time";	    		    	      
				String string = "Application DB populated";		    		    
				FileOutputStream fos = ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);		    
				fos.write(string.getBytes());
				fos.close();
			} catch (Exception e) {		    
				e.printStackTrace();
			} 			
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops older table names no longer created alongside the current ones; IF EXISTS
			// makes each drop do nothing when the object is absent. The version numbers are
			// ignored, so every upgrade removes user data too: favorites, alerts, reminders and
			// saved trips.
			db.execSQL("DROP TABLE IF EXISTS routes");
			db.execSQL("DROP TABLE IF EXISTS proximityalert");
			db.execSQL("DROP TABLE IF EXISTS favoritelocation");
			db.execSQL("DROP TABLE IF EXISTS routedetailheader");
			db.execSQL("DROP TABLE IF EXISTS routedetailschedule");
			db.execSQL("DROP TABLE IF EXISTS vehicletracking");
			db.execSQL("DROP TABLE IF EXISTS routeconfigheader");
			db.execSQL("DROP TABLE IF EXISTS routeconfigdetail");
			db.execSQL("DROP TABLE IF EXISTS predictions");
			db.execSQL("DROP TABLE IF EXISTS messages");
			db.execSQL("DROP TABLE IF EXISTS departuresreminder");
			db.execSQL("DROP TABLE IF EXISTS routepathdetails");
			// The view reads predictions and routesdirection and is dropped along with them, so
			// onCreate can create it again without a name clash.
			db.execSQL("DROP VIEW IF EXISTS vw_pred_direction");
			db.execSQL("DROP TABLE IF EXISTS routedirectionmix");
			
			db.execSQL("DROP TABLE IF EXISTS routesonly");
			db.execSQL("DROP TABLE IF EXISTS routesdirection");
			db.execSQL("DROP TABLE IF EXISTS routesdirectionstop");
			db.execSQL("DROP TABLE IF EXISTS stopsonly");
			db.execSQL("DROP TABLE IF EXISTS routeschedule");
			db.execSQL("DROP TABLE IF EXISTS routescheduledetails");
			db.execSQL("DROP TABLE IF EXISTS routepath");
			db.execSQL("DROP TABLE IF EXISTS glb_tmp_stops_locator");
			db.execSQL("DROP TABLE IF EXISTS tmp_trip_path_store");
			db.execSQL("DROP TABLE IF EXISTS trip_path_store");
			db.execSQL("DROP TABLE IF EXISTS tmp_trip_pathpoint_store");
			db.execSQL("DROP TABLE IF EXISTS trip_pathpoint_store");
			db.execSQL("DROP TABLE IF EXISTS places");
			
			// Index drops use IF EXISTS as well, so they pass whether or not the table drops above
			// already removed them.
			db.execSQL("DROP INDEX IF EXISTS rtidx");
			db.execSQL("DROP INDEX IF EXISTS rdidx");
			db.execSQL("DROP INDEX IF EXISTS rdsidx");
			db.execSQL("DROP INDEX IF EXISTS stopidx");
			db.execSQL("DROP INDEX IF EXISTS rschedidx");
			db.execSQL("DROP INDEX IF EXISTS rscheddetidx");
			db.execSQL("DROP INDEX IF EXISTS rpathidx");
			db.execSQL("DROP INDEX IF EXISTS rglbstopdistidx");
			db.execSQL("DROP INDEX IF EXISTS trip_path_idx");
			db.execSQL("DROP INDEX IF EXISTS trip_pathpoint_idx");
			db.execSQL("DROP INDEX IF EXISTS tmp_trip_pathpoint_idx");
			db.execSQL("DROP INDEX IF EXISTS places_idx");
			
			// Rebuilds everything inside the same upgrade transaction, reloading all raw data and
			// rewriting every marker file.
			onCreate(db);
		}
	}
}
