/*
 * Subclass of TMainActivity that adds nothing and inherits all its behaviour.
 */
package com.obrovex.viscomp;

public class TOnyxMainActivity extends TMainActivity {
}
