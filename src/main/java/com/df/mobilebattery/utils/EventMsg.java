/*
 * Declares four event kinds as enum constants, with no fields or behavior.
 */
package com.df.mobilebattery.utils;

/**
 * 事件
 */
public enum EventMsg {
    TOP_LAYER_REMOVED,
    SHOW_MODE_ENTRANCE_ANIM,
    IGNORE_LIST_REFRESH,
    CHECK_CHANGED;
}
