package config;

public final class ApiConfig {

    /**
     * Fixed in code; changing the endpoint or version needs a rebuild.
     */
    public static String getUrl(){
        return "https://api.example/";
    }

    public static int getVersion(){
        return 2;
    }

}
