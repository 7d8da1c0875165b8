/*
 * Base for the filter entries. Gson fills pid and name, and this class only reads them.
 */
package com.telratra.culturemap.model;

/**
 * 筛选条件的共同字段：pid 为请求所带的值，name 为显示的名称
 * */
public class FilterCondition {
	private int pid;
	private String name;

	public int getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}
}
