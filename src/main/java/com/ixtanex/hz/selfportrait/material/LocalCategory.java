/*
 * Category whose thumbnail lives in local storage, in a folder named by its slug; on first use it
 * falls back to the online thumbnail and writes it to that path. Loaded thumbnails are shared
 * through the inherited sMapBmp map of weak references keyed by file path, so repeat calls reuse a
 * bitmap while it is still reachable elsewhere. Parcelling appends the local thumbnail path after
 * the parent's fields, and the private Parcel constructor reads it back in the same order.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LocalCategory extends OnlineCategory {
	protected static final String RES_ROOT = AppConfig.RES_PATH + "/emoji";
	
	private String mThumbLocal = null;
	
	public LocalCategory(Context c, String name, String slug, String desc) {
		super(c, name, slug, desc, null);
		mThumbLocal = RES_ROOT + "/" + mSlug + "/thumb.png";
	}

	public LocalCategory(Context c, JSONObject json) {
		super(c, json);
		mThumbLocal = RES_ROOT + "/" + mSlug + "/thumb.png";
	}

	@Override
	public Bitmap getThumbnail() {
		Bitmap bmp = getLocalBitmap(mContext, mThumbLocal);
		if (bmp == null) {
			bmp = getOnlineBitmap(mContext, mThumbOnline);
			// The slug folder must exist before either write below can open the file.
			File f = new File(RES_ROOT + "/" + mSlug);
			f.mkdirs();
			BitmapUtil.saveBmp(bmp, mThumbLocal);
			FileOutputStream fos = null;
			File pf = new File(mThumbLocal);
			try {
				fos = new FileOutputStream(pf);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Util.closeSilently(fos);
			}
		}
		return bmp;
	}
	
	private static Bitmap getLocalBitmap(Context c, String filename) {
		Bitmap bmp = null;
		// A missing entry and a cleared reference both cause a fresh decode; a failed decode still
		// stores a reference to null, so the next call tries the file again.
		WeakReference<Bitmap> wb = sMapBmp.get(filename);
		if (wb == null || wb.get() == null) {
			InputStream is = null;
			try {
				is = new FileInputStream(filename);
				bmp = BitmapUtil.decodeBitmapResource(c, is);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if (is != null) {
					Util.closeSilently(is);
				}
			}
			wb = new WeakReference<Bitmap>(bmp);
			sMapBmp.put(filename, wb);
		} else {
			bmp = wb.get();
		}

		return bmp;
	}
	
	private LocalCategory(Parcel in) {
		super(in);
		mThumbLocal = in.readString();
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mThumbLocal);
	}
	
	public static final Parcelable.Creator<LocalCategory> CREATOR = new Parcelable.Creator<LocalCategory>() {
		public LocalCategory createFromParcel(Parcel in) {
			return new LocalCategory(in);
		}

		public LocalCategory[] newArray(int size) {
			return new LocalCategory[size];
		}
	};
}
