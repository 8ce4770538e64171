package net.pelnetia.SDK;

/**
 * Called whenever the user's points change.
 */
public interface IAdWallEarnPointsNotifier {
    /**
     * 返回用户转变的积分
     *
     * @param adid      广告ID
     * @param earNumber 成功返回变化积分
     * @param earnLog   返回用户积分获得成功日志
     */
    void onEarnPoints(String adid, String earnLog, Integer earNumber);
}
