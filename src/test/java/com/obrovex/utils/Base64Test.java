package com.obrovex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {

    // OPDSConnectionHUC builds the basic authorization header with option 16.
    @Test
    public void basicAuthUsesTheStandardAlphabetOnOneLine() throws Exception {
        assertEquals("dXNlcjpwYXNz", Base64.encodeBytes("user:pass".getBytes(), 16));
        // 0xfb 0xff encode to "+/8=" in the standard alphabet, not the URL-safe "-_8="
        assertEquals("+/8=", Base64.encodeBytes(new byte[]{(byte) 0xfb, (byte) 0xff}, 16));

        StringBuilder longPass = new StringBuilder("reader:");
        for (int i = 0; i < 80; i++) longPass.append('p');
        String header = Base64.encodeBytes(longPass.toString().getBytes(), 16);
        assertEquals(-1, header.indexOf('\n'));
        assertEquals(longPass.toString(), new String(java.util.Base64.getDecoder().decode(header)));
    }
}
