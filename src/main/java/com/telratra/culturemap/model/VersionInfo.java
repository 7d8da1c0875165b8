/*
 * Holds an update check result in public fields. It has no methods, and the defaults are Java's.
 */
package com.telratra.culturemap.model;

/**
 * 新版本信息，交给 DownLoadManager 下载
 * */
public class VersionInfo {
	public String downUrl;
	public boolean isforce;
	public boolean isnew;
	public String desc;
	public String version;
}
