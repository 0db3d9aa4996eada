package com.mirabex.media.utils.packets;

/**
 * The stream has ended; nothing more will be read.
 */
public class EndOfStreamPacketType extends PacketType {
}
