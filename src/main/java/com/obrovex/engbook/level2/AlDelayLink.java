/*
 * Pairs an href string with a current-file string; the static factory just calls the two-argument
 * constructor.
 */
package com.obrovex.engbook.level2;

public class AlDelayLink {
    public String currentFile;
    public String href;

    public static AlDelayLink addDelayLink(String cF, String h) {
        return new AlDelayLink(cF, h);
    }

    private AlDelayLink() {
        currentFile = null;
        href = null;
    }

    public AlDelayLink(String cF, String h) {
        currentFile = cF;
        href = h;
    }

}
