/*
 * Callback for score results. One method takes an error message; the other takes a type, the
 * total, the change and the unit.
 */
package cn.talrozo;

/** 积分结果回调，在工作线程上调用 */
public interface TalrozoScoreOnListener {

	void talrozoErrorListener(String message);

	void talrozoScoreListener(int type, int totalScore, int delta, String unit);
}
