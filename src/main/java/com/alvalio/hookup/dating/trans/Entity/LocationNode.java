/*
 * Represents one country, state or city entry with an id, a name, a parent id, an ISO code and a
 * selection flag. Identity is defined by id and name only.
 */
package com.alvalio.hookup.dating.trans.Entity;

import java.io.Serializable;

/**
 * Country , State, City
 */
public class LocationNode implements Serializable{

 	public static final String ID="id";
 	public static final String NAME="name";
 	public static final String PARENT="parent";
 	public static final String ISO="iso";

	/**
	 * Every string starts empty. The three-argument constructor stores its arguments exactly as
	 * given.
	 */
	public String id = "";
	public String name = "";
	public String parent = "";
	public String iso = "";
	/** Whether to select. */
    public boolean isSelected = false;

    public LocationNode(){
    }

	public LocationNode(String id, String name, String parent){
		this.id = id;
		this.name = name;
		this.parent = parent;
	}

	/**
	 * Copies id, name, parent and iso but not isSelected, so the copy always starts unselected.
	 */
	public LocationNode cloneNode(){
		LocationNode node = new LocationNode(id, name, parent);
		node.iso = iso;
		return node;
	}

	@Override
	public boolean equals(Object o){
		boolean eq = false;
		if(o != null && o instanceof LocationNode){
			LocationNode other = (LocationNode) o;
			eq = id.equals(other.id) && name.equals(other.name);
		}
		return eq;
	}

	@Override
	public int hashCode() {
		// Sums the id and name hashes, the same two fields equals checks, so equal nodes share a
		// hash.
		int hash = id.hashCode() + name.hashCode();
		return hash;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("location node(id:");
		sb.append(id).append(" name:").append(name).append(")");
		return sb.toString();
	}
	 
}
