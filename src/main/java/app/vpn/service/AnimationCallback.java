package app.vpn.service;

/**
 * Receives animation lifecycle events; setDuration takes an int duration.
 */
public interface AnimationCallback {
    void onAnimationEnd();

    void onCancel();

    void onShowAdWithDim();

    void onRepeat();

    void onStart();

    void setDuration(int i);

    void updateSelectedLocation();

    void onConnecting();
}
