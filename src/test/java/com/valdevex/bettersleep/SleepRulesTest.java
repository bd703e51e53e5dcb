/*
 * Checks the functions the monitoring rests on, with inputs chosen at their boundaries. They are
 * SleepAnalysis, which turns accelerometer samples into a curve, with its fft helpers, and the
 * SleepScore formulas. No Android context is used, so the class stands apart from AppTest.
 */
package com.valdevex.bettersleep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdevex.bettersleep.sleepanalysis.SleepAnalysis;
import com.valdevex.bettersleep.sleepanalysis.SleepAnalysisRawData;
import com.valdevex.bettersleep.sleepanalysis.SleepScore;

import org.junit.Test;

import java.util.Random;

/** The analysis and scoring rules that the monitoring and the analysis screen rest on. */
public class SleepRulesTest {

    /**
     * Gravity on z only, so the signal has no variance at all.
     */
    private static SleepAnalysisRawData[] still(int count) {
        SleepAnalysisRawData[] data = new SleepAnalysisRawData[count];
        for (int i = 0; i < count; i++) {
            data[i] = new SleepAnalysisRawData(0f, 0f, 9.8f);
        }
        return data;
    }

    @Test
    public void tooFewSamplesGiveNoCurve() {
        // 124 samples give no curve, while 125 give a single point.
        assertNull(SleepAnalysis.sleepAnalysisProcess(still(124)));
        assertEquals(1, SleepAnalysis.sleepAnalysisProcess(still(125)).length);
    }

    @Test
    public void aFlatSignalGivesAFiniteCurve() {
        double[] curve = SleepAnalysis.sleepAnalysisProcess(still(60 * 600));
        // a point for each 60 samples, the first one dropped
        assertEquals(598, curve.length);
        // A NaN would fail both comparisons, so the loop also rules out a zero variance turning
        // into NaN.
        for (double value : curve) {
            assertTrue(value >= 0 && value <= 1);
        }
    }

    @Test
    public void theLowPassSmoothsTheWholeNightAsOnePeriod() {
        // 70 minutes, restless for the first third: 698 points, padded to 1024 for the fft
        Random random = new Random(7);
        // 70 minutes at 600 samples a minute is 42,000 samples.
        SleepAnalysisRawData[] data = new SleepAnalysisRawData[70 * 600];
        for (int i = 0; i < data.length; i++) {
            float restlessness = i < data.length / 3 ? 2f : 0.02f;
            data[i] = new SleepAnalysisRawData(0f, 0f, 9.8f + (float) random.nextGaussian() * restlessness);
        }
        double[] curve = SleepAnalysis.sleepAnalysisProcess(data);
        // 700 groups of 60 minus 2 gives 698 points; nextpow2(700) is 10, so the fft works on 1024
        // values.
        assertEquals(698, curve.length);
        // the tail too comes from the filtered period, so the curve's two ends meet
        assertEquals(curve[0], curve[curve.length - 1], 0.1);
    }

    @Test
    public void theFftRoundTripsAndTakesOnlyPowersOfTwo() {
        double[] re = { 1, 2, 3, 4, 5, 6, 7, 8 };
        double[] im = new double[8];
        // Direction 0 is the forward transform, which leaves the sum, 36, in re[0]. Direction 1
        // brings back the input unscaled, and a return of 0 means success.
        assertEquals(0, SleepAnalysis.fft(re, im, 8, 0));
        assertEquals(36, re[0], 1e-9);
        assertEquals(0, SleepAnalysis.fft(re, im, 8, 1));
        assertArrayEquals(new double[] { 1, 2, 3, 4, 5, 6, 7, 8 }, re, 1e-9);
        // A length of 6 is not a power of two, so the call returns 1.
        assertEquals(1, SleepAnalysis.fft(re, im, 6, 0));
        assertEquals(10, SleepAnalysis.nextpow2(700));
    }

    @Test
    public void theDurationScorePeaksAtTheStandardAndStaysInBounds() {
        // Negative hours score 0. The score peaks near 99.9 at the standard, falls off on both
        // sides, and stays within 0 to 100 from 0 to 29.5 hours.
        assertEquals(0, SleepScore.duration_score(-1, 8), 0);
        assertEquals(99.9, SleepScore.duration_score(8, 8), 0.1);
        assertTrue(SleepScore.duration_score(6, 8) < SleepScore.duration_score(8, 8));
        assertTrue(SleepScore.duration_score(10, 8) < SleepScore.duration_score(8, 8));
        for (double hours = 0; hours < 30; hours += 0.5) {
            double score = SleepScore.duration_score(hours, 8);
            assertTrue(score >= 0 && score <= 100);
        }
    }

    @Test
    public void theQualityScoreFollowsItsBreakpointsAndPenalties() {
        // The first argument crosses breakpoints: 0.21 gives 20, 0.28 gives 60 and 0.35 gives 80.
        // With 3 and both flags set, 0.7 drops from 100 to 75 and 0.01 drops to 0, and no score
        // goes below 0.
        assertEquals(20, SleepScore.quality_score(0.21, 0.35, 0, false, false), 1e-9);
        assertEquals(60, SleepScore.quality_score(0.28, 0.35, 0, false, false), 1e-9);
        assertEquals(80, SleepScore.quality_score(0.35, 0.35, 0, false, false), 1e-9);
        assertEquals(100, SleepScore.quality_score(0.7, 0.35, 0, false, false), 0);
        assertEquals(75, SleepScore.quality_score(0.7, 0.35, 3, true, true), 0);
        assertEquals(0, SleepScore.quality_score(0.01, 0.35, 3, true, true), 0);
        assertEquals(0, SleepScore.quality_score(-0.1, 0.35, 0, false, false), 0);
    }

    @Test
    public void rhythmOverallAndComparedScores() {
        // The score is the same for a first argument and its negative. 0 and 0 give 100, while 12
        // and -12 give 0.
        assertEquals(100, SleepScore.rhythm_score(0, 0), 0.01);
        assertEquals(0, SleepScore.rhythm_score(12, -12), 0);
        assertEquals(SleepScore.rhythm_score(0.45, 0.65), SleepScore.rhythm_score(-0.45, 0.65), 0);

        // A zero middle score gives 0 overall, three equal scores give that same score, and the
        // result is capped at 100.
        assertEquals(0, SleepScore.sleep_score(90, 0, 90), 0);
        assertEquals(64, SleepScore.sleep_score(64, 64, 64), 1e-9);
        assertEquals(100, SleepScore.sleep_score(200, 200, 200), 0);

        // 80 against 64 gives (80 - 64) / 64 = 0.25. Against 0 the result is held at 1, and 0
        // against 64 is held at 0 rather than -1.
        assertEquals(0.25, SleepScore.compare_score(80, 64), 1e-9);
        assertEquals(1, SleepScore.compare_score(80, 0), 0);
        assertEquals(0, SleepScore.compare_score(0, 64), 0);
    }
}
