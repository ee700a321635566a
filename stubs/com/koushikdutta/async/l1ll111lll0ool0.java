/*
 * Stand-in for AndroidAsync's data emitter (obfuscated name kept as the code calls it): the
 * source of a request body's bytes.
 */
package com.koushikdutta.async;

public interface l1ll111lll0ool0 {
}
