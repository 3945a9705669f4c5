/*
 * Holds one news item of the web service: id, title, text, photo, date, contact e-mail and phone,
 * and two int flags. It is filled either by the full constructor or by the no-argument one plus
 * setters, and it travels between screens through Java serialization, so every field must stay
 * Serializable.
 */
package tn.odc.artisanArt.model;

import java.io.Serializable;

/**
 * Model des actualités (news). Passed between screens as a Serializable extra.
 **/
public class Actu implements Serializable {
	private int id;
	private String titre;
	private String description;
	private String photo;
	/** yyyy-MM-dd… as sent by the web service */
	private String date;
	private String email;
	private String tel;
	/**
	 * Both flags are kept exactly as the ints given; inside this class they are read only by
	 * toString.
	 */
	private int a_la_une;
	private int active;

	public Actu() {
	}

	public Actu(int id, String titre, String description, String photo, String date, String email,
			String tel, int a_la_une, int active) {
		this.id = id;
		this.titre = titre;
		this.description = description;
		this.photo = photo;
		this.date = date;
		this.email = email;
		this.tel = tel;
		this.a_la_une = a_la_une;
		this.active = active;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * Debug text of id, title, date and both flags; description, photo, email and tel are left
	 * out.
	 */
	public String toString() {
		return ("id : " + this.id + " titre : " + this.titre + " date : " + this.date
				+ " a_la_une : " + this.a_la_une + " active : " + this.active);
	}
}
