/*
 * Holds a customer profile in the user table. Each parseUser overload copies a server profile,
 * given as an org.json or a Gson object, into this instance. It then marks the profile
 * non-anonymous, saves it and returns the same instance so calls can be chained. getUserByID reads
 * a profile back by its server id. Telephone, Pays and Region start with fixed defaults that
 * neither parser overwrites.
 */
package tn.odc.artisanArt.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "user")
public class user extends Model {
	/**
	 * userId is unique with REPLACE on conflict, so saving a profile whose id is already stored
	 * replaces that row rather than adding a second one.
	 */
	@Column(name = "userId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public String id;

	@Column(name = "Telephone")
	public String Telephone = "";

	@Column(name = "Pays")
	public String Pays = "210";

	@Column(name = "Region")
	public String Region = "Ariana";

	@Column(name = "Password")
	public String Password;

	@Column(name = "nom")
	public String nom;

	@Column(name = "prenom")
	public String prenom;

	@Column(name = "email")
	public String email;

	@Column(name = "FromSocial")
	public Boolean FromSocial;

	@Column(name = "Anonymous")
	public Boolean Anonymous;

	@Column(name = "image")
	public String image;

	@Column(name = "birthday")
	public String birthday;

	@Column(name = "sexe")
	public String sexe;

	public user() {
	}

	public user(String Password) {
		this.Password = Password;
	}

	public user parseUser(JSONObject js) throws JSONException {
		this.id = js.get("id").toString();
		this.nom = (String) js.get("lastname");
		this.prenom = (String) js.get("firstname");
		this.email = (String) js.get("email");
		// FromSocial is true when the text of either social id is longer than 2 characters. For
		// example, a ten-digit id gives true, while a value such as 0 gives false.
		this.FromSocial = (js.get("fbsocial_id").toString().length() > 2 || js
				.get("gpsocial_id").toString().length() > 2);
		this.image = js.get("cus_image").toString();
		this.birthday = js.getString("birthday");
		this.sexe = js.getString("id_gender");
		this.Anonymous = false;
		this.save();
		return this;
	}
	public user parseUser(JsonObject js) {

		this.id = js.get("id").getAsString();
		this.nom = js.get("lastname").getAsString();
		this.prenom = js.get("firstname").getAsString();
		this.email = js.get("email").getAsString();
		// Gson's toString returns JSON text, so a string value keeps its two quote characters. An
		// empty string becomes "" of length 2 and gives false, while even a one-character string
		// reaches length 3 and gives true.
		this.FromSocial = (js.get("fbsocial_id").toString().length() > 2 || js
				.get("gpsocial_id").toString().length() > 2);
		// cus_image may arrive as an object, and then an empty string is stored.
		if(js .get("cus_image") instanceof JsonObject)
			this.image ="";
		else
			this.image = js.get("cus_image").getAsString();
		this.birthday = js.get("birthday").getAsString();
		this.sexe = js.get("id_gender").getAsString();
		this.Anonymous = false;
		this.save();

		return this;

		}

	public user getUserByID(String id) {
		return new Select().from(user.class).where("userId = ?", id)
				.executeSingle();
	}

	public void DeleteAll() {
		new Delete().from(user.class).execute();
	}

	@Override
	public String toString() {
		return ("id : " + this.id + "Pays : " + this.Pays + "Region : "
				+ this.Region + "Telephone : " + this.Telephone + "Password : "
				+ this.Password + "nom : " + this.nom + "Prenom : "
				+ this.prenom + "email : " + this.email + "FromSocial : "
				+ this.FromSocial + "Image : " + this.image + "Birthday : "
				+ this.birthday + "Sexe : " + this.sexe);
	}

}
