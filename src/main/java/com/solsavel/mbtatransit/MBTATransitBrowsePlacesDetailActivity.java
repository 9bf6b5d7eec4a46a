/*
 * Shows one place of a chosen category at a time and lets the user step backward and forward
 * through the places that match a search text. onCreate reads the search text and category index
 * from the intent, loads the lowest and highest place ids and the first place from the database,
 * and finds the distance to that place's closest stop through GetDistance. It then passes every
 * value in a Bundle to a place fragment in the container. The prev and next buttons query the
 * neighbouring place by currentpid, overwrite the shared place fields, re-check the button states
 * against minpid and maxpid, and replace the fragment. On older platforms the menu and the back
 * key both lead to other screens only if a data connection was found at creation.
 */
package com.solsavel.mbtatransit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MBTATransitBrowsePlacesDetailActivity extends FragmentActivity
{

	/**
	 * Passed to every MBTATransitFeedUtilities built in this activity.
	 */
	private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();
	private com.google.android.gms.ads.AdView mAdView;
	private MBTATransitDbUtilities dbnew;
	/**
	 * A separate helper so that GetDistance can open its own connection while its callers still
	 * hold dbnew and the open curgetplaces cursor.
	 */
	private MBTATransitDbUtilities dbnewgd;
	private TextView searchedittext;
	private ProgressDialog dialog;
	/**
	 * Set only in onCreate, so it records the connection state at creation time and is not
	 * refreshed afterwards.
	 */
	private boolean data_connection_flag;
	/**
	 * Read by PrepareRouteData.onPostExecute to pick the next screen: 0 is route selection, 1 is
	 * vehicle tracking, 2 is real-time arrivals. The menu handler must set it before starting the
	 * task.
	 */
	private int ActivityFlag = 0;
	/**
	 * Id of the place now shown. The prev and next queries start from it, and it is compared with
	 * minpid and maxpid to enable the buttons. If the loads in onCreate find nothing, all three
	 * stay 0.
	 */
	private int currentpid = 0;
	private int minpid = 0;
	private int maxpid = 0;
	private Cursor curgetplaces;
	private Cursor curgetplacesbounds;
	private String placetitle = "";
	private float placelat = 0;
	private float placelon = 0;
	private String placetype = "";
	private String placeaddress = "";
	private String phone = "";
	private String img_url = "";

	private String closeststoptag = "";
	private String closeststoptitle = "";
	private float closeststoplat = 0;
	private float closeststoplon = 0;
	private String closeststopdistance = "";

	/**
	 * The image view size is derived from the display size. For example, a 720 by 1280 display
	 * gives 720 * 0.4722 = 339.98, which rounds to 340, and 1280 * 0.5078 = 649.98, which rounds
	 * to 650.
	 */
	private int windowwidth = 0;
	private int windowheight = 0;
	private int imageviewwidth = 0;
	private int imageviewheight = 0;
	
	private MBTATransitPlaceFragmentSupportActivity psf;
	private MBTATransitPlaceFragmentActivity pf;
	
	private String SearchPlaceText;
	private int placetypeint;
	private ImageView searchplaceiv;
	private Button radialmapbt;
	private Button prevbt;
	private Button nextbt;
	
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.placedetails_layout);

		mAdView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.adViewAll);
		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		android.view.WindowManager wm = getWindowManager();
		android.view.Display d = wm.getDefaultDisplay();

		// Display.getSize exists only from HONEYCOMB_MR2 on, so older platforms use the deprecated
		// getWidth and getHeight. Both branches apply the same ratios.
		if ((android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			windowwidth = d.getWidth();
			windowheight = d.getHeight();
			imageviewwidth = (int) Math.round((windowwidth * 0.4722));
			imageviewheight = (int) Math.round((windowheight * 0.5078));
		}
		else
		{
			android.graphics.Point size = new android.graphics.Point();
			d.getSize(size);
			windowwidth = size.x;
			windowheight = size.y;
			imageviewwidth = (int) Math.round((windowwidth * 0.4722));
			imageviewheight = (int) Math.round((windowheight * 0.5078));
		}
		// Starts out false so that any exception in the check below leaves the activity treated as
		// offline.
		data_connection_flag = false;

		try
		{
			dbnew = new MBTATransitDbUtilities(this);
			MBTATransitFeedUtilities rd = new MBTATransitFeedUtilities(dbnew, gvref);

			if (!rd.isNetworkAvailable(this))
			{
				data_connection_flag = false;
			}
			else
			{
				data_connection_flag = true;
			}

		}
		catch (Exception e)
		{

			e.printStackTrace();
		}

		searchedittext = (TextView) findViewById(R.id.searchplaceeditText);

		// Null if the extra is absent. The same value filters the bounds query and every place
		// query.
		SearchPlaceText=getIntent().getStringExtra("SEARCHPLACETEXT");
		searchedittext.setText(SearchPlaceText);

		// A missing extra defaults to 0, which maps to "Popular". Any value outside 0 to 6 leaves
		// placetype as "", and that empty string is then passed to the queries and shown in the
		// heading.
		placetypeint = getIntent().getIntExtra("IMAGEID", 0);
		
		switch (placetypeint)

		{
		case 0:

			placetype = "Popular";
			break;
		case 1:

			placetype = "Nature";
			break;
		case 2:

			placetype = "Entertainment";
			break;

		case 3:

			placetype = "Education";
			break;
		case 4:

			placetype = "Worship";
			break;
		case 5:

			placetype = "Dining";
			break;

		case 6:

			placetype = "Bar";
			break;
		}

	
		TextView placedettv=(TextView)findViewById(R.id.placedettextView);
		placedettv.setText("Places : "+placetype);
		
		try
		{

			dbnew = new MBTATransitDbUtilities(this);
			dbnew.open();
			// Column 0 holds the lowest place id and column 1 the highest. If several rows come
			// back, the loop keeps the last one. If none come back, both stay 0.
			curgetplacesbounds = dbnew.RetPlacesBounds(SearchPlaceText,placetype);
			curgetplacesbounds.moveToFirst();
			for (int k = 0; k < curgetplacesbounds.getCount(); k++)
			{

				minpid=curgetplacesbounds.getInt(0);
				maxpid=curgetplacesbounds.getInt(1);
				curgetplacesbounds.moveToNext();
			}
			curgetplacesbounds.close();
			dbnew.close();
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}

		int currentrow=0;
		
		try
		{

			dbnew = new MBTATransitDbUtilities(this);
			dbnew.open();
			// Uses the same direction argument (1) as the next button, with id 0 as the starting
			// point. The loop copies every row into the fields in turn, so only the last row is
			// kept. Column 4 is not read.
			curgetplaces = dbnew.RetPlaces(SearchPlaceText,1,0,placetype);
			curgetplaces.moveToFirst();

			for (int k = 0; k < curgetplaces.getCount(); k++)
			{
				// Records how far the loop got, for the catch block below.
				currentrow=k;
				currentpid = curgetplaces.getInt(0);
				placetitle = curgetplaces.getString(1);
				placelat = curgetplaces.getFloat(2);
				placelon = curgetplaces.getFloat(3);
				placeaddress = curgetplaces.getString(5);
				phone = curgetplaces.getString(6);
				img_url = curgetplaces.getString(7);
				closeststoptag = curgetplaces.getString(8);
				curgetplaces.moveToNext();
			}
			
			// Must run after the loop, because GetDistance reads placelat and placelon and sets
			// the closest-stop title and distance that go into the bundle.
			GetDistance(closeststoptag);
			
			curgetplaces.close();
			dbnew.close();
		}
		
		catch (Exception e)
		{
			// The toast appears only if the failure came before a second row was read, since currentrow is
			// still 0 then. The fragment below is still created with whatever field values were
			// set so far.
			if(currentrow==0)
			{
				dbnew.close();
				Toast.makeText(getApplicationContext(),"No Places to load",Toast.LENGTH_SHORT).show();
			}
			
		}

		
		// Platforms newer than GINGERBREAD_MR1 use the framework fragment, and older ones use the
		// support-library fragment. The same test guards every later use of pf and psf, so the one
		// that was created is the one that gets used.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			pf=new MBTATransitPlaceFragmentActivity();
		}
		else
		{
			psf=new MBTATransitPlaceFragmentSupportActivity();
		}

		Bundle bundle = new Bundle();
		
	    bundle.putString("PLACETITLE",placetitle);
	    bundle.putString("PLACEADDRESS",placeaddress);
	    bundle.putString("PHONE",phone);
	    bundle.putString("IMGURL",img_url);
	    // The closest-stop title and distance come from GetDistance. If it never set them, they
	    // keep their earlier values, starting from "".
	    bundle.putString("CLOSESTSTOPTITLE",closeststoptitle);
	    bundle.putString("CLOSESTSTOPDISTANCE", closeststopdistance);
	    bundle.putFloat("PLACELAT",placelat);
	    bundle.putFloat("PLACELON",placelon);
	    bundle.putInt("IMAGEVIEWWIDTH", imageviewwidth);
	    bundle.putInt("IMAGEVIEWHEIGHT", imageviewheight);
	    bundle.putString("PLACETYPE",placetype);
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			pf.setArguments(bundle);
		}
		else
		{
			psf.setArguments(bundle);
		}
		
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// The first place fragment is added here. The prev and next buttons later use replace,
			// which swaps it out.
			ft.add(R.id.fragment_container, pf);
			ft.commit();
			
		}
		else
		{
			android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
			android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.fragment_container, psf);
			ft.commit();	
		}

		searchplaceiv = (ImageView) findViewById(R.id.searchplaceimageView);

		// Starts a fresh copy of this screen through its action string, with the edited search
		// text and the same category index, then finishes this instance. The new instance reloads
		// the bounds and the first place from scratch.
		searchplaceiv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

			SearchPlaceText = searchedittext.getText().toString();

			Intent i = new Intent("com.solsavel.MBTATransitBrowsePlacesDetailActivity");

			i.putExtra("IMAGEID", placetypeint);
			i.putExtra("SEARCHPLACETEXT", SearchPlaceText);
			startActivity(i);
			finish();
			}

		});
		
		radialmapbt=(Button)findViewById(R.id.radialmapbutton);
		// Passes only the category to the radial map screen.
		radialmapbt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent i=new Intent("com.solsavel.MBTATransitRadialDisplayMapActivity");
				i.putExtra("PlaceType", placetype);
				startActivity(i);
			}
		});

		prevbt=(Button)findViewById(R.id.prevplacebutton);
		// Prev queries with direction 0 from currentpid. If the query throws or returns no rows,
		// the fields keep the current place's values, so the fragment is rebuilt showing the same
		// place.
		prevbt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				try
				{
					dbnew = new MBTATransitDbUtilities(MBTATransitBrowsePlacesDetailActivity.this);
					dbnew.open();
					curgetplaces = dbnew.RetPlaces(SearchPlaceText,0,currentpid,placetype);
					curgetplaces.moveToFirst();
					for (int k = 0; k < curgetplaces.getCount(); k++)
					{
						currentpid = curgetplaces.getInt(0);
						placetitle = curgetplaces.getString(1);
						placelat = curgetplaces.getFloat(2);
						placelon = curgetplaces.getFloat(3);
						placeaddress = curgetplaces.getString(5);
						phone = curgetplaces.getString(6);
						img_url = curgetplaces.getString(7);
						closeststoptag = curgetplaces.getString(8);
						curgetplaces.moveToNext();
					}
					
					GetDistance(closeststoptag);
					
					curgetplaces.close();
					dbnew.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					dbnew.close();
				}
				// For example, with minpid 5, maxpid 9 and currentpid 5, prev is disabled and next
				// is enabled. When minpid equals maxpid, both buttons are disabled on the one
				// place.
				if(currentpid==minpid)
				{
					prevbt.setEnabled(false);
				}
				else
				{
					prevbt.setEnabled(true);
				}
				
				if(currentpid==maxpid)
				{
					nextbt.setEnabled(false);
				}
				else
				{
					nextbt.setEnabled(true);
				}
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
				{
					pf=new MBTATransitPlaceFragmentActivity();
				}
				else
				{
					psf=new MBTATransitPlaceFragmentSupportActivity();
				}

					Bundle bundle = new Bundle();
					
				    bundle.putString("PLACETITLE",placetitle);
				    bundle.putString("PLACEADDRESS",placeaddress);
				    bundle.putString("PHONE",phone);
				    bundle.putString("IMGURL",img_url);
				    bundle.putString("CLOSESTSTOPTITLE",closeststoptitle);
				    bundle.putString("CLOSESTSTOPDISTANCE", closeststopdistance);
				    bundle.putFloat("PLACELAT",placelat);
				    bundle.putFloat("PLACELON",placelon);
				    bundle.putInt("IMAGEVIEWWIDTH", imageviewwidth);
				    bundle.putInt("IMAGEVIEWHEIGHT", imageviewheight);
				    bundle.putString("PLACETYPE",placetype);
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
					{
						pf.setArguments(bundle);
					}
					else
					{
						psf.setArguments(bundle);
					}
					
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
					{
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction ft = fragmentManager.beginTransaction();
					    // Previous slides in from the left and next slides in from the right. The
					    // support-library branch sets no animation.
					    ft.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					    ft.replace(R.id.fragment_container, pf);
						ft.commit();
						
					}
					else
					{
						android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
						android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
						ft.replace(R.id.fragment_container, psf);
						ft.commit();	
					}
			}
			
		});
		
		
		nextbt=(Button)findViewById(R.id.nextplacebutton);
		nextbt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				try
				{
					dbnew = new MBTATransitDbUtilities(MBTATransitBrowsePlacesDetailActivity.this);
					dbnew.open();
					// Mirrors the prev handler but uses direction 1 to move forward from
					// currentpid. Its failure behaviour is the same: on an error or an empty
					// result, the current place is redrawn.
					curgetplaces = dbnew.RetPlaces(SearchPlaceText,1,currentpid,placetype);
					curgetplaces.moveToFirst();
					for (int k = 0; k < curgetplaces.getCount(); k++)
					{
						currentpid = curgetplaces.getInt(0);
						placetitle = curgetplaces.getString(1);
						placelat = curgetplaces.getFloat(2);
						placelon = curgetplaces.getFloat(3);
						placeaddress = curgetplaces.getString(5);
						phone = curgetplaces.getString(6);
						img_url = curgetplaces.getString(7);
						closeststoptag = curgetplaces.getString(8);
						curgetplaces.moveToNext();
					}
					
					GetDistance(closeststoptag);
					
					curgetplaces.close();
					dbnew.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					dbnew.close();
				}
				
				if(currentpid==minpid)
				{
					prevbt.setEnabled(false);
				}
				else
				{
					prevbt.setEnabled(true);
				}
				
				if(currentpid==maxpid)
				{
					nextbt.setEnabled(false);
				}
				else
				{
					nextbt.setEnabled(true);
				}
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
				{
					pf=new MBTATransitPlaceFragmentActivity();
				}
				else
				{
					psf=new MBTATransitPlaceFragmentSupportActivity();
				}

					Bundle bundle = new Bundle();
					
				    bundle.putString("PLACETITLE",placetitle);
				    bundle.putString("PLACEADDRESS",placeaddress);
				    bundle.putString("PHONE",phone);
				    bundle.putString("IMGURL",img_url);
				    bundle.putString("CLOSESTSTOPTITLE",closeststoptitle);
				    bundle.putString("CLOSESTSTOPDISTANCE", closeststopdistance);
				    bundle.putFloat("PLACELAT",placelat);
				    bundle.putFloat("PLACELON",placelon);
				    bundle.putInt("IMAGEVIEWWIDTH", imageviewwidth);
				    bundle.putInt("IMAGEVIEWHEIGHT", imageviewheight);
				    bundle.putString("PLACETYPE",placetype);
				    
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
					{
						pf.setArguments(bundle);
					}
					else
					{
						psf.setArguments(bundle);
					}
					
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
					{
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction ft = fragmentManager.beginTransaction();
					    ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
					    ft.replace(R.id.fragment_container, pf);
						ft.commit();
						
					}
					else
					{
						android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
						android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
						ft.replace(R.id.fragment_container, psf);
						ft.commit();	
					}
			}
			
		});
		
		// Sets the initial button states after the first load. If both queries returned nothing,
		// all three ids are 0 and both buttons start disabled.
		if(currentpid==minpid)
		{
			prevbt.setEnabled(false);
		}
		else
		{
			prevbt.setEnabled(true);
		}
		
		if(currentpid==maxpid)
		{
			nextbt.setEnabled(false);
		}
		else
		{
			nextbt.setEnabled(true);
		}
		
		
		
	

	}
	
	/**
	 * Looks up the stop with the given tag and copies the title, latitude and longitude of the
	 * last returned row (columns 2, 3 and 4). It then stores the haversine distance between that
	 * stop and the current place in closeststopdistance. If the lookup fails or returns nothing,
	 * the earlier stop coordinates are still used, starting from 0, and the distance is computed
	 * anyway.
	 */
	private void GetDistance(String pcloseststoptag)
	{
		try
		{
			dbnewgd = new MBTATransitDbUtilities(this);		
			dbnewgd.open();
			Cursor curgetstopdetails=dbnewgd.getSpecificStop(pcloseststoptag);
			curgetstopdetails.moveToFirst();

			for (int k = 0; k < curgetstopdetails.getCount(); k++)
			{
				closeststoptitle = curgetstopdetails.getString(2);
				closeststoplat = curgetstopdetails.getFloat(3);
				closeststoplon = curgetstopdetails.getFloat(4);
				
				curgetstopdetails.moveToNext();
			}
			
			curgetstopdetails.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			dbnewgd.close();
		}			

		MBTATransitFeedUtilities frd=new MBTATransitFeedUtilities(dbnewgd, gvref);
		// Argument order is the stop's latitude and longitude first, then the place's. The result
		// is stored as a String, which the bundle passes through unchanged.
		closeststopdistance =frd.haversine_distance(closeststoplat, closeststoplon, placelat, placelon);
		
		dbnewgd.close();
		
	}

	public void onResume()
	{
		super.onResume();
		// The ad view is resumed and paused together with the activity so that it stops its work
		// while the screen is not visible.
		mAdView.resume();
	}

	public void onPause()
	{
		mAdView.pause();
		super.onPause();
	}

	public void onDestroy()
	{
		
		mAdView.destroy();
		super.onDestroy();
		this.finish();
	}

	public void onStop()
	{
		super.onStop();
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Newer platforms build a single always-visible action item in code, while older ones inflate
	 * the full XML menu. MenuChoice handles the two cases differently.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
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

	@SuppressLint("InlinedApi")

	private void CreateMenu(Menu menu)
	{

		// On newer platforms this is the only item, and MenuChoice toggles the menu fragment
		// without looking at the item id.
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{

		return MenuChoice(item);
	}

	private boolean MenuChoice(MenuItem item)
	{

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
		{

			// Returns null until a menu fragment has been added. The isVisible call then throws,
			// and the catch block adds the fragment instead, so the first tap opens the menu.
			MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) getFragmentManager()
					.findFragmentByTag("MENU_FRAGMENT");

			try
			{
				// A visible menu fragment is removed. A fragment that is present but not visible
				// gets a new instance added under the same tag.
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
			catch (Exception e1)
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

			// On older platforms the items work only if a connection was found at creation.
			// Otherwise a dialog is shown and true is still returned.
			if (data_connection_flag)
			{
				switch (item.getItemId())
				{
				case R.id.routeschedule:
					// Set before the task starts because onPostExecute reads it to choose the
					// destination. All three route items go through the same background task.
					ActivityFlag = 0;
					PrepareRouteData prod = new PrepareRouteData(this);
					prod.execute();
					return true;

				case R.id.vehicletracking:
					ActivityFlag = 1;
					PrepareRouteData pd = new PrepareRouteData(this);
					pd.execute();

					return true;

				case R.id.rtarrivals:
					ActivityFlag = 2;
					PrepareRouteData prdd = new PrepareRouteData(this);
					prdd.execute();

					return true;

				case R.id.tripplanner:

					Intent tp = new Intent("com.solsavel.MBTATransitTripSourceActivity");
					startActivity(tp);
					finish();
					return true;

				case R.id.managefavorites:

					Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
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
					
				case R.id.places:

					Intent pl = new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
					startActivity(pl);
					finish();
					return true;

				case R.id.exit:

					// Sends the user to the home screen, finishes this activity, and then ends the
					// whole process with System.exit, so the return below is never reached.
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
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
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

					}
				});

				alertDialog.create().show();
			}

		}

		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed. With a connection it goes to the places browsing screen and
		// finishes this one. Without a connection it only shows the dialog and stays here.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{

			if (data_connection_flag)
			{
				Intent i = new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
				startActivity(i);
				finish();

			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

					}
				});

				alertDialog.create().show();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a progress dialog, builds the database and feed helpers off the main thread, then
	 * dismisses the dialog and opens the screen chosen by ActivityFlag. The String result is
	 * always "Success" and is not read.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String>
	{

		private String task = "Success";
		private MBTATransitBrowsePlacesDetailActivity activityref;

		public PrepareRouteData(MBTATransitBrowsePlacesDetailActivity activityref)
		{
			this.activityref = activityref;
		}

		protected void onPreExecute()
		{

			// Stored in the activity's dialog field, which onPostExecute reaches through
			// activityref to dismiss it.
			dialog = new ProgressDialog(activityref);
			dialog.setMessage("Loading Route List..Please Wait");
			dialog.show();

		}

		protected String doInBackground(Void... unused)
		{
			try
			{
				dbnew = new MBTATransitDbUtilities(MBTATransitBrowsePlacesDetailActivity.this);
				// The instance is not kept. Only its construction happens here.
				new MBTATransitFeedUtilities(dbnew, gvref);

			}
			catch (Exception e)
			{

				e.printStackTrace();
			}

			return (task);

		}

		protected void onProgressUpdate(Object... item)
		{

		}

		protected void onPostExecute(String res)
		{

			if (activityref.dialog.isShowing())
			{
				activityref.dialog.dismiss();
			}

			// Checked again when the task finishes. An ActivityFlag other than 0, 1 or 2 starts
			// nothing.
			if (data_connection_flag)
			{
				if (ActivityFlag == 0)
				{
					Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
					startActivity(i);
					finish();
				}

				else if (ActivityFlag == 1)
				{
					Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
					startActivity(i);
					finish();
				}

				else if (ActivityFlag == 2)
				{
					Intent i = new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
					startActivity(i);
					finish();
				}

			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitBrowsePlacesDetailActivity.this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

					}
				});

				alertDialog.create().show();
			}
		}

	}
}
