package com.fz.ilucky.utils;

import java.util.UUID;

public class UUIDUtil {

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
