/*
 * Records which kinds of media the picker lists, as two flags copied from a Builder into final
 * fields; it is Serializable so it can travel as an Intent extra. The Builder starts with videos
 * and audio both on. selectPhoto turns both off, while setShowAudioMedia changes audio alone, so
 * order matters: setShowAudioMedia(true) after selectPhoto gives photos and audio but no videos.
 */
package com.talbevel.chatlibrary.mediapicker;

import java.io.Serializable;

/**
 * What the media picker offers: photos always, videos unless only photos are asked for, audio
 * unless switched off.
 */
public class MediaOptions implements Serializable {

    private final boolean showVideos;
    private final boolean showAudio;

    private MediaOptions(Builder builder) {
        showVideos = builder.showVideos;
        showAudio = builder.showAudio;
    }

    public boolean showsVideos() {
        return showVideos;
    }

    public boolean showsAudio() {
        return showAudio;
    }

    public static class Builder {
        private boolean showVideos = true;
        private boolean showAudio = true;

        public Builder setShowAudioMedia(boolean showAudio) {
            this.showAudio = showAudio;
            return this;
        }

        public Builder selectPhoto() {
            showVideos = false;
            showAudio = false;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}
