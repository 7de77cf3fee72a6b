// Stand-in for the IM SDK's listener: what the IM server tells an IMService (delivered on the
// main looper).
package com.zaltenex.im;

import java.util.List;

public interface IMListener {

    void onLoginSucceeded();

    void onLoginFailed(int code, long uid, String message);

    void onError(int code, String message);

    /** The users the user can consult changed (see IMService.getAssistantList). */
    void onUserListChanged(List<User> userList);

    void onMultiTalkChanged(boolean multiTalkEnabled);

    /** Messages that reached the user. */
    void onNewMessage(List<Message> messageList);

    /** A message the user sent was delivered (status 2) or not (status 1). */
    void onMessageStatusChanged(Message message);

    void onUnreadCountChanged(long uid);

    /** The answer to IMService.queryHistoryMessage: the page before the messages already given. */
    void onQueryHistoryMessageResult(boolean success, long uid, List<Message> messageList);

    void onQueryHistoryMessageError(int code, String message);

    void onForceSwitchConversation(long uid);
}
