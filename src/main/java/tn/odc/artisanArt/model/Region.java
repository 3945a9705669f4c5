/*
 * Region with an id and a name. Like Categorie, it joins a list's ids or names through IdName, and
 * CREATOR rebuilds it from a Parcel.
 */
package tn.odc.artisanArt.model;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * Model d'une région (gouvernorat), id_state of the web service.
 **/
public class Region extends IdName {

	public Region() {
	}

	public Region(String id, String name) {
		super(id, name);
	}

	/**
	 * A null or empty list gives ""; regions with ids 1 and 4 give "[1|4]".
	 */
	public String GetRegionsIds(ArrayList<Region> list) {
		return ids(list);
	}

	public CharSequence GetRegionsNames(ArrayList<Region> list) {
		return names(list);
	}

	public static final Creator<Region> CREATOR = new Creator<Region>() {
		@Override
		public Region createFromParcel(Parcel in) {
			return new Region(in.readString(), in.readString());
		}

		@Override
		public Region[] newArray(int size) {
			return new Region[size];
		}
	};
}
