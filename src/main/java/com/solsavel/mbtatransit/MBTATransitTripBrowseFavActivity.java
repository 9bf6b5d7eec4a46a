/*
 * Lists saved favorite locations from the local database in pages of five rows, so the user can
 * pick one as the trip source or the trip target, depending on the SOURCETARGETFLAG extra.
 * onCreate draws the first page, and Load More draws the next one from the same cursor code,
 * handing maxpid, the last primary key read, to the next query. Each row's Select button indexes
 * the parallel allstrings list. A pick writes SOURCE* or TARGET* keys into the default
 * SharedPreferences and opens the matching trip screen. The options menu either toggles a menu
 * fragment or navigates to other screens, some of them through the PrepareRouteData task.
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
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MBTATransitTripBrowseFavActivity extends Activity 
{
	/**
	 * Search text from the "BrowseFavQuery" extra. When it is null or empty, the unfiltered
	 * favorites query is used instead of the name query, and it is sent back unchanged when the
	 * search relaunches the screen.
	 */
	private String FavQuery;
	private TextView searchedittext;
	private TextView headertextview;
	private ImageView searchimageview;
	/**
	 * Parallel to allstrings: the i-th Select button belongs to the i-th string array, because
	 * makeAgencyListTagGUI appends to both exactly once per row.
	 */
	private final ArrayList<Button> allgetSelectButtons=new ArrayList<Button>();
	private final ArrayList<CheckBox> allgetSelectcb=new ArrayList<CheckBox>();
	private final ArrayList<ImageView> allgetArrivalsImageViews=new ArrayList<ImageView>();
	/**
	 * Each entry holds {name, latitude, longitude, pkid, stoptag, stopid} as strings, in the order
	 * built at the end of makeAgencyListTagGUI.
	 */
	private ArrayList<String[]> allstrings = new ArrayList<String []>();
	private TableLayout favtablelayout;
	private Button LoadMorebt;
	/**
	 * Primary key of the last row drawn. It starts at 0 and is passed to the next query when Load
	 * More is pressed.
	 */
	private int maxpid=0;
	private Cursor curfavloc;
	private MBTATransitDbUtilities dbnew;
	/**
	 * tagguiindex is the table position of the row being added, and prevtagguiindex is the
	 * position where the next page starts.
	 */
	private int tagguiindex=0;
	private int prevtagguiindex=0;
	/**
	 * Set by the older menu before PrepareRouteData runs and read in onPostExecute: 0 opens route
	 * selection, 1 vehicle tracking, 2 real-time arrivals.
	 */
	private int ActivityFlag=0;
	private String Sharedstopname;
	private float Sharedlatitude;
	private float Sharedlongitude;
	private String Sharedstoptag;
	private String Sharedstopid;
	/**
	 * Created in PrepareRouteData.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog dialog;
	/**
	 * 0 means source and 1 means target. Any other value leaves the header text unchanged, and
	 * Select then does nothing when connected.
	 */
	private int SourceTargetFlag;
	/**
	 * Set only here in onCreate. It gates search, Select, the older menu and navigation after the
	 * task, so a change in connectivity is not seen until the screen is created again.
	 */
	private boolean data_connection_flag;
	private CheckBox cbselectall;
	private Button backSelBT;
	private AdView mAdView;
	private MBTATransitGlobalVariables gvref=new MBTATransitGlobalVariables();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managefavlocations_layout);
		mAdView = (AdView) this.findViewById(R.id.adViewAll);
	    mAdView.loadAd(new AdRequest.Builder().build());
		allstrings.clear();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		SourceTargetFlag=getIntent().getIntExtra("SOURCETARGETFLAG",0);
		
		data_connection_flag=false;
	    // If the database helper or the feed utilities constructor throws, data_connection_flag
	    // stays false and every gated action shows the connectivity dialog.
	    try
	    {
	    	dbnew = new MBTATransitDbUtilities(this);
            MBTATransitFeedUtilities dbtemp= new MBTATransitFeedUtilities(dbnew,this.gvref);
            if(!MBTATransitFeedUtilities.isNetworkAvailable(this))
	        {  
            	data_connection_flag=false;
	        }
            else
            {
            	data_connection_flag=true;
            }
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    
	    FavQuery=getIntent().getStringExtra("BrowseFavQuery");
	    
	    allgetSelectButtons.clear();
		allgetSelectcb.clear();
		allgetArrivalsImageViews.clear();
		((TextView) findViewById(R.id.favlocationsselectalltextView)).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.ChannelsDetLinLayoutmarginbar3).setVisibility(View.INVISIBLE);
		
		searchedittext=(TextView) this.findViewById(R.id.searchfavloceditText);
	    searchedittext.setText(FavQuery);
	    
		searchimageview=(ImageView) this.findViewById(R.id.searchimageView);

		cbselectall= (CheckBox) this.findViewById(R.id.favlocselectallcheckBox);
	    cbselectall.setVisibility(View.INVISIBLE);
	    headertextview=(TextView) this.findViewById(R.id.favlocationstextView);
	    if(SourceTargetFlag==0)
	    {
	    	headertextview.setText("Select Favorite as Trip Source");
	    }
	    else if(SourceTargetFlag==1)
	    {
	    	headertextview.setText("Select Favorite as Trip Target");	
	    }
	    
	    favtablelayout=(TableLayout) this.findViewById(R.id.favlocdettablelayout);
	    // k lives outside the try so the catch block can tell how many rows of this page were
	    // drawn before a read failed.
	    int k=0;
	    final int nbrofrows=5;
	    try
	    {
	    	String vfavname="";
	    	float vlatitude=0f;
	    	float vlongitude=0f;
	    	int vfavpkid=0;
	    	String vfavtag="";
	    	String vfavid="";
	    	dbnew = new MBTATransitDbUtilities(this);
	    	dbnew.open();
	    	if((FavQuery !=null) && (!FavQuery.equalsIgnoreCase("")))
	    	{
	            curfavloc=dbnew.getFavoriteLocationByName(FavQuery, maxpid);
	        }
	        else
	        {
	        	curfavloc=dbnew.getFavoriteLocation(maxpid);
	        }
	        
	        // Reading a column after the cursor has passed its last row throws. That exception
	        // ends the loop early when fewer than five rows remain, and the rows already drawn
	        // stay on screen.
	        curfavloc.moveToFirst();
	        // On the first page prevtagguiindex is 0, so rows go to table positions 0 to 4 and
	        // prevtagguiindex becomes 5. The next Load More then places rows at 5 to 9.
	        for( k=0;k< nbrofrows;k++)
		    {
	        	vfavname=curfavloc.getString(1);
	        	vlatitude=curfavloc.getFloat(2);
	        	vlongitude=curfavloc.getFloat(3);
	        	vfavpkid=curfavloc.getInt(0);
	        	vfavtag=curfavloc.getString(4);
	        	vfavid=curfavloc.getString(5);
	        	maxpid=vfavpkid;
	        	tagguiindex=prevtagguiindex+k;
	        	
	        	makeAgencyListTagGUI(vfavname,vlatitude,vlongitude,vfavpkid,tagguiindex,vfavtag,vfavid);
	        	curfavloc.moveToNext();
		    }
	        prevtagguiindex=tagguiindex+1;
	        curfavloc.close();
	        dbnew.close();
	    }
	    catch(Exception ex)
	    {
	    	// curfavloc is null when the query threw before any cursor was assigned.
	    	if(curfavloc!=null)
	    		curfavloc.close();
	    	dbnew.close();
	    	// k is 0 only when the first read of this page failed, which means no row was
	    	// available. Only that case shows the toast.
	    	if(k==0)
	    	{	
	    		Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT).show();
	    	}
	    }
	    
	    // The search text is read at click time, not from the extra, so the user's edits are what
	    // gets searched.
	    searchimageview.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View v) 
			{
				FavQuery=searchedittext.getText().toString();
				if(data_connection_flag) 
				{
					// Relaunches this same activity with the new query and the same source or
					// target flag, then finishes. The list is rebuilt from scratch with maxpid and
					// the row indexes back at 0.
					Intent i = new Intent("com.solsavel.MBTATransitTripBrowseFavActivity");
					i.putExtra("BrowseFavQuery", FavQuery);
					i.putExtra("SOURCETARGETFLAG",SourceTargetFlag);
					startActivity(i); 
					finish();
				}
				else
	            {
	            	final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitTripBrowseFavActivity.this);
	            	alertDialog.setTitle("Connectivity");
	    			alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
	    			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
	    			{
	    			    public void onClick(DialogInterface dialog, int which) 
	    			   {
	    			        dialog.dismiss();
	    			   }
	    			});
	    			final AlertDialog alert = alertDialog.create();
	    			alert.show();
	    		}
			}
	    });
	    
	    // The row-deletion button is reused as Back. It always returns to the trip source screen,
	    // whatever SourceTargetFlag is.
	    backSelBT=(Button) this.findViewById(R.id.deleteselectbutton);
	    backSelBT.setText("Back");
	    backSelBT.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View v) 
			{
				Intent i = new Intent("com.solsavel.MBTATransitTripSourceActivity");
				startActivity(i); 
				finish();
			}
	    });
	    
	    LoadMorebt= (Button) this.findViewById(R.id.loadmorefavbutton);  
	    // Repeats the onCreate paging loop, continuing from the current maxpid and prevtagguiindex
	    // so new rows are appended below the existing ones.
	    LoadMorebt.setOnClickListener(new View.OnClickListener() 
	    {
			public void onClick(View v) 
			{
				// A local k, separate from onCreate's, so the catch below shows the toast only
				// when this press drew no row at all.
				int k=0;
				final  int nbrofrows=5;
				try
			    {
					// A new helper is opened on each press and closed on both the normal path and
					// the exception path.
					dbnew = new MBTATransitDbUtilities(MBTATransitTripBrowseFavActivity.this);
			    	dbnew.open();
					String vfavname="";
			    	float vlatitude=0f;
			    	float vlongitude=0f;
			    	int vfavpkid=0;
					String vfavtag="";
					String vfavid="";
					if((FavQuery !=null) && (!FavQuery.equalsIgnoreCase("")))
			    	{
			            curfavloc=dbnew.getFavoriteLocationByName(FavQuery, maxpid);
			        }
			        else
			        {
			        	curfavloc=dbnew.getFavoriteLocation(maxpid);
			        }
					curfavloc.moveToFirst();
					for( k=0;k< nbrofrows;k++)
			        {
				    	vfavname=curfavloc.getString(1);
				    	vlatitude=curfavloc.getFloat(2);
			        	vlongitude=curfavloc.getFloat(3);
			        	vfavpkid=curfavloc.getInt(0);
			        	vfavtag=curfavloc.getString(4);
			        	vfavid=curfavloc.getString(5);
			        	maxpid=vfavpkid;
			        	tagguiindex=prevtagguiindex+k;
			        	makeAgencyListTagGUI(vfavname,vlatitude,vlongitude,vfavpkid,tagguiindex,vfavtag,vfavid);
			        	curfavloc.moveToNext();
			        }
			        prevtagguiindex=tagguiindex+1;
				    curfavloc.close();
				    dbnew.close();
			    }
			    catch(Exception ex)
			    {
			    	if(curfavloc!=null)
			    		curfavloc.close();
			    	dbnew.close();
			    	if(k==0)
			    	{	
			    		Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT).show();
			    	}
			    }
		    }
	    });
	  
	}
	
	/**
	 * Inflates one favorite row, appends it to favtablelayout at position index, and registers its
	 * Select button and its string data under the same list index so the click handler can find
	 * the row's values.
	 */
	private void makeAgencyListTagGUI(String stopname,float latitude,float longitude,int pkid,int index,String stoptag,String stopid)
	{
		String jlatitude="Latitude : "+Float.toString(latitude);
		String jlongitude="Longitude : "+Float.toString(longitude);
		
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String paddedstopname="";
		// Names shorter than 100 characters are padded with trailing spaces to exactly 100. For
		// example, a 7-character name gets 93 spaces, while longer names are shown as they are.
		if(stopname.length()<100)
		{
			StringUtils su= new StringUtils();
			paddedstopname=su.padRight(stopname, 100);
		}
		else
		{
			paddedstopname=stopname;
		}
		// Inflated with no parent, so the row is attached only by the addView call below.
		View newFavLoclistView=inflater.inflate(R.layout.favlocationsrow_layout, null);
		TextView favlocnametv=(TextView)newFavLoclistView.findViewById(R.id.favlocnametextView);
		favlocnametv.setText(paddedstopname);
		
		TextView favlocdesctv=(TextView)newFavLoclistView.findViewById(R.id.favlocdesctextView);
		
		// Rows with no stop tag are shown as raw coordinates. Rows with a tag are labeled as
		// transit stops instead.
		if((stoptag==null) || (stoptag.equalsIgnoreCase("")))
		{
			favlocdesctv.setText(jlatitude+"\n"+jlongitude);
		}	
		else
		{
			favlocdesctv.setText("(MBTA Transit Stop)");
		}	
			
		Button getSelectbt=(Button)newFavLoclistView.findViewById(R.id.favlocdelete);
		getSelectbt.setText("Select");
		
		// Added before allstrings receives this row's array. The handler runs later, so both lists
		// are the same length by then.
		allgetSelectButtons.add(getSelectbt);
		
		ImageView getArrivalsImageView=(ImageView)newFavLoclistView.findViewById(R.id.favstoparrivalsimageView);
		// The arrivals icon and the checkbox in the row layout are hidden because this screen only
		// selects a row.
		getArrivalsImageView.setVisibility(View.INVISIBLE);
		CheckBox getcb= (CheckBox)newFavLoclistView.findViewById(R.id.getfavloc);
	    getcb.setVisibility(View.INVISIBLE);
		
		// index equals the number of rows already drawn, so each row goes to the end of the table.
		favtablelayout.addView(newFavLoclistView,index);
		
		getSelectbt.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// v is the clicked button, and findViewById on a view whose id matches returns
				// that view itself, so bt is the same button.
				Button bt=(Button)v.findViewById(R.id.favlocdelete);
				// The button's position in allgetSelectButtons selects the matching row array in
				// allstrings.
				int k=allgetSelectButtons.indexOf(bt);
				String [] stemp=allstrings.get(k);
				Sharedstopname=stemp[0];
				// Float.toString followed by Float.parseFloat gives back the same float value that
				// was stored for the row.
				Sharedlatitude=Float.parseFloat(stemp[1]);
				Sharedlongitude=Float.parseFloat(stemp[2]);
				Sharedstoptag=stemp[4];
				Sharedstopid=stemp[5];
				if(data_connection_flag) 
		        {
					if(SourceTargetFlag==0)
					{
						
						// commit writes synchronously, so the preferences are saved before the
						// source screen is started.
						SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			    	    SharedPreferences.Editor editor = preferences.edit();
			    	    editor.putString("SOURCESTOPNAME", Sharedstopname);
				        editor.putFloat("SOURCELAT", Sharedlatitude);
				        editor.putFloat("SOURCELON", Sharedlongitude);
				        editor.putString("SOURCESTOPTAG", Sharedstoptag);
				        editor.putString("SOURCESTOPID", Sharedstopid);
			    	    editor.commit();
			    	    
			    	    Intent i = new Intent("com.solsavel.MBTATransitTripSourceActivity");
						startActivity(i); 
						finish();
					}
					else if(SourceTargetFlag==1)
					{
						
						// Same as the source branch but under the TARGET* keys, then it opens the
						// target screen.
						SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			    	    SharedPreferences.Editor editor = preferences.edit();
			    	    editor.putString("TARGETSTOPNAME", Sharedstopname);
				        editor.putFloat("TARGETLAT", Sharedlatitude);
				        editor.putFloat("TARGETLON", Sharedlongitude);
				        editor.putString("TARGETSTOPTAG", Sharedstoptag);
				        editor.putString("TARGETSTOPID", Sharedstopid);
			    	    editor.commit();
			    	    
			    	    Intent i = new Intent("com.solsavel.MBTATransitTripTargetActivity");
						startActivity(i); 
						finish();
					}
			    } 
				else
		        {
		            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitTripBrowseFavActivity.this);
		            alertDialog.setTitle("Connectivity");
		            alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
		            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		            {
		            	public void onClick(DialogInterface dialog, int which) 
		                {
		                    dialog.dismiss();
		                }
		            });
		            final AlertDialog alert = alertDialog.create();
		            alert.show();
		        }
				
			}
		});	

		// Latitude, longitude and pkid are stored as strings. The click handler parses latitude
		// and longitude back into floats.
		String [] tmp={stopname, Float.toString(latitude), Float.toString(longitude),Integer.toString(pkid),stoptag,stopid};
		allstrings.add(tmp);
    }
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    // The ad view follows the activity lifecycle: resumed here, paused in onPause and
	    // destroyed in onDestroy.
	    mAdView.resume();
	}
	
	@Override
	public void onPause() 
	{
		mAdView.pause();
		super.onPause();
		
	}
     
	@Override
	public void onDestroy()
  	{
		mAdView.destroy();
  		super.onDestroy();
  		finish();
  		
  	}
    
	@Override
	public void onStop()
	{
		super.onStop();
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
	 super.onCreateOptionsMenu(menu);
	 // On API levels above GINGERBREAD_MR1 a single always-shown action item replaces the XML
	 // menu, and MenuChoice then treats any item press as a toggle of the menu fragment.
	 if(Build.VERSION.SDK_INT >Build.VERSION_CODES.GINGERBREAD_MR1)
	 {	   
          CreateMenu(menu);
     }
     else
     {
     	MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actransit_menu, menu);
     }
     return true;
     }

     private void CreateMenu(Menu menu)
     {
    
         // Group 0, item id 0, order 0. The id is not checked in MenuChoice.
         MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
         {
             mnu_exit.setIcon(R.drawable.menuicon);
             mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
         }
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) 
     {
    	 return MenuChoice(item);
     }

     private boolean MenuChoice(MenuItem item) 
     {
    	 if(Build.VERSION.SDK_INT >Build.VERSION_CODES.GINGERBREAD_MR1)
		 {
			// findFragmentByTag returns null when no menu fragment was added yet.
			MBTATransitMenuFragmentActivity menufragment=(MBTATransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT"); 
			try
			{
				// With a null fragment this call throws NullPointerException, and the catch below
				// adds a new fragment, so the first press always opens the menu.
				if(menufragment.isVisible())
				{
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
			        fragmentTransaction.commit();  
				}
				else
				{
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					MBTATransitMenuFragmentActivity menufragmt=new MBTATransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content,menufragmt, "MENU_FRAGMENT");
					fragmentTransaction.commit();
				}
		  	}
		    catch(Exception e)
			{
			    FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				MBTATransitMenuFragmentActivity menufragmt=new MBTATransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content,menufragmt, "MENU_FRAGMENT");
				fragmentTransaction.commit();
				  
		    }
	   }
	   else
	   {
    	 // Only the older, XML-inflated menu reaches this branch, and its items act only when
    	 // data_connection_flag is set.
    	 if(data_connection_flag) 
		 {
			Intent i;
			switch (item.getItemId()) 
			{
				case R.id.rtarrivals:  
					// ActivityFlag must be set before execute, since onPostExecute reads it to
					// choose the destination.
					ActivityFlag=2;		
					{
						 PrepareRouteData prdd= new PrepareRouteData(this);
						 prdd.execute();
		             }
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
		  			
		  		case R.id.routeschedule: 
		  			ActivityFlag=0;
		  			{
		  				 PrepareRouteData prod= new PrepareRouteData(this);
						 prod.execute();
		                
		            }
		  			return true;
		  			
			  	case R.id.vehicletracking: 
			  		ActivityFlag=1;
		  			{
		  				 PrepareRouteData pd= new PrepareRouteData(this);
						 pd.execute();
		            }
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
			  		
		  		case R.id.exit: 
			        // Brings the home screen to the front, finishes, then ends the whole process
			        // with System.exit(0).
			        Intent homeIntent=new Intent("android.intent.action.MAIN");
			        homeIntent.addCategory("android.intent.category.HOME");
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
	        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	        alertDialog.setTitle("Connectivity");
	        alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
	        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
	        {
	        	public void onClick(DialogInterface dialog, int which) 
	            {
	                    dialog.dismiss();
	            }
	        });
	        final AlertDialog alert = alertDialog.create();
	        alert.show();
		 }
	   }
	   // Every path except the older menu's default case reports the item as handled.
	   return true;
    }
    
    
	/**
	 * Shows a progress dialog, builds the database and feed helpers off the UI thread, then opens
	 * the screen chosen by ActivityFlag or shows the connectivity dialog.
	 */
	private class PrepareRouteData extends AsyncTask <Void,  Object, String>
	    {
       /**
        * Never reassigned, so doInBackground always returns "Success" and onPostExecute does not
        * use the result.
        */
       private String task="Success";
       private MBTATransitTripBrowseFavActivity activityref;
       
       //constructor
       public PrepareRouteData(MBTATransitTripBrowseFavActivity activityref)
       {
    	   this.activityref=activityref;
       }
      
       
       @Override
       protected void onPreExecute() 
       {
    	   // The dialog is stored on the activity field so onPostExecute can dismiss it through
    	   // the same reference.
    	   activityref.dialog = new ProgressDialog(activityref);
           activityref.dialog.setMessage("Loading Route List..Please Wait");
           activityref.dialog.show();
       }
       @Override
       protected String doInBackground(Void... params)
       {
    	   // Failures in the helper constructors are printed or swallowed, and navigation still
    	   // happens afterwards.
    	   try
           {
        	   try
        	   {
        		    // Assigns the outer activity's dbnew from the background thread.
        		    dbnew = new MBTATransitDbUtilities(MBTATransitTripBrowseFavActivity.this);
        		    MBTATransitFeedUtilities dbtemp= new MBTATransitFeedUtilities(dbnew,gvref);
        	   }
        	   catch(Exception e)
        	   {
        		   e.printStackTrace();
        	   }
           }
           catch(Throwable e)
           {
               
           }
           return task;
        }
			
        @Override
           protected void onProgressUpdate(Object... values)
           {
             
           }
           
           @Override
           protected void onPostExecute(String result) 
           {
        	   // Checked first so a dialog that is no longer showing is not dismissed again.
        	   if(activityref.dialog.isShowing())
               {  
            	   activityref.dialog.dismiss();
               }
        	   // Uses the flag taken in onCreate, not a fresh connectivity check.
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
            	   final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref);
                   alertDialog.setTitle("Connectivity");
        		   alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
        		   alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
        		   {
        		       public void onClick(DialogInterface dialog, int which) 
        		       {
        		         dialog.dismiss();
        		       }
        		   });
        		   final AlertDialog alert = alertDialog.create();
        		   alert.show();  	    
        		}
           }
    	
	    }
       private class StringUtils 
	   {
	    public String padRight(String s, int n) 
	    {
	        // "%1$-Ns" left-justifies s in a field N characters wide, for example n=100 pads with
	        // spaces to 100 characters.
	        return String.format("%1$-" + n + "s", s);  
	    }
	  }
	 
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
          // The back key is consumed and does nothing here
          if (keyCode == KeyEvent.KEYCODE_BACK) 
          {
        	return true;
          }
          // Keys other than Back get the default Activity handling.
          return super.onKeyDown(keyCode, event);
         
    }
	

}
