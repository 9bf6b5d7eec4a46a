/*
 * Shows real-time predictions for one stop as table rows, optionally narrowed to a route and a
 * direction filter, and reads them from the local database five rows at a time. Each row lists
 * clock times for either arrivals or departures and has a reminder button and an email-share
 * button. The data behind each row sits in allstrings at the same index as its two buttons in the
 * two image-view lists. The route and stop values from the intent extras are passed to each screen
 * this one opens. A network check made once in onCreate decides whether search, reminder, back-key
 * and older-menu navigation run or a connectivity dialog is shown.
 */
package com.solsavel.mbtatransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Portrait-locked screen whose rows are built by makeAgencyListTagGUI, both when it is created and
 * on each Load More press.
 */
public class MBTATransitArrivalsActivity extends Activity {
	private TextView searchedittext;
	private ImageView searchimageview,Messagesbt;
	private TextView headertextview;
	
	/**
	 * Replaced by a fresh helper before each database step, then opened and closed within that
	 * same step.
	 */
	private MBTATransitDbUtilities dbnew;
	/**
	 * curarrivalloc holds a page of distinct directions, curarrivaldetails the predictions for one
	 * row, and curmessage the messages for the route and stop.
	 */
	private Cursor curarrivalloc,curarrivaldetails,curmessage;

	private TableLayout arrivaltablelayout;

	/**
	 * Navigation state read from the intent extras; the same keys are written back into the
	 * outgoing intents so earlier screens can be rebuilt.
	 */
	private String RouteTag,RouteName,RouteDirection,DirectionQuery,RouteDirectionTag;
	/**
	 * AllStopsFlag 1 selects the stop-wide view, and FromFavFlag non-zero makes the back key
	 * return to the favorites screen.
	 */
	private int AllStopsFlag,FromFavFlag;
	private String ArrivalStopTag,ArrivalStopTitle;

	/**
	 * Set only in onCreate, so a connection change is not seen until the screen is created again,
	 * for example by a search.
	 */
	private boolean data_connection_flag;
	/**
	 * Taken from the first prediction record of the row most recently built and copied into that
	 * row's allstrings entry; a row whose detail query yields no records keeps the previous row's
	 * values.
	 */
	private long nextarrivalinmillis;
	private String nisdeparture,nvehicleid;
	private String StopQuery,FavQuery;
	
	private MBTATransitGlobalVariables gvref;

	private ProgressDialog dialog;
	/**
	 * Destination chosen after PrepareRouteData finishes: 0 is route selection, 1 is vehicle
	 * tracking, 2 is browse by route and stop.
	 */
	private int ActivityFlag=0;

	private View margin2,margin3;

	/**
	 * Each built row appends exactly one item to each of these lists and to allstrings, so index i
	 * in any of them refers to the same row.
	 */
	private final ArrayList<ImageView> allsetReminderImageViews = new ArrayList<ImageView>();
	private final ArrayList<ImageView> allsetShareImageViews = new ArrayList<ImageView>();
	
	/**
	 * One entry per row: direction title, pid, next time in millis, departure flag, HTML text,
	 * route tag, route name, vehicle id.
	 */
	private ArrayList<String []> allstrings =new ArrayList<String []>();
	
	private Button LoadMorebt;
	
	/**
	 * Paging position: starts at 0 and, after a page is read, holds column 1 of the last record
	 * read, which becomes the starting point of the next query.
	 */
	private int maxpid=0;
	/**
	 * Table position of the row being drawn; prevtagguiindex is where the next page starts.
	 * Example: the first page fills positions 0 to 4, leaving prevtagguiindex at 5 so Load More
	 * fills 5 to 9.
	 */
	private int tagguiindex=0; 
	private int prevtagguiindex=0;
	
	private AdView mAdView;

	// On Create Activity Method
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stoplocations_layout);

		// Requests a banner ad for the layout's ad view; onResume, onPause and onDestroy pass
		// their lifecycle on to it.
		mAdView = (AdView) findViewById(R.id.adViewAll);
		AdRequest adReq = new AdRequest.Builder().build();
		mAdView.loadAd(adReq);
		
		allstrings.clear();
		gvref = new MBTATransitGlobalVariables();
		// Fixed to portrait, with the screen kept on while predictions are shown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		data_connection_flag = false;
		// Any exception during the check leaves data_connection_flag false, so navigation is then
		// blocked by the connectivity dialog.
		try{
			dbnew = new MBTATransitDbUtilities(this);
			new MBTATransitFeedUtilities(dbnew,gvref);

			if(!MBTATransitFeedUtilities.isNetworkAvailable(this))
			{
				data_connection_flag = false;
			}
			else
			{
				data_connection_flag = true;
			}             
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		RouteTag = getIntent().getStringExtra("RouteTag");
		RouteName = getIntent().getStringExtra("RouteName");
		RouteDirection = getIntent().getStringExtra("RouteDirection");
		RouteDirectionTag = getIntent().getStringExtra("RouteDirectionTag");
		DirectionQuery = getIntent().getStringExtra("BrowseDirectionQuery");
		ArrivalStopTag = getIntent().getStringExtra("ArrivalStopTag");
		ArrivalStopTitle = getIntent().getStringExtra("ArrivalStopTitle");
		
		AllStopsFlag = getIntent().getIntExtra("AllStopsFlag", 0);  		
		FromFavFlag = getIntent().getIntExtra("FromFavFlag", 0);
		FavQuery = getIntent().getStringExtra("BrowseFavQuery");
		// In the stop-wide view the route fields are blanked, so the header, title and visibility
		// branches take their stop-only form and the row queries get an empty route tag.
		if(AllStopsFlag==1)
		{
			RouteTag="";
			RouteName="";
			RouteDirection="";
		}
		StopQuery = getIntent().getStringExtra("BrowseStopQuery");

		allsetReminderImageViews.clear();
		allsetShareImageViews.clear();

		// Get references to GUI Objects
		searchedittext = (TextView) findViewById(R.id.searchstoploceditText);
		// Prefilled with the filter used to build this instance, so a search starts from the
		// current value.
		searchedittext.setHint("Direction");
		searchedittext.setText(DirectionQuery);

		margin2 = findViewById(R.id.ChannelsDetLinLayoutmarginbar2);
		margin3 = findViewById(R.id.ChannelsDetLinLayoutmarginbar3);

		searchimageview = (ImageView) findViewById(R.id.searchstopimageView);
		headertextview = (TextView) findViewById(R.id.stoplocationstextView);
		// A non-empty route tag gives the route-and-stop header; otherwise only the stop title is
		// shown.
		if(RouteTag!=null && !RouteTag.equalsIgnoreCase(""))
		{
			headertextview.setText("Arrivals for Route : "+ RouteName + " and Stop : " +ArrivalStopTitle);
		}
		else
		{
			headertextview.setText("Arrivals for Stop : " + ArrivalStopTitle);
		}

		arrivaltablelayout = (TableLayout) findViewById(R.id.stoplocdettablelayout);

		// Declared outside the try so the catch can tell whether any row was drawn before the
		// failure.
		int k=0;
		try{
			//Populate TableLayout
			dbnew = new MBTATransitDbUtilities(this);
			dbnew.open();

			// An empty filter is sent as null so the query is not narrowed by direction.
			if(DirectionQuery!=null && !DirectionQuery.equalsIgnoreCase(""))
			{
				curarrivalloc = dbnew.getdistinctpredictionsDirection(RouteTag, ArrivalStopTitle, maxpid,DirectionQuery);
			}
			else{
				curarrivalloc = dbnew.getdistinctpredictionsDirection(RouteTag, ArrivalStopTitle, maxpid,null);
			}
			curarrivalloc.moveToFirst();

			// Reads at most five records; with fewer, reading past the last one throws and lands
			// in the catch, where k of 0 means nothing was drawn and a toast is shown.
			for(k=0;k<5;k++)
			{
				String vdirectiontitle = curarrivalloc.getString(0);//headsign
				maxpid = curarrivalloc.getInt(1);
				String vroutetag = curarrivalloc.getString(2);//route tag
				String vroutename = curarrivalloc.getString(3);//route name
				String vdirectionname = curarrivalloc.getString(4);

				// Rows go after those already in the table, so the first page uses positions 0 to
				// 4.
				tagguiindex = prevtagguiindex+k;

				makeAgencyListTagGUI(vdirectiontitle,maxpid,tagguiindex,vroutetag,vroutename,vdirectionname);
				curarrivalloc.moveToNext();
			}
			// Moves the next page's start one past the last position drawn.
			prevtagguiindex = tagguiindex+1;
			curarrivalloc.close();
			dbnew.close();
		}
		catch(Exception e)
		{
			if(curarrivalloc!=null)
			{
				curarrivalloc.close();
			}
			dbnew.close();
			if(k==0)
			{
				Toast.makeText(getApplicationContext(),"No Arrivals Data to load",Toast.LENGTH_SHORT).show();
			}
		}

		searchimageview.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Restarts this screen with the new filter and finishes this one, so the old
				// instance does not remain underneath.
				DirectionQuery = searchedittext.getText().toString();
				if(data_connection_flag)
				{
					Intent i = new Intent("com.solsavel.MBTATransitArrivalsActivity");
					i.putExtra("RouteTag", RouteTag);
					i.putExtra("RouteName", RouteName);
					i.putExtra("ArrivalStopTag", ArrivalStopTag);
					i.putExtra("ArrivalStopTitle", ArrivalStopTitle);
					i.putExtra("RouteDirection", RouteDirection);
					i.putExtra("RouteDirectionTag", RouteDirectionTag);
					i.putExtra("BrowseStopQuery", StopQuery);
					i.putExtra("BrowseDirectionQuery", DirectionQuery);
					i.putExtra("AllStopsFlag", AllStopsFlag);
					i.putExtra("FromFavFlag", FromFavFlag);
					i.putExtra("BrowseFavQuery", FavQuery);
					startActivity(i);
					finish();
				}
				else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitArrivalsActivity.this);	 
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					AlertDialog alert = alertDialog.create();
					alert.show();
				}
			}
		});

		LoadMorebt = (Button) findViewById(R.id.loadmorestopbutton);
		// Load More repeats the page query from the current maxpid and inserts its rows from
		// prevtagguiindex onward, using the same five-row limit and end-of-data handling as
		// onCreate.
		LoadMorebt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int m=0;
				try{
					//Populate TableLayout from next record
					dbnew = new MBTATransitDbUtilities(MBTATransitArrivalsActivity.this);
					dbnew.open();
					if(DirectionQuery!=null && !DirectionQuery.equalsIgnoreCase(""))
					{
						curarrivalloc = dbnew.getdistinctpredictionsDirection(RouteTag,ArrivalStopTitle, maxpid,DirectionQuery);
					}
					else{
						curarrivalloc = dbnew.getdistinctpredictionsDirection(RouteTag,ArrivalStopTitle, maxpid,null);
					}
					curarrivalloc.moveToFirst();

					for(m=0;m<5;m++)
					{
						String vdirectiontitle = curarrivalloc.getString(0);//headsign
						maxpid = curarrivalloc.getInt(1);
						String vroutetag = curarrivalloc.getString(2);//route tag
						String vroutename = curarrivalloc.getString(3);//route name
						String vdirectionname = curarrivalloc.getString(4);

						tagguiindex = prevtagguiindex+m;

						makeAgencyListTagGUI(vdirectiontitle,maxpid,tagguiindex,vroutetag,vroutename,vdirectionname);
						curarrivalloc.moveToNext();
					}
					prevtagguiindex=tagguiindex+1;
					curarrivalloc.close();
					dbnew.close();
				}
				catch(Exception e)
				{
					if(curarrivalloc!=null)
					{
						curarrivalloc.close();
					}
					dbnew.close();
					if(m==0)
					{
						Toast.makeText(getApplicationContext(),"No Arrivals Data to load",Toast.LENGTH_SHORT).show();
					}
				}
			}      	
		});
		
		Messagesbt = (ImageView) findViewById(R.id.stopmapimageview);
		Messagesbt.setImageResource(R.drawable.notification);
		// Without a route, the direction search and the messages button have nothing to act on, so
		// both are hidden along with their margin bars.
		if(RouteTag==null || RouteTag.equalsIgnoreCase(""))
		{
			searchedittext.setVisibility(View.INVISIBLE);
			margin2.setVisibility(View.INVISIBLE);
			margin3.setVisibility(View.INVISIBLE);
			searchimageview.setVisibility(View.INVISIBLE);
			Messagesbt.setVisibility(View.INVISIBLE);
		}
		// Joins every message text for the route and stop into one dialog body.
		Messagesbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String vmessagestring = "";
				String vmessage = "";
				int q=0;
				try{
					dbnew = new MBTATransitDbUtilities(MBTATransitArrivalsActivity.this);
					dbnew.open();
					curmessage = dbnew.getMessages(RouteTag, ArrivalStopTitle);
					curmessage.moveToFirst();

					for(q=0;q<curmessage.getCount();q++)
					{
						vmessage = curmessage.getString(0);//message text
						// Each message is followed by a blank line, so two messages "A" and "B"
						// give "A\n\nB\n\n".
						vmessagestring=vmessagestring+vmessage+"\n\n";
						
						curmessage.moveToNext();
					}
					curmessage.close();
					dbnew.close();
				}
				catch(Exception e)
				{
					dbnew.close();
					vmessagestring="No messages published at this time.";
				}
				
				// When there are no records, or the query fails, the dialog shows the no-messages
				// text.
				if(vmessagestring==null || vmessagestring.equalsIgnoreCase(""))
				{
					vmessagestring="No messages published at this time.";
				}
				// Show messages in alert dialog
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitArrivalsActivity.this);	 
				alertDialog.setTitle("Messages");
				alertDialog.setMessage(vmessagestring);
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}
				});
				AlertDialog alert = alertDialog.create();
				alert.show();	
			}      	
		});
	}

	// This is the method that creates
	// each row for the agency listing.	
	private void makeAgencyListTagGUI(String sdirectiontitle,int pkid,int index,String sroutetag,String sroutename,String sdirectionname)
	{
		// Builds one table row for a direction: it gathers that direction's predictions into a
		// text list and an HTML list, inflates the row, wires its buttons and records its data in
		// allstrings.
		String DepartureTimesListString="";
		String DepartureTimesListStringhtml="";
		String ArrivalTimesListString="";
		String ArrivalTimesListStringhtml="";

		String paddeddirectiontitle,paddeddirectiontitlehtml;
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//Fix width for each row
		if(sdirectiontitle.length()<100)
		{
			// Titles shorter than 100 characters are left-justified to a width of 100 with spaces,
			// for example "Ashmont (Outbound)" of 18 characters gets 82 spaces; longer ones are
			// used as they are.
			StringUtils su = new StringUtils();
			if(RouteTag!=null && !RouteTag.equalsIgnoreCase(""))
			{
				paddeddirectiontitle ="Direction : "+su.padRight(sdirectiontitle+" ("+sdirectionname+")", 100);
				paddeddirectiontitlehtml ="Direction : "+su.padRight(sdirectiontitle+" ("+sdirectionname+")", 100);
			}
			else
			{
				// In the stop-wide view the route name is added on its own line, since rows from
				// different routes share one table.
				paddeddirectiontitle = "RouteName : "+sroutename+"\n"+"Direction : "+su.padRight(sdirectiontitle+" ("+sdirectionname+")", 100);
				paddeddirectiontitlehtml = "RouteName : "+sroutename+"<br>"+"Direction : "+su.padRight(sdirectiontitle+" ("+sdirectionname+")", 100);
			}         		
		}
		else
		{
			if(RouteTag!=null && !RouteTag.equalsIgnoreCase(""))
			{
				paddeddirectiontitle = "Direction : "+sdirectiontitle+ " ("+sdirectionname+")";
				paddeddirectiontitlehtml = "Direction : "+sdirectiontitle+ " ("+sdirectionname+")";
			}
			else
			{
				paddeddirectiontitle = "RouteName : "+sroutename+"\n"+"Direction : "+sdirectiontitle+ " ("+sdirectionname+")";
				paddeddirectiontitlehtml = "RouteName : "+sroutename+"<br>"+"Direction : "+sdirectiontitle+ " ("+sdirectionname+")";
			}
		}

		// A local helper that shadows the field, so building a row does not replace the helper
		// used by the caller's loop.
		MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(this);
		try{
			//Prepare Arrivals and Departures List
			dbnew.open();
			// Fetches every prediction for this route tag, direction title and stop; column 0 is
			// the departure flag, column 1 an offset in minutes, column 2 the vehicle id.
			curarrivaldetails = dbnew.getpredictionsDetail(sroutetag,sdirectiontitle, ArrivalStopTitle);
			curarrivaldetails.moveToFirst();

			for(int k=0;k<curarrivaldetails.getCount();k++)
			{
				String visdeparture = curarrivaldetails.getString(0);
				int vepochtime = curarrivaldetails.getInt(1);
				String vblockid = curarrivaldetails.getString(2);

				// The prediction time is now plus the offset in minutes, in the default time zone.
				Calendar cal = Calendar.getInstance(TimeZone.getDefault());
				cal.add(Calendar.MINUTE,vepochtime);

				// The first record supplies the next-arrival values that are stored for the
				// reminder screen.
				if(k==0)
				{
					nextarrivalinmillis = cal.getTimeInMillis();
					nisdeparture = visdeparture;
					nvehicleid = vblockid;
				}

				// Converts to a 12-hour clock with two digits: 13:05 gives "01:05", 12:30 stays
				// "12:30", and 0:07 gives "00:07".
				Integer hour = cal.get(Calendar.HOUR_OF_DAY);
				Integer minute = cal.get(Calendar.MINUTE);
				String vdeparttimehour,vdeparttimeminute,vnextarrdep;
				if(hour<10)
				{
					vdeparttimehour = ("0"+hour.toString());
				}
				else if(hour<=12)
				{
					vdeparttimehour = hour.toString();
				}
				else{
					Integer civilianhour = hour-12;
					if(civilianhour<10)
					{
						vdeparttimehour = "0"+civilianhour.toString();
					}
					else
					{
						vdeparttimehour = civilianhour.toString();
					}
				}

				if(minute<10)
				{
					vdeparttimeminute = ("0"+minute.toString());
				}
				else
				{
					vdeparttimeminute = minute.toString();
				}

				// Any hour from 12 on is PM, so 12:30 prints "12:30 PM" and 0:07 prints "00:07
				// AM".
				if(hour<12)
				{
					vnextarrdep = vdeparttimehour + ":" + vdeparttimeminute + " AM"; 
				}
				else{

					vnextarrdep = vdeparttimehour + ":" + vdeparttimeminute + " PM";
				}
				// The text "false" puts the record in the arrivals list and any other value in the
				// departures list; a heading is written only when the first record, k of 0, falls
				// into that list.
				if(visdeparture.equalsIgnoreCase("false"))
				{
					if(k==0){
						ArrivalTimesListString = "Arrivals :"+"\n\n" + vnextarrdep+" VehID :"+vblockid;
						ArrivalTimesListStringhtml = "Arrivals :"+"<br><br>" + vnextarrdep+" VehID :"+vblockid;
					}
					else{
						ArrivalTimesListString = ArrivalTimesListString + "\n" + vnextarrdep+" VehID :"+vblockid;
						ArrivalTimesListStringhtml = ArrivalTimesListStringhtml + "<br>" + vnextarrdep+" VehID :"+vblockid;
					}
				}
				else
				{
					if(k==0){
						DepartureTimesListString = "Departures :"+"\n\n"+vnextarrdep+" VehID :"+vblockid;
						DepartureTimesListStringhtml = "Departures :"+"<br><br>"+vnextarrdep+" VehID :"+vblockid;
					}
					else{
						DepartureTimesListString = DepartureTimesListString + "\n" + vnextarrdep+" VehID :"+vblockid;
						DepartureTimesListStringhtml = DepartureTimesListStringhtml + "<br>" + vnextarrdep+" VehID :"+vblockid;
					}
				}
				curarrivaldetails.moveToNext();
			}
			curarrivaldetails.close();
			dbnew.close();
		}
		catch(Exception e)
		{
			dbnew.close();
			// On failure the arrivals text becomes a no-predictions notice, so the row then shows
			// the arrival icon with that notice.
			ArrivalTimesListString = "Arrivals : "+"\n\nNo Predictions Available";
			ArrivalTimesListStringhtml = "Arrivals : "+"<br><br>No Predictions Available";
		}        
		View newStopLoclistView = inflater.inflate(R.layout.stoplocationsrow_layout, null);
		ImageView distimg = (ImageView) newStopLoclistView.findViewById(R.id.distanceimageView);
		distimg.setVisibility(View.INVISIBLE);
		ImageView bearingimg = (ImageView) newStopLoclistView.findViewById(R.id.bearingimageView);
		bearingimg.setVisibility(View.INVISIBLE);
		ImageView arrdepimg = (ImageView) newStopLoclistView.findViewById(R.id.stoprowimageView);
		//Decide whether Arrivals or Departures performed
		if(ArrivalTimesListString!=null && !ArrivalTimesListString.equalsIgnoreCase(""))
		{
			arrdepimg.setImageResource(R.drawable.arrival);
		}
		else
		{
			arrdepimg.setImageResource(R.drawable.departure);	
		}
		TextView dirnametv = (TextView) newStopLoclistView.findViewById(R.id.stopnametextView);

		String departuredisplay;
		// A row shows its arrivals list when there is one and its departures list otherwise, never
		// both; the HTML form is kept for sharing.
		if(ArrivalTimesListString!=null && !ArrivalTimesListString.equalsIgnoreCase(""))
		{
			dirnametv.setText(paddeddirectiontitle+"\n"+ArrivalTimesListString);
			departuredisplay = paddeddirectiontitlehtml+"<br>"+ArrivalTimesListStringhtml;
		}
		else
		{
			dirnametv.setText(paddeddirectiontitle+"\n"+DepartureTimesListString);
			departuredisplay = paddeddirectiontitlehtml+"<br>"+DepartureTimesListStringhtml;
		}
		// Set Image for Reminder Button
		ImageView setReminderim = (ImageView) newStopLoclistView.findViewById(R.id.stopalertimageView);
		setReminderim.setImageResource(R.drawable.setalert);
		// Appended in the same order as allstrings, which is what lets the click handler find the
		// row by index.
		allsetReminderImageViews.add(setReminderim);
		//Hide save stop button
		ImageView savestopim = (ImageView) newStopLoclistView.findViewById(R.id.savestopimageView);
		savestopim.setVisibility(View.INVISIBLE);
		//Set image for Share Arrivals Button
		ImageView shareArrivalim = (ImageView) newStopLoclistView.findViewById(R.id.viewarrivalsimageView);
		shareArrivalim.setImageResource(R.drawable.share);
		allsetShareImageViews.add(shareArrivalim);
		// Inserted at the given position, so Load More rows follow the existing ones.
		arrivaltablelayout.addView(newStopLoclistView,index);	

		//Handle Reminder Button event
		setReminderim.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// find the button which was 
				// clicked in the view hierarchy
				ImageView bt = (ImageView) v.findViewById(R.id.stopalertimageView);

				// Use that image view's  
				// index in the array list
				int k = allsetReminderImageViews.indexOf(bt);//findpos
				// Looks up the row's stored data by the button's list position.
				String[] stemp= allstrings.get(k);
				String vdirectiontitle = stemp[0];//dirname
				String vnextarrivalinmillis= stemp[2];
				String isDeparture= stemp[3];
				int vpkid= Integer.parseInt(stemp[1]);
				String vroutetag = stemp[5];
				String vroutename = stemp[6];

				//Extra Logic to manage Agency List
				if(RouteDirection==null || RouteDirection.equalsIgnoreCase(""))
				{
					RouteDirection = vdirectiontitle;//from browsing option
				}

				if(data_connection_flag)
				{
					Intent i = new Intent("com.solsavel.MBTATransitChooseReminderActivity");
					i.putExtra("RouteTag", vroutetag);
					i.putExtra("RouteName", vroutename);
					i.putExtra("RouteDirection", RouteDirection);
					i.putExtra("RouteDirectionTag", RouteDirectionTag);
					i.putExtra("BrowseDirectionQuery", DirectionQuery);
					i.putExtra("ArrivalStopTag", ArrivalStopTag);
					i.putExtra("ArrivalStopTitle", ArrivalStopTitle);
					i.putExtra("BrowseStopQuery", StopQuery);
					i.putExtra("ReminderDirection", vdirectiontitle);
					i.putExtra("ReminderNextDeparture", vnextarrivalinmillis);
					i.putExtra("IsDeparture", isDeparture);
					i.putExtra("VehicleID", stemp[7]);
					i.putExtra("FromFavFlag", FromFavFlag);
					i.putExtra("BrowseFavQuery", FavQuery);
					// Tells the reminder screen whether it was reached from the stop-wide view.
					if(RouteTag!=null && !RouteTag.equalsIgnoreCase(""))
					{
						i.putExtra("AllStopsFlag", 0);
					}
					else
					{
						i.putExtra("AllStopsFlag", 1);
					}
					startActivity(i);
					finish();
				}
				else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitArrivalsActivity.this);	 
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					AlertDialog alert = alertDialog.create();
					alert.show();	
				}
			}
		});

		//Handle Share Arrivals Button event
		shareArrivalim.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// find the button which was 
				// clicked in the view hierarchy
				ImageView bt = (ImageView) v.findViewById(R.id.viewarrivalsimageView);

				// Use that image view's  
				// index in the array list
				int k = allsetShareImageViews.indexOf(bt);
				
				String[] stemp= allstrings.get(k);
				String vdirectiontitle = stemp[0];//dirname
				String vnextarrivalinmillis= stemp[2];
				String isDeparture= stemp[3];
				int vpkid= Integer.parseInt(stemp[1]);
				String vprintedtime = stemp[4];
				String vroutename = stemp[6];
				
				// The shared text uses the row's stored HTML display text, stemp[4], under a
				// heading with route and stop.
				String btmessage ="<html><body><br><br>"
						+ "<p>MBTA Transit Real Time Arrivals"+"<br><br>"
						+"Route Name : "+vroutename+"<br>"
					    + "Stop Name : "+ArrivalStopTitle+"<br><br>"
						+vprintedtime+"</p>"						
						+"<p></p><p></p>"
			    		+"<h3>Generated from Android Apps : <font color=\"blue\"><b>MBTA Transit</b></font><br>"+
			    		"Author : transitdev</h3></body></html>";
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.setType("message/rfc822");		
				// The HTML is turned into styled text so mail clients get formatted content.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(btmessage));
				startActivity(Intent.createChooser(emailIntent, "Email"));
			}
		});
		//Keep track of each row for further functioning
		String[] tmp = {sdirectiontitle,Integer.toString(pkid),Long.toString(nextarrivalinmillis),nisdeparture,departuredisplay,sroutetag,sroutename,nvehicleid};
		allstrings.add(tmp);

	}

	// ON Pause and Resume
	@Override
	public void onResume() {
		super.onResume();
		// Resume ad
		mAdView.resume();
	}

	@Override
	public void onPause() {
		// Pause ad
		mAdView.pause();
		super.onPause();
	}

	//On Destroy() Activity Cycle
	@Override
	public void onDestroy() {
		// Destroy ad
		mAdView.destroy();
		// Ad is destroyed before the activity itself is torn down.
		super.onDestroy();
		finish();
	}

	//Do not allow activity to stop at all
	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Build the options menu
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Above API 10 a single action-bar icon opens the menu fragment; older versions inflate
		// the full menu resource.
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			CreateMenu(menu);
		}
		else
		{
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}
	private void CreateMenu(Menu menu)
	{
		// Single item with id 0, always shown as an action.
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
	// Handle Menu Click Event
	public boolean onOptionsItemSelected(MenuItem item)
	{ 
		return MenuChoice(item);
	}

	private boolean MenuChoice(MenuItem item) 
	{   	
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			// On newer platforms any menu item toggles the fragment tagged MENU_FRAGMENT: a
			// visible one is removed with a slide animation, otherwise a new one is added over the
			// content.
			MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");  
			try{
				if (menufragment.isVisible())  
				{  
					FragmentManager fragmentManager = getFragmentManager();  
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); 
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();  
				} 
				else
				{
					FragmentManager fragmentManager = getFragmentManager();  
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); 
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
					fragmentTransaction.commit();  
				}
			}
			catch(Exception e)
			{
				FragmentManager fragmentManager = getFragmentManager();  
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); 
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
				MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
				fragmentTransaction.commit();  
			}
		}
		else
		{
			// Older menu items navigate only when a connection was seen at creation.
			if(data_connection_flag)
			{
				Intent i;
				switch (item.getItemId()){
				case R.id.rtarrivals:
					// Set before execute so onPostExecute picks the browse by route and stop
					// screen.
					ActivityFlag = 2;
					PrepareRouteData prdd = new PrepareRouteData(this);
					prdd.execute();
					return true;
				case R.id.managefavorites:
		    		i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
		    		startActivity(i);
		    		finish();
		            return true;
				case R.id.viewfavorites:
					Intent mapIntent = new Intent("com.solsavel.MBTATransitDisplayMapActivity");
					startActivity(mapIntent);
					return true; 
				case R.id.setproximityalert: 
					Intent alertIntent = new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
					startActivity(alertIntent);
					finish();
					return true;
				// Value 0 sends the user to route selection once the route data is reloaded.
				case R.id.routeschedule:       
					ActivityFlag = 0;
					PrepareRouteData prod = new PrepareRouteData(this);
					prod.execute();
					return true;
				// Value 1 sends the user to vehicle tracking once the route data is reloaded.
				case R.id.vehicletracking:
					ActivityFlag = 1;
					PrepareRouteData pd = new PrepareRouteData(this);
					pd.execute();
					return true;
				case R.id.tripplanner:
		    		Intent tp = new Intent("com.solsavel.MBTATransitTripSourceActivity");
					startActivity(tp);
		    		finish();
		            return true;
				case R.id.places:
		    		Intent pl = new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
					startActivity(pl);
		    		finish();
		            return true;
				// Sends the user to the home screen, finishes, then ends the process.
				case R.id.exit:
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory( Intent.CATEGORY_HOME );
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(homeIntent);
					finish();
					System.exit(0);
					return true;
				default:
					return false;
				}
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitArrivalsActivity.this);	 
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				AlertDialog alert = alertDialog.create();
				alert.show();
			}
		}
		// Also reached after the offline dialog, so the click counts as handled.
		return true;
	}

	// Handle Back Button Event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the stop list with the route extras, or to favorites with its query,
		// depending on FromFavFlag.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {   

			if(data_connection_flag)
			{
				if(FromFavFlag==0)
				{
					Intent i = new Intent("com.solsavel.MBTATransitLoadStopsActivity");
					i.putExtra("RouteTag", RouteTag);
					i.putExtra("RouteName", RouteName);
					i.putExtra("RouteDirection", RouteDirection);
					i.putExtra("RouteDirectionTag", RouteDirectionTag);
					i.putExtra("BrowseStopQuery", StopQuery);
					startActivity(i);
					finish();
				}
				else
				{
					Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
					i.putExtra("BrowseFavQuery", FavQuery);
					startActivity(i);
					finish();
				}
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitArrivalsActivity.this);	 
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				AlertDialog alert = alertDialog.create();
				alert.show();
			}  
			// The key is consumed in both cases, so while offline back only shows the dialog and
			// the screen stays.
			return true;  
		}
		else
		{      	                                                  
			return super.onKeyDown(keyCode, event); 
		}  
	}

	// 	private Async Task that reloads route data before switching to the chosen screen
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		/**
		 * Always returned as "Success", since doInBackground catches its own exceptions.
		 */
		private String task = "Success";
		private MBTATransitArrivalsActivity activityref;

		public PrepareRouteData(MBTATransitArrivalsActivity activityref)
		{
			this.activityref = activityref;
		}
		@Override
		//Override the onPreExecute method to perform action before the background task is to be executed
		protected void onPreExecute() 
		{
			// The progress dialog is stored on the activity so onPostExecute can dismiss it.
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();      	
		}
		@Override
		// This is the main work that needs to be done on the background thread
		protected String doInBackground(Void... params) {
			try{

				// Runs off the main thread and builds new database and feed helpers with the
				// shared global variables; failures are only printed, and navigation still
				// follows.
				dbnew = new MBTATransitDbUtilities(MBTATransitArrivalsActivity.this);
				new MBTATransitFeedUtilities(dbnew, gvref);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return task;   	    				    	    	
		}        		
		@Override
		protected void onProgressUpdate(Object... params) {
		}
		//onPostExecute displays the results of the AsyncTask
		@Override	    	    
		protected void onPostExecute(String result) 
		{
			// Dismissed before navigating so the dialog is not left attached to the finished
			// activity.
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}

			// Chooses the next screen from ActivityFlag, each start followed by finish.
			if(data_connection_flag)
			{
				if(ActivityFlag==0)
				{
					Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
					startActivity(i);
					finish();
				}
				else if(ActivityFlag==1)
				{
					Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
					startActivity(i);
					finish();
				}
				else if(ActivityFlag==2)
				{
					Intent i = new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
					startActivity(i);
					finish();
				}
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitArrivalsActivity.this);	 
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				AlertDialog alert = alertDialog.create();
				alert.show();
			}
		}  		
	}
	//My own StringPadding Class
	private class StringUtils {
		public String padRight(String s, int n) {
			// Left-justifies s in a field n characters wide, for example padRight("ab", 4) gives
			// "ab  "; longer strings are returned whole.
			return String.format("%1$-" + n + "s", s);  
		}
	}
}
