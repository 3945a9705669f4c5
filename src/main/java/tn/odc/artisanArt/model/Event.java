/*
 * Stores events in the ActiveAndroid table Event and wraps the queries on it. An instance is
 * filled either from another Event through add or from a server JSON object through addEvent. Both
 * end by saving that instance as a row. Rows are then found by the server key id_event through
 * hasEvent, getEventByid and removeOneEvent. getCount walks all saved rows and calls stillOngoing,
 * which parses the end date as yyyy-MM-dd, so every stored dateFin must follow that format or a
 * ParseException escapes.
 */
package tn.odc.artisanArt.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model des evenements
 **/
@Table(id = "_id", name = "Event")
public class Event extends Model implements Serializable{
	private static final long serialVersionUID = 1L;
	@Column(name ="id")
	public long id;
	@Column(name ="id_event")
	public String id_event;
	@Column(name ="name")
	private String name;
	@Column(name ="description")
	private String description;
	@Column(name ="imageName")
	private String imageName;
	@Column(name ="latitude")
	private String latitude;
	@Column(name ="longitude")
	private String longitude;
	@Column(name ="dateDebut")
	private String dateDebut;
	@Column(name ="dateFin")
	private String dateFin;
	@Column(name ="tel")
	private String tel;
	@Column(name ="adresse")
	private String adresse;
	@Column(name ="adresse2")
	private String adresse2;
	@Column(name ="aLaUne")
	private int aLaUne;

	private int active;
	public Event(){

	}
	/**
	 * Arguments map one to one onto the fields, with a_la_une going to aLaUne; nothing is saved
	 * here.
	 */
	public Event(String id_event, String name, String description, String imageName,
			String latitude, String longitude, String dateDebut, String dateFin,
			String tel, String adresse, String adresse2,int a_la_une,int active) {
		this.id_event = id_event;
		this.name = name;
		this.description = description;
		this.imageName = imageName;
		this.latitude = latitude;
		this.longitude = longitude;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
		this.tel = tel;
		this.adresse = adresse;
		this.adresse2 = adresse2;
		this.aLaUne = a_la_une;
		this.active = active;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getDateDebut() {
		return dateDebut;
	}
	public void setDateDebut(String dateDebut) {
		this.dateDebut = dateDebut;
	}

	public void setaLaUne(int aLaUne) {
		this.aLaUne = aLaUne;
	}

	public String getDateFin() {
		return dateFin;
	}
	public void setDateFin(String dateFin) {
		this.dateFin = dateFin;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getAdresse() {
		return adresse;
	}
	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}
	public String getAdresse2() {
		return adresse2;
	}
	public void setAdresse2(String adresse2) {
		this.adresse2 = adresse2;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	/**
	 * Copies every field of the given event into this instance, including the unstored active
	 * flag, and saves it. id_event is not checked against existing rows, so running this on
	 * separate fresh instances with the same event writes one row each; hasEvent can tell whether
	 * the key is already stored.
	 */
	public void add(Event event){
		this.id_event = event.id_event ;
		this.name = event.name ;
		this.description = event.description;
		this.imageName = event.imageName ;
		this.latitude = event.latitude ;
		this.longitude = event.longitude;
		this.dateDebut = event.dateDebut ;
		this.dateFin = event.dateFin ;
		this.tel = event.tel ;
		this.adresse = event.adresse ;
		this.adresse2 = event.adresse2 ;
		this.aLaUne = event.aLaUne ;
		this.active =event.active ;
		this.save();
	}
	/**
	 * True when at least one row has this id_event; executeSingle yields null when none matches.
	 */
	public boolean hasEvent(String id){

		Event ev = new Select().from(Event.class).where("id_event = ?", id)
				.executeSingle();

		if (ev!=null)
			return true;
		else
			return false;
	}
	@Override
	public String toString() {
		return "Event{" +
				"active=" + active +
				", id=" + id +
				", id_event='" + id_event + '\'' +
				", name='" + name + '\'' +
				", description='" + description + '\'' +
				", imageName='" + imageName + '\'' +
				", latitude='" + latitude + '\'' +
				", longitude='" + longitude + '\'' +
				", dateDebut='" + dateDebut + '\'' +
				", dateFin='" + dateFin + '\'' +
				", tel='" + tel + '\'' +
				", adresse='" + adresse + '\'' +
				", adresse2='" + adresse2 + '\'' +
				", aLaUne=" + aLaUne +
				'}';
	}
	/**
	 * Server keys differ from field names: date feeds dateDebut, date_fin feeds dateFin, addresse
	 * feeds adresse and state feeds adresse2. getString and getInt throw JSONException when a key
	 * is absent, and then save() is not reached, so nothing is written.
	 */
	public void addEvent(JSONObject js) throws JSONException{
		this.id_event = js.getString("id");
		this.name =js.getString("name");
		this.description = js.getString("description");
		this.imageName = js.getString("image_name");
		this.latitude = js.getString("latitude");
		this.longitude = js.getString("longitude");
		this.dateDebut = js.getString("date");
		this.dateFin = js.getString("date_fin");
		this.adresse =js.getString("addresse");
		this.tel = js.getString("tel");
		this.adresse2 = js.getString("state");
		this.aLaUne = js.getInt("a_la_une");
		this.active = js.getInt("active");
		this.save();
	}

	public List<Event> selectAll() {
		return new Select().from(Event.class).execute();

	}
	public Event getEventByid(String id)
	{
		return new Select().from(Event.class).where("id_event=?",id).executeSingle();
	}
	public void deleteAll(){
		new Delete().from(Event.class).execute();
	}

	public void removeOneEvent(String id_event) {
		new Delete().from(Event.class).where("id_event=?",id_event).execute();

	}

	/**
	 * Two events are equal only when they share the same class, the Model base check also passes,
	 * and their id_event strings match. Fields such as name or the dates are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		Event event = (Event) o;

        return id_event.equals(event.id_event);

    }



	/**
	 * Counts saved events whose end date lies after the current moment by loading every row and
	 * testing dateFin with stillOngoing. With no rows it returns 0, and a single malformed dateFin
	 * aborts the whole count with ParseException.
	 */
	public int getCount() throws ParseException{

        int count=0;
        List<Event> savedEvents = new Select().from(Event.class).execute();
        if (savedEvents.size()!=0){
            for (Event ev : savedEvents){
                if(stillOngoing(ev.getDateFin()))
                    count++ ;
            }
        }
return count;
    }

	/**
	 * Check if the close date is after the current date
	 */

	public boolean stillOngoing(String dateEvent) throws ParseException {
		// The parsed end date is midnight at the start of that day in the default time zone, so on
		// the end day itself the current time is already past it and the event counts as over. For
		// example, an event ending tomorrow returns true and one ending today returns false.
		Date date = new Date();
		boolean still = false ;
		Date dateEv = parseDate(dateEvent);

		if (dateEv.after(date)){
			still = true ;

		}
			return still;
	}
	/**
	 * Parse date from String
	 */

	private Date parseDate(String date) throws ParseException {
		// A new formatter is built on each call; the pattern has no time part, which is what
		// places the parsed value at midnight.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.parse(date);
	}
}
