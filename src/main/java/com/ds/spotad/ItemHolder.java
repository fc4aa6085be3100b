/*
 * A Serializable wrapper around an untyped list that starts empty; setItems replaces the held
 * reference.
 */
package com.ds.spotad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ItemHolder implements Serializable {
	
	private List items;
	
	public ItemHolder() {
		items = new ArrayList();
	}
	
	public List getItems() {
		return items;
	}
	
	public void setItems(List items) {
		this.items = items;
	}
	
	
}
