package com.zaltenex.liveclass.view.landscape.bar;

/**
 * Landscape action bar: chat, hand-up and mic buttons. The view binds itself when its fragment view
 * is created and unbinds when it is destroyed.
 */
public class ActionBarContract {
    public interface Presenter {
        void bindView(View view);

        void unbindView();

        void destroy();
    }

    public interface View {
        /**
         * Shows or hides the chat tools panel.
         */
        void setPanelVisible(boolean visible);

        /**
         * True hides the more-action button, false shows it.
         */
        void setMoreActionVisible(boolean visible);

        void showMoreActions();

        void setChatEnabled(boolean enabled);

        void showHandUpRaised();

        void showHandDown();

        void disableHandUp();

        void showMicOpen();

        void showMicClosed();

        void disableMic();

        void showCountdown();

        void hideCountdown();

        /**
         * My speaking volume, [0, 100].
         */
        void setVolume(int volume);
    }
}
