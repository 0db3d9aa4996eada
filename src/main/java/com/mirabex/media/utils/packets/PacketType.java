/*
 * Gives each packet kind a Class constant. Readers compare result.getPacketType().getClass()
 * against these constants, as ProbeModule.fill does, rather than use instanceof.
 */
package com.mirabex.media.utils.packets;

/**
 * Kind of a packet read from a BasePacketInputStream. Readers tell the kinds apart by comparing
 * the packet's class with the constants below.
 */
public abstract class PacketType {
	public static final Class<? extends PacketType> Data = DataPacketType.class;
	public static final Class<? extends PacketType> EndOfStream = EndOfStreamPacketType.class;
	public static final Class<? extends PacketType> Fatal = FatalPacketType.class;
	public static final Class<? extends PacketType> Reconnected = ReconnectedPacketType.class;
}
