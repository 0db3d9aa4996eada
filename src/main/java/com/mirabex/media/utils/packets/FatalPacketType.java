/*
 * The message is a public field, read by whoever handles the packet.
 */
package com.mirabex.media.utils.packets;

/**
 * The stream can't be read any more, for the reason in message.
 */
public class FatalPacketType extends PacketType {
	public String message;
}
