/*
 * Both fields are public; ProbeModule.fill reads neither and only skips this packet.
 */
package com.mirabex.media.utils.packets;

/**
 * A new connection was opened; the bytes after this packet come from it. metaDataOffset is the
 * new connection's count of audio bytes between two metadata blocks (0 when it sends none).
 */
public class ReconnectedPacketType extends PacketType {
	public int metaDataOffset;
	public int numberOfReconnections;
}
