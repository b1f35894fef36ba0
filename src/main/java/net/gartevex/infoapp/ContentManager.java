/*
 * Loads tour content (points of interest with their translated names, texts, pictures, audio and
 * video) from a bundled SQLite database and turns it into ContentValues maps for the screens. A
 * single shared instance is made by init and fetched through getInstance; the static
 * setCurrentLocation and the location listener reach it that way, so init must run first. The
 * current language id picks the translation row in every query, so setLanguage or setLanguageId
 * must run before content is read. getPois fills the shared pois list, and
 * calculateDistanceForPois later writes "distance" and "nearest" into those same maps on each
 * location fix. dispatchIntent turns "tt:" links into activity starts and "http:" links into
 * browser views.
 */
package net.gartevex.infoapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.gartevex.infoapp.activity.DetailActivity;
import net.gartevex.infoapp.activity.HtmlActivity;
import net.gartevex.infoapp.activity.ImageMapActivity;
import net.gartevex.infoapp.activity.ImpressumActivity;
import net.gartevex.infoapp.activity.ListActivity;
import net.gartevex.infoapp.activity.PlaylistActivity;
import net.gartevex.infoapp.activity.SelectScreenActivity;

public class ContentManager {

    public Boolean multilingual = true;
    /**
     * Maps a language name to a locale string for getLocale; any name not put in here gives null.
     */
    private HashMap<String, String> locales = new HashMap<String, String>();
    private Boolean keypadEnabled = false;
    /**
     * Root for image, audio and movie files; it stays null until setAudioBasePath is called, and
     * the path methods pass it straight to File.
     */
    private File _audioBasePath;
    private SQLiteDatabase _db = null;
    /**
     * Gates both startUpdatingLocation and the distance pass at the end of getPois.
     */
    private Boolean locationServiceEnabled=false;
    private Context context;
	private String language;
    /**
     * Normally equal to language, but setLanguageId changes the folder and id without touching
     * language.
     */
    private String languageFolder;
    private int languageId;
    public Class<?> selectScreenActivity=SelectScreenActivity.class;
	public Class<?> listActivity=ListActivity.class;
	
    private PanoramaMap panoramaMap=null;
	/**
	 * The list most recently built by getPois; the distance pass mutates the maps in place, so
	 * screens holding this list see the new values.
	 */
	public ArrayList<ContentValues> pois=null;
	/** Run after each fix has measured the distances of pois, so a list can show them. */
	public Runnable onDistancesChanged=null;
	private LocationListener locationListener=null;
    public static final int SORT_ALPHABETIC=1;
    public static final int SORT_NUMERIC=2;

	public static final String DB_POI_ID = "poiId";
	static final String DB_NAME = "project.db";
	static final String DB_POI_TABLE = "pois";
    public static final String DB_LANGUAGE = "language";
    public static final String DB_LANGUAGE_ID = "languageId";
    static final String DB_LANGUAGE_TABLE = "language";
	static final String DB_POI_TRANSLATION_TABLE = "poi_translations";
	static final String DB_VIDEO_TABLE = "video";
	static final String DB_VIDEO_TRANSLATION_TABLE = "video_translation";
	static final String DB_AUDIO_TABLE = "audio";
	static final String DB_AUDIO_TRANSLATION_TABLE = "audio_translation";
	static final String DB_TEXT_TABLE = "text";
	static final String DB_TEXT_TRANSLATION_TABLE = "text_translation";
	public static final String DB_LIST_MARKUP = "listMarkup";
	static final String DB_PICTURE_TABLE = "picture";
	static final String DB_PICTURE_TRANSLATION_TABLE = "picture_translation";

	private static ContentManager instance=null;

	/**
	 * Returns null until init has been called.
	 */
	public static ContentManager getInstance()
	{
		if(instance==null)
			return null;
		return instance;
	}

	/**
	 * Each call builds a new manager, which copies and reopens the database and drops any earlier
	 * language, pois and panorama map.
	 */
	public static void init(Context context)
	{
		instance=new ContentManager(context);
	}

	/**
	 * If creating or opening the asset database throws, the exception is swallowed and _db stays
	 * null, so every later query method would fail.
	 */
	public ContentManager (Context context) {
		this.locales.put("German", "de_de");
		this.locales.put("Englisch", "en_en");
		this.context = context;
		AssetDatabase adb = new AssetDatabase(context, ContentManager.DB_NAME);
		try {
			adb.createDataBase();
			this._db = adb.openDataBase();
		} catch (Exception ex) {
		}
	}

	public SQLiteDatabase getDatabase()
	{
		return this._db;
	}

	public Boolean hasContent() {
		return false;
	}

	public Boolean hasSdCard() {
		return false;
	}

	/**
	 * The name must exist in the language table; otherwise moveToFirst finds no row and getInt
	 * throws. The name also becomes the audio folder.
	 */
	public void setLanguage(final String language)
	{
		Cursor c=this._db.rawQuery("SELECT _id FROM language WHERE name = ?;",new String[]{language});
		c.moveToFirst();
		this.language = language;
		this.languageFolder=language;
		this.languageId=c.getInt(0);
		c.close();
	}

	/**
	 * Unlike setLanguage, this leaves language unchanged, so getLanguage and getLocale still
	 * follow the previous name; getAudioPath follows the folder set here.
	 */
	public void setLanguageId(final int lid)
	{
		this.languageId = lid;
		Cursor c=this._db.rawQuery("SELECT name FROM language WHERE _id = "+lid+";",null);
		c.moveToFirst();
		this.languageFolder=c.getString(0);
		c.close();
	}

	/**
	 * For example, prefix "poi" and id 7 give <base>/images/poi7.jpg; the language plays no part.
	 */
	public File getImagePath(final ContentValues image, final String resourcePrefix) {
		final String path="/images/" + resourcePrefix + image.getAsString("id") + ".jpg";
		return new File(_getAudioBasePath(),path);
	}

	/**
	 * Audio files sit in the language's folder, e.g. language "German" and id 12 give
	 * <base>/German/audio12.mp3.
	 */
	public File getAudioPath(final ContentValues audio) {
		final String path=getLanguageFolder()+"/"+DB_AUDIO_TABLE+audio.getAsString("id")+".mp3";
        return new File(_getAudioBasePath(),path);
	}

	/**
	 * For example, movie 3 gives <base>/movies/movie3.mp4, the same for every language.
	 */
	public File getVideoPath(final int movieId) {
		final String path="movies/movie"+movieId+".mp4";
		return new File(_getAudioBasePath(),path);
	}

	public void setAudioBasePath(File path) {
		_audioBasePath=path;
	}

	private File _getAudioBasePath() {
		return _audioBasePath;
	}

	public String getLanguage() {
		return this.language;
	}

	public String getLanguageFolder() {
		return this.languageFolder;
	}

	public int getLanguageId() {
		return this.languageId;
	}


	/**
	 * Builds one map per poi with its coordinates and its name and description in the current
	 * language, then sorts it and, if location is enabled, measures distances. A null markup takes
	 * every poi whose markup is not "###"; otherwise the markup is matched with "##" prepended,
	 * e.g. "a" matches rows with "##a". Each poi needs a translation row for the current language,
	 * or reading the name throws.
	 */
	public ArrayList<ContentValues> getPois(int sort,String markup)
	{
		final Cursor c;

        if(markup==null)
            c=this._db.rawQuery("SELECT _id,markup, number,longitude,latitude FROM pois WHERE markup != '###';",null);
        else
            c=this._db.rawQuery("SELECT _id,markup, number,longitude,latitude FROM pois WHERE markup = ?;",new String[]{"##"+markup});

		// The field is replaced rather than cleared, so a list handed out earlier keeps its old
		// maps.
		pois = new ArrayList<ContentValues>();

		if(c.moveToFirst()) {
			do {
				final int poiId = c.getInt(0);
				final ContentValues vc = new ContentValues();
				final Cursor pc = getPoiTranslationsCursor(poiId);
	
				vc.put("id",poiId);
				vc.put("markup", c.getString(1));
				vc.put("number", c.getString(2));
				vc.put("longitude", c.getString(3));
				vc.put("latitude", c.getString(4));
				vc.put("name", pc.getString(0));
				vc.put("description", pc.getString(1));
				pc.close();
				pois.add(vc);
			} while (c.moveToNext());
		}
		c.close();

		Comparator<ContentValues> comparator;
        // Any sort value other than SORT_ALPHABETIC falls through to the numeric order.
        if(sort==SORT_ALPHABETIC)
        {
            comparator=new Comparator<ContentValues>() {
                public int compare(ContentValues object1, ContentValues object2) {
                    return object1.getAsString("name").compareToIgnoreCase(object2.getAsString("name"));
                }
            };
        }
        else{
            comparator=new Comparator<ContentValues>() {
                public int compare(ContentValues object1, ContentValues object2) {
                    // Numeric order needs "number" to convert to an integer; e.g. "9" sorts before
                    // "10", which a text order would reverse.
                    int a=object1.getAsInteger("number");
                    int b=object2.getAsInteger("number");
                    // An explicit three-way comparison rather than a-b, which could overflow for
                    // numbers of opposite sign and large size.
                    return a>b?1:a<b?-1:0;
                }
            };
        }

		Collections.sort(pois, comparator);

        if(this.locationServiceEnabled)
        {
            calculateDistanceForPois();
        }
		return pois;
	}

	/**
	 * Returns the cursor already on its first row; the caller reads it and must close it.
	 */
	private Cursor getPoiTranslationsCursor(int poiId) {
		final Cursor c= this.getDatabase().rawQuery("SELECT name,description FROM poi_translations WHERE poi_id = "+poiId+" AND language_id = "+this.languageId+";",null);
		c.moveToFirst();
		return c;
	}


	/**
	 * An empty string gives false; a non-numeric one throws NumberFormatException.
	 */
	public Boolean hasPoiWithNumber(String number)
	{
		if(number.length()==0)
			return false;
		final int intNumber=Integer.parseInt(number);

		// For "German-Kinder" only 1 to 20 count and the database is not asked, e.g. 25 gives
		// false; other languages look for an exact number in pois.
		if("German-Kinder".equals(language)&&(intNumber>20||intNumber<1))
		{
			return false;
		}
		else
		{
			final Cursor c= this.getDatabase().rawQuery("SELECT number FROM pois WHERE number = "+number+";",null);
			final boolean found=c.moveToFirst();
			c.close();
			return found;
		}
	}

	/**
	 * Maps a keypad number to a poi id. For "German-Kinder", 5 gives "618". Otherwise 16 gives
	 * "591" (checked before the range), 7 gives "567", and anything outside 1 to 20, e.g. 42, is
	 * looked up by number, giving "0" when no poi has it. language must be set, or the first
	 * comparison throws.
	 */
	public String getPoiIdForNumber(String number)
	{
		Log.d("TAG", "lang: "+language);
		final int intNumber = Integer.parseInt(number);
		String poiId;

		if(language.equals("German-Kinder"))
		{
			poiId=""+(613+intNumber);
		}
		else if(intNumber==16)
		{
			poiId="591";
		}
		else if(intNumber<=20&&intNumber>=1)
		{
			poiId=""+(560+intNumber);
		}
		else {
			final Cursor c = this.getDatabase().rawQuery("SELECT _id FROM pois WHERE number = " + number + ";", null);

			if (c.moveToFirst()) {
				poiId = c.getString(0);
			} else
				poiId = "0";
			c.close();
		}
		return  poiId;
	}

	/**
	 * Unlike getPois, the map has no coordinates; the poi and its translation for the current
	 * language must both exist, or reading them throws.
	 */
	public ContentValues getPoi(int poiId) {
		final Cursor c1= getDatabase().rawQuery("SELECT _id,markup,number FROM pois WHERE _id = "+poiId+";",null);
		c1.moveToFirst();
		final Cursor c2= getDatabase().rawQuery("SELECT name,description FROM poi_translations WHERE poi_id = "+ poiId +" AND language_id = "+ languageId +";",null);
		c2.moveToFirst();

		final ContentValues cv=new ContentValues();
		cv.put("id",poiId);
		cv.put("markup",c1.getString(1));
		cv.put("number",c1.getString(2));
		cv.put("name",c2.getString(0));
		cv.put("description",c2.getString(1));
		c1.close();
		c2.close();
		return cv;
	}

	/**
	 * Returns null when the poi has no text row; only the first text row is used, and it needs a
	 * translation in the current language.
	 */
	public ContentValues getText(int poiId)
	{
		final Cursor c1= getDatabase().rawQuery("SELECT _id FROM text WHERE poi_id = "+poiId+";",null);
		ContentValues cv=null;
		if(c1.moveToFirst()) {
			final Cursor c2 = getDatabase().rawQuery("SELECT copyright,name,html FROM text_translation WHERE text_id = " + c1.getInt(0) + " AND language_id = " + languageId + ";", null);
			c2.moveToFirst();

			cv = new ContentValues();
			cv.put("id", c1.getInt(0));
			cv.put("copyright", c2.getString(0));
			cv.put("name", c2.getString(1));
			cv.put("html", c2.getString(2));
			c2.close();
		}
		c1.close();
		return cv;
	}

	public ContentValues getMovie(int poiId)
	{
		final Cursor c1= getDatabase().rawQuery("SELECT _id FROM video WHERE poi_id = "+poiId+";",null);
		ContentValues cv=null;
		if(c1.moveToFirst()) {
			final Cursor c2 = getDatabase().rawQuery("SELECT copyright,name FROM video_translation WHERE video_id = " + c1.getInt(0) + " AND language_id = " + languageId + ";", null);
			c2.moveToFirst();

			cv = new ContentValues();
			cv.put("id", c1.getInt(0));
			cv.put("copyright", c2.getString(0));
			cv.put("name", c2.getString(1));
			c2.close();
		}
		c1.close();
		return cv;
	}

	/**
	 * One map per picture in position order, each with its translation in the current language; a
	 * poi without pictures gives an empty list.
	 */
	public ArrayList<ContentValues> getPictures(int poiId)
	{
		final Cursor c1= getDatabase().rawQuery("SELECT _id,position FROM picture WHERE poi_id = "+poiId+" ORDER BY position;",null);
		c1.moveToFirst();

		final ArrayList<ContentValues> pictures=new ArrayList<ContentValues>();

		if(c1.moveToFirst()) {
			do {
				int picId=c1.getInt(0);
				final ContentValues vc=new ContentValues();
				final Cursor c2 = this.getDatabase().rawQuery("SELECT name,copyright,copyright_text FROM picture_translation WHERE picture_id = "+ picId +" AND language_id = "+ languageId +";", null);
				c2.moveToFirst();

				vc.put("id",picId);
				vc.put("position",c1.getInt(1));
				vc.put("name", c2.getString(0));
				vc.put("copyright", c2.getString(1));
				vc.put("copyright_text", c2.getString(2));
				c2.close();
				pictures.add(vc);
			} while (c1.moveToNext());
		}
		c1.close();
		return pictures;
	}

	public ArrayList<ContentValues> getAudios(int poiId)
	{
		Cursor c= this.getDatabase().rawQuery("SELECT _id FROM audio WHERE poi_id = "+poiId+";",null);
		c.moveToFirst();

		ArrayList<ContentValues> audios=new ArrayList<ContentValues>();
		ContentValues vc1=new ContentValues();
		ContentValues vc2=new ContentValues();
		ContentValues vc3=new ContentValues();

		vc1.put("id",0);
		vc2.put("id",0);
		vc3.put("id",0);

		audios.add(vc1);
		audios.add(vc2);
		audios.add(vc3);

		// The cursor is read row by row with moveToFirst and then moveToNext, so the three slots
		// follow the query's row order.
		if(c.moveToFirst()) {
			Cursor c2 = this.getDatabase().rawQuery("SELECT name,copyright FROM audio_translation WHERE audio_id = "+c.getInt(0)+" AND language_id = "+ languageId +";",null);
			c2.moveToFirst();

			vc1.put("id", c.getInt(0));
			vc1.put("name", c2.getString(0));
			vc1.put("copyright", c2.getString(1));
			c2.close();
		}

		if(c.moveToNext()) {
			Cursor c2 = this.getDatabase().rawQuery("SELECT name,copyright FROM audio_translation WHERE audio_id = "+c.getInt(0)+" AND language_id = "+ languageId +";",null);
			c2.moveToFirst();

			vc2.put("id",c.getInt(0));
			vc2.put("name",c2.getString(0));
			vc2.put("copyright", c2.getString(1));
			c2.close();
		}

		if(c.moveToNext()) {
			Cursor c2 = this.getDatabase().rawQuery("SELECT name,copyright FROM audio_translation WHERE audio_id = "+c.getInt(0)+" AND language_id = "+ languageId +";",null);
			c2.moveToFirst();

			vc3.put("id",c.getInt(0));
			vc3.put("name",c2.getString(0));
			vc3.put("copyright", c2.getString(1));
			c2.close();
		}
		c.close();

		return audios;
	}


	/**
	 * Uses language, not languageFolder, so it follows the last setLanguage call.
	 */
	public String getLocale()
	{
		return this.locales.get(this.language);
	}

	/**
	 * Created on first use and then reused for the life of this manager.
	 */
	public PanoramaMap getPanoramaMap()
	{
		if(panoramaMap==null)
			panoramaMap=new PanoramaMap(context);

		return panoramaMap;
	}


	public void dispatchIntent(String uri)
	{

		String[] params=uri.split("//");
		if(params.length<2)return;

		String head=params[0];
		String tail=params[1];

		if(head.equals("http:"))
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			context.startActivity(browserIntent);
		}
		else if(head.equals("tt:"))
		{
			params=tail.split("/");

			head=params[0];

			Class<?> cls;
			if(head.equals("list"))
				cls=listActivity;
			else if(head.equals("playlist"))
				cls=PlaylistActivity.class;
			else if(head.equals("poi"))
				cls=DetailActivity.class;
			else if(head.equals("info"))
				cls=HtmlActivity.class;
			else if(head.equals("map"))
				cls=ImageMapActivity.class;
			else if(head.equals("select"))
				cls=SelectScreenActivity.class;
			else if(head.equals("impressum"))
				cls=ImpressumActivity.class;
			else
				return;

			Intent intent = new Intent(context, cls);

			if(params.length>1)intent.putExtra("param",params[1]);
			if(params.length>2)intent.putExtra("param2",params[2]);

			context.startActivity(intent);
		}
	}

    /**
     * Must be set to true before startUpdatingLocation, which otherwise does nothing.
     */
    public void setEnableLocationUpdates(Boolean enable)
    {
        this.locationServiceEnabled=enable;
    }

    public void startUpdatingLocation()
    {
        if(this.locationServiceEnabled)
        {
            this.locationServiceEnabled =true;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            Log.d("TAG","enableLocationUpdates: ");

            // Builds an alphabetic pois list first so that each fix has entries to measure.
            this.getPois(SORT_ALPHABETIC,null);

            // a repeated start replaces the earlier listener instead of adding one more
            if(locationListener!=null)
                locationManager.removeUpdates(locationListener);
            locationListener=new LocationListener() {
                public void onLocationChanged(Location location) {
                    ContentManager.setCurrentLocation(location);
                    if(onDistancesChanged!=null)
                        onDistancesChanged.run();
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {

                    Log.d("TAG","onStatusChanged: ");

                }

                public void onProviderEnabled(String provider) {
                    Log.d("TAG","onProviderEnabled: ");
                }

                public void onProviderDisabled(String provider) {
                    Log.d("TAG","onProviderDisabled: ");
                }
            };

            // Network fixes with zero minimum time and distance, so every update the provider
            // sends reaches the listener.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
    }


	/**
	 * Static, so the last fix outlives any manager that init replaces; it is null until the first
	 * fix.
	 */
	private static Location currentLocation =null;

	/**
	 * Goes through getInstance, so init must have run or the distance call fails on null.
	 */
	public static void setCurrentLocation(Location location)
	{
		currentLocation =location;
		ContentManager cm=ContentManager.getInstance();
		cm.calculateDistanceForPois();
	}

    /**
     * For each poi whose latitude is not 0, stores the distance in metres to the last fix and
     * clears "nearest", then flags the closest one. For example, pois at 120 m and 45 m end with
     * nearest false and true. Pois with latitude 0 get no distance, and nothing happens before the
     * first fix or before pois exists.
     */
    public void calculateDistanceForPois()
    {
        if(currentLocation ==null||ContentManager.getInstance().pois==null)return;
            float[] results=new float[1];
            ContentValues nearest=null;

            for(ContentValues p: pois)
            {
	            Log.d("TAG","latitude:"+p.getAsDouble("latitude"));
                if(p.getAsDouble("latitude")!=0)
                {
                    Location.distanceBetween(p.getAsDouble("latitude"),p.getAsDouble("longitude"),currentLocation.getLatitude(),currentLocation.getLongitude(),results);
                    p.put("distance",Float.valueOf(results[0]));
                    p.put("nearest",false);
                    if(nearest==null||results[0]<nearest.getAsFloat("distance"))
                    {
                        nearest=p;
                    }
                }
            }

            if(nearest!=null)
                nearest.put("nearest",true);
    }

	/**
	 * Only stored here and read back through isKeypadEnabled.
	 */
	public void setEnableKeypad(Boolean b)
	{
		this.keypadEnabled=b;
	}

	public Boolean isKeypadEnabled()
	{
		return this.keypadEnabled;
	}
}
