// Stand-in for the AMap search SDK (com.amap.api.services.help.Tip): one input tip (a place name).
package com.amap.api.services.help;

public class Tip {
	private String name;

	Tip(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
