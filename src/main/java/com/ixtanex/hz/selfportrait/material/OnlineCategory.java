/*
 * A material category with a name, slug, description and thumbnail URL. It is built either from a
 * server JSON object or from a Parcel, so it can travel in intent extras.
 */
package com.ixtanex.hz.selfportrait.material;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCategory extends OnlineItem implements Parcelable {
	private static final String TAG = "OnlineResource";
	protected String mSlug = null;
	protected String mPoster = null;
	protected String mDesc = null;

	protected OnlineCategory(Context c, String name, String slug, String desc, String image_url) {
		super(c);
		mName = name;
		mSlug = slug;
		mDesc = desc;
		mThumbOnline = image_url;
	}

	/**
	 * Reads every value from the object's fields member, and takes the thumbnail from the first
	 * entry of categoryimage_set. A JSONException is only printed, so values read before the
	 * failing key are kept and the rest stay null.
	 */
	public OnlineCategory(Context c, JSONObject obj) {
		super(c);
		try {
			mName = obj.getJSONObject("fields").getString("name");
			mSlug = obj.getJSONObject("fields").getString("slug");
			mDesc = obj.getJSONObject("fields").getString("desc");
			JSONArray imgSet = obj.getJSONObject("fields").getJSONArray("categoryimage_set");
			if (imgSet != null && imgSet.length() > 0) {
				mThumbOnline = imgSet.getJSONObject(0).getJSONObject("fields")
						.getString("image_url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected OnlineCategory(Parcel in) {
		// A Context cannot be parceled, so the application context from AppConfig is used instead.
		super(AppConfig.getInstance().appContext);

		// Reads in the exact order writeToParcel writes: name, thumbnail URL, slug, poster,
		// description. Changing one side without the other shifts every value.
		mName = in.readString();
		mThumbOnline = in.readString();
		mSlug = in.readString();
		mPoster = in.readString();
		mDesc = in.readString();

	}

	public String getSlug() {
		return mSlug;
	}

	public String getDescription() {
		return mDesc;
	}

	public void print() {
		LogUtil.logV(TAG, "name: %s", mName);
		LogUtil.logV(TAG, "slug: %s", mSlug);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mName);
		out.writeString(mThumbOnline);
		out.writeString(mSlug);
		out.writeString(mPoster);
		out.writeString(mDesc);
	}

	public static final Parcelable.Creator<OnlineCategory> CREATOR = new Parcelable.Creator<OnlineCategory>() {
		public OnlineCategory createFromParcel(Parcel in) {
			return new OnlineCategory(in);
		}

		public OnlineCategory[] newArray(int size) {
			return new OnlineCategory[size];
		}
	};
}
