package net.taldalor.xfinityshare.ftue;

/**
 * A tutorial page that plays a bundled video; the page starts, pauses and stops it as it gains or
 * loses focus.
 */
public interface VideoPlayer {

    void playVideo();

    void pauseVideo();

    void stopPlayBack();
}
