/*
 * Exposes a fixed preference-file name through a static getter.
 */
package aadhar.card.util;

public class Config {
    private static final String APPPREFNAME = "AdPro";
    public static String getAPPPREFNAME() {
        return APPPREFNAME;
    }
}
