// Stand-in for Minecraft's RegistryByteBuf (class_9129): a packet buffer; the stand-in's carries
// no registry manager.
package net.minecraft;

public class class_9129 extends class_2540 {
}
