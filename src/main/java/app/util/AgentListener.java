/*
 * The listener an ActiveAgent holds for its activation work; nothing is reported through it yet.
 */
package app.util;

public interface AgentListener {
}
