package app.vpn.service;

/**
 * Receives animation lifecycle events; setDuration takes the connection state the attempt ended in.
 */
public interface AnimationCallback {
    void onAnimationEnd();

    void onCancel();

    void onShowAdWithDim();

    void onRepeat();

    void onStart();

    void setDuration(int state);

    void updateSelectedLocation();

    void onConnecting();
}
