/*
 * Wraps LitePal's DataSupport calls for the saved playlist. save first tries an update keyed on
 * musicId and inserts only when no row matched. For example, saving a bean with musicId 7 twice
 * leaves one row, with the second call overwriting it.
 */
package com.telratra.culturemap.culturemap.tools;

import com.telratra.culturemap.culturemap.bean.RetDataBean;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * 播放列表：保存的音频记录，经LitePal存入数据库。同一首(musicId)只保存一条。
 */
public class DataUtil {

	/**
	 * 所有记录，按保存的先后
	 */
	public static <T extends DataSupport> List<T> findAll(Class<T> clazz) {
		return DataSupport.findAll(clazz);
	}

	/**
	 * 已保存同一musicId时更新那一条，否则新增
	 */
	public static void save(RetDataBean bean) {
		if (update(bean) == 0) {
			bean.save();
		}
	}

	/**
	 * 更新同一musicId的记录，返回更新的条数
	 */
	public static int update(RetDataBean bean) {
		return bean.updateAll("musicId = ?", String.valueOf(bean.getMusicId()));
	}

	/**
	 * 按记录的id删除一条
	 */
	public static void deleteById(Class<? extends DataSupport> clazz, int id) {
		// id is LitePal's row id, not musicId.
		DataSupport.delete(clazz, id);
	}

	/**
	 * 删除所有记录，返回删除的条数
	 */
	public static int deleteAll(Class<? extends DataSupport> clazz) {
		return DataSupport.deleteAll(clazz);
	}

	/**
	 * Loads every row just to test whether any exists.
	 */
	public static boolean hasData(Class<? extends DataSupport> clazz) {
		return !DataSupport.findAll(clazz).isEmpty();
	}
}
