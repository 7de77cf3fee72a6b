// Stand-in for the whiteboard SDK's permission helper: the user's current whiteboard permission
// bits (1 colour, 2 drawing, 4 text, 8 erase, 16 undo/redo, 32 pages, 128 thumbnails) and the
// check of one tool's bit.
package com.zaltenex.whiteboard;

public class WhiteboardAuth {

    private static volatile long permissions;

    /**
     * The bits last given to the user's listeners.
     */
    public static long getPermissions() {
        return permissions;
    }

    public static boolean check(long permissions, long permission) {
        return (permissions & permission) == permission;
    }

    static void setPermissions(long value) {
        permissions = value;
    }
}
