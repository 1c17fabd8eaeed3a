/*
 * Stand-in for the 233 ad SDK's entry point, an outside ad service that can't be had here. It
 * shows no ad: showing one calls onAdShow and keeps the listener as the ad on screen, so whoever
 * plays the user's part fires the rest of the ad's life (click, reward, skip, close, show failure)
 * on it.
 */
package b.b.a.a.a;

public class a_2 {
    private static final a_2 instance = new a_2();

    /** The interstitial on screen, or null. */
    public b.b.a.a.a.c.a_2 interstitialOnScreen;
    /** The video on screen, or null. */
    public b.b.a.a.a.c.a_2.a_3 videoOnScreen;

    public static a_2 a() {
        return instance;
    }

    /** Shows an interstitial. */
    public void a(int adId, b.b.a.a.a.c.a_2 listener) {
        interstitialOnScreen = listener;
        listener.onAdShow();
    }

    /** Shows a full-screen or reward video. */
    public void a(int adId, b.b.a.a.a.c.a_2.a_3 listener) {
        videoOnScreen = listener;
        listener.onAdShow();
    }
}
