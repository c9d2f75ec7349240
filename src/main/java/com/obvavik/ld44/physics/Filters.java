/*
 * Box2D collision category bits, one bit per object kind, so they can be set and masked
 * separately; MaskAny covers the low fifteen bits.
 */
package com.obvavik.ld44.physics;

public class Filters {
    public static final short
            AnyNoMask = 0x0001,
            Player = 0x0002,
            PlayerShot = 0x0004,
            EnemyCollider = 0x0008,
            EnemySensor = 0x0010,
            EnemyShot = 0x0020,
            Floor = 0x0040,
            CategoryNone = 0x0000,
            MaskAny = 0x7FFF;
}
