/*
 * Tells whether a drop moved an item by comparing its start and finish positions.
 */
package com.obrovex.viscomp.dialogs;

public final class DropUtils {

    public static boolean isPositionChanged(IDropReceiver target, int startPosition, int finishPosition) {
        return startPosition != finishPosition;
    }

}
