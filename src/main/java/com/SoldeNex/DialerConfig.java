/*
 * Plain static fields with no synchronization, so a value set anywhere lasts for the whole
 * process. OperatorSaveListener puts operatorPrefix before a non-empty typed code only when
 * hasOperatorPrefix is true.
 */
package com.SoldeNex;

/**
 * Build-time choices of the dialer and the proximity state that ArrowsActivity shares with
 * BlackScreenActivity. The defaults preset no operator and strip no prefix.
 */
public class DialerConfig
{
    public static boolean hasPresetOperator = false;
    public static long presetOperatorCode = 0;
    public static boolean hasOperatorPrefix = false;
    public static long operatorPrefix = 0;
    
    /** True from a near proximity reading until the next far one. */
    public static boolean proximityNear = false;
}
