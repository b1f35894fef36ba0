package net.gartevex.haithabu;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.gartevex.infoapp.ContentManager;
import net.gartevex.infoapp.activity.ImpressumActivity;

public class ListActivity extends android.app.ListActivity {

	public int languageId = 0;
	/**
	 * Stays null unless the starting intent carries a "param" extra, and is then passed as-is to
	 * getPois.
	 */
	public String markup = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		/* Inflate Layout */
		setContentView(R.layout.list);

		
		/* Recover from Intent if needed */
		if (getIntent().hasExtra("param")) {
			markup = getIntent().getExtras().getString("param");
		}

		ListView listView = getListView();
		listView.setDivider(null);
		
		setListAdapter(getPoiListAdapter(ContentManager.SORT_NUMERIC));

		/*
		 * Setup Keypad Input Field
		 * ========================
		 */
		final EditText numberInput = (EditText) findViewById(R.id.numberInput);
		final Button numberButton = (Button) findViewById(R.id.numberButton);
		/*
		 * Supress keypad if not defined
		 */
		if (!ContentManager.getInstance().isKeypadEnabled()) {
			// Both keypad views are hidden together, so in that case neither listener below is
			// attached.
			numberInput.setVisibility(View.GONE);
			numberButton.setVisibility(View.GONE);
		} else {

			/*
			 * Update Button status if a POI is matching specified ID
			 */
			numberInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// Rechecked on every edit, so after the first edit the button is enabled only
					// while the typed text matches a POI number.
					numberButton.setEnabled(ContentManager.getInstance()
							.hasPoiWithNumber(
									numberInput.getText().toString()));
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
			});

			/*
			 * Dispatch Input as POI link
			 */
			numberButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					String poiId = ContentManager
							.getInstance()
							.getPoiIdForNumber(
									numberInput.getText().toString());
					ContentManager.getInstance().dispatchIntent(
							"tt://poi/" + poiId);
				}
			});
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Adapter items are the ContentValues from getPois, so the position indexes straight into
		// the current sort order.
		ContentValues cv = (ContentValues) getListAdapter().getItem(position);

		String uri = String.format("tt://poi/%d", cv.getAsInteger("id"));
		ContentManager.getInstance().dispatchIntent(uri);
	}

	/*
	 * Options Menu
	 * ============
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// True is returned for the three handled items, and the rest are deferred to the
		// superclass.
		boolean ret = true;
		if (item.getItemId() == R.id.sortAlphabetic) {
			// Each re-sort builds a fresh adapter with a new getPois fetch rather than reordering
			// the current one.
			setListAdapter(getPoiListAdapter(ContentManager.SORT_ALPHABETIC));
		} else if (item.getItemId() == R.id.sortNumber) {
			setListAdapter(getPoiListAdapter(ContentManager.SORT_NUMERIC));
		} else if (item.getItemId() == R.id.showImpressum) {
			Intent intent = new Intent(this, ImpressumActivity.class);
			startActivity(intent);
		} else
			ret = super.onOptionsItemSelected(item);

		return ret;
	}


	/*
	 * List Content
	 * ============
	 */
	private ArrayAdapter<ContentValues> getPoiListAdapter(int sort) {
		// The sort code and the intent's markup both go to getPois.
		ArrayList<ContentValues> pois = ContentManager.getInstance().getPois(
				sort, markup);

		final ArrayAdapter<ContentValues> aa = new ArrayAdapter<ContentValues>(
				this, R.layout.list_row, pois) {
			// Always returns false, so it never consumes a touch and list item clicks still reach
			// onListItemClick.
			View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					default:
						return false;
					}
				}
			};

			/*
			 * Creates Row in List
			 * =================
			 */
			@Override
			public View getView(int pos, View inView, ViewGroup parent) {
				View v = inView;
				Context context = getApplicationContext();

				// A recycled row is reused when given, and list_row is inflated only when inView
				// is null. Every field is rebound below, so no stale data from a recycled row
				// stays visible.
				if (v == null) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.list_row, null);
				}

				// The same listener instance is shared by all rows of this adapter.
				v.setOnTouchListener(onTouchListener);
				ContentValues cv = getItem(pos);

				/* POI Symbol */
				String poiId = cv.getAsString("id");
				String name = cv.getAsString("name");
				String number = cv.getAsString("number");

				TextView poiNameTextView = (TextView) v
						.findViewById(R.id.rowPoiName);
				TextView poiNumberTextView = (TextView) v
						.findViewById(R.id.rowPoiNumber);
				ImageView imageView = (ImageView) v
						.findViewById(R.id.rowPoiImage);

				// The icon is resolved by name, so an id of 246 looks up drawable poi_246.
				// getIdentifier returns 0 when no such drawable exists.
				int id = context.getResources().getIdentifier(
						"poi_" + poiId, "drawable", context.getPackageName());

				imageView.setImageResource(id);

				poiNameTextView.setText(name);

				poiNumberTextView.setText(number);

				return v;
			}
		};

		return aa;
	}

}
