/*
 * Shows one place's details in a fragment built from its arguments bundle: the name, address,
 * phone, closest stop and that stop's distance, with an icon picked from the place type. A null or
 * empty name inflates a blank layout and skips all view wiring. The phone icon starts a direct
 * call. The plan button writes the place into default shared preferences as the trip target,
 * clears the other target keys and all source keys, then opens the trip source screen and finishes
 * the host activity. A separate method stretches a bitmap field to an image size given in the
 * arguments, and onStop and onDestroy interrupt a thread field when one is set.
 */
package com.solsavel.mbtatransit;

import android.annotation.SuppressLint;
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
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MBTATransitPlaceFragmentSupportActivity extends Fragment{

	/**
	 * These empty defaults are overwritten in onCreateView by Bundle.getString, which gives null
	 * for a missing key, so later code must not assume they are non-null.
	 */
	private String placename="";
	private String placeaddress="";
	private String phone="";
	private String closeststoptitle="";
	private String closeststopdistance="";
	
	/**
	 * Coordinates come from the PLACELAT and PLACELON arguments and default to 0 when absent; the
	 * plan button stores them as the trip target.
	 */
	private float placelat=0f;
	private float placelon=0f;
	
	private String placetype;
	
	private TextView placenametv;
	private TextView placeaddresstv;
	private TextView placephonetv;
	private TextView closeststoptv;
	private TextView closeststopdistancetv;
	
	private ImageView placedetiv;
	private ImageView placephoneiv;
    private View v;
    private Button planplacetripbt;
	/**
	 * Target pixel size for GetSetPlaceImage, read from the arguments; getInt gives 0 for a
	 * missing key, and a 0 size makes createBitmap throw, which that method catches and logs.
	 */
	private int imageviewheight;
	private int imageviewwidth;

    /**
     * Source bitmap for GetSetPlaceImage, which only reads it after ImageDownloadFlag reaches at
     * least 1.
     */
    private Bitmap bmi;
    private int ImageDownloadFlag;

	/**
	 * Interrupted in onStop and onDestroy when non-null.
	 */
	private Thread updateUIThread;


    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// getArguments() must be non-null, so the fragment has to be created with an arguments
    	// bundle or this line throws.
    	placename=this.getArguments().getString("PLACETITLE");
    	placeaddress=this.getArguments().getString("PLACEADDRESS");
    	phone=this.getArguments().getString("PHONE");
    	closeststoptitle=this.getArguments().getString("CLOSESTSTOPTITLE");
    	closeststopdistance=this.getArguments().getString("CLOSESTSTOPDISTANCE");
    	placelat=this.getArguments().getFloat("PLACELAT");
    	placelon=this.getArguments().getFloat("PLACELON");
    	placetype=this.getArguments().getString("PLACETYPE");
    	imageviewwidth=this.getArguments().getInt("IMAGEVIEWWIDTH");
    	imageviewheight=this.getArguments().getInt("IMAGEVIEWHEIGHT");
    	
    	
    	// An empty or null name selects the blank layout, and the same test below guards every
    	// view lookup, which only run against the places layout.
    	if(placename!=null && !placename.equalsIgnoreCase("")){
            v=inflater.inflate(R.layout.places_fragment, container, false);
    	}
    	else{
            v=inflater.inflate(R.layout.blank_fragment, container, false);
    	}
    	
    	if(placename!=null && !placename.equalsIgnoreCase("")){
	    	placedetiv=(ImageView)v.findViewById(R.id.placedetimageView);
	    	// placetype must be non-null once a name is present; a type matching none of the seven
	    	// names, compared case-insensitively, leaves the layout's default image.
	    	if(placetype.equalsIgnoreCase("Popular")){
	    		placedetiv.setImageResource(R.drawable.places_popular);
	    	}
	    	else if(placetype.equalsIgnoreCase("Nature")){
	    		placedetiv.setImageResource(R.drawable.places_nature);
	    	}
	    	else if(placetype.equalsIgnoreCase("Entertainment")){
	    		placedetiv.setImageResource(R.drawable.places_entertainment);
	    	}
	    	else if(placetype.equalsIgnoreCase("Education")){
	    		placedetiv.setImageResource(R.drawable.places_education);
	    	}
	    	else if(placetype.equalsIgnoreCase("Worship")){
	    		placedetiv.setImageResource(R.drawable.places_worship);
	    	}
	    	else if(placetype.equalsIgnoreCase("Dining")){
	    		placedetiv.setImageResource(R.drawable.places_dining);
	    	}
	    	else if(placetype.equalsIgnoreCase("Bar")){
	    		placedetiv.setImageResource(R.drawable.places_bar);
	    	}
	    	placenametv=(TextView)v.findViewById(R.id.placenametextView);
	    	// The name is embedded in HTML and parsed by Html.fromHtml, so any markup inside the
	    	// name is interpreted as well.
	    	placenametv.setText(Html.fromHtml("<font color=\"#4169E1\"><strong>" + placename + "</strong></font>"));

	    	placeaddresstv=(TextView)v.findViewById(R.id.placeaddresstextView);
	    	placeaddresstv.setText(Html.fromHtml("<font color=\"#2E8B57\">" + placeaddress + "</font>"));
	    	
	    	placephoneiv=(ImageView)v.findViewById(R.id.placephoneimageView);
	    	// INVISIBLE keeps the icon's space in the layout, and the click listener below is
	    	// still attached.
	    	if(phone==null || phone.equalsIgnoreCase("")){
	    		placephoneiv.setVisibility(View.INVISIBLE);
	    	}
	    	
	    	placephoneiv.setOnClickListener(new View.OnClickListener() {
	            @Override
	             public void onClick(View v) {
	           		//call phone
	           	     String phoneCallUri = "tel:" + phone;
	           	     // ACTION_CALL places the call directly rather than opening the dialler, which
	           	     // requires the CALL_PHONE permission.
	           	     Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
	           	     phoneCallIntent.setData(Uri.parse(phoneCallUri));
	           	     startActivity(phoneCallIntent);
	             }
	        });
	    	
	    	placephonetv=(TextView)v.findViewById(R.id.placephonetextView);
	    	placephonetv.setText(Html.fromHtml("<font color=\"#A0522D\"><strong>" + phone + "</strong></font>"));
	
	    	closeststoptv=(TextView)v.findViewById(R.id.placeacstoptextView);
	    	closeststoptv.setText(Html.fromHtml("<font color=\"#008080\"><strong>Closest Stop : " + closeststoptitle + "</strong></font>"));
	
	    	closeststopdistancetv=(TextView)v.findViewById(R.id.placeacstopdistancetextView);
	    	closeststopdistancetv.setText(Html.fromHtml("<font color=\"#008080\"><strong>Distance : " + closeststopdistance + "</strong></font>"));
	
	    	planplacetripbt=(Button)v.findViewById(R.id.planplacetripbutton);
	    	planplacetripbt.setOnClickListener(new View.OnClickListener() {
	    		
	            @Override
	             public void onClick(View v) {
	            	//store the trip target in preferences		    	
	            	 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MBTATransitPlaceFragmentSupportActivity.this.getActivity());
	           		 SharedPreferences.Editor editor = preferences.edit();
	           		 editor.putString("TARGETSTOPNAME",placename);
	           		 editor.putFloat("TARGETLAT", placelat);
	           		 editor.putFloat("TARGETLON", placelon);
	           		 
	           		// The stop tag and id belong to a stop-based target, and every source key is
	           		// cleared, so values from an earlier trip cannot mix with this place target.
	           		editor.remove("TARGETSTOPTAG");
	           		editor.remove("TARGETSTOPID");
	           		editor.remove("SOURCESTOPNAME");
	           		editor.remove("SOURCELAT");
	           		editor.remove("SOURCELON");
	           		editor.remove("SOURCESTOPTAG");
	           		editor.remove("SOURCESTOPID");
	           		 
	           		 // commit writes synchronously, so the values are stored before the trip
	           		 // source screen starts and reads them.
	           		 editor.commit();
	           		 
	           		 //then go to the trip source screen
			    	  Intent i=new Intent("com.solsavel.MBTATransitTripSourceActivity");
			    	  startActivity(i); 
			    	  // Finishing the host activity keeps the back key from returning to this
			    	  // place screen.
			    	  MBTATransitPlaceFragmentSupportActivity.this.getActivity().finish();
			    	  
	             }
	        });
	    	
    	}
    	return v;

        
    }

    /**
     * Blocks the calling thread, polling every millisecond, until ImageDownloadFlag is at least 1,
     * then stretches bmi to imageviewwidth by imageviewheight without keeping its aspect ratio. It
     * centres the bitmap on the pivot and scales about that pivot. For a 200x100 image and a
     * 400x300 view, scaleX is 2 and scaleY is 3, the pivot is (200,150), and the image is drawn at
     * (100,100). Its corners (100,100) and (300,200) map to (0,0) and (400,300), filling the view.
     * Any exception, interruption included, is caught and printed, leaving the view unchanged.
     */
    @SuppressLint("SetJavaScriptEnabled")
	public void GetSetPlaceImage(ImageView v) {
    	Bitmap imagetobescaled;
        try{
        	
            //wait until the image has been downloaded
            while(ImageDownloadFlag<1){
                Thread.sleep(1);                                
            }

        	imagetobescaled = bmi;
            
            Bitmap dest = Bitmap.createBitmap(imageviewwidth, imageviewheight, Bitmap.Config.ARGB_8888);
            
            float scaleX = (float)(imageviewwidth) / imagetobescaled.getWidth();
            float scaleY = (float)imageviewheight / imagetobescaled.getHeight();
            float pivotX = imageviewwidth/2f;
            float pivotY = imageviewheight/2f;

            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY, pivotX, pivotY);

            Canvas canvas = new Canvas(dest);
            canvas.setMatrix(matrix);
            canvas.drawBitmap(imagetobescaled, pivotX-(imagetobescaled.getWidth()/2), pivotY-(imagetobescaled.getHeight()/2), new Paint(Paint.FILTER_BITMAP_FLAG));
	        
	        v.setImageDrawable(new BitmapDrawable(getResources(), dest));
	        

        }catch(Exception e){
        	e.printStackTrace();
        	
        }
    }
    
	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onStop(){
		super.onStop();
		try{
			// Interrupting a thread that has already finished has no effect, and any exception
			// here is ignored.
			if(updateUIThread!=null){
				updateUIThread.interrupt();
			}	
		}
		catch(Exception e){}
		
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
    @Override
    public void onDestroy(){
    	super.onDestroy();
		try{
			if(updateUIThread!=null){
				updateUIThread.interrupt();
			}	
		}
		catch(Exception e){}
    }

}
