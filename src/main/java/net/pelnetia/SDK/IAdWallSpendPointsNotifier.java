package net.pelnetia.SDK;

/**
 * Reports the result of a points spend, including the points left on success.
 */
public interface IAdWallSpendPointsNotifier {

    /**
     * 消耗积分成功
     *
     * @param adid         消耗积分广告ID
     * @param successCount 消耗积分成功返回剩余积分
     */
    void onSpendPoints(String adid, Integer successCount);

    /**
     * 消耗积分失败
     */
    void onFailSpendPoints();

}
