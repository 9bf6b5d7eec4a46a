/*
 * Builds the main menu screen, checks network availability once when the view is created, and
 * wires each menu entry to its action. When the check failed, every entry except Exit shows the
 * same connectivity alert instead of acting. The real-time, schedules and vehicle-tracking entries
 * set ActivityFlag and run PrepareRouteData. That task shows a progress dialog, rebuilds the
 * database and feed helpers off the UI thread, then starts the screen the flag selects. Other
 * online entries start their screen directly with LOADADFLAG 1, and Exit sends the user to the
 * home screen and ends the process.
 */
package com.solsavel.mbtatransit;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MBTATransitMenuFragmentActivity extends Fragment {

	/**
	 * Set only in onCreateView, so a connection that appears later enables nothing until the view
	 * is created again.
	 */
	private boolean data_connection_flag;
	private TextView SelRoutes;
	private TextView Trip_Planner;
	private TextView ManageFavLoc;
	private TextView MapViewbt;
	private TextView ProximityAlert;
	private TextView Exit;
	private TextView RouteSchedules;
	private TextView VehicleTracking;
	private TextView Placesbt;
	private MBTATransitDbUtilities dbnew;
	/**
	 * Created with the fragment and handed to the feed helper both here and in the background
	 * task.
	 */
	private MBTATransitGlobalVariables gvref=new MBTATransitGlobalVariables();

	/**
	 * Chooses the destination in onPostExecute: 0 route selection, 1 vehicle tracking, 2 real-time
	 * browse by route and stop. It is written on the UI thread just before the task starts.
	 */
	private int ActivityFlag=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.menufragment_layout, container, false);


		// Starts false so any failure in the block below leaves the menu in offline mode.
		data_connection_flag=false;

		try{
			dbnew = new MBTATransitDbUtilities(getActivity());
			// The instance is not kept; only its construction with the database helper and shared
			// variables matters here.
			new MBTATransitFeedUtilities(dbnew,gvref);
			if (!MBTATransitFeedUtilities.isNetworkAvailable(getActivity())) {
				data_connection_flag=false;
			}
			else{
				data_connection_flag=true;
			}
		}
		catch(Exception e){
			// Any exception while building the helpers is treated the same as having no network.
			e.printStackTrace();
			data_connection_flag=false;
		}


		SelRoutes=(TextView)v.findViewById(R.id.realtimearrivaltextView);
		SelRoutes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				if(data_connection_flag==true){

					// Value 2 makes onPostExecute open the real-time browse screen.
					ActivityFlag=2;
					PrepareRouteData prd=new PrepareRouteData(MBTATransitMenuFragmentActivity.this);
					prd.execute();



				}else{

					// Dialog built on the host activity, which must still be attached when the
					// entry is clicked.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}


			}
		});


		Trip_Planner=(TextView)v.findViewById(R.id.tripplannertextView);
		Trip_Planner.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				if(data_connection_flag==true){

					// Started by action string, with LOADADFLAG 1 passed to the target; finishing
					// the host removes the menu from the back stack.
					Intent i = new Intent("com.solsavel.MBTATransitTripSourceActivity");
					i.putExtra("LOADADFLAG",1);
					startActivity(i);
					getActivity().finish();

				}else{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}

			}
		});


		ManageFavLoc=(TextView)v.findViewById(R.id.managefavoritelocationtextView);
		ManageFavLoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(data_connection_flag==true){

					Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
					i.putExtra("LOADADFLAG",1);
					startActivity(i);
					getActivity().finish();

				}else{

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}



			}
		});

		MapViewbt=(TextView)v.findViewById(R.id.viewfavoritelocationstextView);
		MapViewbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(data_connection_flag==true){



					Intent i = new Intent("com.solsavel.MBTATransitDisplayMapActivity");
					i.putExtra("LOADADFLAG",1);
					// Unlike the other direct entries, the host activity is not finished, so Back
					// returns to this menu.
					startActivity(i);

				}
				else{

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}




			}
		});

		ProximityAlert=(TextView)v.findViewById(R.id.setproximityalerttextView);
		ProximityAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(data_connection_flag==true){


					Intent i = new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
					i.putExtra("LOADADFLAG",1);
					startActivity(i);
					getActivity().finish();

				}else{

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}


			}
		});


		RouteSchedules=(TextView)v.findViewById(R.id.routescheduletextView);
		RouteSchedules.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(data_connection_flag==true){


					// Value 0 makes onPostExecute open route selection.
					ActivityFlag=0;
					PrepareRouteData prd=new PrepareRouteData(MBTATransitMenuFragmentActivity.this);
					prd.execute();




				}
				else{

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}


			}
		});

		VehicleTracking=(TextView)v.findViewById(R.id.vehicletrackingtextView);
		VehicleTracking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(data_connection_flag==true){

					// Value 1 makes onPostExecute open vehicle tracking.
					ActivityFlag=1;
					PrepareRouteData prd=new PrepareRouteData(MBTATransitMenuFragmentActivity.this);
					prd.execute();




				}
				else{

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}


			}
		});

		Placesbt=(TextView)v.findViewById(R.id.placestextView);
		Placesbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(data_connection_flag==true){

					Intent i = new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
					i.putExtra("LOADADFLAG",1);
					startActivity(i);
					getActivity().finish();



				}
				else{

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}


			}
		});

		Exit=(TextView)v.findViewById(R.id.exittextView);
		Exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Brings the launcher to the front in a new task before the activity is finished
				// and System.exit(0) ends the process.
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				getActivity().finish();
				System.exit(0);
			}
		});

		return v;


	}

	/**
	 * Runs the helper setup off the UI thread while a progress dialog is shown, then navigates
	 * according to ActivityFlag.
	 */
	private class PrepareRouteData extends AsyncTask<Void,Object,String> {
		/**
		 * Never changed, so every run returns "Success", and onPostExecute does not read the
		 * result.
		 */
		private String task="Success";
		private MBTATransitMenuFragmentActivity activityref;
		private ProgressDialog dialog;

		public PrepareRouteData(MBTATransitMenuFragmentActivity activityref){
			this.activityref=activityref;
		}


		protected void onPreExecute() {
			// The dialog is kept on the task so onPostExecute dismisses this same one.
			// getActivity() must still be attached here.
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Loading Route List..Please Wait");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// The outer catch of Throwable swallows errors as well as exceptions. doInBackground
			// therefore always returns and onPostExecute still runs and navigates.
			try{
				try{
					// Replaces the fragment's dbnew field from the worker thread.
					dbnew = new MBTATransitDbUtilities(getActivity());
					new MBTATransitFeedUtilities(dbnew,gvref);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			catch(Throwable t){

			}
			return task;

		}


		protected void onProgressUpdate(Object... changed) {


		}




		protected void onPostExecute(String result) {


			// Dismissed before the detach check so the dialog does not outlive the task even when
			// no screen is started.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A fragment detached while loading has no activity left to start a screen from.
			if (getActivity() == null) {
				return;
			}

			// Example: clicking vehicle tracking sets ActivityFlag to 1, so the second branch
			// starts the vehicle-tracking screen and finishes the host. A value other than 0, 1 or
			// 2 starts nothing.
			if(ActivityFlag==0){

				Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
				i.putExtra("LOADADFLAG",1);
				startActivity(i);
				getActivity().finish();
			}
			else if(ActivityFlag==1){
				Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
				i.putExtra("LOADADFLAG",1);
				startActivity(i);
				getActivity().finish();
			}
			else if(ActivityFlag==2){
				Intent i = new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
				i.putExtra("LOADADFLAG",1);
				startActivity(i);
				getActivity().finish();

			}




		}




	}

	/**
	 * Only delegates to the framework; no task or dialog is cancelled here.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}

	public void onStop()
	{   
		super.onStop();

	}


}
