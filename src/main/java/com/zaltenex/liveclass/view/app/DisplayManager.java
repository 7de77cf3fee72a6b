/*
 * Keeps track of which app type sits in each of the three movable display slots, Main, Second and
 * Third, which are list indices 0, 1 and 2, while Course is always reported in FixedMain. addType,
 * removeType and swapTypes change the list, and the getters read it. None marks an empty entry.
 * Each change keeps the list at three entries. Removals append None at the tail and additions fill
 * the first None, so occupied entries stay packed at the front.
 */
package com.zaltenex.liveclass.view.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 授课显示管理
 */
public class DisplayManager {

    /**
     * 显示区域中的应用列表
     */
    private List<AppType> appTypes = new ArrayList<>();

    /**
     * Starts with three empty entries; the index-based slot lookups below rely on the list holding
     * exactly three.
     */
    public DisplayManager() {
        appTypes.add(AppType.None);
        appTypes.add(AppType.None);
        appTypes.add(AppType.None);
    }

    /**
     * 获取指定显示块的应用
     *
     * @param appType 显示块
     * @return 显示块中的应用
     */
    public AppType getTypeInSlot(AppSlot appType) {
        AppType ret = AppType.None;
        if (appType == AppSlot.Main) {
            ret = appTypes.get(0);
        } else if (appType == AppSlot.Second) {
            ret = appTypes.get(1);
        } else if (appType == AppSlot.Third) {
            ret = appTypes.get(2);
        } else if (appType == AppSlot.FixedMain) {
            // FixedMain is not stored in the list; it is hard-wired to Course, and any other slot
            // such as None yields None.
            ret = AppType.Course;
        }
        return ret;
    }

    /**
     * 获取指定应用的显示块
     *
     * @param appType 应用类型
     * @return 应用所在区域
     */
    public AppSlot getSlotOf(AppType appType) {
        // Course and None are answered without searching; other types take the index of their
        // first match, and a type that is not present maps to AppSlot.None.
        if (appType == AppType.Course) {
            return AppSlot.FixedMain;
        } else if (appType == AppType.None) {
            return AppSlot.None;
        }

        int slot = -1;
        for (int i = 0; i < appTypes.size(); ++i) {
            if (appType == appTypes.get(i)) {
                slot = i;
                break;
            }
        }

        switch (slot) {
            case 0:
                return AppSlot.Main;
            case 1:
                return AppSlot.Second;
            case 2:
                return AppSlot.Third;
            default:
                return AppSlot.None;
        }
    }

    /**
     * 增加显示条目
     *
     * @param appType 应用类型
     * @return 成功返回true, 失败返回false
     */
    public boolean addType(AppType appType) {
        // Course has its own fixed slot and None is the empty marker, so neither may be stored.
        if (appType == AppType.None || appType == AppType.Course) {
            return false;
        }

        int replaceIndex = -1;
        // Scans backwards so that the whole list is checked for duplicates while replaceIndex ends
        // up at the lowest None index.
        for (int i = appTypes.size() - 1; i >= 0; --i) {
            AppType oldAppType = appTypes.get(i);
            if (appType == oldAppType) {
                return false;
            }
            if (oldAppType == AppType.None) {
                replaceIndex = i;
            }
        }

        // All three entries occupied: nothing is added.
        if (replaceIndex < 0) {
            return false;
        }

        // 添加到可显示的顶部
        appTypes.add(replaceIndex, appType);
        // 删除多余的条目
        appTypes.remove(appTypes.size() - 1);
        // Example: [A, B, None] adding C inserts at 2, giving [A, B, C, None], and dropping the
        // tail leaves [A, B, C].
        return true;
    }

    /**
     * 移除显示条目
     *
     * @param appType 应用类型
     * @return 成功返回true, 失败返回false
     */
    public boolean removeType(AppType appType) {
        if (appType == AppType.None || appType == AppType.Course) {
            return false;
        }

        int removeIndex = -1;
        for (int i = 0; i < appTypes.size(); ++i) {
            if (appType == appTypes.get(i)) {
                removeIndex = i;
                break;
            }
        }

        if (removeIndex < 0) {
            return false;
        }

        // Later entries shift forward and a None refills the tail, so [A, B, C] removing A gives
        // [B, C, None]; B moves from Second to Main.
        appTypes.remove(removeIndex);
        appTypes.add(AppType.None);
        return true;
    }

    /**
     * 交换显示条目
     *
     * @param src 显示条目1
     * @param dst 显示条目2
     * @return 成功返回true, 失败返回false
     */
    public boolean swapTypes(AppType src, AppType dst) {
        // Rejects identical, empty, Course or absent types; only two distinct stored types trade
        // slots, so the list size and the set of types stay the same.
        if (src == dst) {
            return false;
        }
        if (src == AppType.None || src == AppType.Course) {
            return false;
        }
        if (dst == AppType.None || dst == AppType.Course) {
            return false;
        }

        int indexSrc = appTypes.indexOf(src);
        int indexDst = appTypes.indexOf(dst);
        if (indexSrc < 0 || indexDst < 0) {
            return false;
        }
        if (indexSrc == indexDst) {
            return false;
        }

        Collections.swap(appTypes, indexSrc, indexDst);
        return true;
    }

    /**
     * Builds a type-to-slot map that always contains Course to FixedMain, plus one entry per
     * occupied index; empty entries are left out.
     */
    public Map<AppType, AppSlot> getSlotMap() {
        Map<AppType, AppSlot> map = new HashMap<>();
        map.put(AppType.Course, AppSlot.FixedMain);

        for (int i = 0; i < appTypes.size(); ++i) {
            AppType appType = appTypes.get(i);
            if (appType == AppType.None) {
                continue;
            }

            AppSlot appSlot = AppSlot.None;
            if (i == 0) {
                appSlot = AppSlot.Main;
            } else if (i == 1) {
                appSlot = AppSlot.Second;
            } else if (i == 2) {
                appSlot = AppSlot.Third;
            }

            if (appSlot != AppSlot.None) {
                map.put(appType, appSlot);
            }
        }

        return map;
    }

    public int getActiveCount() {
        int count = 0;
        for (AppType t : appTypes) {
            if (t != AppType.None) {
                ++count;
            }
        }
        // Never returns 0: an all-empty list counts as 1, so callers can divide by the result.
        return count > 0 ? count : 1;
    }

}
