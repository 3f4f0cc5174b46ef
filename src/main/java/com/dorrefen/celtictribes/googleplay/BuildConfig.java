package com.dorrefen.celtictribes.googleplay;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
