package config;

public final class ApiConfig {

    /**
     * The API base URL, ending in "/": the "api.url" system property, by default the fixed one.
     * Changing the version needs a rebuild.
     */
    public static String getUrl(){
        return System.getProperty("api.url", "https://api.example/");
    }

    public static int getVersion(){
        return 2;
    }

}
