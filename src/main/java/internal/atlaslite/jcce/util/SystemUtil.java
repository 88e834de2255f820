package internal.atlaslite.jcce.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Memory statistics for the running JVM. Free memory is a whole percentage of the current total
 * from totalMemory(), not of maxMemory().
 */
public class SystemUtil {

  public static final int FREE_MEM_TWO_SAMPLES     = 2;
  public static final int FREE_MEM_FOUR_SAMPLES    = 4;
  public static final int FREE_MEM_EIGHT_SAMPLES   = 8;
  public static final int FREE_MEM_SIXTEEN_SAMPLES = 16;
  public static final int FREE_MEM_DEFAULT_SAMPLES = FREE_MEM_FOUR_SAMPLES;

  /**
   * Equals the fallback of 4 samples at 500 ms.
   */
  public static final long FREE_MEM_DEFAULT_DURATION = 2000; // ms

  /**
   * The total memory available to the JVM.
   */
  public static final String MEMORY_STATISTICS_TOTAL = "total";

  /**
   * The average free memory of all samples over the duration.
   */
  public static final String MEMORY_STATISTICS_AVERAGE_FREE = "average";

  /**
   * The minimum free memory of all samples over the duration.
   */
  public static final String MEMORY_STATISTICS_MINIMUM_FREE = "minimum";

  /**
   * The maximum free memory of all samples over the duration.
   */
  public static final String MEMORY_STATISTICS_MAXIMUM_FREE = "maximum";

  /**
   * Calculates the current percentage of free memory based on the VM's free
   * and total memory.
   *
   * @return The current percentage of free memory; 0-100
   */
  public static int getFreMemoryPercentage() {
      long free  = Runtime.getRuntime().freeMemory();
      long total = Runtime.getRuntime().totalMemory();
      // Float ratio times 100, truncated toward zero: 300 MB free of 1024 MB gives 29.
      int  result = (int)(((new Long(free)).floatValue()  /
                                   (new Long(total)).floatValue()) * 100);

      return result;
  }

  /**
   * Calculates the average percentage of free memory based on the VM's free
   * and total memory.
   *
   * @param duration The total duration during which the average, minimum and
   *                 maximum values are to be calculated; measured in
   *                 milliseconds.
   * @param samples The total number of samples used to calculate the average,
   *                minimum and maximum values.
   *
   * @return The average percentage of free memory during the specified
   *         duration.
   */
  public static int getFreeMemoryPercentage(long duration, int samples) {
    Map <String, Double> statistics = getMemoryStatistics(duration, samples);
    // Blocks for the whole sampling duration.
    int                  result     = statistics.get(MEMORY_STATISTICS_AVERAGE_FREE).intValue();
  
    return result;
  }

  /**
   * Collects and returns average, minimum and maximum values for the percentage
   * of memory which is currently available.
   *
   * @param duration The total duration during which the average, minimum and
   *                 maximum values are to be calculated; measured in
   *                 milliseconds.
   * @param samples The total number of samples used to calculate the average,
   *                minimum and maximum values.
   *
   * @return A map containing average, minimum and maximum values during the
   *         specified duration.  If the duration or the number of samples is
   *         not usable then four samples taken 500ms apart are used.
   */
  public static Map <String, Double> getMemoryStatistics(
    long duration, int samples) {
    // The total entry is in bytes; the other three entries are percentages.
    Map <String, Double> result = new HashMap <String, Double> ();

    // The total memory available to the JVM.
    result.put(MEMORY_STATISTICS_TOTAL, new Double(Runtime.getRuntime().totalMemory()));

    int  sampleCount     = FREE_MEM_DEFAULT_SAMPLES;
    long sleepInterval   = 500;             // ms - 500ms
    int [] samplesOfFree = new int[sampleCount];
  
    // Caller values are used only when both are positive and samples is below duration, which
    // keeps the interval at 1 ms or more. Otherwise 4 samples are taken 500 ms apart. Example:
    // 2000 ms and 8 samples give 250 ms.
    if (0 < duration && 0 < samples && samples < duration) {
      sleepInterval   = (int)(duration / samples);
      sampleCount     = samples;
      samplesOfFree = new int[sampleCount];
    }
    for (int cnt = 0; cnt < sampleCount; cnt++) {
      samplesOfFree[cnt] = getFreMemoryPercentage();
      try {
        // The sleep also follows the last sample, so a call blocks for about the full duration. An
        // interrupted sleep is cut short and sampling continues.
        Thread.sleep(sleepInterval);
      } catch (Exception ex) {
      }
    }

    Integer average = null, min = null, max = null;
    long    total = 0;

    min = Integer.MAX_VALUE;
    max = Integer.MIN_VALUE;

    for (int cnt = 0; cnt < sampleCount; cnt++) {
      total += samplesOfFree[cnt];
      if (samplesOfFree[cnt] < min) {
        min = samplesOfFree[cnt];
      }
      if (samplesOfFree[cnt] > max) {
        max = samplesOfFree[cnt];
      }
    }
    // sampleCount is at least 1, so the division is defined; the average is truncated.
    average = (int)(total / sampleCount);

    result.put(MEMORY_STATISTICS_AVERAGE_FREE, new Double(average));
    result.put(MEMORY_STATISTICS_MINIMUM_FREE, new Double(min));
    result.put(MEMORY_STATISTICS_MAXIMUM_FREE, new Double(max));

    return result;
  }
}
