/*
 * Declares an empty public class with no fields or methods.
 */
package com.obrovex.utils.SyncAll;

public class DownLoadFileWorker {
}
