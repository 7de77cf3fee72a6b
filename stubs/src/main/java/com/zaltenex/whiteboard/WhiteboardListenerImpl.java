// Stand-in for the whiteboard SDK's no-op listener: override only the callbacks needed.
package com.zaltenex.whiteboard;

public class WhiteboardListenerImpl implements WhiteboardListener {

    @Override
    public void onPermissionChanged(long permissionId) {
    }

    @Override
    public void onGoFrame(String frame) {
    }

    @Override
    public void onAudioStart() {
    }

    @Override
    public void onAudioStop() {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onUndoRedoChanged(boolean undoEnabled, boolean redoEnabled) {
    }

    @Override
    public void onTextInputRequest(String key, int mode, String text) {
    }
}
