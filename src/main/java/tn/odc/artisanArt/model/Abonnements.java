package tn.odc.artisanArt.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model des abonnement (region et supplier)
 * Le region et le supplier sont dans une seule table
 * Type = "region" : si c'est un region
 * sinon : si c'est un supplier
 **/
@Table(id = "_id", name = "Abonnements")
public class Abonnements extends Model {
	/**
	 * This id field is never assigned in this class. Rows are looked up by id_suivi together with
	 * Type.
	 */
	@Column(name = "id")
	public long id;
	@Column(name = "Type")
	public String Type;
	@Column(name = "id_suivi")
	public String id_suivi;
	@Column(name = "name_supplier")
	public String name_supplier;
	@Column(name = "region")
	public String region;

	/**
	 * Region entries store the JSON "name" in region and leave name_supplier unset. Other types
	 * store it in name_supplier and read region from its own key. A missing key throws
	 * JSONException before save(), so nothing partial is written. Nothing here checks for an
	 * existing id_suivi first.
	 */
	public void AddAbonnement(JSONObject js) throws JSONException {
		if (TextUtils.equals(js.getString("type"), "region")) {
			this.id_suivi = js.getString("id");
			this.Type = js.getString("type");
			this.region = js.getString("name");
		} else {
			this.id_suivi = js.getString("id");
			this.name_supplier = js.getString("name");
			this.region = js.getString("region");
			this.Type = js.getString("type");
		}
		this.save();
	}

	/**
	 * Both id_suivi and Type must match. Returns null when no row does.
	 */
	public Abonnements getAbonnementById(String id, String type) {
		return new Select().from(Abonnements.class).where("id_suivi = ?", id)
				.where("Type = ?", type).executeSingle();
	}

	/**
	 * get All Supplier(type="supplier") depending on the type
	 **/
	public List<Abonnements> All(String Type) {
		return new Select().from(Abonnements.class).where("Type = ?", Type)
				.execute();
	}

	/**
	 * get All the entries whose type is not region
	 * */
	public List<Abonnements> All() {
		// Any Type other than "region" counts as a supplier, so a new type shows up here and in
		// DeleteAll(). Rows whose Type is null match neither "=" nor "!=" in SQL and are skipped.
		return new Select().from(Abonnements.class).where("Type != ?", "region")
				.execute();
	}

	/**
	 * Delete All Supplier(type="supplier") depending on the type
	 **/
	public void DeleteAll(String Type) {
		new Delete().from(Abonnements.class).where("Type = ?", Type).execute();
	}

	/**
	 * Delete All the entries whose type is not region
	 * */
	public void DeleteAll() {
		new Delete().from(Abonnements.class).where("Type != ?", "region").execute();
	}

	public void RemoveAbonnement(String id, String type) {
		new Delete().from(Abonnements.class).where("id_suivi=?", id)
				.where("Type = ?", type).execute();
	}

	public boolean hasRegion(String id) {

		Abonnements ab = new Select().from(Abonnements.class)
				.where("id_suivi = ?", id).where("Type = ?", "region")
				.executeSingle();

		if (ab != null)
			return true;
		else
			return false;
	}

	public boolean hasSupplier(String id) {

		// Uses the same "not region" rule as All(), so any non-region type matches.
		Abonnements ab = new Select().from(Abonnements.class)
				.where("id_suivi = ?", id).where("Type != ?", "region").executeSingle();

		if (ab != null)
			return true;
		else
			return false;
	}

	public String toString() {
		return ("id :" + this.id + "id_suivi" + this.id_suivi
				+ "name_supplier :" + this.name_supplier + "Type :" + this.Type + "Region : " + this.region);
	}
}
