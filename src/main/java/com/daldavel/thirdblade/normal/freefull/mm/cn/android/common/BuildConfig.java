package com.daldavel.thirdblade.normal.freefull.mm.cn.android.common;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	public final static boolean DEBUG = false;
}
