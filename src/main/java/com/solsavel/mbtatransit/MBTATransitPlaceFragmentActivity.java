/*
 * Shows the details of one place taken from the fragment's argument bundle. A missing or empty
 * title gives a blank layout; otherwise the category icon, name, address, phone and closest stop
 * are filled in. The phone icon places a call to the number. The trip button stores the place as
 * the trip target in the default shared preferences, clears the source keys and opens the trip
 * source screen. GetSetPlaceImage scales bmi to the size given in the arguments once
 * ImageDownloadFlag reaches 1. updateUIThread, if set, is interrupted on view creation, stop and
 * destroy.
 */
package com.solsavel.mbtatransit;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class MBTATransitPlaceFragmentActivity extends Fragment {

	private Bitmap bmi;
	private TextView placenametv,placeaddresstv,placephonetv;
	private TextView closeststoptv,closeststopdistancetv;
	private Thread updateUIThread;
	/**
	 * Gate read by GetSetPlaceImage, which waits until this is at least 1 before reading bmi.
	 */
	private int ImageDownloadFlag;
	private Button planplacetripbt;
	private View v;
	private String placename="",placeaddress="",phone="";
	private String closeststoptitle="",closeststopdistance="";
	private float placelat=0.0f,placelon=0.0f;
	private String placetype;
	private ImageView placedetiv,placephoneiv;
	/**
	 * Target bitmap size in pixels, read from the arguments and used by GetSetPlaceImage.
	 */
	private int imageviewwidth,imageviewheight;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// getArguments() must be non-null, so the fragment needs an argument bundle. Missing keys
		// yield null for strings and 0 for the numbers.
		placename=getArguments().getString("PLACETITLE");
		placeaddress=getArguments().getString("PLACEADDRESS");
		phone=getArguments().getString("PHONE");
		closeststoptitle=getArguments().getString("CLOSESTSTOPTITLE");
		closeststopdistance=getArguments().getString("CLOSESTSTOPDISTANCE");
		placelat=getArguments().getFloat("PLACELAT");
		placelon=getArguments().getFloat("PLACELON");
		imageviewwidth=getArguments().getInt("IMAGEVIEWWIDTH");
		imageviewheight=getArguments().getInt("IMAGEVIEWHEIGHT");
		placetype=getArguments().getString("PLACETYPE");


		try{
			if(updateUIThread!=null)
				updateUIThread.interrupt();

		}
		catch(Exception e){

		}

		// Null or empty titles get the blank layout, and the same test guards the block below, so
		// views of the places layout are looked up only when it was inflated.
		if(placename==null || (placename!=null && placename.equalsIgnoreCase("")))
			v = inflater.inflate(R.layout.blank_fragment, container, false);
		else
			v = inflater.inflate(R.layout.places_fragment, container, false);


		if(placename!=null && !placename.equalsIgnoreCase("")){


			placedetiv=(ImageView) v.findViewById(R.id.placedetimageView);
			// placetype must be non-null whenever a title is present; any value outside these
			// seven keeps the layout's default image.
			if(placetype.equalsIgnoreCase("Popular"))
				placedetiv.setImageResource(R.drawable.places_popular);
			else if(placetype.equalsIgnoreCase("Nature"))
				placedetiv.setImageResource(R.drawable.places_nature);
			else if(placetype.equalsIgnoreCase("Entertainment"))
				placedetiv.setImageResource(R.drawable.places_entertainment);
			else if(placetype.equalsIgnoreCase("Education"))
				placedetiv.setImageResource(R.drawable.places_education);
			else if(placetype.equalsIgnoreCase("Worship"))
				placedetiv.setImageResource(R.drawable.places_worship);
			else if(placetype.equalsIgnoreCase("Dining"))
				placedetiv.setImageResource(R.drawable.places_dining);
			else if(placetype.equalsIgnoreCase("Bar"))
				placedetiv.setImageResource(R.drawable.places_bar);


			placenametv = (TextView) v.findViewById(R.id.placenametextView);
			placenametv.setText(Html.fromHtml("<font color=\"#4169E1\"><strong>"+ placename+"</strong></font>"));



			placeaddresstv=(TextView)v.findViewById(R.id.placeaddresstextView);
			placeaddresstv.setText(Html.fromHtml("<font color=\"#2E8B57\">"+ placeaddress+"</font>"));

			placephoneiv=(ImageView)v.findViewById(R.id.placephoneimageView);
			// INVISIBLE keeps the icon's space in the layout, and the click listener below is
			// still attached.
			if(phone==null || phone.equalsIgnoreCase("")){
				placephoneiv.setVisibility(View.INVISIBLE);
			}
			placephoneiv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					String phoneCallUri = "tel:" + phone;
					// ACTION_CALL dials immediately rather than opening the dialer, which on
					// Android requires the CALL_PHONE permission.
					Intent phoneCallIntent  = new Intent(Intent.ACTION_CALL);
				    phoneCallIntent .setData(Uri.parse(phoneCallUri)); 
				    startActivity(phoneCallIntent);

				}

			});


			placephonetv=(TextView)v.findViewById(R.id.placephonetextView);
			placephonetv.setText(Html.fromHtml("<font color=\"#A0522D\"><strong>"+ phone+"</strong></font>"));

			closeststoptv=(TextView)v.findViewById(R.id.placeacstoptextView);
			closeststoptv.setText(Html.fromHtml("<font color=\"#008080\"><strong>Closest Stop : "+ closeststoptitle+"</strong></font>"));

			closeststopdistancetv=(TextView)v.findViewById(R.id.placeacstopdistancetextView);
			closeststopdistancetv.setText(Html.fromHtml("<font color=\"#008080\"><strong>Distance : "+ closeststopdistance+"</strong></font>"));


			planplacetripbt=(Button)v.findViewById(R.id.planplacetripbutton);
			planplacetripbt.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v){


					// Sets the target name and coordinates for the trip screen to read.
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("TARGETSTOPNAME",placename);
					editor.putFloat("TARGETLAT",placelat);
					editor.putFloat("TARGETLON",placelon);

					// Removes the target stop tag and id and every source key, leaving only the
					// name and coordinates just written.
					editor.remove("TARGETSTOPTAG");
					editor.remove("TARGETSTOPID");
					editor.remove("SOURCESTOPNAME");
					editor.remove("SOURCELAT");
					editor.remove("SOURCELON");
					editor.remove("SOURCESTOPTAG");
					editor.remove("SOURCESTOPID");

					// commit writes synchronously, so the values are stored before the trip source
					// screen starts and reads them.
					editor.commit();
					Intent i = new Intent("com.solsavel.MBTATransitTripSourceActivity");
					startActivity(i);
					getActivity().finish();

				}

			});


		}

		return v;


	}

	public void GetSetPlaceImage(ImageView v){

		try{

			// Polls every millisecond and blocks the calling thread until the flag reaches 1; an
			// interrupt lands in the catch below and skips drawing.
			while(ImageDownloadFlag<1)
				Thread.sleep(1);


			// Example: a 200x100 view and a 400x400 bitmap give ratios 0.5 and 0.25 and a centre
			// of (100,50). The bitmap is drawn at (-100,-150), and scaling about the centre maps
			// it exactly onto (0,0)-(200,100).
			Bitmap dest = Bitmap.createBitmap(imageviewwidth, imageviewheight, Bitmap.Config.ARGB_8888);

			float ratioX = imageviewwidth / (float) bmi.getWidth();
			float ratioY =imageviewheight / (float) bmi.getHeight();
			float middleX = imageviewwidth / 2.0f;
			float middleY = imageviewheight / 2.0f;

			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

			Canvas canvas = new Canvas(dest);
			canvas.setMatrix(scaleMatrix);
			canvas.drawBitmap(bmi, middleX - bmi.getWidth() / 2, middleY - bmi.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
			v.setImageDrawable(new BitmapDrawable(getResources(), dest));


		}
		catch(Exception e){
			e.printStackTrace();
		}


	}



	public void onPause() {
		super.onPause();
	}

	/**
	 * Stops a running update thread when the fragment is no longer visible.
	 */
	public void onStop() {
		super.onStop();
		try{
			if(updateUIThread!=null)
				updateUIThread.interrupt();

		}
		catch(Exception e){

		}
	}

	public void onStart() {
		super.onStart();
	}


	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
		try{
			if(updateUIThread!=null)
				updateUIThread.interrupt();

		}
		catch(Exception e){

		}
	}




}
