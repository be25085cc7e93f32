package net.steamcrafted.materialiconlib;

/**
 * Stand-in for MaterialDrawableBuilder of the MaterialDesignIcons library (net.steamcrafted
 * materialiconlib), which no registry serves. PAS22_USBSDNowPlaying only declares a field of this
 * type and calls none of its members, so the class holds no members and draws nothing.
 */
public class MaterialDrawableBuilder {
}
