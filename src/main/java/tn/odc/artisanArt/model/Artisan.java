package tn.odc.artisanArt.model;

/**
 * Model d'un artisan (ligne de recherche). region is never null, accroche may be null (no
 * tagline).
 **/
public class Artisan {
	private String id;
	private String name;
	private String region = "";
	private String accroche;

	public Artisan(String id, String name, String region, String accroche) {
		this.id = id;
		this.name = name;
		if (region != null)
			this.region = region;
		this.accroche = accroche;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRegion() {
		return region;
	}

	public String getAccroche() {
		return accroche;
	}
}
