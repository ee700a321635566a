package com.welririx.rpc;

/**
 * An agent reply: its text result and its binary payload.
 */
public class Resp {
    public String result1;
    public byte[] extra1;
}
