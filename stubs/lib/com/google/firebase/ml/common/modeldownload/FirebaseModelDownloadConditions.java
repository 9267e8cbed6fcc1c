/*
 * Stand-in for the unserved Firebase ML model download conditions
 * (com.google.firebase.ml.common.modeldownload): the default conditions the screens pass along.
 */
package com.google.firebase.ml.common.modeldownload;

public class FirebaseModelDownloadConditions {

    public static class Builder {
        public FirebaseModelDownloadConditions build() {
            return new FirebaseModelDownloadConditions();
        }
    }
}
