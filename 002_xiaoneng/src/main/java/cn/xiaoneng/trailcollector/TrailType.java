/*
 * The two trail kinds, none and push, passed with trail records to startAction().
 */
package cn.xiaoneng.trailcollector;

/**
 * 轨迹类型
 */
public enum TrailType {
    none,
    push
}
