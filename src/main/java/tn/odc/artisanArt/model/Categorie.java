/*
 * Product category made of an id and a name. The instance helpers join a list's ids or names
 * through IdName, and CREATOR rebuilds a category from a Parcel.
 */
package tn.odc.artisanArt.model;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * Model d'une catégorie de produits, id_category of the web service.
 **/
public class Categorie extends IdName {

	public Categorie() {
	}

	public Categorie(String id, String name) {
		super(id, name);
	}

	/**
	 * A null or empty list gives ""; ids 3 and 7 give "[3|7]". The receiver's own fields play no
	 * part.
	 */
	public String getCatégoriesIds(ArrayList<Categorie> list) {
		return ids(list);
	}

	public CharSequence getCatégoriesNames(ArrayList<Categorie> list) {
		return names(list);
	}

	public static final Creator<Categorie> CREATOR = new Creator<Categorie>() {
		@Override
		public Categorie createFromParcel(Parcel in) {
			// Reads the id and then the name, the order in which IdName.writeToParcel writes them.
			return new Categorie(in.readString(), in.readString());
		}

		@Override
		public Categorie[] newArray(int size) {
			return new Categorie[size];
		}
	};
}
