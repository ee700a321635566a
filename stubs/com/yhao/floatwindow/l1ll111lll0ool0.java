/*
 * Stand-in for the float-window library's permission callback: ll00l1ooolo when the overlay
 * permission is held, l1ol1llll010o when it is not.
 */
package com.yhao.floatwindow;

public interface l1ll111lll0ool0 {
    void ll00l1ooolo();

    void l1ol1llll010o();
}
