package net.pelnetia.SDK;

import java.util.List;

/**
 * Returns the list of ads, or a failure message.
 */
public interface IAdWallRequestAdSourceNotifier {
    /**
     * 抽取嵌入广告实体列表，方便客户端构建显示
     *
     * @param adDescArray advertisement description array
     */
    void onGetAdSource(List adDescArray);

    /**
     * 抽取嵌入广告实体列表，失败
     *
     * @param message the message
     */
    void onFailedGetAdSource(String message);
}
