/*
 * Stand-in for the 233 ad SDK's callbacks, an outside ad service that can't be had here: the
 * interstitial's, and in a_3 the video's, as the SDK's caller implements them.
 */
package b.b.a.a.a.c;

public interface a_2 {
    void onAdShow();

    void onAdShowFailed(int errCode, String error);

    void onAdClick();

    void onAdClose();

    interface a_3 {
        void onAdShow();

        void onAdShowFailed(int errCode, String error);

        void onAdClick();

        void onAdClickSkip();

        void onAdClose();

        void onAdClose(Boolean isPlayFully);

        void onAdReward();
    }
}
