/*
 * Stand-in for Android's MediaStore images provider, which Robolectric lacks: a plain provider
 * under the authority "media" that keeps the image rows in SQLite. A query hands its projection,
 * selection, arguments and sort order to SQLite as they are, with the selection in parentheses as
 * the platform's provider does. An insert fills what the platform derives from the file: the
 * folder's bucket id and name, the date added, and the size when it is not given.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
	private static final String TABLE = "images";
	private SQLiteDatabase mDb;

	/** Registers the provider in the running app, as the device has it. */
	public static void register() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	@Override
	public boolean onCreate() {
		mDb = new SQLiteOpenHelper(getContext(), "media_store.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " _data TEXT, title TEXT, _display_name TEXT, mime_type TEXT,"
						+ " datetaken INTEGER, date_added INTEGER, orientation INTEGER,"
						+ " _size INTEGER, latitude REAL, longitude REAL, bucket_id TEXT,"
						+ " bucket_display_name TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	private static String where(Uri uri, String selection) {
		String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
		String byId = id != null ? "_id=" + Long.parseLong(id) : null;
		if (selection == null || selection.isEmpty()) {
			return byId;
		}
		return "(" + selection + ")" + (byId != null ? " AND " + byId : "");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String columns = projection == null ? "*" : String.join(", ", projection);
		String where = where(uri, selection);
		String sql = "SELECT " + columns + " FROM " + TABLE + (where != null ? " WHERE " + where : "")
				+ (sortOrder != null ? " ORDER BY " + sortOrder : "");
		return mDb.rawQuery(sql, selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		File file = new File(row.getAsString("_data"));
		String folder = file.getParent();
		row.put("bucket_id", String.valueOf(folder.toLowerCase().hashCode()));
		row.put("bucket_display_name", new File(folder).getName());
		if (!row.containsKey("date_added")) {
			row.put("date_added", System.currentTimeMillis() / 1000);
		}
		Long size = row.getAsLong("_size");
		if (size == null || size == 0) {
			row.put("_size", file.length());
		}
		long id = mDb.insert(TABLE, null, row);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete(TABLE, where(uri, selection), selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update(TABLE, values, where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] { "_data" }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(c.getString(0)),
					ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			c.close();
		}
	}
}
