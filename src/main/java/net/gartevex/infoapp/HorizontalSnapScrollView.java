/*
 * Shows a horizontal strip of picture rows, one per ContentValues item, and snaps scrolling to
 * whole pages. setArrayList builds every row into a single horizontal LinearLayout child. The type
 * argument decides where each row's image comes from: a downloaded file, a drawable fallback or an
 * app asset. It also decides whether a tap opens GalleryActivity or KRPanoActivity. setArrayList
 * then installs a touch listener that first hands each event to a GestureDetector, whose fling
 * handler steps one page. If no fling is consumed, the listener rounds the scroll position to the
 * nearest page when the finger lifts. activeFeature is the page index that both paths share, and
 * items must already be set before a fling, since the fling bound reads its size.
 */
package net.gartevex.infoapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.gartevex.infoapp.activity.GalleryActivity;
import net.gartevex.infoapp.activity.KRPanoActivity;

public class HorizontalSnapScrollView extends HorizontalScrollView {
	 	private GestureDetector gestureDetector; 
	    View.OnTouchListener gestureListener; 
	    /**
	     * Minimum horizontal travel in pixels, and minimum fling speed in pixels per second,
	     * needed for a fling to step one page.
	     */
	    private static final int SWIPE_MIN_DISTANCE = 5; 
	    private static final int SWIPE_THRESHOLD_VELOCITY = 300; 
	    private ArrayList<ContentValues> items = null;
	    /**
	     * Index of the page currently snapped to; both the release snap and the fling handler
	     * write it.
	     */
	    private int activeFeature = 0;
	    /**
	     * Width in pixels given to each row. It is read only while setArrayList builds the rows,
	     * so setRowWidth must be called before it to take effect.
	     */
	    private int rowWidth = 600;
	   
	    public HorizontalSnapScrollView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
    }

    public HorizontalSnapScrollView(Context context, AttributeSet attrs) {
            super(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    public HorizontalSnapScrollView(Context context) {
            super(context);
    }
    
    public void setRowWidth(int width)
    {
    	rowWidth = width;
    }

    
    /**
     * Throws IOException when the asset cannot be opened; the caller prints it and leaves that
     * row's image unset.
     */
    private Bitmap getBitmapFromAsset(String strName) throws IOException
    {
            AssetManager assetManager = getContext().getAssets();
     
            InputStream istr = assetManager.open(strName);
            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
     
            return bitmap;
    }

    
    /**
     * Call this once per view: each call adds another wrapper child, and HorizontalScrollView
     * allows only one direct child.
     */
    public void setArrayList(ArrayList<ContentValues> items, String type)
    {
    	this.setHorizontalScrollBarEnabled(true);
    	setVerticalScrollBarEnabled(false);
    	final LinearLayout internalWrapper = new LinearLayout(getContext());
    	internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
    	addView(internalWrapper);
    	
    	final ArrayList<ContentValues> finalItems = items;
    	this.items = items;
    	for (int i=0; i<items.size(); i++)
    	{
    		 LinearLayout rowLayout = (LinearLayout) View.inflate(getContext(), R.layout.picture_scroll_row, null);
    		 rowLayout.setLayoutParams(new LayoutParams(rowWidth, LayoutParams.FILL_PARENT));
    		 TextView title = (TextView) rowLayout.findViewById(R.id.scroll_row_title);
    		 ImageView image = (ImageView) rowLayout.findViewById(R.id.scroll_row_image);
    		 String copyright = items.get(i).getAsString("copyright");
    		 // The second credit is appended only when it is non-empty, so "A" and "B" give "A /
    		 // B", while "A" and "" give "A".
    		 if( items.get(i).getAsString("copyright_text").length() > 0)
    		 	copyright += " / " + items.get(i).getAsString("copyright_text");
             title.setText(copyright);

             // The anonymous listeners below can only capture final locals, hence these copies of
             // the loop index and the list.
             final int finalI = i;
             if(type.equals("small_picture") || type.equals("picture"))
             {
               
            	 // Drawable fallback named by the type plus the item id, so type picture with id
            	 // 12 looks up picture12. It is used only when the downloaded file is missing.
            	 int resId = getContext().getApplicationContext().getResources().getIdentifier(type + items.get(i).getAsString("id"), "drawable", getContext().getPackageName());
	             File file = ContentManager.getInstance().getImagePath(items.get(i), type);
	
	             image.setOnClickListener(new View.OnClickListener() {
	                     @Override
	                     public void onClick(View v) {
	                    	 Intent intent = new Intent(v.getContext(), GalleryActivity.class);
	                    	 intent.putExtra("pictureId", finalItems.get(finalI).getAsInteger("id").intValue());
	                    	 intent.putExtra("poiId", 172);
	                    	 intent.putExtra("items", finalItems);
	                    	  v.getContext().startActivity(intent);
	                     }
	            	 });
	             	

	             if(file.exists())
	             {
	            	 Log.d("TAG","path exists." + file.getAbsolutePath());
	
	            	 Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
	            	 image.setImageBitmap(myBitmap);
	            	
	             }
	             else
	             {
	            	 Log.d("TAG","path does not exist." + file.getAbsolutePath());
	
	            	 image.setImageResource(resId);
	             }
	             Log.d("TAG", String.format("height: %d width: %d", image.getHeight(), image.getWidth()));
    		}
    		else
    		{
    			 // Any other type is treated as a panorama: its preview comes from the asset
    			 // pano/<name>.png, and a tap opens KRPanoActivity with that name.
    			 try {
    				 image.setImageBitmap(getBitmapFromAsset(String.format("pano/%s.png", items.get(i).getAsString("name"))));
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
	    		image.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                   	 Intent intent = new Intent(v.getContext(), KRPanoActivity.class);
	                   	 intent.putExtra("param", finalItems.get(finalI).getAsString("name"));
	                   	  v.getContext().startActivity(intent);
	                    }
	           	 });
    		}
             internalWrapper.addView(rowLayout);
    	}
    	
    	gestureDetector = new GestureDetector(new MyGestureDetector());
		setOnTouchListener(new OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				// A consumed fling has already scrolled to its page, so the release snap is
				// skipped.
				if (gestureDetector.onTouchEvent(event)) 
					return true; 
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { 
					// snap to the nearest page
					int scrollX = getScrollX(); 
					int featureWidth = getMeasuredWidth(); 
					// Rounds to the nearest page. With width 600, scrollX 700 gives (700+300)/600
					// = 1 and scrolls to 600, while scrollX 250 gives 0.
					activeFeature = ((scrollX + (featureWidth / 2)) / featureWidth); 
					int scrollTo = activeFeature * featureWidth; 
					smoothScrollTo(scrollTo, 0); 
					return true; 
				} else { 
					// Returning false lets the scroll view handle the event itself, so dragging
					// still scrolls freely between snaps.
					return false; 
				} 
			} 
		}); 
    }
    
    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener { 
		@Override 
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
	        try { 
                // A finger moving left (start X greater than end X) advances one page, clamped at
                // the last item; a finger moving right goes back one page, clamped at 0.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { 
	                activeFeature = (activeFeature < (items.size() - 1)) ? activeFeature + 1:items.size() -1; 
	                smoothScrollTo(activeFeature * getMeasuredWidth(), 0); 
	                return true; 
	        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { 
	                activeFeature = (activeFeature > 0)? activeFeature - 1:0; 
	                smoothScrollTo(activeFeature * getMeasuredWidth(), 0); 
	                return true; 
	        } 
        } catch (Exception e) { 
	                // nothing 
        } 
        // Slow or short flings, and any exception thrown above, return false, so the touch
        // listener falls back to the nearest-page snap.
        return false; 
		} 
    }     
}
