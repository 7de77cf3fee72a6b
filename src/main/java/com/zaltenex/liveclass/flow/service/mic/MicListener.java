/*
 * Callbacks that MicService uses to report mic state, voice permission, user-list changes and
 * single mic-user updates to interested code.
 */
package com.zaltenex.liveclass.flow.service.mic;

import java.util.List;

public interface MicListener {

    void onMicStateChanged(int state);

    void onVoiceEnabledChanged(boolean enabled);

    void onMicUsersChanged(List<Integer> users);

    void onMicUserChanged(int uid);

    void onMicUserRemoved(int uid);

    void onSpeakableUidsChanged(List<Integer> uids);

    void onSecondaryUsersChanged(List<Integer> users);
}
