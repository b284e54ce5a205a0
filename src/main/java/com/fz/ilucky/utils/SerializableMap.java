package com.fz.ilucky.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map in a Bundle; the map's values must be serializable themselves (JsonToMap's are).
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
