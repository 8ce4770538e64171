/*
 * Builds every ad server endpoint by appending a fixed name to one root, through a single shared
 * instance. SdkWorker sends each request to the path it gets here and adds the parameters as a
 * query string.
 */
package net.pelnetia.SDK.config;

/**
 * The ad server's addresses; each path is also the code under which a call waits in the task queue.
 */
public class ApiPaths {
    /**
     * Every endpoint shares this root, so changing it moves all calls together. The trailing slash
     * is what separates the root from each name.
     */
    private static final String SERVER = "http://api.pelnetia.example/sdk/";
    private static final ApiPaths instance = new ApiPaths();

    public static ApiPaths getInstance() {
        return instance;
    }

    public String initPath() {
        return SERVER + "init";
    }

    public String getPointsPath() {
        return SERVER + "points";
    }

    public String awardPointsPath() {
        return SERVER + "award";
    }

    public String spendPointsPath() {
        return SERVER + "spend";
    }

    public String setEarnPointsListenerPath() {
        return SERVER + "earn";
    }

    public String requestAdSourcePath() {
        return SERVER + "source";
    }

    public String requestAdSourceListPath() {
        return SERVER + "sourcelist";
    }

    public String requestAdEffectPath() {
        return SERVER + "effect";
    }

    public String adWallTogglePath() {
        return SERVER + "toggle";
    }

    public String appSignInListPath() {
        return SERVER + "signinlist";
    }

    public String requestAppSignInEffectPath() {
        return SERVER + "signin";
    }

    public String creditTitlePath() {
        return SERVER + "title";
    }

    public String userActivityPath() {
        return SERVER + "activity";
    }

    public String setUserParamPath() {
        return SERVER + "userparam";
    }

    /**
     * Also serves as the base URL of the wall page, so relative links in that page resolve against
     * it.
     */
    public String showAppOffersPath() {
        return SERVER + "wall";
    }
}
