package com.fz.ilucky.utils.location;

/**
 * A latitude/longitude pair in whichever system PositionUtil converted it to.
 */
public class Gps {
	private double wgLat;
	private double wgLon;

	public Gps(double wgLat, double wgLon) {
		this.wgLat = wgLat;
		this.wgLon = wgLon;
	}

	public double getWgLat() {
		return wgLat;
	}

	public double getWgLon() {
		return wgLon;
	}
}
