/*
 * Stand-in for AndroidAsync's DataEmitter: the same type as l1ll111lll0ool0 under its plain name.
 */
package com.koushikdutta.async;

public interface DataEmitter extends l1ll111lll0ool0 {
}
