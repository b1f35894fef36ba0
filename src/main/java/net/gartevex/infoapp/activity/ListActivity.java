package net.gartevex.infoapp.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.R;

public class ListActivity extends android.app.ListActivity {
	public int languageId = 0;
	/**
	 * Filter from the "param" extra, null when absent; it is passed to every getPois call, so
	 * re-sorting keeps the same filter.
	 */
	public String markup = null;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       getWindow().setFormat(PixelFormat.RGBA_8888);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.list);
        
        if (getIntent().hasExtra("param")) {
        	markup = getIntent().getExtras().getString("param");
        }
        
        getListView().setDivider(null);
        // Started first, so the list below is the one that each fix measures.
        ContentManager.getInstance().startUpdatingLocation();
        setListAdapter(getPoiListAdapter(ContentManager.SORT_NUMERIC));
        ContentManager.getInstance().onDistancesChanged = new Runnable() {
        	@Override
        	public void run() {
        		((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
        	}
        };
        
		final EditText numberInput = (EditText) findViewById(R.id.numberInput);
		final Button numberButton = (Button) findViewById(R.id.numberButton);

        // When the keypad is disabled, the input and its button are both removed from the layout
        // (GONE) and no listeners are attached to them.
        if (ContentManager.getInstance().isKeypadEnabled() == false) {
    		numberInput.setVisibility(View.GONE);
    		numberButton.setVisibility(View.GONE);
        }
        else {
        	numberInput.addTextChangedListener(new TextWatcher() {
    			
    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    				// search if we have poi with this number and enable the button then
    				numberButton.setEnabled(ContentManager.getInstance().hasPoiWithNumber(numberInput.getText().toString()));

    			}
    			
    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			}
    			
    			@Override
    			public void afterTextChanged(Editable s) {
    			}
    		});

    		numberButton.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// The typed number is mapped to a POI id, and the link is built from that id,
    				// not from the number.
    				String poiId = ContentManager.getInstance().getPoiIdForNumber(numberInput.getText().toString());
    				
    				ContentManager.getInstance().dispatchIntent("tt://poi/"+poiId);
    			}
    		});
        }
    }
    
    @Override
	public void onAttachedToWindow() {
    super.onAttachedToWindow();
    Window window = getWindow();
    // Reapplies the same 32-bit format and dither flag after the window is attached, as onCreate
    // does.
    window.setFormat(PixelFormat.RGBA_8888);
    window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		ContentValues cv = (ContentValues) getListAdapter().getItem(position);
		
		String uri = String.format("tt://poi/%d", cv.getAsInteger("id"));
		ContentManager.getInstance().dispatchIntent(uri);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		// Each sort option builds a new adapter from a fresh getPois call with the current markup
		// filter, so the list is reloaded, not just reordered.
		if (item.getItemId() == R.id.sortAlphabetic) {
			setListAdapter(getPoiListAdapter(ContentManager.SORT_ALPHABETIC));
		}
		else if (item.getItemId() == R.id.sortNumber) {
			setListAdapter(getPoiListAdapter(ContentManager.SORT_NUMERIC));
		}
		else if (item.getItemId() == R.id.showImpressum) {
			Intent intent = new Intent(this, ImpressumActivity.class);
			startActivity(intent);
		}
		else {
			returnValue = super.onOptionsItemSelected(item);
		}
		
		return returnValue;
	}

	/**
	 * Wraps the POI list in an ArrayAdapter whose getView fills the custom row layout; sort is
	 * passed straight to ContentManager.getPois.
	 */
	private ArrayAdapter<ContentValues> getPoiListAdapter(int sort) {
		ArrayList<ContentValues> pois = ContentManager.getInstance().getPois(sort, markup);
		ArrayAdapter<ContentValues> aa = new ArrayAdapter<ContentValues>(this, R.layout.list_row, pois) {
			
			View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					}
					return false;
				}
			};

			@Override
			public View getView(int pos, View inView, ViewGroup parent) {
				View v = inView;
				Context context = getApplicationContext();
				// Recycled row views are reused; a new row is inflated only when none is offered.
				if (v == null) {
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.list_row, null);
				}
				v.setOnTouchListener(onTouchListener);
				ContentValues cv = getItem(pos);
				String poiId = cv.getAsString("id");
				String name = cv.getAsString("name");
				String number = cv.getAsString("number");
				TextView nameView = (TextView) v.findViewById(R.id.rowPoiName);
				TextView numberView = (TextView) v.findViewById(R.id.rowPoiNumber);
				TextView distanceView = (TextView) v.findViewById(R.id.rowPoiDistance);
				ImageView imageView = (ImageView) v.findViewById(R.id.rowPoiImage);
				
				// Each POI's icon is found by the drawable name "poi_" plus its id, e.g. poi_12;
				// getIdentifier returns 0 when no such drawable exists.
				int iconId = context.getResources().getIdentifier("poi_"+poiId, "drawable", context.getPackageName());
				imageView.setImageResource(iconId);
				
				nameView.setText(name);
				numberView.setText(number);
				LinearLayout rowLayout = (LinearLayout) v.findViewById(R.id.row_layout);
				// Padding is saved before the background is set and restored afterwards, because
				// setBackgroundResource replaces the view's padding with that of the new drawable.
				int bottom = rowLayout.getPaddingBottom();
				int top = rowLayout.getPaddingTop();
				int right = rowLayout.getPaddingRight();
				int left = rowLayout.getPaddingLeft();
				// The plain selector is set on every call because a recycled row may still carry
				// the nearest-row background.
				rowLayout.setBackgroundResource(R.drawable.list_selector);
				rowLayout.setPadding(left, top, right, bottom);
				
				if (cv.containsKey("distance")) {
					String s;					
					// Distances above 2000 metres show as truncated whole kilometres, so 2500
					// becomes "2 km"; up to 2000 they show as whole metres, so 2000 stays "2000
					// m".
					if (cv.getAsFloat("distance") > 2000) {
						 s = String.valueOf((int)(cv.getAsFloat("distance") / 1000)) + " km";
					}
					else {
						s = String.valueOf((int)(cv.getAsFloat("distance") / 1)) + " m";
					}
					Log.d("TAG", s);
					distanceView.setText(s);
					
					// A row that carries "distance" must also carry "nearest"; only the row
					// flagged nearest gets the alternate background, with its padding kept the
					// same way.
					if (cv.getAsBoolean("nearest")) {
						bottom = rowLayout.getPaddingBottom();
						top = rowLayout.getPaddingTop();
						right = rowLayout.getPaddingRight();
						left = rowLayout.getPaddingLeft();
						rowLayout.setBackgroundResource(R.drawable.list_selector2);
						rowLayout.setPadding(left, top, right, bottom);
					}
				}

			    return v;
			}
		};
		
		return aa;
	}
}
