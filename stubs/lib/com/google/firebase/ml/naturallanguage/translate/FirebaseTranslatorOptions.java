/*
 * Stand-in for the unserved Firebase ML translator options
 * (com.google.firebase.ml.naturallanguage.translate): the source and target language ids.
 */
package com.google.firebase.ml.naturallanguage.translate;

public class FirebaseTranslatorOptions {

    private final int sourceLanguage, targetLanguage;

    private FirebaseTranslatorOptions(int sourceLanguage, int targetLanguage) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    public int getSourceLanguage() {
        return sourceLanguage;
    }

    public int getTargetLanguage() {
        return targetLanguage;
    }

    public static class Builder {
        private int sourceLanguage, targetLanguage;

        public Builder setSourceLanguage(int language) {
            sourceLanguage = language;
            return this;
        }

        public Builder setTargetLanguage(int language) {
            targetLanguage = language;
            return this;
        }

        public FirebaseTranslatorOptions build() {
            return new FirebaseTranslatorOptions(sourceLanguage, targetLanguage);
        }
    }
}
