/*
 * Keeps a history of up to sixteen cut entries, each holding an image path, a taken time and a
 * crop rectangle, in an SQLite table under a hidden folder in DCIM/Camera. One lazily created
 * instance is reached through getInstance, and initialize must run before any other call to open
 * or create the database. Each insert or delete that goes through addBmp(path, …) or deleteBmp
 * re-reads the whole table into mData, newest first. getDatas returns that array, or null when the
 * table is empty.
 */
package com.ixtanex.smartcut;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.os.Environment;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.util.LogUtil;

import java.io.File;

public class HistoryDataSource {
	final public static String RES_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()+"/Camera" + "/.MagicStick";
	final private static String DB_PATH = RES_PATH+"/res1.db";	
	final private static String SMARTCUT_TABLE_NAME = "smartcut";
	final private static String SMARTCUT_PATH = "path";
	final private static String SMARTCUT_DATETAKEN = "datetaken";
	final private static String SMARTCUT_LEFT = "left";
	final private static String SMARTCUT_TOP = "top";
	final private static String SMARTCUT_RIGHT = "right";
	final private static String SMARTCUT_BOTTOM = "bottom";
	/**
	 * path is the primary key, so a second insert with the same path fails and the row is not
	 * added.
	 */
	final private static String TABLE_CREATE_STR = "create table if not exists "+SMARTCUT_TABLE_NAME+" ("+SMARTCUT_PATH+" varchar primary key,"+SMARTCUT_DATETAKEN+" integer default 0, "+SMARTCUT_LEFT+" flaot, "+ SMARTCUT_TOP + " float, "+ SMARTCUT_RIGHT +" float, "+SMARTCUT_BOTTOM+" float);";
	final private static String DROP_TABLE_STR = "drop table if exists "+SMARTCUT_TABLE_NAME;
	final private static String TAG = "HistoryDataSource";
	
	private static HistoryDataSource sInstance = null;
	public static HistoryDataSource getInstance(){
		if(sInstance==null){
			sInstance = new HistoryDataSource();			
		}
		return sInstance;
	}
	
	/**
	 * Inner (non-static) class, so instances are tied to the singleton; mRectFPos is never null
	 * after construction.
	 */
	public class dataSource{
		public String mPath;
		public int mDatetaken;
		public RectF mRectFPos;
		public dataSource(){
			mRectFPos = new RectF();
		}
	}
	
	/**
	 * When the history reaches this size, addBmp(path, …) evicts the oldest entry before
	 * inserting.
	 */
	private static int MAX_HISTORY_BMP = 16;
	private Context mContext = null;
	private SQLiteDatabase mDb = null;
	private dataSource[] mData = null;
	
	private HistoryDataSource(){
		mContext = AppConfig.getInstance().appContext;
	}

	public void initialize(){
		if(mDb == null){
			File dir = new File(RES_PATH);
			if (!dir.exists())
				dir.mkdirs();
			
			File db = new File(DB_PATH);
			// Existence must be checked before openOrCreateDatabase, which would create the file
			// and hide whether this is a first run.
			final boolean bDBInit = db.exists();
			
			mDb = SQLiteDatabase.openOrCreateDatabase(db, null);
			if(mDb != null)
				mDb.close();
			
			mDb = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			
			// An existing file is read as is; a new one first gets the table created.
			if(bDBInit)
				load();
			else
				initDatabase();
		}
	}		

	public void uninitialize(){
		if(mDb != null){
			mDb.close();
			mDb = null;
		}
	}
	
	private void initDatabase()
	{
		mDb.execSQL(TABLE_CREATE_STR);
		load();
	}
	
	public void updateDatabase(){
		
		// Rebuilds the table from the cached rows, reinserting from the last index (oldest) to
		// index 0 (newest), then reloads; if mData is null the table is left empty.
		mDb.execSQL(DROP_TABLE_STR);
		mDb.execSQL(TABLE_CREATE_STR);
		
		if(mData != null){
			final int length = mData.length;
			LogUtil.logV(TAG, "mData.length="+length);
			for(int i = length-1; i >= 0;--i){
				if(mData != null){
					addBmp(mData[i]);
				}
			}
			mData = null;
			load();
		}
	}
		
	public void addBmp(String path, long datetaken, RectF cutPos){
		// Index length-1 holds the oldest entry because load stores rows newest first.
		if(mData != null && mData.length==MAX_HISTORY_BMP){
			deleteBmp(mData[mData.length-1].mPath);
		}
		
		ContentValues values = new ContentValues();
		values.put(SMARTCUT_PATH, path);
		values.put(SMARTCUT_DATETAKEN, (int)datetaken);
		values.put(SMARTCUT_LEFT, cutPos.left);
		values.put(SMARTCUT_TOP, cutPos.top);
		values.put(SMARTCUT_RIGHT, cutPos.right);
		values.put(SMARTCUT_BOTTOM, cutPos.bottom);
		
		mDb.insert(SMARTCUT_TABLE_NAME, null, values);
		load();
	}
	
	/**
	 * Neither evicts nor reloads, so mData is stale until load runs, as updateDatabase does after
	 * its loop; null data is skipped.
	 */
	public void addBmp(dataSource data){
			
		if(data != null){
			ContentValues values = new ContentValues();
			values.put(SMARTCUT_PATH, data.mPath);
			values.put(SMARTCUT_DATETAKEN, data.mDatetaken);
			values.put(SMARTCUT_LEFT, data.mRectFPos.left);
			values.put(SMARTCUT_TOP, data.mRectFPos.top);
			values.put(SMARTCUT_RIGHT, data.mRectFPos.right);
			values.put(SMARTCUT_BOTTOM, data.mRectFPos.bottom);
			
			mDb.insert(SMARTCUT_TABLE_NAME, null, values);
		}
	}
		
	/**
	 * Reloads even when no row matched, so mData always mirrors the table afterwards.
	 */
	public void deleteBmp(String path){
		mDb.delete(SMARTCUT_TABLE_NAME, SMARTCUT_PATH+"=?", new String[]{path});
		load();
	}
	
	/**
	 * Returns the cached array itself, which each load replaces; callers must handle null.
	 */
	public dataSource[] getDatas(){
		return mData;
	}
	
	private void load(){
		
		// Sorted by datetaken ascending, i.e. oldest first.
		Cursor cursor = mDb.query(SMARTCUT_TABLE_NAME, null, null, null, null,null,SMARTCUT_DATETAKEN);
		
		int count = cursor.getCount();

		if (count >= 1) {			
			mData = new dataSource[count];
			int pathIndex = cursor.getColumnIndex(SMARTCUT_PATH);
			int imageIndex = cursor.getColumnIndex(SMARTCUT_DATETAKEN);
			int leftIndex = cursor.getColumnIndex(SMARTCUT_LEFT);
			int topIndex = cursor.getColumnIndex(SMARTCUT_TOP);
			int rightIndex = cursor.getColumnIndex(SMARTCUT_RIGHT);
			int bottomIndex = cursor.getColumnIndex(SMARTCUT_BOTTOM);
			
			// rows come oldest first; store newest at index 0
			for(int i= count-1; cursor.moveToNext();--i){
				mData[i] = new dataSource();
				mData[i].mPath = cursor.getString(pathIndex);
				mData[i].mDatetaken = cursor.getInt(imageIndex);
				// getColumnIndex returns -1 for a column absent from the table; the rect then
				// defaults to left/top 0 and right/bottom 1.
				if(leftIndex == -1)
					mData[i].mRectFPos.left = 0.0f;
				else
					mData[i].mRectFPos.left = cursor.getFloat(leftIndex);
				if(topIndex == -1)
					mData[i].mRectFPos.top = 0.0f;
				else
					mData[i].mRectFPos.top = cursor.getFloat(topIndex);
				if(rightIndex == -1)
					mData[i].mRectFPos.right = 1.0f;
				else
					mData[i].mRectFPos.right = cursor.getFloat(rightIndex);
				if(bottomIndex == -1)
					mData[i].mRectFPos.bottom = 1.0f;
				else
					mData[i].mRectFPos.bottom = cursor.getFloat(bottomIndex);
			}			
			cursor.close();
		}
		else {
			cursor.close();
			// An empty table yields null rather than an empty array, which the eviction check in
			// addBmp also allows for.
			mData = null;
		}
	}
}
