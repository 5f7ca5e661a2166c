/*
 * Names the flag bits and the predefined DST rule numbers read out of a server-format timezone
 * integer.
 */
package com.jalberix.wialon.local.session

/**
 * Bits of the server-format timezone above its offset (the low 16 bits hold the offset in
 * seconds, bit 31 its sign): the timezone type, the DST type and, in bits 16 to 23, the number of
 * a predefined DST rule.
 */
object DstFlags {
    const val TZ_TYPE_WITH_DST = 0x08000000
    /**
     * Selects two bits; when both are set, the masked value equals TZ_DST_TYPE_CUSTOM_UTC.
     */
    const val TZ_DST_TYPE_MASK = 0x03000000
    const val TZ_DST_TYPE_CUSTOM_UTC = 0x03000000
    /**
     * Masking keeps bits 16 to 23, which compare directly with the rule constants below; for
     * example, a masked 0x00050000 is DST_MAR6SUN2AM_OCT6SUN2AM.
     */
    const val TZ_CUSTOM_DST_MASK = 0x00ff0000

    /**
     * Rule numbers 1 to 17, already shifted left by 16 bits into that field.
     */
    const val DST_MAR2SUN2AM_NOV1SUN2AM = 0x00010000
    const val DST_MAR6SUN_OCT6SUN = 0x00020000
    const val DST_MAR6SUN1AM_OCT6SUN1AM = 0x00030000
    const val DST_MAR6FRI_OCT6FRI = 0x00040000
    const val DST_MAR6SUN2AM_OCT6SUN2AM = 0x00050000
    const val DST_MAR6FRI_OCT6FRI_SYRIA = 0x00060000
    const val DST_APR1SUN2AM_OCT6SUN2AM = 0x00070000
    const val DST_MAR2SUN_NOV1SUN = 0x00080000
    const val DST_MAR21_22SUN_SEP20_21SUN = 0x00090000
    const val DST_SEP1SUN_APR1SUN = 0x000a0000
    const val DST_SEP6SUN_APR1SUN = 0x000b0000
    const val DST_AUG2SUN_MAY2SUN = 0x000c0000
    const val DST_OCT3SUN_FEB3SUN = 0x000d0000
    const val DST_OCT1SUN_MAR6SUN = 0x000e0000
    const val DST_OCT1SUN_MAR2SUN = 0x000f0000
    const val DST_OCT1SUN_APR1SUN = 0x00100000
    const val DST_NOV1SUN_JAN3SUN = 0x00110000
}
