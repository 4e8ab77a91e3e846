/*
 * Groups a chosen country, state and city, each as a LocationNode, with plain getters and setters.
 * Any of the three may be null until it is set.
 */
package com.alvalio.hookup.dating.trans.Entity;

public class Location {

	private LocationNode country;
	private LocationNode state;
	private LocationNode city;
	
    public LocationNode getCountry() {
        return country;
    }
    public void setCountry(LocationNode country) {
        this.country = country;
    }
    public LocationNode getState() {
        return state;
    }
    public void setState(LocationNode state) {
        this.state = state;
    }
    public LocationNode getCity() {
        return city;
    }
    public void setCity(LocationNode city) {
        this.city = city;
    }
}
