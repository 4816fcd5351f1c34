/*
 * Stand-in for RemoveTypeLastUsedTimeFirst of Trinea's android-common library
 * (cn.trinea.android.common), which is not served: the rule that a full ImageCache drops the
 * image used longest ago first. ImageCache keeps its images in that order.
 */
package cn.trinea.android.common.service.impl;

public class RemoveTypeLastUsedTimeFirst<V> {
}
