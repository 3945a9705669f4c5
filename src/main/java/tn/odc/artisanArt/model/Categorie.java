package tn.odc.artisanArt.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Model d'une catégorie de produits. id is the id_category of the web service. Two categories are
 * equal when their ids are, so a list survives a Bundle round-trip (indexOf/remove keep working).
 **/
public class Categorie implements Parcelable {
	private String id;
	private String name;

	public Categorie() {
	}

	public Categorie(String id, String name) {
		this.id = id;
		this.name = name;
	}

	protected Categorie(Parcel in) {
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
	public String getCatégoriesIds(ArrayList<Categorie> categories) {
		if (categories == null || categories.isEmpty())
			return "";
		StringBuilder ids = new StringBuilder("[");
		for (int i = 0; i < categories.size(); i++) {
			if (i > 0)
				ids.append('|');
			ids.append(categories.get(i).getId());
		}
		return ids.append(']').toString();
	}

	/**
	 * Names joined with ", " for display.
	 */
	public CharSequence getCatégoriesNames(ArrayList<Categorie> categories) {
		StringBuilder names = new StringBuilder();
		for (Categorie categorie : categories) {
			if (names.length() > 0)
				names.append(", ");
			names.append(categorie.getName());
		}
		return names.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Categorie))
			return false;
		Categorie other = (Categorie) o;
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

	public static final Creator<Categorie> CREATOR = new Creator<Categorie>() {
		@Override
		public Categorie createFromParcel(Parcel in) {
			return new Categorie(in);
		}

		@Override
		public Categorie[] newArray(int size) {
			return new Categorie[size];
		}
	};
}
