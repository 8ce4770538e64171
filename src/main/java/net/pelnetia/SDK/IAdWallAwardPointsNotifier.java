package net.pelnetia.SDK;

/**
 * Reports the result of awarding points.
 */
public interface IAdWallAwardPointsNotifier {
    /**
     * 奖励积分成功
     *
     * @param adid         广告ID
     * @param successCount 积分数量
     */
    void onAwardPoints(String adid, Integer successCount);

    /**
     * 奖励积分失败
     */
    void onFailAwardPoints();
}
