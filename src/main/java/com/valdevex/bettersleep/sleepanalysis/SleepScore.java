/*
 * Computes sleep scores, each on a 0 to 100 scale. Duration, quality and rhythm are scored
 * separately. sleep_score then combines them as a cube root of their product, and compare_score
 * turns two scores into a relative change. All methods are static and share no state.
 */
package com.valdevex.bettersleep.sleepanalysis;

public class SleepScore {
	// //睡眠时间得分

	/**
	 * 该函数为拟合的4次多项式 可通过调用该函数得到睡眠时间得分(0~100)
	 * 
	 * @param dur
	 *            : 睡眠时间(小时)
	 * @param stdDur
	 *            ：睡眠时间标准值(小时)
	 * @return
	 */
	public static double duration_score(double dur, double stdDur) {
		double[] poly_dur = new double[] { 0.0248811692859341,
				0.254465825351680, 0.617203482984433, 0.325706074712427,
				-0.0264645870985515 };
		double score = 0;
		if (dur < 0)
			score = 0;
		else {
			double x;
			int score_order = 4;
			// Up to the standard, x rises linearly from 0 to 8. Beyond it, x falls from 8 and
			// reaches 4 at twice the standard.
			if (dur <= stdDur)
				x = dur / stdDur * 8;
			else
				x = 8 - (dur - stdDur) / stdDur * 4;

			double power = 1;
			// The polynomial is summed in ascending powers of x. At x = 8, which is exactly the
			// standard duration, it gives about 99.9.
			for (int i = 0; i < score_order + 1; i++) {
				score += poly_dur[i] * power;
				power *= x;
			}

			// 比例变换
			if (score > 100)
				score = 100;
			if (score < 0)
				score = 0;
		}
		return score;
	}

	//
	// //睡眠质量得分
	/**
	 * 该函数为拟合的分段函数 可通过调用该函数得到睡眠质量得分(0~100)
	 * 
	 * @param dsr
	 *            : 睡眠效率(0~1)
	 * @param stdDsr
	 *            ：睡眠效率标准值(0~1)
	 * @param wakeupNum
	 *            ：清醒事件次数
	 * @param isLongWakeup
	 *            ：是否有长时间清醒
	 * @param isSleepLate
	 *            ：是否晚睡
	 * @return
	 */
	public static double quality_score(double dsr, double stdDsr, int wakeupNum,
			boolean isLongWakeup, boolean isSleepLate) {
		double score = 0;
		if (dsr < 0)
			score = 0;
		else {
			double x;
			x = dsr / stdDsr;
			// The pieces join continuously: 0.2 at x = 0.6 and 0.6 at x = 0.8. After scaling, a
			// ratio of 1 gives 80, and a ratio of 1.2 or more reaches 100.
			if (x <= 0.6)
				score = x / 3;
			else if (x <= 0.8 && x > 0.6)
				score = 0.2 + (x - 0.6) * 2;
			else
				score = x - 0.2;
			score = score * 100;

			// 比例变换
			if (score > 100)
				score = 100;
			// Penalties are applied after the cap at 100, so even a ratio above 1.2 can end below
			// 100. Only the final floor keeps the result non-negative.
			if (wakeupNum >= 3)
				score = score - 10;
			if (isLongWakeup)
				score = score - 5;
			if (isSleepLate)
				score = score - 10;
			if (score < 0)
				score = 0;
		}

		return score;
	}

	// //睡眠节律得分
	public static double rhythm_score(double startDif, double endDif) {
		double score;
		final double k = 0.25; // 拟合系数;
		double diff = (Math.abs(startDif) + Math.abs(endDif)) / 2;
		// Because diff is clamped to 0, the exponent never falls below 8, so the score is never
		// negative. At no deviation (diff 12), the result is (e^11 - e^8) / 568.9, which is about
		// 100.
		diff = 12 - diff;
		if (diff < 0)
			diff = 0;
		score = Math.exp(k * diff + 8);
		score = (score - Math.exp(8)) / 568.9;
		// 比例变换
		if (score > 100)
			score = 100;
		return score;
	}

	//
	// //睡眠得分
	/**
	 * 经幂函数融合，可得到最终的睡眠分数（0~100）
	 * 
	 * @param durationScore
	 * @param qualityScore
	 * @param rhythmScore
	 * @return
	 */
	public static double sleep_score(double durationScore, double qualityScore, double rhythmScore) {
		double score;
		score = durationScore * qualityScore * rhythmScore;

		// Any zero or negative part gives 0. Otherwise the cube root returns 100 when all three
		// parts are 100. For 80, 100 and 100, it gives about 92.8.
		if (score <= 0)
			score = 0;
		else
			score = Math.pow(score, 1.0 / 3.0);
		// 比例变换
		if (score > 100)
			score = 100;
		return score;
	}

	/**
	 * 通过比较返回比较分数
	 * 
	 * @param c_score
	 * @param m_score
	 * @return 小于0则比上次的要差，大于0则比上次的要好，0则和上次的差不多
	 */
	public static double compare_score(double c_score, double m_score) {
		double compare = 0;
		// A non-positive reference counts as a full improvement (1). Otherwise, 90 against 75
		// gives 0.2.
		if (m_score <= 0)
			compare = 1;
		else if (c_score <= 0)
			compare = 0;
		else {
			compare = c_score / m_score - 1;
		}
		return compare;
	}

}
