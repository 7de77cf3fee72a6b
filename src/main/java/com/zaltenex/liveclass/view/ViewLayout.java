/*
 * Derives window sizes and offsets in pixels from the display, then maps an orientation, slot and
 * window count to an AppLayout. initMetrics() fills the static fields and must run before
 * layoutFor(), which otherwise reads zeros. In portrait, a 16:9 main video spans the short side
 * and small windows sit at its right below the tab bar. In landscape, small windows sit in a right
 * column around the midline or are parked just past the right edge.
 */
package com.zaltenex.liveclass.view;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.view.app.AppLayout;
import com.zaltenex.liveclass.view.app.AppSlot;

public class ViewLayout {

    /**
     * 视频窗高度
     */
    public static int videoHeight;
    /**
     * 屏幕短边长度
     */
    public static int screenShortSide;

    /**
     * 屏幕长边长度
     */
    public static int screenLongSide;

    /**
     * 竖屏视频下方区域高度
     */
    public static int portraitBottomHeight;
    // 小窗宽度(118dp)
    public static int secondWidth;
    // 小窗高度(宽度的3/4)
    public static int secondHeight;
    // 竖屏小窗X轴偏移
    public static int mainWidth;
    // 竖屏小窗Y轴偏移(视频高度加TabBar)
    public static int topBarOffset;
    // 第三窗口X轴偏移
    public static int thirdX;
    // 第三窗口Y轴偏移
    public static int thirdY;
    // 横屏主窗宽度
    public static int landscapeMainWidth;

    // 横屏宽度
    public static int landscapeWidth;
    // 横屏高度
    public static int landscapeHeight;
    // 横屏右侧栏宽度(172dp)
    public static int landscapeSideWidth;

    // 小窗宽度(143dp)
    public static int landscapeSlotWidth;
    // 小窗高度(107dp)
    public static int landscapeSlotHeight;
    // 小窗之间间距(13dp)
    public static int slotGap;

    public static void initMetrics(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Sides are taken regardless of current rotation, e.g. 1080x1920 gives 1080 and 1920,
        // videoHeight 607 (607.5 truncated) and portraitBottomHeight 1313.
        screenShortSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        screenLongSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        videoHeight = (int) (screenShortSide * 9f / 16f);
        portraitBottomHeight = screenLongSide - videoHeight;

        secondWidth = dpToPx(context, 118f);
        secondHeight = (int) (secondWidth * 3f / 4f);

        // Left offset that makes portrait small windows end at the screen edge, e.g. 1080 - 354 =
        // 726 at density 3.
        mainWidth = screenShortSide - secondWidth;

        // Video height plus the tab bar height and both its margins, so the second window starts
        // just below the tab bar.
        topBarOffset = videoHeight + context.getResources().
                getDimensionPixelSize(R.dimen.lc_landscape_tabbar_height) +
                context.getResources().getDimensionPixelSize(R.dimen.lc_landscape_tabbar_margin_top) +
                context.getResources().getDimensionPixelSize(R.dimen.lc_landscape_tabbar_margin_bottom);
        thirdX = mainWidth;
        // The third window sits under the second one with a 5dp gap.
        thirdY = topBarOffset + secondHeight + dpToPx(context, 5f);
        landscapeWidth = screenLongSide;
        landscapeHeight = screenShortSide;
        landscapeSideWidth = dpToPx(context, 172f);
        landscapeMainWidth = landscapeWidth - landscapeSideWidth;
        landscapeSlotWidth = dpToPx(context, 143f);
        landscapeSlotHeight = dpToPx(context, 107f);
        slotGap = dpToPx(context, 13f);
    }

    public static AppLayout layoutFor(ScreenOrientation orientation, AppSlot appSlot, int count) {
        if( appSlot == AppSlot.FixedMain){
            appSlot = AppSlot.Main;
        }
        if (orientation == ScreenOrientation.Portrait) {
            if (appSlot == AppSlot.Main) {
                return new AppLayout(screenShortSide, videoHeight, 0, 0);
            } else if (appSlot == AppSlot.Second) {
                return new AppLayout(secondWidth, secondHeight, topBarOffset, mainWidth);
            } else if (appSlot == AppSlot.Third) {
                return new AppLayout(secondWidth, secondHeight, thirdY, thirdX);
            }
        }
        if (orientation == ScreenOrientation.Landscape) {
            if (appSlot == AppSlot.Main) {
                // A lone window takes the full landscape screen. With other windows present, it
                // leaves landscapeSideWidth for the column, e.g. 1920 - 516 = 1404 at density 3.
                if( count == 1){
                    return new AppLayout(landscapeWidth, landscapeHeight, 0, 0);
                }
                return new AppLayout(landscapeMainWidth, landscapeHeight, 0, 0);
            } else {
                // Small windows are right-aligned in the column, e.g. x = 1920 - 429 = 1491 at
                // density 3.
                int x = landscapeWidth - landscapeSlotWidth;
                if (appSlot == AppSlot.Second) {
                    // With two windows, Second is centred: (1080 - 321) / 2 = 379. With three, it
                    // ends half a gap above the midline: 540 - 19 - 321 = 200. Any other count
                    // parks it at x = landscapeWidth, just off screen.
                    if( count == 2) {
                        // center
                        return new AppLayout(landscapeSlotWidth, landscapeSlotHeight, (landscapeHeight - landscapeSlotHeight) / 2, x);
                    } else if (count == 3) {
                        // top align
                        return new AppLayout(landscapeSlotWidth, landscapeSlotHeight, (landscapeHeight/2 - slotGap/2 - landscapeSlotHeight), x);
                    } else {
                        // 移出屏幕右侧
                        return new AppLayout(landscapeSlotWidth, landscapeSlotHeight, (landscapeHeight/2 - slotGap/2 - landscapeSlotHeight), landscapeWidth);
                    }
                } else if (appSlot == AppSlot.Third) {
                    // Third is placed only with three windows, starting half a gap below the
                    // midline, 540 + 19 = 559. Otherwise it is parked off the right edge.
                    if( count == 3){
                        // 中线下方
                        return new AppLayout(landscapeSlotWidth, landscapeSlotHeight, (landscapeHeight/2 + slotGap/2), x);
                    }else{
                        // 移出屏幕右侧
                        return new AppLayout(landscapeSlotWidth, landscapeSlotHeight, (landscapeHeight/2 + slotGap/2), landscapeWidth);
                    }
                }
            }
        }
        // Reached for slot None, or when the orientation is neither Portrait nor Landscape.
        return new AppLayout();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. density 2.75 and 13dp give
     * 35.75 + 0.5 = 36.25, so 36.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
