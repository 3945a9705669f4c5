/*
 * Search-result row for a product: id, image id, name, owner and region, set once in the
 * constructor and only read afterwards.
 */
package tn.odc.artisanArt.model;

/**
 * Model d'un produit (ligne de recherche).
 **/
public class Produit {
	private int id;
	private int id_image;
	private String name;
	private String owner;
	private String region;

	public Produit(int id, int id_image, String name, String owner, String region) {
		this.id = id;
		this.id_image = id_image;
		this.name = name;
		this.owner = owner;
		this.region = region;
	}

	public int getId() {
		return id;
	}

	public int getId_image() {
		return id_image;
	}

	public String getName() {
		return name;
	}

	public String getOwner() {
		return owner;
	}

	public String getRegion() {
		return region;
	}
}
