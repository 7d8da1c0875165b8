/*
 * Stage filter entries for places, with pid and name. getLearningStageList parses a JSON array of
 * them with Gson.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 场所学习阶段条件，由 place/placetype 的 retData.stageList 解析
 * */
public class LearningStage extends FilterCondition {

	public static ArrayList<LearningStage> getLearningStageList(String json) {
		return new Gson().fromJson(json, new TypeToken<ArrayList<LearningStage>>(){}.getType());
	}
}
