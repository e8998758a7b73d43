/*
 * Ping events reuse MainProtocol's formatAnswer unchanged, returning the server's event and
 * status.
 */
package org.zennodor.protocol;

public class PingProtocol extends MainProtocol
{
}
