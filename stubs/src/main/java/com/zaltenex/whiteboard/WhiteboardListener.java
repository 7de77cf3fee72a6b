// Stand-in for the whiteboard SDK's listener: what the whiteboard server tells a
// WhiteboardService (delivered on the main looper).
package com.zaltenex.whiteboard;

public interface WhiteboardListener {

    /** The user's whiteboard permissions, bits checked with WhiteboardAuth.check. */
    void onPermissionChanged(long permissionId);

    /** The page shown; WhiteboardService.getFrameType tells its kind. */
    void onGoFrame(String frame);

    void onAudioStart();

    void onAudioStop();

    void onError(String error);

    /** Whether the user's last changes on the page can be undone and redone. */
    void onUndoRedoChanged(boolean undoEnabled, boolean redoEnabled);

    /**
     * A tap in text mode asks for the text of box key: mode 0 a new box, 1 the box's text to
     * change. The answer goes to WhiteboardService.submitText with the same key and mode.
     */
    void onTextInputRequest(String key, int mode, String text);
}
