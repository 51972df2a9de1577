// Stand-in for ML Kit's Text (ML Kit's recognisers don't run on the JVM): the text read from an image.
package com.google.mlkit.vision.text;

public final class Text {

    private final String text;

    Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
