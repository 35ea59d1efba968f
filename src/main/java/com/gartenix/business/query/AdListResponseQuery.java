/*
 * Paged answer that holds the ads as an ArrayList rather than a List, so setAds accepts only that
 * implementation.
 */
package com.gartenix.business.query;

import com.gartenix.business.model.Ad;
import com.gartenix.openapi.model.ListResponseQuery;

import java.util.ArrayList;

public class AdListResponseQuery extends ListResponseQuery {

	private ArrayList<Ad> ads;

	public ArrayList<Ad> getAds() {
		return ads;
	}

	public void setAds(ArrayList<Ad> ads) {
		this.ads = ads;
	}
}
