// Stand-in for ML Kit's TextRecognition (ML Kit's recognisers don't run on the JVM): gives a recogniser for the options' script.
package com.google.mlkit.vision.text;

public final class TextRecognition {

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer(options.getTesseractLanguages());
    }
}
