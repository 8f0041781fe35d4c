package uk.co.deanwild.materialshowcaseview;

// SKELETON (issue 6): compiles only.
public class ShowcaseConfig {
    public void setDelay(long delayMillis) {
    }
}
