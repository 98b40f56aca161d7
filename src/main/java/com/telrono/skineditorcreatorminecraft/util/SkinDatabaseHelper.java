package com.telrono.skineditorcreatorminecraft.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telrono.skineditorcreatorminecraft.model.Skin;

import java.util.ArrayList;
import java.util.List;

/**
 * One database, "mceditor", holds three tables. In skins, one skin is several rows that share an
 * image_id, one row per bitmap.
 */
public class SkinDatabaseHelper extends SQLiteOpenHelper {

	public SkinDatabaseHelper(Context context) {
		super(context, "mceditor", null, 1);// 1 ? Its Database Version
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_SKINS_TABLE = "CREATE TABLE skins(" +
				"id" + " INTEGER PRIMARY KEY," +
				"image_id" + " TEXT," +
				"skin_bitmaps" + " BLOB)";
		// create Skin table
		db.execSQL(CREATE_SKINS_TABLE);
		
		
		 CREATE_SKINS_TABLE = "CREATE TABLE work_skins(" +
				"id" + " INTEGER PRIMARY KEY," +
				"image_id" + " TEXT," +
				"last_skin_bitmap" + " BLOB)";
		// create work_skins table
		db.execSQL(CREATE_SKINS_TABLE);
		
		CREATE_SKINS_TABLE = "CREATE TABLE reward_skins(" +
				"id" + " INTEGER PRIMARY KEY," +
				"image_id" + " TEXT)";
		// create reward_skins table
		db.execSQL(CREATE_SKINS_TABLE);
	}

	/**
	 * Every table is dropped and rebuilt, so raising the version number passed to super discards
	 * all stored skins and work skins.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS skins");
		db.execSQL("DROP TABLE IF EXISTS work_skins");
		db.execSQL("DROP TABLE IF EXISTS reward_skins");
		// Create tables again
		onCreate(db);
	}

	/*************** Skins Database table Crud ************************/

	public void saveSkin(Skin skin) {
		SQLiteDatabase db = getWritableDatabase();
		ArrayList<byte[]> skinBmpByteList = skin.getSkinBitMaps();

		// Each bitmap gets its own row under the same image_id, and loadSkin gathers them back in
		// row order. A failed insert removes the rows already inserted for this skin and returns.
		for (int i = 0; i < skinBmpByteList.size(); i++) {
			try{
				ContentValues skinValues = new ContentValues();
				skinValues.put("image_id", skin.getImageId());
				skinValues.put("skin_bitmaps", skinBmpByteList.get(i));
				Log.d("Added ", "" + skinValues);
				db.insertOrThrow("skins", null, skinValues);
			}catch(Exception e){
				db.delete("skins", "image_id = ?", new String[] { String.valueOf(skin.getImageId()) });
				db.close();
				return;
			}
		}
		db.close();
	}

	public Skin loadSkin(String id) {

		ArrayList<byte[]>  skinBitMaps = new ArrayList<byte[]> ();
		
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// getString(1) and getBlob(2) rely on SELECT * returning the columns in creation order:
		// id, image_id, skin_bitmaps.
		Cursor cursor = db.rawQuery("SELECT  * FROM skins WHERE image_id = ?", new String[] { String.valueOf(id) });

		// 3. go over each row, build skins and add it to list
		Skin skin = new Skin();
		// With no matching rows the Skin comes back with an empty bitmap list and no image id set.
		if (cursor.moveToFirst()) {
			do {
				skin.setImageId(cursor.getString(1));
				skinBitMaps.add(cursor.getBlob(2));
			} while (cursor.moveToNext());
		}
		
		skin.setSkinBitMaps(skinBitMaps);
		cursor.close();

		return skin;
	}

	public void deleteSkin(String image_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("skins", "image_id = ?", new String[] { String.valueOf(image_id) });
		db.close();
	}

	/**
	 * This counts rows, so the result is the number of bitmaps stored under this image id, not a
	 * number of skins.
	 */
	public int countSkins(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT  * FROM skins WHERE image_id = ?", new String[] { String.valueOf(id) });
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}	

	/*************** Work Skins Database table Crud ************************/

	public void saveWorkSkin(Skin skin) {
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		// Any insert failure is swallowed, and the caller gets no sign that nothing was saved; the
		// database is closed either way.
		try{
			// 2. create ContentValues to add key "column"/value
			ContentValues skinValues = new ContentValues();
			skinValues.put("image_id", skin.getImageId());
			skinValues.put("last_skin_bitmap", skin.getEditedSkinBitMap());
			
			Log.d("Added ", ""+skinValues);
			db.insertOrThrow("work_skins", null, skinValues);

		}catch(Exception e){

		}
		// 3. close
		db.close();
	}

	public List<Skin> loadWorkSkins() {
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// id is an INTEGER PRIMARY KEY, so later inserts normally get larger ids and this lists
		// the newest work skins first.
		Cursor cursor = db.rawQuery("SELECT  * FROM work_skins ORDER BY id DESC", null);

		List<Skin> skins = new ArrayList<Skin>();

		// 3. go over each row, build skins and add it to list
		if (cursor.moveToFirst()) {
			do {
				Skin skin = new Skin();
				skin.setImageId(cursor.getString(1));
				skin.setEditedSkinBitMap(cursor.getBlob(2));
				skins.add(skin);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return skins;
	}
	
	public Skin loadWorkSkin(String id) {
		
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.rawQuery("SELECT  * FROM work_skins WHERE image_id = ?", new String[] { String.valueOf(id) });

		// 3. go over each row, build work skins and store it.
		Skin skin = new Skin();
		// If several rows share the image_id, every row overwrites the same Skin and the last row
		// read wins.
		if (cursor.moveToFirst()) {
			do {
				skin.setImageId(cursor.getString(1));
				skin.setEditedSkinBitMap(cursor.getBlob(2));
				
			} while (cursor.moveToNext());
		}
		cursor.close();

		return skin;
	}

	public void deleteWorkSkin(String image_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("work_skins", "image_id = ?", new String[] { String.valueOf(image_id) });
		db.close();
	}
	
	public int countWorkSkins(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT  * FROM work_skins WHERE image_id = ?", new String[] { String.valueOf(id) });
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}	
}
