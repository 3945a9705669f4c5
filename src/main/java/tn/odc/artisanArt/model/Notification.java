/*
 * Stores received notifications in the Notification table and hands them to the reader. selectAll
 * first caps the table at 30 rows by deleting the surplus, then returns the rest newest first.
 * read is 0 while unread and becomes 1 once setReadNotification marks the row, and
 * getUnReadNotificationCount counts the 0 rows. The table uses ActiveAndroid's default id column,
 * reached in queries as id and from code through getId().
 */
package tn.odc.artisanArt.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "Notification")
public class Notification extends Model implements Serializable {
	@Column(name = "date")
	private String date;
	@Column(name = "type")
	private String type;
	@Column(name = "send_id")
	private String send_id;
	@Column(name = "message")
	private String message;
	@Column(name = "read")
	private int read;
	@Column(name="rootCat")
	private String rootCat;

	public Notification(String date, String message, int read, String send_id,
                        String type) {
		this.date = date;
		this.message = message;
		this.read = read;
		this.send_id = send_id;
		this.type = type;

	}
	public Notification(String date, String message, int read, String rootCat,String send_id,
			String type) {
		this.date = date;
		this.message = message;
		this.read = read;
		this.rootCat = rootCat;
		this.send_id = send_id;
		this.type = type;

	}
	public Notification() {

	}
	public String getRootCat() {
		return rootCat;
	}
	public void setRootCat(String rootCat) {
		this.rootCat = rootCat;
	}
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}



	public String getSend_id() {
		return send_id;
	}

	public void setSend_id(String send_id) {
		this.send_id = send_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

    /**
     * Above 30 rows only the surplus is trimmed. For 35 rows toDelete is 5, the first five rows of
     * an unordered select are deleted one at a time by their row id, and 30 remain. At 30 rows or
     * fewer nothing is deleted.
     */
    public ArrayList<Notification> selectAll() {
        int count=getCount();
      /*
      Threshold is 30 notifications
       */
        if(count>30){
            int toDelete = count-30;
            ArrayList<Notification> surplus=(ArrayList<Notification>) new Select().from(Notification.class).limit(toDelete).execute();
            for(Notification n:surplus){
                new Delete().from(Notification.class)
                        .where("id = ?",n.getId() )
                        .execute();
            }

        }
        // date is ordered as text, so newest first holds only while stored dates use a format
        // whose string order matches time order.
        return (ArrayList<Notification>) new Select().from(Notification.class).orderBy("date DESC").execute();
    }

	public void deleteAll(){
		new Delete().from(Notification.class).execute();
	}
	/**
	 * id is the row id given as a string and matched against the id column; an id with no row
	 * updates nothing.
	 */
	public void setReadNotification(String id)
	{
		Update update = new Update(Notification.class);
		update.set("read=?", 1).where("id = ?", id)
		.execute();
	}
	public int getUnReadNotificationCount()
	{
		return 	new Select().from(Notification.class).where("read=?",0).count();
	}

	public int getCount(){

		return  new Select().from(Notification.class).count();
	}
	@Override
	public String toString() {
		return "Notification{" +
				"date='" + date + '\'' +
				", type='" + type + '\'' +
				", send_id='" + send_id + '\'' +
				", message='" + message + '\'' +
				", read=" + read +
				'}';
	}
}
