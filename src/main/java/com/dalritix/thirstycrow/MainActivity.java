/*
 * Shows one of eight story pages as the background of a RelativeLayout built in code. Around the
 * page sit next and previous arrows, a tools drawer (paint, record, play, pages), a pages drawer
 * with a thumbnail gallery, a countdown text and a banner ad. A page turn updates currentPage and
 * SelectedPage and calls onCreate(null) again on the same instance, which rebuilds the whole view
 * tree while fields such as counter, recorder, adView and currentPage carry over. switchVar keeps
 * the intent's page extra from overriding later turns. Recording needs the microphone and storage
 * permissions, writes a 3GP file on external storage, and stops on a second tap or when the
 * 60-second MyCount ends. The play button replays that same file, and recordstate is shared by the
 * record button, MyCount and onDestroy.
 */
package com.dalritix.thirstycrow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalritix.thirstycrow.v2.R;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity {
 
     /**
      * Raw "Page" extra from the launching intent, a decimal string such as "3"; it sets
      * currentPage and SelectedPage only while switchVar is true.
      */
     String IsPage;
     private int IsPagesMenu=0;
     final long start = 0;
     TextView tv;
     MyCount counter;
     String path;
     MediaRecorder recorder;
     MediaPlayer mediaPlayer;
     /**
      * 0 while idle and 1 while the recorder runs; the record button chooses start or stop from
      * it, and onDestroy stops a recording when it is 1.
      */
     private int recordstate = 0;
     ImageButton btnRecord, btnPlay;
     private boolean playerstate = false;
     /**
      * Cleared on each in-app page turn so that the rebuilt page keeps currentPage instead of
      * going back to the intent's "Page" extra.
      */
     boolean switchVar = true;
	 private AdView adView;

	
	   /**
	    * Thumbnails for the pages gallery: index i shows page i+1, and the array length of 8 is
	    * the gallery's item count.
	    */
	   Integer [] PagesIcons={
	              R.drawable.pagea,
	              R.drawable.pageb,
	              R.drawable.pagec,
	              R.drawable.paged,
	              R.drawable.pagee,
	              R.drawable.pagef,
	              R.drawable.pageg,
	              R.drawable.pageh,
	                    };
	
	   /**
	    * Drawable id of the page on screen, used as the background when onCreate rebuilds the
	    * layout; it pairs with currentPage, 1 for pagea through 8 for pageh.
	    */
	   public int SelectedPage = R.drawable.pagea;
	   private int currentPage = 1;
	   private Context mContext;
	   private Activity mActivity;
	// Request code for the audio and storage permissions
	   public static int PERMISSIONS_REQUEST_ACCESS = 1;

	   /**
	    * Builds the whole page from scratch. Page turns call it again with null, so every step
	    * must cope with running repeatedly on one instance and reuse fields such as counter,
	    * recorder and adView.
	    */
	   @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
			super.onCreate(savedInstanceState);
		    // A page turn runs onCreate again: the countdown of a recording goes on
		    if (counter == null)
		        counter = new MyCount(60000, 1000);
		    // Resolves to <external storage>/kids/storyfirstday.3gp; startrecording later replaces
		    // path with the storyfirstdaya file it writes.
		    path = sanitizePath("kids/storyfirstday");
		    
		    // Width and height in pixels drive every proportional size below; for example, a
		    // 1080x1920 screen gives 108x192 arrow buttons.
		    Display disEntry = getWindowManager().getDefaultDisplay(); 
		    int width=disEntry.getWidth(); 
		    int height=disEntry.getHeight();
		    
		    // The inflated layout supplies the drawers, gallery and timer text. They are moved out
		    // of linearBaseLayout into mainLayout below, and mainLayout then replaces this content
		    // view.
		    setContentView(R.layout.gesture);

		    
		    
		    Bundle extras =getIntent().getExtras();
		    Log.i("isPage"," 4 currentPage 1 in Main " +currentPage); 
		    // Only the first build reads the extra; after a page turn switchVar is false and the
		    // in-memory currentPage is kept.
		    if (extras != null && switchVar) 
		    {
		             IsPage = extras.getString("Page" );
		             Log.i("isPage"," 4 IsPage in Main " +IsPage); 
		             if (IsPage != null) {
		            	 // The extra must be a decimal integer. A value outside 1–8 sets
		            	 // currentPage but leaves SelectedPage at its previous drawable.
		            	 currentPage =Integer.parseInt(IsPage);
				             Log.i("isPage"," 4 currentPage in Main " +currentPage); 
		            	 Log.i("isPage"," 4 switchVar in Main " +switchVar); 
			                 if (IsPage.equalsIgnoreCase("1"))
			                	 SelectedPage=R.drawable.pagea;
			                 if (IsPage.equalsIgnoreCase("2"))
			                 SelectedPage=R.drawable.pageb;
			                 if (IsPage.equalsIgnoreCase("3"))
			                 SelectedPage=R.drawable.pagec;
			                 if (IsPage.equalsIgnoreCase("4"))
			                 SelectedPage=R.drawable.paged;
			                 if (IsPage.equalsIgnoreCase("5"))
			                 SelectedPage=R.drawable.pagee;
			                 if (IsPage.equalsIgnoreCase("6"))
			                 SelectedPage=R.drawable.pagef;
			                 if (IsPage.equalsIgnoreCase("7"))
			                 SelectedPage=R.drawable.pageg;
			                 if (IsPage.equalsIgnoreCase("8"))
			                 SelectedPage=R.drawable.pageh;
		             }      
		    }
	               
		   
	
	    	    final LinearLayout linearBaseLayout=(LinearLayout) findViewById(R.id.linearBaseLayout);
	    	    final RelativeLayout mainLayout = new RelativeLayout(this);
	    	    RelativeLayout.LayoutParams mainParam=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	    	    // The page image is the layout background; bg below is an empty full-screen view
	    	    // laid over it only to catch taps.
	    	    mainLayout.setBackgroundDrawable(getResources().getDrawable(SelectedPage));   

	    	    final ImageView bg = new ImageView(this);
	    	    RelativeLayout.LayoutParams bgParam=  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	    	    bg.setLayoutParams(bgParam);
	    	    mainLayout.addView(bg); 

	    	    final ImageView next = new ImageView(this);
	    	    // Each arrow takes 10% of screen width and height and is pinned to the top-right
	    	    // corner (next) or the top-left corner (previous).
	    	    RelativeLayout.LayoutParams nextParam = new RelativeLayout.LayoutParams(width*10/100,height*10/100); 
	    	    nextParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	    nextParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	    next.setLayoutParams(nextParam);
	    	    next.setImageResource(R.drawable.next);
	    	    mainLayout.addView(next);
	    	    
	    	    final ImageView previous = new ImageView(this);
	    	    RelativeLayout.LayoutParams previousParam=  new RelativeLayout.LayoutParams(width*10/100,height*10/100);
	    	    previousParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    	    previousParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	    previous.setLayoutParams(previousParam);
	    	    previous.setImageResource(R.drawable.previous);
	    	    mainLayout.addView(previous);
	    	
	    	    final Gallery gallery=(Gallery) findViewById(R.id.Gallery01);
	    	    final SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer12);
	    	    // A view can have only one parent, so each drawer is removed from the inflated
	    	    // layout before it is added to mainLayout.
	    	    linearBaseLayout.removeView(slidingDrawer);
	    	    // Tools drawer: 15% of screen height, lifted 9% off the bottom so that the banner
	    	    // ad, which gets the same 9% height, sits beneath it. With a height of 1920 the
	    	    // drawer is 288 px tall over a 172 px gap.
	    	    RelativeLayout.LayoutParams slidingParam=  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,height*15/100);
	    	    slidingParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	    slidingDrawer.setLayoutParams(slidingParam);
	    	    int bottomMargin=height*9/100;
	    	    slidingParam.setMargins(0, 0, 0, bottomMargin);
	    	    mainLayout.addView(slidingDrawer);
	    	     
	    	    final SlidingDrawer pagesDrawer=(SlidingDrawer) findViewById(R.id.PagesDrawer);
	    	    linearBaseLayout.removeView(pagesDrawer);
	    	    // Pages drawer: 25% of screen height, lifted 19% off the bottom; with a height of
	    	    // 1920 that is 480 px tall over a 364 px gap.
	    	    RelativeLayout.LayoutParams pagesParam=  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,height*25/100);
	    	    pagesParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	    pagesDrawer.setLayoutParams(pagesParam);
	    	    int bottomPageMargin=height*19/100;
	    	    pagesParam.setMargins(0, 0, 0, bottomPageMargin);
	    	    mainLayout.addView(pagesDrawer);

	    	    
	    	    // Toggles the pages drawer. closePages closes the drawer only when its fade-out
	    	    // ends, so isOpened() is still true at the second check and a tap on an open
	    	    // drawer just closes it. On a closed drawer the gallery adapter is reset and the
	    	    // drawer opens.
	    	    ImageButton pages = (ImageButton) slidingDrawer.findViewById(R.id.Pages);
	    	    pages.setOnClickListener(new Button.OnClickListener()
	    	    {
	    	     @Override

	                public void onClick(View v) 

	    	     {
	                 
	    	       if(pagesDrawer.isOpened() && IsPagesMenu ==0)
	    	       {
	    	       closePages(pagesDrawer);
	    	       }
	    	        IsPagesMenu =0;
	    	    	gallery.setAdapter(new ImageAdapter(MainActivity.this));

	    	      if (!pagesDrawer.isOpened())
	    	       {
	    	    	  openPages(pagesDrawer);
	    	      }
	    	     }

	    	    });

	    	    slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() 
	    	    {   

	    	          @Override

	    	          public void onDrawerOpened() 
	    	          {
	    	           ((Button) slidingDrawer.findViewById(R.id.slideHandleButton)).setBackgroundResource(R.drawable.btnsliderclose);
	    	        
	    	           // Fades the tools drawer in as it opens; its handle has already switched to
	    	           // the close icon.
	    	           Alpha(slidingDrawer);

	    	          }

	    });                
	    	    slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() 
	    	    {    

	        	          @Override

	        	          public void onDrawerClosed() 
	        	          {

	        	              ((Button) slidingDrawer.findViewById(R.id.slideHandleButton)).setBackgroundResource(R.drawable.btnslider);
	        	              // Closing the tools drawer also closes the pages drawer, so the
	        	              // gallery does not stay open without the tools drawer.
	        	              closePages(pagesDrawer);

	        	          }

	    	    });
	    	    pagesDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() 
	    	    {    
	                           

	    	    	 @Override
	    	    	   public void onDrawerOpened() 
	    	    	    {

	    	         

	    	    	    }

	    	    });                
	    	    pagesDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() 
	    	    {    
	    	          @Override

	    	             public void onDrawerClosed() 
	    	              {
	    	              }
	    	    });

	                      
	    	    gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    	     {   
	               
	    	            @Override
	                            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	                            {

	                             // Gallery positions start at 0 and pages at 1: tapping the third
	                             // thumbnail (position 2) turns to page 3.
	                             currentPage=position+1; 
	                         		Log.i("isPage"," M0 Turn currentPages " + currentPage); 
	                     TurnPage(v.getContext(),currentPage);
	                            }
	    	      });
	              
	    	
	    	    // A tap anywhere on the page background closes whichever drawers are open.
	    	    bg.setOnClickListener(new View.OnClickListener() 
	    	       {   
	      
	    	      @Override

	    	                       public void onClick(View v) 
	    	                          {
	    	                        if(slidingDrawer.isOpened())
	    	                        {
	    	             closePages(slidingDrawer);

	    	                        }
	    	                        if(pagesDrawer.isOpened())
	    	                        {
	    	                         closePages(pagesDrawer);
	    	                        }
	    	   
	    	                      }

	    	                    });
	    	
	    	    next.setOnClickListener(new View.OnClickListener() 
	    	       {    

	    	      @Override

	    	         public void onClick(View v) 
	    	           {
	    		        	   // Moving past the last page wraps around: from page 8, currentPage
	    		        	   // becomes 9, falls to default and is reset to page 1.
	    		        	   currentPage = currentPage + 1;
	    		        	   Log.i("isPage","Next currentPage " + currentPage);
	    	                   switch (currentPage) {
	                               case 1:
	            	                   SelectedPage=R.drawable.pagea;
	                               break;
	                               case 2:
	            	                   SelectedPage=R.drawable.pageb;
	                               break;
	                               case 3:
	            	                   SelectedPage=R.drawable.pagec;
	                               break;
	                               case 4:
	            	                   SelectedPage=R.drawable.paged;
	                               break;
	                               case 5:
	            	                   SelectedPage=R.drawable.pagee;
	                               break;
	                               case 6:
	            	                   SelectedPage=R.drawable.pagef;
	                               break;
	                               case 7:
	            	                   SelectedPage=R.drawable.pageg;
	                               break;
	                               case 8:
	            	                   SelectedPage=R.drawable.pageh;
	                               break;
		                           default:
		            	                SelectedPage=R.drawable.pagea;
		                          	    currentPage = 1;
		                          	   
	    	                    } 
	                             // Set before rebuilding so that onCreate ignores the intent's
	                             // page extra; onCreate(null) then redraws this same instance with
	                             // the new SelectedPage.
	                             switchVar = false;
	                             Log.i("isPage"," 4 switchVar in vwNextPage " +switchVar); 
	                             onCreate(null); 
	                     }

	    	    	    });
	    	
	    	//Previous --------------------------------------------------------
	    	    previous.setOnClickListener(new View.OnClickListener() 
	    	       {    

	    	      @Override

	    	         public void onClick(View v) 
	    	           {

	    		        	   // Mirror of next: from page 1, currentPage becomes 0, hits default
	    		        	   // and wraps to page 8.
	    		        	   currentPage = currentPage - 1;
	                           switch (currentPage) {
                               case 1:
    	            	                   SelectedPage=R.drawable.pagea;
                               break;
                               case 2:
    	                   SelectedPage=R.drawable.pageb;
                               break;
                               case 3:
    	                   SelectedPage=R.drawable.pagec;
                               break;
                               case 4:
    	                   SelectedPage=R.drawable.paged;
                               break;
                               case 5:
    	                   SelectedPage=R.drawable.pagee;
                               break;
                               case 6:
    	                   SelectedPage=R.drawable.pagef;
                               break;
                               case 7:
    	                   SelectedPage=R.drawable.pageg;
                               break;
                               case 8:
    	                   SelectedPage=R.drawable.pageh;
                               break;
		                           default:
		            	                SelectedPage=R.drawable.pageh;
		                          	    currentPage = 8;
		                          	  
	    	                    }  
	                         
	                            switchVar = false;
	                             onCreate(null); 
	      
	         }

	    });  
	    	    
	    	//Paint---------------------------------  
	 	    	ImageButton paint= (ImageButton) slidingDrawer.findViewById(R.id.paint);
	 	    	paint.setOnClickListener(new View.OnClickListener() 
	 	    	   {   
	 	             
		 	      @Override

		 	         public void onClick(View v) 
		 	           {
	                    	  // Passes the current page to FingerPaint as the decimal string
	                    	  // "Page" extra, the same key onCreate reads, and then finishes this
	                    	  // activity.
	                    	  Bundle bundle=new Bundle();
	  		        	   
	 		                    Log.i("isPage"," 1 currentPage M to F " + currentPage); 
		  	                    bundle.putString("Page",""+currentPage);
		  	                    Intent intent;
		  	                    intent = new Intent(MainActivity.this, FingerPaint.class);
			                    intent.putExtras(bundle);
			                    startActivityForResult(intent, 0);
			                    finish();  
	 	                }
	 	     
	 	    	    	    });

	                     	    	
	    	 // Record ----------------------------------------
	    	    btnRecord = (ImageButton) slidingDrawer.findViewById(R.id.record);
	    	    // Toggles recording based on recordstate. Without both permissions,
	    	    // startPermission requests them and returns false, and recording starts from
	    	    // onRequestPermissionsResult instead. Any failure, such as unmounted storage,
	    	    // lands in the catch and resets recordstate to 0.
	    	    btnRecord.setOnClickListener(new View.OnClickListener() {
	    	        @Override
	    	        public void onClick(View v) {
	    	            try {
                              
	    	                if (recordstate == 0) {
	    	                    // start Record
	    	                	
                                    if(startPermission () == true){
	                      	            // A new MediaRecorder is made each time because
	                      	            // stoprecording releases the previous one, and a released
	                      	            // recorder cannot be reused.
	                      	            recorder = new MediaRecorder(); 
	                        	        startrecording();
	    	                            // Starts the 60-second countdown built in onCreate as
	    	                            // MyCount(60000, 1000); when it ends, it stops the
	    	                            // recording.
	    	                            counter.start();
                                    }
	    	                } else if (recordstate == 1) {
	    	                    // stop Recording
	    	                    stoprecording();
	    	                    counter.cancel();
	    	                } 
	    	            } catch (Exception e) {
	    	            	recordstate = 0;
	    	            } 
	    	        }
	    	    });

	    	 

	    	    // Play --------------------------------------
	    	    btnPlay = (ImageButton) slidingDrawer.findViewById(R.id.play);
	    	    btnPlay.setOnClickListener(new View.OnClickListener() {
	    	        @Override
	    	        public void onClick(View v) {
	    	            try {
	    	                // Play audio
	    	            	// One player at a time: the last tap's player is released
	    	            	if (mediaPlayer != null)
	    	            		mediaPlayer.release();
	    	            	mediaPlayer = new MediaPlayer();
	    	                // Plays the storyfirstdaya file, the same path startrecording writes,
	    	                // so this replays the last recording. Errors such as a missing file
	    	                // are caught, and nothing plays.
	    	                mediaPlayer.setDataSource(sanitizePath("kids/storyfirstdaya"));
	    	                mediaPlayer.prepare();
	    	                mediaPlayer.start();
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            audioManager.setSpeakerphoneOn(true);
	    	            } catch (Exception e) {

	    	            }
	    	        }
	    	    });
	    	   
	    	   
	 	    	   //Textview---------------------------------------------------------------------
	    	    	tv = (TextView) findViewById(R.id.tvTimer2);
	    	        // Timer text stays blank until MyCount.onTick writes the seconds left; it is
	    	        // placed 6% of width and 2% of height from the top-left corner.
	    	        tv.setText("");
	    	        tv.setTextSize(30);
	    	        tv.setTextColor(Color.BLUE);
	    	        RelativeLayout.LayoutParams recPrams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	        recPrams.setMargins(width*6/100, height*2/100,0,0);
	    	        tv.setLayoutParams(recPrams);
	    	        linearBaseLayout.removeView(tv);
	    	        mainLayout.addView(tv);
	    	        
	    	        
	    	 // Create an ad, destroying the one of the page before.
	    	        if (adView != null)
	    	            adView.destroy();
	    	        adView = new AdView(this);
	    	        adView.setAdUnitId(getResources().getText(R.string.adId).toString());
	    	        mainLayout.addView(adView);
	    	        
	    	        // The banner is as tall as the tools drawer's bottom gap (9% of height) and is
	    	        // pinned to the bottom, filling that gap. Its top margin equals an arrow's
	    	        // height, 10% of screen height.
	    	        RelativeLayout.LayoutParams adviewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,bottomMargin);
	    	        adviewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	        adView.setLayoutParams(adviewParam);
	    	        adviewParam.setMargins(0, nextParam.height , 0, 0);
				    AdRequest adRequest = new AdRequest.Builder()
					.build();
				    AdSize adSize = getAdSize();
				    // Set the adaptive banner size and load the ad.
				    adView.setAdSize(adSize);
				    adView.loadAd(adRequest);
	    	    	
	    	        
	    	        
	    	   // Replaces the inflated gesture layout with mainLayout as the screen content; it
	    	   // comes last so that every child is already in place.
	    	   setContentView(mainLayout, mainParam);    

	    	    }

	 /**
	  * Converts the screen width from pixels to density-independent pixels, which the anchored
	  * adaptive banner expects; for example, 1080 px at density 2.625 gives 411 dp.
	  */
	 private AdSize getAdSize() {
			// Determine the screen width to use for the ad width.
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			float widthPixels = outMetrics.widthPixels;
			float density = outMetrics.density;

			int adWidth = (int) (widthPixels / density);

			// Get the adaptive ad size for the current orientation.
			return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
		}

 /**
  * Uses the same page mapping as next and previous, but a number outside 1–8 keeps the current
  * SelectedPage instead of wrapping. The page is then rebuilt the same way, with switchVar
  * cleared.
  */
 private void TurnPage(Context c, int cPage){
     

     Log.i("isPage"," M1 Turn currentPages " + cPage); 

                   switch (cPage) {
                   case 1:
	                   SelectedPage=R.drawable.pagea;
                   break;
                   case 2:
	                   SelectedPage=R.drawable.pageb;
                   break;
                   case 3:
	                   SelectedPage=R.drawable.pagec;
                   break;
                   case 4:
	                   SelectedPage=R.drawable.paged;
                   break;
                   case 5:
	                   SelectedPage=R.drawable.pagee;
                   break;
                   case 6:
	                   SelectedPage=R.drawable.pagef;
                   break;
                   case 7:
	                   SelectedPage=R.drawable.pageg;
                   break;
                   case 8:
                       SelectedPage=R.drawable.pageh;
                   break;
                   default:
                   
	    	            }
                    switchVar = false;
                            onCreate(null); 
   }
	    	    
/**
 * Restarts the alpha animation resource on v; clearAnimation first discards any fade still
 * running.
 */
private void Alpha (View v)
  {
  Animation alphaAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.alpha);
       v.clearAnimation();
       v.startAnimation(alphaAnim);
}
 /**
  * Serves one 400x400 thumbnail for each PagesIcons entry to the pages gallery. Item and id are
  * just the position, which the gallery's click listener turns into a page number.
  */
 public class ImageAdapter extends BaseAdapter 
	    {
	        private Context ctx;
	        int imageBackground;

	        public ImageAdapter(Context c) 
	        {
	            ctx = c;
	        }
	        @Override 
		    public int getCount() 
	        {
		    return PagesIcons.length;
		    }

			@Override 
			public Object getItem(int position) 
			{
				return position;
			}

			@Override
			public long getItemId(int position) 
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
		            ImageView v = new ImageView(ctx);
		        if (IsPagesMenu ==0)
		        {
		            v.setImageResource(PagesIcons[position]);  
		        } 
		            v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		            v.setLayoutParams(new Gallery.LayoutParams(400,400));
		            return v;
			}
	    }

 /**
  * Starts the fade-in and the drawer's own open animation together.
  */
 public void openPages(SlidingDrawer v) 
	{
      Animation alphaAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.alpha);
      v.clearAnimation();
      v.startAnimation(alphaAnim);
      v.animateOpen();
      }
 /**
  * Fades the drawer out and closes it only when the fade ends, so until then the drawer is still
  * reported as open.
  */
 public void closePages(final SlidingDrawer v) 
	{
	    Animation reversealphaAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.reversealpha);
	    v.clearAnimation();
	    v.startAnimation(reversealphaAnim);
	    reversealphaAnim.setAnimationListener
        (new Animation.AnimationListener() 
	    {   
		public void onAnimationStart(Animation animation) {}
	    public void onAnimationRepeat(Animation animation) {}
	    public void onAnimationEnd(Animation animation){ v.close();}
	   });
    }

///////////recording and permission//////////////////////////////////////////////////


    public boolean startPermission () {

	          // Returns true only when both microphone and storage-write permissions are granted.
	          // Otherwise it sends the request and returns false, leaving
	          // onRequestPermissionsResult to start the recording. The mActivity set here is the
	          // one that callback reads.
	          mContext = getApplicationContext();
	    	  mActivity = this;

	    			// checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED
	    			// (-1), so the sum is 0 only when both are granted: 0 + 0 = 0, while 0 + -1 =
	    			// -1.
	    			if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)
	    	                + ContextCompat.checkSelfPermission(mActivity,
	    	                Manifest.permission.WRITE_EXTERNAL_STORAGE)
	    	        != PackageManager.PERMISSION_GRANTED) {

	    	    		

	    	            // The permissions are requested whether or not a rationale should be shown.
	    	            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
	    	                    Manifest.permission.RECORD_AUDIO) ||
	    	                    ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
	    	                    Manifest.permission.WRITE_EXTERNAL_STORAGE))  {
	    	        	
	    	            } 

	    	            	ActivityCompat.requestPermissions(mActivity,
	    	                	new String[]{Manifest.permission.RECORD_AUDIO,
	    	                		Manifest.permission.WRITE_EXTERNAL_STORAGE},
	    	                	PERMISSIONS_REQUEST_ACCESS);

	    	            // The callback method gets the result of the request.
	    			
	    	            return false;

	    			} else {

	    						return true;

	    					}

	   } 
    
    /**
     * Re-checks the current permissions with the same sum test rather than reading grantResults.
     * If both are granted, it begins recording exactly as the record button does, and a failure
     * resets recordstate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
 	   
 	   
        if ((ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)
                + ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)  == PackageManager.PERMISSION_GRANTED)) {
        		
                            // permission granted
                        try {
                	                                                         
                                recorder = new MediaRecorder(); 
                                startrecording();
                                counter.start();
                              

                        } catch (Exception e) {
                	            recordstate = 0;
                        }

        } 
           
       
    }
   

// Recording -------------------------------------------------------------------------------
	    public class MyCount extends CountDownTimer {
  	        /**
  	         * Counts down the recording limit: onTick shows the whole seconds left, and onFinish
  	         * stops the recording.
  	         */
  	        public MyCount(long millisInFuture, long countDownInterval) {
  	            super(millisInFuture, countDownInterval);
  	        }
  	        @Override
  	        public void onFinish() {
  	            try {                                
  	                // Any exception from stopping is caught here, so the timer callback does not
  	                // pass it on.
  	                stoprecording();
  	            } catch (Exception e) {                                          
  	            }
  	        }
  	        @Override
              public void onTick(long millisUntilFinished) {
  	            // Integer division drops the fraction: 59,400 ms left shows "Left: 59".
  	            tv.setText("Left: " + millisUntilFinished / 1000);
  	        }  
  	    }

  	  // Converts the internal path of the file into a full path
  	  private String sanitizePath(String path) {
  	    // For example, "kids/storyfirstdaya" becomes "/kids/storyfirstdaya.3gp" and is appended to
  	    // the external storage root; a path that already contains any dot keeps its name as it is.
  	    if (!path.startsWith("/")) {
  	      path = "/" + path;
  	    }
  	    if (!path.contains(".")) {
  	      path += ".3gp";
  	    }
  	    return  Environment.getExternalStorageDirectory().getAbsolutePath() + path;
  	  }
  	  public void startrecording() throws IOException {

  	        // This also overwrites the path field, so from here on it names the storyfirstdaya
  	        // recording that the play button reads.
  	        path = sanitizePath("kids/storyfirstdaya");
  	        String state = android.os.Environment.getExternalStorageState();
  	        // Fails early when external storage is not mounted; the record button's catch then
  	        // resets recordstate.
  	        if(!state.equals(Environment.MEDIA_MOUNTED))  {
  	            throw new IOException("SD Card is not mounted.  It is " + state + ".");
  	        }

  	        // Delete the previous recording
  	        try {
  	            // Deleting the old file first makes each recording replace the last one; deleting
  	            // a missing file just returns false.
  	            new File(path).delete();
  	        } catch (Exception e) {
  	        }
                    
  	        File directory = new File(path).getParentFile();
  	        // mkdirs creates the kids folder on first use; checking exists() first avoids an error
  	        // when it is already there, since mkdirs returns false in that case.
  	        if (!directory.exists() && !directory.mkdirs()) {
  	            throw new IOException("Path to file could not be created.");
  	        } 

  	        try {              
                          
                                    // MediaRecorder requires this order: audio source, then output
                                    // format, then encoder and output file, then prepare before
                                    // start. Calling them out of order throws
                                    // IllegalStateException.
                                    recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
  	                            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
  	                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
  	                            recorder.setOutputFile(path);
  	                            recorder.prepare();
  	                            recorder.start();
  	                        
  	            // State changes only after start succeeds: the button shows stop, recordstate
  	            // becomes 1 and the timer becomes visible.
  	            btnRecord.setBackgroundResource(R.drawable.stop);
  	            recordstate = 1; 
  	            tv.setVisibility(View.VISIBLE);
  	        } catch (Exception e) {
  	            // On failure the recorder is released and the exception is rethrown for the
  	            // caller's catch.
  	            recordstate = 0;   
  	            recorder.release();
  	            throw e;
  	        } 

  	    } 
  	    /**
  	     * Undoes startrecording: hides and clears the timer, stops and releases the recorder, and
  	     * returns the button and recordstate to idle. It is called from the record button,
  	     * MyCount.onFinish and onDestroy, and recording again needs a new MediaRecorder.
  	     */
  	    public void stoprecording() throws IOException {
  	        tv.setVisibility(View.INVISIBLE);
  	        try {
  	            recorder.stop();
  	        } catch (RuntimeException e) {
  	            // Stopped right after its start, a recording holds no audio and stop throws; the recorder is still released
  	        }
  	        recorder.release(); 
                 
  	        btnRecord.setBackgroundResource(R.drawable.record);
  	        recordstate = 0;
  	        tv.setText("");

  	       }
  	    public void startPlaying(int recordSet) {
  	        if (playerstate)
  	        {
  	            stopPlaying();
  	            playerstate = false;
  	        }
  	        playerstate = true;
  	    } 
  	    public void stopPlaying (){
             	        
  	    }
  	      
  	  	@Override
  	    public void onDestroy(){
  	    	super.onDestroy();
  	    	// Only a running recording (recordstate 1) is stopped; cancelling first keeps the
  	    	// timer from firing onFinish a second time.
  	    	if (recordstate == 1) {
  	    		// Stop the recording as the end of its countdown does
  	    		counter.cancel();
  	    		counter.onFinish();
  	    	}

  	    	System.gc();
  	    	finish();
  	    }
}
