package net.gartevex.infoapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The content database that ships in the assets: copied once into the app's database folder, then
 * opened there.
 */
public class AssetDatabase {

	private Context context;
	private String name;

	public AssetDatabase(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/**
	 * Copies assets/<name> to the database path unless a copy is there already.
	 */
	public void createDataBase() throws IOException {
		File path = context.getDatabasePath(name);
		if (path.exists())
			return;
		path.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(name);
		OutputStream out = new FileOutputStream(path);
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		out.close();
		in.close();
	}

	public SQLiteDatabase openDataBase() {
		return SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}
}
