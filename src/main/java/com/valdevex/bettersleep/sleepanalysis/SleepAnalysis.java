/*
 * Turns an array of SleepAnalysisRawData readings into an activity curve, a single latest value,
 * or a count of active windows, reading only each sample's Z value. The three public analyses
 * slice the samples into windows that start every 60 samples and hold 64 consecutive Z
 * differences, and score each window by its log energy. sleepAnalysisProcess and wakeupAnalysis
 * then share one chain: mean and median smoothing, clipping around a median found with
 * quickSelect, Gaussian convolution, and min-max normalisation. After that, the first adds an FFT
 * low-pass and returns the whole curve, while the second warps segments with reMap and returns
 * only the last value; movement_analysis counts windows above the mean plus a threshold. Most
 * helpers rewrite the array passed in, and no state is shared between calls.
 */
package com.valdevex.bettersleep.sleepanalysis;

public class SleepAnalysis {

    /**
     * POW2 function
     */
    public static int POW2(int bitshift) {
        return 1 << bitshift;
    }

    /**
     * Smallest exponent p >= 1 with 2^p >= n.
     */
    public static int nextpow2(long n) {
        // Trace for n = 5: POW2(1) = 2 and POW2(2) = 4 are below 5 and POW2(3) = 8 is not, which
        // leaves i at 4, so 3 is returned; any n up to 2 returns 1.
        int i = 1;
        while (POW2(i++) < n) {
            ;
        }
        return i - 1;
    }

    /**
     * FFT function(fast fourier transform)
     */
    public static int fft(double[] xRe, double[] xIm, long fftp, int inv) {
        // Works in place as a radix-2 decimation-in-time transform: a bit-reversal reorder, then
        // moli butterfly stages. It returns 1, before touching the arrays, when fftp is not a
        // power of two of at least 2 (fftp = 1 gives n = 2). Otherwise it returns 0, and a nonzero
        // inv gives the inverse scaled by 1/n.
        int moli;
        int i, j, k, i2, p1;
        int moli_temp;
        double tr, ti;
        int last_d2, m;
        double uRe;
        double uIm;
        double wRe;

        double wIm;
        double Im;

        // exponent: n = 2^moli
        moli = nextpow2(fftp);
        // length  of xRe = length of xIm
        long n;

        // 2^moli
        n = POW2(moli);

        if (n != fftp) {
            return 1;
        }
        last_d2 = (int) (n / 2);
        // The inverse is the forward transform of the conjugate, conjugated again; this negation
        // and the division by -n at the end carry that out.
        if (inv != 0) {
            for (i = 0; i < n; i++) {
                xIm[i] = -xIm[i];
            }
        }
        j = 0;

        // Bit-reversal permutation: j tracks the bit-reversed index of i, and each pair is swapped
        // once, when j > i. For n = 8, i = 1 pairs with j = 4 and i = 3 with j = 6.
        for (i = 0; i < n - 1; i++) {
            if (j > i) {
                // RealSwap
                tr = xRe[j];
                ti = xIm[j];
                xRe[j] = xRe[i];
                xIm[j] = xIm[i];
                xRe[i] = tr;
                xIm[i] = ti;
            }
            // Adds 1 to j in reversed bit order, clearing set bits from the top down and then
            // setting the first clear one.
            k = last_d2;
            while (j >= k) {
                j -= k;
                k = k >> 1;
            }
            j += k;
        }
        // Stage m merges half-blocks p1 apart into blocks of 2^m. The twiddle u starts at 1 and is
        // multiplied by w = e^(-i*pi/p1) once per j, so offset j uses e^(-i*pi*j/p1).
        for (m = 1; m <= moli; m++) {
            moli_temp = POW2(m);
            p1 = moli_temp / 2; // 抽点蝶形操作步长
            uRe = 1.0;
            uIm = 0.0;
            wRe = Math.cos(Math.PI / p1);
            wIm = -Math.sin(Math.PI / p1);
            for (j = 0; j < p1; j++) { // 对蝶形因子循环，减少无用次数
                for (i = j; i < n; i += moli_temp) { // 蝶形运算
                    i2 = i + p1;
                    tr = xRe[i2] * uRe - xIm[i2] * uIm;
                    ti = xRe[i2] * uIm + xIm[i2] * uRe;
                    xRe[i2] = xRe[i] - tr;
                    xIm[i2] = xIm[i] - ti;
                    xRe[i] = xRe[i] + tr;
                    xIm[i] = xIm[i] + ti;
                }
                // 更新旋转因子 u = u * w
                Im = uRe;
                uRe = Im * wRe - uIm * wIm;
                uIm = Im * wIm + uIm * wRe;
            }
        }
        if (inv != 0) {
            for (i = 0; i < n; i++) {
                xRe[i] /= n;
                xIm[i] /= -n;
            }
        }
        return 0;
    }


    /**
     * hamming function
     */
    public double[] m_hamming(int len) {
        // Symmetric Hamming window: both ends are 0.08 and, for odd len, the centre is 1; len = 3
        // gives 0.08, 1, 0.08.
        double[] w = new double[len];
        int i;

        for (i = 0; i < len; i++) w[i] = 0.54 - 0.46 * Math.cos(2 * Math.PI * i / (len - 1));

        return w;
    }

    /**
     * m_swap function
     */
    public static void m_swap(double[] x, int i, int j) {
        double tmp;

        tmp = x[i];
        x[i] = x[j];
        x[j] = tmp;
    }

    /**
     * partition function
     */
    public static int partition(double[] a, int low, int high) {
        double x;
        int i, m;

        // Lomuto partition around the first element. Afterwards a[low..m-1] are below the pivot,
        // the pivot sits at m, and equal or larger values lie in a[m+1..high].
        x = a[low];
        m = low;

        for (i = (low + 1); i <= high; i++)
            if (a[i] < x) {
                m++;
                m_swap(a, m, i);
            }
        m_swap(a, low, m);
        return m;
    }

    /**
     * select function
     */
    public static double quickSelect(double[] x, int p, int r, int rank) {
        double d;
        int q, k;

        // Returns the rank-th smallest of x[p..r], rank counting from 1, by recursing into the
        // side of the pivot that holds it, and it reorders x on the way. Example: {5, 1, 4, 2}
        // with rank 2 puts pivot 5 at k = 4, then recurses on {2, 1, 4}, where pivot 2 has k = 2
        // and is returned.
        if (p == r) d = x[p];
        else {
            q = partition(x, p, r);
            k = q - p + 1;
            if (rank == k) d = x[q];
            else if (rank < k) d = quickSelect(x, p, q - 1, rank);
            else d = quickSelect(x, q + 1, r, rank - k);
        }

        return d;
    }

    /**
     * lineItp function
     */
    public static void lineItp(double x1, int p1, double x2, int p2, double[] x) {
        // Overwrites x[p1..p2] with the straight line from x1 at p1 to x2 at p2; 0 at 0 and 1 at 4
        // gives 0, 0.25, 0.5, 0.75, 1. The slope divides by p2 - p1, so the only caller here
        // checks p2 > p1 first.
        for (int i = p1; i <= p2; i++) {
            x[i] = (x2 - x1) / (p2 - p1) * (i - p1) + x1;
        }
    }

    /**
     * m_gausswin function
     */
    public static double[] m_gausswin(int len, double alpha) {
        double[] w = new double[len];
        int i;

        // Gaussian centred at len/2 with a standard deviation of len/(2*alpha) samples. For len
        // 300 and alpha 3, as used below, w[150] = 1 and w[0] = e^-4.5, about 0.011, and the
        // weights sum to about 125, not 1.
        for (i = 0; i < len; i++) w[i] = Math.exp(-0.5 * ((i - len / 2.0) * alpha / (len / 2.0)) * ((i - len / 2.0) * alpha / (len / 2.0)));
        return w;
    }

    /**
     * reScale function
     */
    public static void reScale(double[] x, int x_len, double th_new, double th_old) {
        double[] y = new double[x_len];

        int i;
        for (i = 0; i < x_len; i++) {
            // Piecewise-linear map that sends th_new to th_old and keeps 0 and 1 fixed; with
            // th_new 0.5 and th_old 0.25, 0.4 becomes 0.2 and 0.8 becomes 0.7.
            if (x[i] < th_new) y[i] = x[i] * th_old / th_new;
            else y[i] = 1 - (1 - x[i]) * (1 - th_old) / (1 - th_new);
        }
        for (i = 0; i < x_len; i++) x[i] = y[i];
        return;
    }

    /**
     * reMap function
     */
    public static void reMap(double[] x, int pos, int x_len, double bias, double factor) {
        double[] y = new double[x_len];
        double[] tx = new double[x_len];

        // Warps the time axis of the segment x[pos..pos+x_len-1] and keeps its two end values.
        y[0] = x[pos];
        y[x_len - 1] = x[pos + x_len - 1];

        tx[0] = 1;
        tx[x_len - 1] = x_len;

        int i;
        // Each step of the warped positions tx is bias minus factor times the logistic of 5*(1 -
        // x), which lies between 0 and 1. With bias 2.0 and factor 1.9, a sample of 1 steps 2 -
        // 0.95 = 1.05, and smaller samples step less, down to about 0.11 at 0.
        for (i = 1; i < x_len; i++) {
            tx[i] = tx[i - 1] + bias - Math.exp((1 - x[pos + i]) * 5) / (1 + Math.exp((1 - x[pos + i]) * 5)) * factor;
        }
        // Rescales tx linearly so that tx[0] stays 1 and the last entry becomes x_len, so the
        // warped axis spans the segment's length.
        double len = tx[x_len - 1] - 1;
        double m_f = (x_len - 1.0) / len;
        for (i = 1; i < x_len; i++) tx[i] = 1 + (tx[i] - 1) * m_f;
        int idx = 1;
        // Each interior output i interpolates linearly between the two original samples whose
        // warped positions bracket i. idx only moves forward because i rises and tx increases,
        // since every step is positive for the arguments used here.
        for (i = 1; i < x_len - 1; i++) {
            while (i > tx[idx]) idx++;
            y[i] = (x[pos + idx] - x[pos + idx - 1]) / (tx[idx] - tx[idx - 1]) * (i - tx[idx - 1]) + x[pos + idx - 1];
        }
        for (i = 0; i < x_len; i++) x[pos + i] = y[i];

        return;
    }

    /**
     * medFilt function
     */
    public static int medFilt(double[] x, int x_len, int medfiltOrder) {
        double[] y = new double[x_len];

        int i;
        for (i = 0; i < x_len; i++) y[i] = x[i];

        double buf[] = new double[medfiltOrder];
        // Interior points take rank medfiltOrder/2 among the medfiltOrder samples starting
        // medfiltOrder/2 before i. With order 10 that window is x[i-5..i+4] and the result is its
        // 5th smallest, the lower of the two middle values.
        for (i = 0; i < x_len; i++) {
            if (i - medfiltOrder / 2 >= 0 && i - medfiltOrder / 2 + medfiltOrder < x_len) {
                for (int j = 0; j < medfiltOrder; j++) buf[j] = x[i - medfiltOrder / 2 + j];
                y[i] = quickSelect(buf, 0, medfiltOrder - 1, medfiltOrder / 2);
            } else if (i - medfiltOrder / 2 < 0) {
                // At the left edge the window shrinks to 2i + 1 samples, so i = 0 uses x[0] alone.
                // Note that buf holds only medfiltOrder entries. quickSelect's rank counts from 1.
                int len = (i + 0) * 2 + 1;
                if (len >= x_len) len = x_len - 1;
                for (int j = 0; j < len; j++) buf[j] = x[j];
                y[i] = quickSelect(buf, 0, len - 1, len / 2 + 1);
            } else if (i - medfiltOrder / 2 + medfiltOrder >= x_len) {
                // The right edge mirrors it, with the window start .. x_len - 1.
                int start = x_len - 1 - (x_len - 1 - i) * 2;
                // Example: for x_len 100 and i 97, start is 95, so the median of the 5 samples
                // x[95..99] is taken at rank 3.
                if (start < 0) start = 0;
                int len = x_len - start;
                for (int j = 0; j < len; j++) buf[j] = x[j + start];
                y[i] = quickSelect(buf, 0, len - 1, len / 2 + 1);
            }
        }
        for (i = 0; i < x_len; i++) x[i] = y[i];

        return 0;
    }

    /**
     * meanFilt function
     */
    public static int meanFilt(double[] x, int x_len, int meanfiltOrder) {
        double[] ss = new double[meanfiltOrder];
        if (ss.length != meanfiltOrder) return 1;
        int idx;
        for (idx = 0; idx < ss.length; idx++) {
            ss[idx] = 0;
        }

        double[] y = new double[x_len];
        if (y.length != x_len) return 1;

        for (idx = 0; idx < x_len; idx++) {
            y[idx] = x[idx];
        }

        // Left edge: for each even idx below meanfiltOrder - 1, ss[idx] sums x[0..idx], so
        // y[idx/2] is a centred mean over idx + 1 samples; with order 120, y[3] averages x[0..6].
        double s = 0;
        for (idx = 0; idx < x_len; idx++) {
            if (idx < meanfiltOrder - 1) {
                s += x[idx];
                ss[idx] = s;
                if (idx % 2 == 0) {
                    y[idx / 2] = ss[idx] / (idx + 1);
                }
            } else {
                // Sliding window: s sums the meanfiltOrder samples ending at idx, the mean goes to
                // idx - meanfiltOrder/2, and then the oldest sample is removed. With order 120 the
                // first full window x[0..119] lands in y[59], replacing the edge value there.
                s += x[idx];
                y[idx - meanfiltOrder / 2] = s / meanfiltOrder;
                s -= x[idx - meanfiltOrder + 1];
            }
        }

        for (idx = 0; idx < ss.length; idx++) {
            ss[idx] = 0;
        }
        s = 0;
        int k = 0;

        // Right edge mirrors the left from the far end and fills the positions the sliding window
        // cannot reach; with order 120, y[x_len-4] becomes the mean of the last 7 samples.
        for (idx = x_len - 1; idx >= 0 && k < meanfiltOrder - 1; idx--, k++) {
            s += x[idx];
            ss[k] = s;
            if (k % 2 == 0)
                y[x_len - k / 2 - 1] = ss[k] / (k + 1);
        }

        for (idx = 0; idx < x_len; idx++) {
            x[idx] = y[idx];
        }

        return 0;
    }

    /**
     * ANALYSIS
     */
    public static final double[] sleepAnalysisProcess(SleepAnalysisRawData[] data) {

        // Returns null for fewer than 125 samples or when a filter or fft step reports an error.
        // Otherwise it returns a new array with one value per window, less the dropped first one,
        // each between 0 and m_f.
        double[] r = null;

        /**
         * 加速度 数据
         */
        int dataCount = data.length;

        int resultCount = 0, win_in_pt, len;

        int step;

        win_in_pt = 64;
        step = 60;
        resultCount = 0;

        /**
         * gausswin
         */
        final double[] w = m_gausswin(300, 3);
        /**
         * double[] x
         */
        final double[] x = new double[win_in_pt];

        if (dataCount < 125) {
            return r;
        }

        /**
         * double[] Result i=0 -> len-1
         */
        len = (dataCount - 1 - win_in_pt) / step + 1;
        final double[] Result = new double[len];

        int i, j;
        /**
         * m_eng
         */
        double m_eng;

        /**
         * log energy of the differences in each window, j = 0 -> len-1
         */
        int error_flag = 0;
        for (j = 0; j < len; j++) {
            m_eng = 0;
            for (i = 0; i < win_in_pt; i++) {
                // Differences beyond +-5 are zeroed before squaring, and the e^-20 term keeps the
                // log finite, at -20, for a window with no change.
                x[i] = data[j * step + i + 1].getZ() - data[j * step + i].getZ();
                if (x[i] > 5 || x[i] < -5) x[i] = 0;
                m_eng += x[i] * x[i];
            }
            Result[j] = Math.log(Math.exp(-20) + m_eng);
            resultCount++;
        }

        /**
         * meanFilt
         */
        error_flag = meanFilt(Result, resultCount, 120);
        if (error_flag != 0) return r;

        // buf has 300 spare slots so it can later hold the series padded by 150 on each side for
        // the 300-tap convolution; first it is scratch for quickSelect, which reorders it.
        final double[] buf = new double[resultCount + 300];
        for (i = 0; i < buf.length; i++) {
            if (i < resultCount) buf[i] = Result[i];
            else buf[i] = 0;
        }
        // med is the value of rank resultCount/2 and mad the same rank of the absolute deviations
        // from it; mmd = med - 2*mad is kept for the final scale factor.
        double med = quickSelect(buf, 0, resultCount - 1, resultCount / 2);
        double mad;
        for (i = 0; i < resultCount; i++) {
            buf[i] = Math.abs(Result[i] - med);
        }
        mad = quickSelect(buf, 0, resultCount - 1, resultCount / 2);
        final double mmd = med - mad * 2;

        double mean_Result = 0;
        // Clips to [med - 2*mad, med + 5*mad]; the mean of the clipped series later pads both ends
        // of the convolution.
        for (i = 0; i < resultCount; i++) {
            if (Result[i] > med + 5 * mad) Result[i] = med + 5 * mad;
            if (Result[i] < med - 2 * mad) Result[i] = med - 2 * mad;
            mean_Result += Result[i];
        }
        mean_Result /= resultCount;


        error_flag = meanFilt(Result, resultCount, 100);
        if (error_flag != 0) return r;
        error_flag = medFilt(Result, resultCount, 10);
        if (error_flag != 0) return r;

        // Drops the first value by shifting left, so every later step works on resultCount - 1
        // entries.
        for (i = 0; i < resultCount - 1; i++) {
            Result[i] = Result[i + 1];
        }
        resultCount--;

        // The series sits in buf[150 .. 150+resultCount-1] with mean_Result around it, so the sum
        // of w[j]*buf[i+j] is centred on sample i, where w peaks at j = 150.
        for (i = 0; i < resultCount + 300; i++) {
            if (i >= 300 / 2 && i < resultCount + 300 / 2) buf[i] = Result[i - 300 / 2];
            else buf[i] = mean_Result;
        }

        for (i = 0; i < resultCount; i++) {
            Result[i] = 0;
            for (j = 0; j < 300; j++) Result[i] += w[j] * buf[j + i];
        }

        error_flag = meanFilt(Result, resultCount, 100);
        if (error_flag != 0) return r;

        double m_max, m_min, m_gap;

        // buf keeps this smoothed, weight-scaled curve; its range sets m_f after the FFT.
        for (i = 0; i < resultCount; i++) {
            buf[i] = Result[i];
        }
        // Min-max normalises and inverts: the largest value becomes 0 and the smallest 1, while a
        // constant curve uses gap 1 and becomes 1 everywhere.
        m_min = m_max = Result[0];
        for (i = 0; i < resultCount; i++) {
            if (Result[i] > m_max) m_max = Result[i];
            if (Result[i] < m_min) m_min = Result[i];
        }
        m_gap = m_max == m_min ? 1 : m_max - m_min;
        for (i = 0; i < resultCount; i++) {
            Result[i] = 1 - (Result[i] - m_min) / m_gap;
        }


        // Only with more than 604 values: finds the first turning or flat point within the first
        // 302 values, sets Result[0] to 0 and redraws up to p2 as a straight line. If none is
        // found, p2 stays 0 and only Result[0] changes.
        if (resultCount > 600 + 4) {
            int p1 = 0, p2 = 0;
            for (i = 0; i < 300; i++) {
                if ((Result[i] - Result[i + 1]) * (Result[i + 1] - Result[i + 2]) <= 0) {
                    p2 = i + 1;
                    break;
                }
            }
            Result[0] = 0;

            if (p2 > p1) {
                lineItp(Result[p1], p1, Result[p2], p2, Result);
            }
        }

        int moli;

        // nfft is the power of two at or above resultCount, at least 2. The series is stretched
        // onto it by reading Result[floor(i*resultCount/nfft)], so with 600 values and nfft 1024,
        // point 1023 reads Result[599].
        moli = nextpow2(resultCount);

        long nfft = POW2(moli);
        /**
         * in_fft_real
         * in_fft_imag
         */
        final double[] re = new double[(int) nfft];
        final double[] im = new double[(int) nfft];

        double scale_fft = (double) resultCount / nfft, pos_fft = 0;
        int index = 0;
        for (i = 0; i < nfft; i++) {
            index = Double.valueOf(i * scale_fft).intValue();
            if (index < nfft) re[i] = Result[index];
            else re[i] = 0;
            im[i] = 0;
        }

        error_flag = fft(re, im, nfft, 0);
        if (error_flag == 1) return r;

        int filter_fft = 15;
        // Low-pass filter. Only bins 0..14 and their mirrored bins nfft-14..nfft-1 are kept, so
        // the spectrum stays conjugate-symmetric.
        for (i = filter_fft; i <= nfft - filter_fft; i++) {
            re[i] = 0;
            im[i] = 0;
        }
        error_flag = fft(re, im, nfft, 1);
        if (error_flag == 1) return r;


        // Reads the magnitude of the inverse at floor(i*nfft/resultCount), which undoes the
        // stretch.
        double scale_ifft = (double) nfft / resultCount;
        for (i = 0; i < resultCount; i++) {
            pos_fft = i * scale_ifft;
            index = Double.valueOf(pos_fft).intValue();
            if (index < nfft) Result[i] = Math.sqrt(re[index] * re[index] + im[index] * im[index]);
        }
        if (index < resultCount - 1) resultCount = index + 1;

        // This second normalisation maps the largest magnitude to 0 and the smallest to 1, so
        // after the m_f step the largest ends at m_f and the smallest at 0.
        m_min = m_max = Result[0];
        for (i = 0; i < resultCount; i++) {
            if (Result[i] > m_max) m_max = Result[i];
            if (Result[i] < m_min) m_min = Result[i];
        }
        m_gap = m_max == m_min ? 1 : m_max - m_min;
        for (i = 0; i < resultCount; i++) {
            Result[i] = 1 - (Result[i] - m_min) / m_gap;
        }

        m_min = m_max = buf[0];
        for (i = 0; i < resultCount; i++) {
            if (buf[i] > m_max) m_max = buf[i];
            if (buf[i] < m_min) m_min = buf[i];
        }
        // Dividing buf's extremes by the weight sum s turns convolution sums into weighted
        // averages comparable with mmd. m_f = (max - min)/(max - mmd), capped at 1: max -2, min -6
        // and mmd -10 give 0.5.
        double s = 0;
        for (i = 0; i < 300; i++) s += w[i];
        m_max /= s;
        m_min /= s;
        double m_f = m_max == mmd ? 1.0 : (m_max - m_min) / (m_max - mmd);
        if (m_f > 1) m_f = 1;
        for (i = 0; i < resultCount; i++) {
            Result[i] = m_f - Result[i] * m_f;
        }

        final double[] dx = new double[resultCount], sx = new double[resultCount];
        for (i = 0; i < resultCount - 1; i++) dx[i] = Result[i + 1] - Result[i];
        for (i = 1; i < resultCount - 1; i++) sx[i] = dx[i - 1] * dx[i] < 0 ? -1.0 : 1.0;

        reScale(Result, resultCount, 0.66, 0.66);

        /**
         * define return result
         */
        r = new double[resultCount];
        for (i = 0; i < resultCount; i++) {
            r[i] = Result[i];
        }

        return r;
    }

    public static final double wakeupAnalysis(SleepAnalysisRawData[] data) {
        // Runs the same windowing, clipping and smoothing as sleepAnalysisProcess but without the
        // edge redraw and the FFT low-pass. It returns only the last value of the curve, or 0 for
        // fewer than 125 samples or on a filter error.
        double r = 0;

        int dataCount = data.length;
        int i, j;
        int resultCount, win_in_pt, len;
        resultCount = 0;
        double m_max, m_min, m_gap;

        win_in_pt = 64;
        int step = 60;
        double s;
        final double[] w = m_gausswin(300, 3);
        final double[] x = new double[win_in_pt];

        if (dataCount < 125) return r;

        len = (dataCount - 1 - win_in_pt) / step + 1;
        final double[] Result = new double[len];

        for (i = 0; i < len; i++) Result[i] = 0;
        double m_eng;
        int error_flag = 0;
        for (j = 0; j < len; j++) {
            m_eng = 0;
            for (i = 0; i < win_in_pt; i++) {
                x[i] = data[j * step + i + 1].getZ() - data[j * step + i].getZ();
                if (x[i] > 5 || x[i] < -5) x[i] = 0;
                m_eng += x[i] * x[i];
            }
            Result[j] = Math.log(Math.exp(-20) + m_eng);
            resultCount++;
        }

        error_flag = meanFilt(Result, resultCount, 120);
        if (error_flag != 0) return r;

        final double[] buf = new double[resultCount + 300];
        for (i = 0; i < buf.length; i++) {
            if (i < resultCount) buf[i] = Result[i];
            else buf[i] = 0;
        }
        double med = quickSelect(buf, 0, resultCount - 1, resultCount / 2);
        double mad;
        for (i = 0; i < resultCount; i++) {
            buf[i] = Math.abs(Result[i] - med);
        }
        mad = quickSelect(buf, 0, resultCount - 1, resultCount / 2);
        final double mmd = med - mad * 2;

        double mean_Result = 0;
        for (i = 0; i < resultCount; i++) {
            if (Result[i] > med + 5 * mad) Result[i] = med + 5 * mad;
            if (Result[i] < med - 2 * mad) Result[i] = med - 2 * mad;
            mean_Result += Result[i];
        }
        mean_Result /= resultCount;


        error_flag = meanFilt(Result, resultCount, 100);
        if (error_flag != 0) return r;
        error_flag = medFilt(Result, resultCount, 10);
        if (error_flag != 0) return r;

        for (i = 0; i < resultCount - 1; i++) {
            Result[i] = Result[i + 1];
        }
        resultCount--;

        for (i = 0; i < resultCount + 300; i++) {
            if (i >= 150 && i < resultCount + 150) buf[i] = Result[i - 150];
            else buf[i] = mean_Result;
        }

        for (i = 0; i < resultCount; i++) {
            Result[i] = 0;
            for (j = 0; j < 300; j++) Result[i] += w[j] * buf[j + i];
        }

        error_flag = meanFilt(Result, resultCount, 100);
        if (error_flag != 0) return r;


        for (i = 0; i < resultCount; i++) {
            buf[i] = Result[i];
        }
        m_min = m_max = Result[0];
        for (i = 0; i < resultCount; i++) {
            if (Result[i] > m_max) m_max = Result[i];
            if (Result[i] < m_min) m_min = Result[i];
        }
        m_gap = m_max == m_min ? 1 : m_max - m_min;
        for (i = 0; i < resultCount; i++) {
            Result[i] = 1 - (Result[i] - m_min) / m_gap;
        }
        // Normalising the already normalised curve (min 0, max 1) flips it back, so after the m_f
        // step the highest smoothed energy ends at 0 and the lowest at m_f.
        m_min = m_max = Result[0];
        for (i = 0; i < resultCount; i++) {
            if (Result[i] > m_max) m_max = Result[i];
            if (Result[i] < m_min) m_min = Result[i];
        }
        m_gap = m_max == m_min ? 1 : m_max - m_min;
        for (i = 0; i < resultCount; i++) {
            Result[i] = 1 - (Result[i] - m_min) / m_gap;
        }

        m_min = m_max = buf[0];
        for (i = 0; i < resultCount; i++) {
            if (buf[i] > m_max) m_max = buf[i];
            if (buf[i] < m_min) m_min = buf[i];
        }
        s = 0;
        for (i = 0; i < 300; i++) s += w[i];
        m_max /= s;
        m_min /= s;
        double m_f = m_max == mmd ? 1.0 : (m_max - m_min) / (m_max - mmd);
        if (m_f > 1) m_f = 1;
        for (i = 0; i < resultCount; i++) {
            Result[i] = m_f - Result[i] * m_f;
        }

        final double[] dx = new double[resultCount], sx = new double[resultCount];
        for (i = 0; i < resultCount - 1; i++) dx[i] = Result[i + 1] - Result[i];
        for (i = 1; i < resultCount - 1; i++) sx[i] = dx[i - 1] * dx[i] < 0 ? -1.0 : 1.0;
        // sx marks turning points with -1. Each stretch between consecutive turning points,
        // sharing its end samples, is warped by reMap, and the stretch after the last turning
        // point is left as it is.
        int begin = 0;
        for (i = 1; i < resultCount - 1; i++) {
            if (sx[i] < 0) {
                reMap(Result, begin, i - begin + 1, 2.0, 1.9);
                begin = i;
            }
        }
        reScale(Result, resultCount, 0.66, 0.66);

        // Returns the value for the most recent window.
        r = Result[resultCount - 1];

        return r;
    }

    public static final int movement_analysis(SleepAnalysisRawData[] data, double threshold) {
        int i, j;

        int dataCount = data.length;
        int resultCount, win_in_pt, len;
        resultCount = 0;

        win_in_pt = 64;
        int step = 60;
        int movementCount = 0;
        final double[] x = new double[win_in_pt];

        // Also returns 0 unless at least 4 windows are scored, which needs dataCount of at least
        // 365.
        if (dataCount < 125) return movementCount;

        len = (dataCount - 1 - win_in_pt) / step + 1;
        final double[] Result = new double[len];

        for (i = 0; i < len; i++) Result[i] = 0;

        double m_eng, mean_Result = 0;

        // Scores only windows 1 to len-2 with the same log energy, so Result[0] and Result[len-1]
        // stay 0 and are never counted.
        for (j = 1; j < len - 1; j++) {
            m_eng = 0;
            for (i = 0; i < win_in_pt; i++) {
                x[i] = data[j * step + i + 1].getZ() - data[j * step + i].getZ();
                if (x[i] > 5 || x[i] < -5) x[i] = 0;
                m_eng += x[i] * x[i];
            }
            Result[j] = Math.log(Math.exp(-20) + m_eng);
            mean_Result += Result[j];
            resultCount++;
        }

        if (resultCount < 4) return movementCount;
        // mean_Result is the log of the geometric mean of (energy + e^-20). With threshold ln 2,
        // about 0.69, a window counts when its energy term is more than twice that geometric mean.
        mean_Result /= len - 2;
        for (j = 1; j < len - 1; j++) {
            if (Result[j] > (mean_Result + threshold)) {
                movementCount++;
            }
        }

        return movementCount;
    }

}
