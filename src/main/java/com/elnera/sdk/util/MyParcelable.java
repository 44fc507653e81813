package com.elnera.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Carries a list of objects (the game's callback) in a saved instance state.
 */
public class MyParcelable implements Parcelable {

	private ArrayList<Object> list = new ArrayList<Object>();

	public ArrayList<Object> getList() {
		return list;
	}

	public void setList(ArrayList<Object> list) {
		this.list = list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(list);
	}

	public static final Parcelable.Creator<MyParcelable> CREATOR = new Parcelable.Creator<MyParcelable>() {
		@SuppressWarnings("unchecked")
		@Override
		public MyParcelable createFromParcel(Parcel source) {
			MyParcelable p = new MyParcelable();
			p.list = source.readArrayList(MyParcelable.class.getClassLoader());
			return p;
		}

		@Override
		public MyParcelable[] newArray(int size) {
			return new MyParcelable[size];
		}
	};
}
