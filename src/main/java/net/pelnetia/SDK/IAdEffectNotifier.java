package net.pelnetia.SDK;

/**
 * Reports whether confirming an ad task succeeded or failed, together with the ad id.
 */
public interface IAdEffectNotifier {
    /**
     * 如果操作成功，返回生效广告信息
     *
     * @param adid         the adid
     * @param successCount the success count
     */
    void onSuccessAdEffect(String adid, Integer successCount);

    /**
     * 如果操作失败，返回生效广告信息
     *
     * @param adid     the adid
     * @param errorMsg the error msg
     */
    void onFailAdEffect(String adid, String errorMsg);
}
