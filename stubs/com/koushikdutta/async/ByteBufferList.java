/*
 * Stand-in for AndroidAsync's ByteBufferList: the same type as l0oo11ol11ooo under its plain name.
 */
package com.koushikdutta.async;

public class ByteBufferList extends l0oo11ol11ooo {
}
