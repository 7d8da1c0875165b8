package com.telratra.culturemap.model;

/**
 * 活动学习阶段条件
 * */
public class EventStage extends FilterCondition {
}
