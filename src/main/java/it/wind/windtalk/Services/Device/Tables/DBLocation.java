/*
 * Plain holder of one position, with no Realm base class, so setting its fields changes only this
 * object.
 */
package it.wind.windtalk.Services.Device.Tables;

import java.util.Date;

/**
 * Copy of one stored LocationTable position, as LocalDatabaseFacade.loadLocations returns it.
 */
public class DBLocation {

	private String identifier;
	/**
	 * Coordinates are held as strings; nothing here parses or validates them.
	 */
	private String longitude;
	private String latitude;
	private Date date;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
