/*
 * Stand-in for the unserved Firebase ML on-device translator
 * (com.google.firebase.ml.naturallanguage.translate). No translation model can be had here, so
 * the model download and every translation fail: the returned tasks complete with an exception,
 * which reaches the caller's OnFailureListener.
 */
package com.google.firebase.ml.naturallanguage.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions;

public class FirebaseTranslator {

    private final FirebaseTranslatorOptions options;

    public FirebaseTranslator(FirebaseTranslatorOptions options) {
        this.options = options;
    }

    public Task<Void> downloadModelIfNeeded(FirebaseModelDownloadConditions conditions) {
        return Tasks.forException(noModel());
    }

    public Task<String> translate(String text) {
        return Tasks.forException(noModel());
    }

    private Exception noModel() {
        return new IllegalStateException("No translation model available for language "
                + options.getSourceLanguage() + " to " + options.getTargetLanguage());
    }
}
