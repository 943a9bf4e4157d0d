// Stand-in for the AMap search SDK (com.amap.api.services.help.InputtipsQuery): typed text and city.
package com.amap.api.services.help;

public class InputtipsQuery {
	String keyword;
	String city;

	public InputtipsQuery(String keyword, String city) {
		this.keyword = keyword;
		this.city = city;
	}
}
