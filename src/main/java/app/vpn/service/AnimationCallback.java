package app.vpn.service;

/**
 * Receives animation lifecycle events; finishProgress takes the connection state the attempt ended in.
 */
public interface AnimationCallback {
    void onAnimationEnd();

    void onCancel();

    void onShowAdWithDim();

    void onRepeat();

    void onStart();

    void finishProgress(int state);

    void updateSelectedLocation();

    void onConnecting();
}
