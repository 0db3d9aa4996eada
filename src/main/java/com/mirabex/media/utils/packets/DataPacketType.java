package com.mirabex.media.utils.packets;

/**
 * Stream bytes; the packet's count says how many were read.
 */
public class DataPacketType extends PacketType {
}
