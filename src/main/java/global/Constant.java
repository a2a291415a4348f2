package global;

/**
 * The addresses the app opens. Placeholders under example.com; the stream is read from the system
 * property radio.url and defaults to the stand-in server in stubs/ on this machine.
 */
public class Constant {
    public static String RadioURL = System.getProperty("radio.url", "http://localhost:8000/stream");
    public static String WEBSITE_URL = "https://www.example.com/";
    public static String Email_Contact = "contact@example.com";
    public static String Email_Subject = "Contact from the radio app";
    public static String facebook = "https://www.example.com/facebook";
    public static String twitter = "https://www.example.com/twitter";
    public static String youtube = "https://www.example.com/youtube";
    public static String broadcastMetrix_URL = "https://www.example.com/audience-measurement";
    public static String PRIVACY_POLICY_URL = "https://www.example.com/privacy-policy";
}
