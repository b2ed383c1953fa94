/*
 * Builds endpoint URLs by appending fixed path segments to one base URL. Changing API_URL
 * therefore moves all four endpoints together.
 */
package aadhar.card.util;

public class APIs {
    public static final String API_URL = "https://service.example/api/";
    public static final String DWONLOAD_AADHAR_CARD_URL = API_URL + "download-aadhar-card-pdf";
    public static final String DWONLOAD_BY_AADHAR_NO_URL = API_URL + "download-aadhar-card-by-aadhar-number";
    public static final String STATUS_URL = API_URL + "aadhar-card-status";
    public static final String INIT_URL = API_URL + "aadhar-card-status-init";
}
