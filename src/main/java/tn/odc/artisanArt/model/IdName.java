package tn.odc.artisanArt.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Base of Region and Categorie: an id of the web service and a name. Two items are equal when
 * their ids are, so a list survives a Bundle round-trip (indexOf/remove keep working).
 **/
public abstract class IdName implements Parcelable {
	private String id;
	private String name;

	IdName() {
	}

	IdName(String id, String name) {
		this.id = id;
		this.name = name;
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
	static String ids(List<? extends IdName> items) {
		if (items == null || items.isEmpty())
			return "";
		StringBuilder ids = new StringBuilder("[");
		for (int i = 0; i < items.size(); i++) {
			if (i > 0)
				ids.append('|');
			ids.append(items.get(i).getId());
		}
		return ids.append(']').toString();
	}

	/**
	 * Names joined with ", " for display.
	 */
	static CharSequence names(List<? extends IdName> items) {
		StringBuilder names = new StringBuilder();
		for (IdName item : items) {
			if (names.length() > 0)
				names.append(", ");
			names.append(item.getName());
		}
		return names.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;
		IdName other = (IdName) o;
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
}
