package net.pelnetia.SDK;

/**
 * Reports the result of a points query.
 */
public interface IAdWallGetPointsNotifier {

    /**
     * 查询积分失败
     */
    void onFailReceivePoints();

    /**
     * 查询积分成功
     *
     * @param adid        广告ID
     * @param totalPoints current total credits
     */
    void onReceivePoints(String adid, Integer totalPoints);
}
