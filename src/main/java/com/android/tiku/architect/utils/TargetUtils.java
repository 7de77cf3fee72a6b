/*
 * Records, per unit key, which of count parts are done as bits of an int, and reports when all of
 * them are set.
 */
package com.android.tiku.architect.utils;

import java.util.HashMap;
import java.util.Map;

public class TargetUtils {
    static Map<String, Integer> targetMap = new HashMap<>();

    /**
     * 贡献目标
     *
     * @param pos   贡献目标的位置
     * @param count 目标总数
     * @return 目标是否已全部达成
     */
    public static synchronized boolean contributeTarget(String unit, int pos, int count) {
        if (!targetMap.containsKey(unit)) targetMap.put(unit, 0);
        // ORing in bit pos makes repeats harmless. With count 3, positions 0, 1 and 2 give 7,
        // which equals (1<<3)-1, and the entry is cleared for the next round.
        Integer target = targetMap.get(unit) | 1 << pos;
        targetMap.put(unit, target);

        boolean done = target == (1 << count) - 1;
        if (done) targetMap.remove(unit);
        return done;
    }
}
