// Stand-in for ML Kit's recogniser options (ML Kit's recognisers don't run on the JVM): what the Latin, Korean and Japanese options share.
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {

    /** The tesseract -l argument, e.g. "kor+eng". */
    String getTesseractLanguages();
}
