/*
 * A single-method callback that receives a notification id with its OK or ERROR result.
 */
package com.obrovex.engbook.forpublic;

public interface EngBookListener {
    void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID msgId, EngBookMyType.TAL_NOTIFY_RESULT msgResult);
}
