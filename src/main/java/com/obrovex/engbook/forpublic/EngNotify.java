/*
 * Declares no fields or methods.
 */
package com.obrovex.engbook.forpublic;

public class EngNotify {
}
