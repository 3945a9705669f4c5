package tn.odc.artisanArt.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Model d'une région (gouvernorat). id is the id_state of the web service. Two regions are equal
 * when their ids are, so a list survives a Bundle round-trip (indexOf/remove keep working).
 **/
public class Region implements Parcelable {
	private String id;
	private String name;

	public Region() {
	}

	public Region(String id, String name) {
		this.id = id;
		this.name = name;
	}

	protected Region(Parcel in) {
		id = in.readString();
		name = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Ids for a web-service filter: "" for an empty list, otherwise "[id1|id2|…]" (any of).
	 */
	public String GetRegionsIds(ArrayList<Region> regions) {
		if (regions == null || regions.isEmpty())
			return "";
		StringBuilder ids = new StringBuilder("[");
		for (int i = 0; i < regions.size(); i++) {
			if (i > 0)
				ids.append('|');
			ids.append(regions.get(i).getId());
		}
		return ids.append(']').toString();
	}

	/**
	 * Names joined with ", " for display.
	 */
	public CharSequence GetRegionsNames(ArrayList<Region> regions) {
		StringBuilder names = new StringBuilder();
		for (Region region : regions) {
			if (names.length() > 0)
				names.append(", ");
			names.append(region.getName());
		}
		return names.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Region))
			return false;
		Region other = (Region) o;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	public static final Creator<Region> CREATOR = new Creator<Region>() {
		@Override
		public Region createFromParcel(Parcel in) {
			return new Region(in);
		}

		@Override
		public Region[] newArray(int size) {
			return new Region[size];
		}
	};
}
