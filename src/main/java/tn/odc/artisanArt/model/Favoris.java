/*
 * Keeps favourite products in the Favoris table. addFavoris copies a product JSON object into this
 * instance and saves it as a row, and the other methods look up, list or delete rows by
 * id_product. addFavoris does not check for an existing row; hasProduct can tell whether a product
 * is already stored.
 */
package tn.odc.artisanArt.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model des favoris
 **/
@Table(id = "_id", name = "Favoris")
public class Favoris extends Model implements Serializable {
	@Column(name = "id")
	public long id;
	@Column(name = "id_product")
	public String id_product;
	@Column(name = "id_default_image")
	public String id_default_image;
	@Column(name = "product_name")
	public String product_name;
	@Column(name = "supplier")
	public String supplier;
	@Column(name = "region")
	public String region;

	public void addFavoris(JSONObject js) throws JSONException {
		this.id_product = js.get("id").toString();
		this.supplier = js.get("id_supplier").toString();
		this.id_default_image = js.get("id_default_image").toString();
		this.region = js.get("region").toString();
		// The name is read from the nested name object's language entry and stored as its string
		// form; a missing name or language key throws JSONException before save.
		this.product_name = js.getJSONObject("name").get("language").toString();
		this.save();
	}

	public boolean hasProduct(String id) {

		Favoris fav = new Select().from(Favoris.class)
				.where("id_product = ?", id).executeSingle();

		if (fav != null)
			return true;
		else
			return false;
	}

	public List<Favoris> All() {
		return new Select().from(Favoris.class).execute();
	}

	public void DeleteAll() {
		new Delete().from(Favoris.class).execute();
	}

	/**
	 * Removes every row with this id_product, so duplicates written by repeated addFavoris calls
	 * are removed together.
	 */
	public void RemoveOneFavoris(String id_product) {
		new Delete().from(Favoris.class).where("id_product=?", id_product)
				.execute();
	}

	public String toString() {
		return (" id_product : " + this.id_product + " name : "
				+ this.product_name + " supplier : " + this.supplier
				+ " supplier : " + this.supplier + " id_image : "
				+ this.id_default_image + " region : " + this.region);
	}

}
