/*
 * Holds one deferred AdWall call as a path string plus the arguments passed with it. When run, it
 * replays the call on SdkWorker by comparing the path with each ApiPaths entry. TaskQueue keeps
 * these tasks until permission arrives, then runs them in order.
 */
package net.pelnetia.SDK.task;

import net.pelnetia.SDK.IAdWallAwardPointsNotifier;
import net.pelnetia.SDK.IAdWallEarnPointsNotifier;
import net.pelnetia.SDK.IAdWallGetPointsNotifier;
import net.pelnetia.SDK.IAdWallRequestAdSourceNotifier;
import net.pelnetia.SDK.IAdWallShowAppsNotifier;
import net.pelnetia.SDK.IAdWallSpendPointsNotifier;
import net.pelnetia.SDK.config.ApiPaths;
import net.pelnetia.SDK.core.SdkWorker;

/**
 * One AdWall call that waits for permission: its path, and the arguments that AdWall passed with it.
 */
public class SdkTask {
    private final String code;
    /**
     * This is either the call's value (an Integer amount or a String) or, for calls that take only
     * a callback, the callback itself.
     */
    private final Object params;
    /**
     * Only awardPoints and spendPoints read this.
     */
    private final Object notifier;

    public SdkTask(final String code, final Object params, final Object notifier) {
        this.code = code;
        this.params = params;
        this.notifier = notifier;
    }

    /** Makes the call to the worker that AdWall would have made with permission. */
    public void run() {
        final ApiPaths paths = ApiPaths.getInstance();
        final SdkWorker worker = SdkWorker.getInstance();
        // Each branch casts params and notifier to the types its worker method takes, so a task
        // built with other types throws ClassCastException here. A code that matches no path does
        // nothing. Example: the spendPointsPath code with params 5 calls spendPoints(5, notifier).
        if (code.equals(paths.awardPointsPath())) {
            worker.awardPoints((Integer) params, (IAdWallAwardPointsNotifier) notifier);
        } else if (code.equals(paths.getPointsPath())) {
            worker.getPoints((IAdWallGetPointsNotifier) params);
        } else if (code.equals(paths.spendPointsPath())) {
            worker.spendPoints((Integer) params, (IAdWallSpendPointsNotifier) notifier);
        } else if (code.equals(paths.requestAdEffectPath())) {
            worker.requestAdEffect((String) params);
        } else if (code.equals(paths.requestAdSourcePath())) {
            worker.requestAdSource((IAdWallRequestAdSourceNotifier) params);
        } else if (code.equals(paths.requestAdSourceListPath())) {
            worker.requestAdSourceList((IAdWallRequestAdSourceNotifier) params);
        } else if (code.equals(paths.requestAppSignInEffectPath())) {
            worker.requestAppSignInEffect((String) params);
        } else if (code.equals(paths.setEarnPointsListenerPath())) {
            worker.setEarnPointsListener((IAdWallEarnPointsNotifier) params);
        } else if (code.equals(paths.setUserParamPath())) {
            worker.setUserParam((String) params);
        } else if (code.equals(paths.showAppOffersPath())) {
            worker.showAppOffers((IAdWallShowAppsNotifier) params);
        }
    }
}
