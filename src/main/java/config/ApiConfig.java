/*
 * Holds one mutable static string that WatchlistLoader appends into its key header.
 */
package config;

/**
 * Holds this class's fragment of the API key. Its value is not part of the sources: empty.
 */
public class ApiConfig {
    public static String keyPart = "";
}
